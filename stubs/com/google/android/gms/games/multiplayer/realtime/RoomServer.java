// Stand-in for the Play Games real-time rooms service (not to be had here): one in-process server
// that holds the rooms. A player asking for an auto-match takes an open auto-match place in another
// player's room, else makes a room; invited players hear of it on their registered
// InvitationCallbacks and join by accepting. Once every place is taken the room connects. Reliable
// messages go to the recipient's listener. Callbacks run on the main looper.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.RealTimeMultiplayerClient.ReliableMessageSentCallback;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public final class RoomServer {
    private static final int OK = GamesCallbackStatusCodes.OK;

    /** A room: its members, the auto-match places still open, whether it has connected. */
    static final class Place {
        final String id;
        final List<Member> members = new ArrayList<>();
        int open;
        boolean connected;

        Place(String id) {
            this.id = id;
        }
    }

    /** A player's place in a room, with the settings it came in with (none while only invited). */
    static final class Member {
        final Place room;
        final String player;
        final String id;
        int status;
        RoomConfig config;

        Member(Place room, String player, int status, RoomConfig config) {
            this.room = room;
            this.player = player;
            // Ids here are p1, p2 and so on by order of arrival in this room, so the same ids
            // recur in every room; Play Games assigns its own participant ids.
            this.id = "p" + (room.members.size() + 1);
            this.status = status;
            this.config = config;
            room.members.add(this);
        }
    }

    private static final Map<String, Place> rooms = new LinkedHashMap<>();
    private static final Map<String, Member> invitations = new LinkedHashMap<>();
    private static final Map<String, Set<InvitationCallback>> callbacks = new HashMap<>();
    private static int next;

    private RoomServer() {}

    /** Forgets every room, invitation and callback (for tests: this state outlives a test). */
    public static synchronized void reset() {
        rooms.clear();
        invitations.clear();
        callbacks.clear();
    }

    public static synchronized void register(String player, InvitationCallback callback) {
        Set<InvitationCallback> set = callbacks.get(player);
        if (set == null) callbacks.put(player, set = new LinkedHashSet<>());
        set.add(callback);
    }

    public static synchronized boolean unregister(String player, InvitationCallback callback) {
        Set<InvitationCallback> set = callbacks.get(player);
        return set != null && set.remove(callback);
    }

    /** The invitations waiting for the player's answer. */
    public static synchronized ArrayList<Invitation> invitations(String player) {
        ArrayList<Invitation> found = new ArrayList<>();
        for (Map.Entry<String, Member> e : invitations.entrySet()) {
            if (e.getValue().player.equals(player)) found.add(new Invitation(e.getKey()));
        }
        return found;
    }

    public static synchronized Task<Void> create(String player, RoomConfig config) {
        int wanted = config.autoMatch == null ? 0 : config.autoMatch.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS);
        // Only the maximum auto-match count is read, and a player asking for a match takes the
        // first open place in any room it is not already in, whatever that room's criteria; Play
        // Games instead matches players whose criteria fit each other.
        if (wanted > 0 && config.invitees.isEmpty()) {
            for (Place p : rooms.values()) {
                if (p.open > 0 && member(p, player) == null) {
                    p.open--;
                    arrive(new Member(p, player, Participant.STATUS_JOINED, config), false);
                    return Tasks.forResult(null);
                }
            }
        }
        Place p = new Place("room" + ++next);
        p.open = wanted;
        rooms.put(p.id, p);
        Member m = new Member(p, player, Participant.STATUS_JOINED, config);
        List<String> invited = new ArrayList<>();
        for (String invitee : config.invitees) {
            Member i = new Member(p, invitee, Participant.STATUS_INVITED, null);
            invited.add(i.id);
            Invitation invitation = new Invitation("inv" + ++next);
            invitations.put(invitation.getInvitationId(), i);
            for (InvitationCallback cb : callbacks(invitee)) post(() -> cb.onInvitationReceived(invitation));
        }
        Room room = room(p);
        post(() -> config.update.onRoomCreated(OK, room));
        if (p.open > 0) status(m, s -> s.onRoomAutoMatching(room));
        if (!invited.isEmpty()) status(m, s -> s.onPeerInvitedToRoom(room, invited));
        return Tasks.forResult(null);
    }

    /** Accepts the invitation the settings name. */
    public static synchronized Task<Void> join(String player, RoomConfig config) {
        Member m = config.invitationId == null ? null : invitations.get(config.invitationId);
        if (m == null || !m.player.equals(player)) {
            post(() -> config.update.onJoinedRoom(GamesCallbackStatusCodes.REAL_TIME_ROOM_NOT_JOINED, null));
            return Tasks.forException(failure(GamesCallbackStatusCodes.REAL_TIME_ROOM_NOT_JOINED));
        }
        withdraw(config.invitationId);
        m.status = Participant.STATUS_JOINED;
        m.config = config;
        arrive(m, true);
        return Tasks.forResult(null);
    }

    /** The player leaves the room, or with lost its connection to the room breaks: the others see it go. */
    public static synchronized Task<Void> leave(String player, String roomId, boolean lost) {
        Place p = rooms.get(roomId);
        Member m = p == null ? null : member(p, player);
        if (m == null) return Tasks.forException(failure(GamesCallbackStatusCodes.REAL_TIME_ROOM_NOT_JOINED));
        m.status = Participant.STATUS_LEFT;
        Room room = room(p);
        RoomConfig config = m.config;
        if (lost) status(m, s -> s.onDisconnectedFromRoom(room));
        else post(() -> config.update.onLeftRoom(OK, roomId));
        List<String> gone = Collections.singletonList(m.id);
        List<Member> left = joined(p);
        for (Member o : left) {
            if (p.connected) status(o, s -> s.onPeersDisconnected(room, gone));
            status(o, s -> s.onPeerLeft(room, gone));
        }
        if (left.isEmpty()) {
            rooms.remove(roomId);
            for (String id : new ArrayList<>(invitations.keySet())) {
                if (invitations.get(id).room == p) withdraw(id);
            }
        }
        return Tasks.forResult(null);
    }

    /** Relays data to the recipient's listener when both are in the connected room. */
    public static synchronized Task<Integer> send(String player, byte[] data, String roomId, String to,
                                                  ReliableMessageSentCallback callback) {
        Place p = rooms.get(roomId);
        Member from = p == null || !p.connected ? null : member(p, player);
        Member dest = null;
        for (Member o : from == null ? Collections.<Member>emptyList() : joined(p)) {
            if (o.id.equals(to) && o != from) dest = o;
        }
        int token = ++next;
        int code = dest == null ? GamesCallbackStatusCodes.REAL_TIME_MESSAGE_SEND_FAILED : OK;
        if (dest != null && dest.config.listener != null) {
            OnRealTimeMessageReceivedListener listener = dest.config.listener;
            RealTimeMessage message = new RealTimeMessage(from.id, data.clone());
            post(() -> listener.onRealTimeMessageReceived(message));
        }
        if (callback != null) post(() -> callback.onRealTimeMessageSent(code, token, to));
        return code == OK ? Tasks.forResult(token) : Tasks.<Integer>forException(failure(code));
    }

    /** A member has come in: it hears so, the others see it join, and once every place is taken the room connects. */
    private static void arrive(Member m, boolean invited) {
        Place p = m.room;
        Room room = room(p);
        RoomConfig config = m.config;
        post(() -> {
            if (invited) config.update.onJoinedRoom(OK, room);
            else config.update.onRoomCreated(OK, room);
        });
        List<String> ids = Collections.singletonList(m.id);
        boolean waiting = p.open > 0;
        for (Member o : p.members) {
            if (o != m && o.status == Participant.STATUS_JOINED) status(o, s -> s.onPeerJoined(room, ids));
            waiting |= o.status == Participant.STATUS_INVITED;
        }
        // the connection completes after the newcomer has handled its own callback, as over a network
        if (!waiting) post(() -> connect(p));
    }

    private static synchronized void connect(Place p) {
        List<Member> all = joined(p);
        if (p.connected || all.size() < 2) return;
        p.connected = true;
        Room room = room(p);
        for (Member o : all) {
            List<String> peers = new ArrayList<>();
            for (Member q : all) if (q != o) peers.add(q.id);
            RoomUpdateCallback update = o.config.update;
            status(o, s -> s.onRoomConnecting(room));
            status(o, s -> s.onConnectedToRoom(room));
            status(o, s -> s.onPeersConnected(room, peers));
            post(() -> update.onRoomConnected(OK, room));
        }
    }

    private static void withdraw(String invitationId) {
        Member m = invitations.remove(invitationId);
        for (InvitationCallback cb : callbacks(m.player)) post(() -> cb.onInvitationRemoved(invitationId));
    }

    private static Member member(Place p, String player) {
        for (Member m : joined(p)) if (m.player.equals(player)) return m;
        return null;
    }

    private static List<Member> joined(Place p) {
        List<Member> found = new ArrayList<>();
        for (Member m : p.members) if (m.status == Participant.STATUS_JOINED) found.add(m);
        return found;
    }

    private static List<InvitationCallback> callbacks(String player) {
        Set<InvitationCallback> set = callbacks.get(player);
        return set == null ? Collections.<InvitationCallback>emptyList() : new ArrayList<>(set);
    }

    /** The room as a callback sees it now. */
    private static Room room(Place p) {
        ArrayList<Participant> participants = new ArrayList<>();
        Map<String, String> ids = new HashMap<>();
        for (Member m : p.members) {
            participants.add(new Participant(m.id, m.status));
            ids.put(m.player, m.id);
        }
        return new Room(p.id, participants, ids);
    }

    private static void status(Member m, Consumer<RoomStatusUpdateCallback> call) {
        RoomStatusUpdateCallback callback = m.config.status;
        if (callback != null) post(() -> call.accept(callback));
    }

    private static ApiException failure(int code) {
        return new ApiException(new Status(code));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
