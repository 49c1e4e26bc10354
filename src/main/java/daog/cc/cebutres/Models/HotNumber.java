/*
 * Record of a number and its count, both kept as text.
 */
package daog.cc.cebutres.Models;

public class HotNumber {
    private String number;
    private String count;
}
