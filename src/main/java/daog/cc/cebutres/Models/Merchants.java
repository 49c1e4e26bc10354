/*
 * Record of a merchant's id, name and address as text.
 */
package daog.cc.cebutres.Models;

public class Merchants {
    private String id;
    private String name;
    private String address;
}
