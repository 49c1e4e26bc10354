/*
 * City record, linked to its province through the province_code value.
 */
package daog.cc.cebutres.Models;

import com.google.gson.annotations.SerializedName;

public class City {
    private String name;
    @SerializedName("province_code")
    private String provinceCode;

    public String getName() {
        return name;
    }

    public String getProvinceCode() {
        return provinceCode;
    }
}
