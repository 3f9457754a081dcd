// Stand-in for Play Games' real-time multiplayer client: the player's rooms and reliable messages
// go through the in-process RoomServer; the waiting room and the opponent picker are outside
// screens (the picker's result carries Games.EXTRA_PLAYER_IDS).
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomServer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class RealTimeMultiplayerClient {
    public static final String ACTION_WAITING_ROOM = "com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM";
    public static final String ACTION_SELECT_OPPONENTS = "com.google.android.gms.games.SHOW_SELECT_OPPONENTS";

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    private final String player;

    public RealTimeMultiplayerClient(Context context, GoogleSignInAccount account) {
        player = account.getId();
    }

    public Task<Void> create(RoomConfig config) {
        return RoomServer.create(player, config);
    }

    public Task<Void> join(RoomConfig config) {
        return RoomServer.join(player, config);
    }

    /**
     * The config is ignored here: onLeftRoom goes to the callback the player created or joined the
     * room with, while Play Games reports to the one in the config passed in.
     */
    public Task<Void> leave(RoomConfig config, String roomId) {
        return RoomServer.leave(player, roomId, false);
    }

    public Task<Integer> sendReliableMessage(byte[] data, String roomId, String recipientParticipantId,
                                             ReliableMessageSentCallback callback) {
        return RoomServer.send(player, data, roomId, recipientParticipantId, callback);
    }

    public Task<Intent> getWaitingRoomIntent(Room room, int minParticipantsToStart) {
        return Tasks.forResult(new Intent(ACTION_WAITING_ROOM).putExtra("room", room.getRoomId())
                .putExtra("min_participants", minParticipantsToStart));
    }

    public Task<Intent> getSelectOpponentsIntent(int minPlayers, int maxPlayers) {
        return Tasks.forResult(new Intent(ACTION_SELECT_OPPONENTS).putExtra("min_players", minPlayers)
                .putExtra("max_players", maxPlayers));
    }
}
