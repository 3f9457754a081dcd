// Stand-in for a Play Games real-time room as a callback sees it: its id and its participants then.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Map;

public final class Room {
    private final String roomId;
    private final ArrayList<Participant> participants;
    private final Map<String, String> participantIds;

    Room(String roomId, ArrayList<Participant> participants, Map<String, String> participantIds) {
        this.roomId = roomId;
        this.participants = participants;
        this.participantIds = participantIds;
    }

    public String getRoomId() {
        return roomId;
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(participants);
    }

    /** The participant id in this room of a player, null when the player is not in it. */
    public String getParticipantId(String playerId) {
        return participantIds.get(playerId);
    }
}
