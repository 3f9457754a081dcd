// Stand-in for Play Games' callback of a room's changes: connecting, auto-matching, peers invited,
// declined, joined, left, connected, disconnected. The methods do nothing unless overridden.
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

public abstract class RoomStatusUpdateCallback {
    public void onRoomConnecting(Room room) {}

    public void onRoomAutoMatching(Room room) {}

    public void onPeerInvitedToRoom(Room room, List<String> participantIds) {}

    public void onPeerDeclined(Room room, List<String> participantIds) {}

    public void onPeerJoined(Room room, List<String> participantIds) {}

    public void onPeerLeft(Room room, List<String> participantIds) {}

    public void onConnectedToRoom(Room room) {}

    public void onDisconnectedFromRoom(Room room) {}

    public void onPeersConnected(Room room, List<String> participantIds) {}

    public void onPeersDisconnected(Room room, List<String> participantIds) {}

    public void onP2PConnected(String participantId) {}

    public void onP2PDisconnected(String participantId) {}
}
