// Stand-in for Firebase Authentication's FirebaseUser: the signed-in account's fields the app reads.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final String phoneNumber;
    private final String email;
    private final String displayName;

    /**
     * Firebase's own FirebaseUser is abstract and comes from a sign-in; this one is built directly
     * from the values the caller passes.
     */
    public FirebaseUser(String uid, String phoneNumber, String email, String displayName) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
