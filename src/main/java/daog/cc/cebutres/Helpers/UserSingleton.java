/*
 * Holds one process-wide instance of the signed-in session data as public mutable fields, created
 * eagerly when the class loads. The data covers balance, user, coin types, games, announcement,
 * update URL and settings.
 */
package daog.cc.cebutres.Helpers;

import daog.cc.cebutres.Models.Balance;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.Models.Game;
import daog.cc.cebutres.Models.SettingsInfo;
import daog.cc.cebutres.Models.UserInfo;

import java.util.List;

public final class UserSingleton {

    private static final UserSingleton INSTANCE = new UserSingleton();

    public Balance balance;
    public int selectedCoinTypeIndex = 0;
    public UserInfo userInfo;
    public List<CoinType> coinTypes;
    public String announcement;
    public List<Game> gamesList;
    public String updateUrl;

    /**
     * Resets the session fields but leaves settingsInfo as it is.
     */
    public void clear() {
        selectedCoinTypeIndex = 0;
        balance = null;
        userInfo = null;
        coinTypes = null;
        updateUrl = null;
        gamesList = null;
        announcement = null;
    }

    public SettingsInfo settingsInfo;

    private UserSingleton() {
        // INSTANCE is still null while the static initializer runs this constructor, so the check
        // only rejects later constructions, such as through reflection.
        if (INSTANCE != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    public static UserSingleton getInstance() {
        return INSTANCE;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Cannot clone instance of this class");
    }
}
