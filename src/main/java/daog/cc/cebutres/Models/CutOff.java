/*
 * Plain holder of a cut-off flag alongside draw and bet fields.
 */
package daog.cc.cebutres.Models;

public class CutOff {
    public boolean isCutOff;
    public String drawtime;
    public String bet_id;
    public String bet_time;
    public String total_bet;

}
