/*
 * Holds a single draw time text, listed in SearchDialog's time spinner.
 */
package daog.cc.cebutres.Models;

public class DrawSchedule {
    private String time;

    public String getTime() {
        return time;
    }
}
