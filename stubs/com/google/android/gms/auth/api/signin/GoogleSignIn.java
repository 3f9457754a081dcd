// Stand-in for Google Sign-In (play-services-auth needs Google Play services on the device): the
// sign-in screen is an outside intent whose result carries the chosen account as "authAccount".
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** The extra of the sign-in screen's result that names the chosen account. */
    public static final String EXTRA_ACCOUNT = "authAccount";
    static final int SIGN_IN_CANCELLED = 12501;

    /** The device's last signed-in account, null when signed out. */
    static GoogleSignInAccount last;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return last;
    }

    /** The account chosen on the sign-in screen (which becomes the last signed-in one), else cancelled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (name == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in action cancelled")));
        }
        return Tasks.forResult(last = new GoogleSignInAccount(name));
    }
}
