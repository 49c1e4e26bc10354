/*
 * Record pairing a name with a url, both kept as text.
 */
package daog.cc.cebutres.Models;

public class LiveDraw {
    private String name;
    private String url;
}
