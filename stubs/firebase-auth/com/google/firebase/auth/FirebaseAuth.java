// Stand-in for Firebase Authentication's FirebaseAuth (a sign-in service not served here): only
// the members the app calls. Nobody is signed in unless a test calls setCurrentUser.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static FirebaseUser currentUser;

    /**
     * Always returns this one shared instance, unlike Firebase, whose getInstance throws when no
     * default app has been initialized.
     */
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** For tests: signs the given user in, or everybody out with null. */
    public static void setCurrentUser(FirebaseUser user) {
        currentUser = user;
    }
}
