/*
 * Holds the user's name, contact details, ids and two flags, all set only through the constructor.
 * Only the name is read back; Utility shows it in the user view when updateUserBalance finishes.
 */
package daog.cc.cebutres.Models;

public class UserInfo {
    private String name;
    private String email;
    private String phone;
    private String userId;
    private String username;
    private boolean hasPassword;
    private boolean hasRegionPcrMtx;

    public UserInfo(String name, String email, String phone, String userId, String username, boolean hasPassword, boolean hasRegionPcrMtx) {
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.userId = userId;
        this.username = username;
        this.hasPassword = hasPassword;
        this.hasRegionPcrMtx = hasRegionPcrMtx;
    }

    public String getName() {
        return name;
    }
}
