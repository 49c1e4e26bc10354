/*
 * Pairs a boolean flag with a string in two public fields.
 */
package daog.cc.cebutres.Models;

public class BooleanString {
    public boolean bool;
    public String string;
}
