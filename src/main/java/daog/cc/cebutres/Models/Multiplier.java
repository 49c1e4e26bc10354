/*
 * Two public text fields, read and written directly without accessors.
 */
package daog.cc.cebutres.Models;

public class Multiplier {
    public String coin_type;
    public String multiplier;
}
