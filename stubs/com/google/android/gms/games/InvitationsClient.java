// Stand-in for Play Games' invitations client: registers the player's invitation callbacks with
// the in-process RoomServer; the inbox is an outside screen whose intent lists the pending
// invitations and whose result carries the chosen one, both under Multiplayer.EXTRA_INVITATION.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.realtime.RoomServer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class InvitationsClient {
    public static final String ACTION_INBOX = "com.google.android.gms.games.SHOW_INVITATIONS";

    private final String player;

    public InvitationsClient(Context context, GoogleSignInAccount account) {
        player = account.getId();
    }

    public Task<Void> registerInvitationCallback(InvitationCallback callback) {
        RoomServer.register(player, callback);
        return Tasks.forResult(null);
    }

    public Task<Boolean> unregisterInvitationCallback(InvitationCallback callback) {
        return Tasks.forResult(RoomServer.unregister(player, callback));
    }

    public Task<Intent> getInvitationInboxIntent() {
        return Tasks.forResult(new Intent(ACTION_INBOX).putParcelableArrayListExtra(Multiplayer.EXTRA_INVITATION, RoomServer.invitations(player)));
    }
}
