// Stand-in for Play Games' games client: the activation hint is the launching intent's extras
// when they hold an invitation (as a notification's intent would), else null.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    private final Context context;

    public GamesClient(Context context, GoogleSignInAccount account) {
        this.context = context;
    }

    public Task<Bundle> getActivationHint() {
        Bundle extras = context instanceof Activity && ((Activity) context).getIntent() != null
                ? ((Activity) context).getIntent().getExtras() : null;
        if (extras != null) extras.setClassLoader(Invitation.class.getClassLoader());
        boolean invited = extras != null && extras.getParcelable(Multiplayer.EXTRA_INVITATION) instanceof Invitation;
        return Tasks.forResult(invited ? extras : null);
    }
}
