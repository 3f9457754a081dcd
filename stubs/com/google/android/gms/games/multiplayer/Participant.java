// Stand-in for a participant of a Play Games real-time room: its id in the room and its status.
package com.google.android.gms.games.multiplayer;

public class Participant {
    public static final int STATUS_INVITED = 1;
    public static final int STATUS_JOINED = 2;
    public static final int STATUS_LEFT = 4;

    private final String participantId;
    private final int status;

    public Participant(String participantId, int status) {
        this.participantId = participantId;
        this.status = status;
    }

    public String getParticipantId() {
        return participantId;
    }

    public int getStatus() {
        return status;
    }
}
