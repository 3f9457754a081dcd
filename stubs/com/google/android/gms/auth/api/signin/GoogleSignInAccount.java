// Stand-in for a Google account signed in on the device: its name is also its Play Games player id.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String name;

    public GoogleSignInAccount(String name) {
        this.name = name;
    }

    public String getId() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }
}
