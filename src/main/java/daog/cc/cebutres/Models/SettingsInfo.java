/*
 * Holds a name, an image path and footer text as public fields.
 */
package daog.cc.cebutres.Models;

public class SettingsInfo {
    public String name;
    public String image_path;
    public String footer_text;
}
