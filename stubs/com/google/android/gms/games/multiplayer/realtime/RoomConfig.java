// Stand-in for Play Games' real-time room settings: the callbacks and listener of the player who
// makes or joins the room, the auto-match criteria, the players to invite, the invitation to accept.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;
import java.util.List;

public final class RoomConfig {
    RoomUpdateCallback update;
    RoomStatusUpdateCallback status;
    OnRealTimeMessageReceivedListener listener;
    Bundle autoMatch;
    final List<String> invitees = new ArrayList<>();
    String invitationId;

    private RoomConfig() {}

    public static Builder builder(RoomUpdateCallback callback) {
        return new Builder(callback);
    }

    /** Criteria to match with between min and max other players who ask for the same. */
    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
        criteria.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
        return criteria;
    }

    public static final class Builder {
        private final RoomConfig config = new RoomConfig();

        Builder(RoomUpdateCallback callback) {
            config.update = callback;
        }

        public Builder setOnMessageReceivedListener(OnRealTimeMessageReceivedListener listener) {
            config.listener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateCallback(RoomStatusUpdateCallback callback) {
            config.status = callback;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            config.autoMatch = criteria;
            return this;
        }

        public Builder addPlayersToInvite(List<String> playerIds) {
            config.invitees.addAll(playerIds);
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            config.invitationId = invitationId;
            return this;
        }

        public RoomConfig build() {
            return config;
        }
    }
}
