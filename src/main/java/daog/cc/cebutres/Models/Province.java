/*
 * Province record with its id, name and the region_code of its region.
 */
package daog.cc.cebutres.Models;

import com.google.gson.annotations.SerializedName;

public class Province {
    private String id;
    private String name;
    @SerializedName("region_code")
    private String regionCode;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRegionCode() {
        return regionCode;
    }
}
