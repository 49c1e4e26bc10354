/*
 * Describes one coin type and its balance as text. Utility picks one by
 * UserSingleton.selectedCoinTypeIndex to fill the balance view.
 */
package daog.cc.cebutres.Models;

import com.google.gson.annotations.SerializedName;

public class CoinType {
    private String id;
    private String name;
    @SerializedName("coin_balance")
    private String coinBalance;
    @SerializedName("image_path")
    private String imagePath;

    /**
     * The constructor leaves imagePath null; only deserialization through image_path fills it.
     */
    public CoinType(String id, String name, String coinBalance) {
        this.id = id;
        this.name = name;
        this.coinBalance = coinBalance;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoinBalance() {
        return coinBalance;
    }

    public String getImagePath() {
        return imagePath;
    }
}
