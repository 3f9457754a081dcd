/*
 * Tests the real-time match between the app's signed-in player and a second player who is driven
 * straight through RealTimeMultiplayerClient and InvitationsClient on the same RoomServer, which
 * is reset before each test. The app's messages to the engine are read from the recorded
 * setGooPlayMessage calls, and what the peer receives collects in peerGot in order of arrival.
 * Room callbacks reach the tests through the main looper, so idle() follows every step that sends
 * or changes a room. A match runs a ping thread, which is stopped after each test by raising
 * mbThreadEnd.
 */
package com.evvolia.jigsawking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evvolia.jigsawking.start.Start;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomServer;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The real-time match, against a second player who uses the games API directly. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {
	JigsawKingActivity act;
	String me, peer;
	RealTimeMultiplayerClient peerRooms;
	Room peerRoom;
	String invitation;
	final List<byte[]> peerGot = new ArrayList<>();

	@Before
	public void twoPlayers() throws Exception {
		RoomServer.reset();
		// The nanoTime suffix gives new account names on every run, so no account from an earlier
		// test is reused.
		me = "alice" + System.nanoTime();
		peer = "bob" + System.nanoTime();
		act = Start.launch();
		Start.run("doMultiPlayLogin");
		Start.run("result ok authAccount=" + me);
		// The peer's account is built from an intent shaped like a sign-in result, without going
		// through the app.
		GoogleSignInAccount bob = GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra("authAccount", peer)).getResult();
		peerRooms = new RealTimeMultiplayerClient(act, bob);
		// Records the id of the invitation the peer receives; the invited-player test joins with
		// it.
		new InvitationsClient(act, bob).registerInvitationCallback(new InvitationCallback() {
			public void onInvitationReceived(Invitation i) { invitation = i.getInvitationId(); }
			public void onInvitationRemoved(String id) {}
		});
	}

	@After
	public void endPingThread() {
		// Raises the flag the ping thread reads, so the thread started by a match does not keep
		// running past the test.
		act.mbThreadEnd = true;
	}

	/**
	 * peerRoom is set once the peer's room connects, and every message the peer gets is added to
	 * peerGot.
	 */
	RoomConfig.Builder peerConfig() {
		return RoomConfig.builder(new RoomUpdateCallback() {
			@Override
			public void onRoomConnected(int status, Room room) { peerRoom = room; }
		}).setOnMessageReceivedListener(m -> peerGot.add(m.getMessageData()));
	}

	void peerSends(byte[] msg) {
		// Needs peerRoom, so it only works after quickMatch or a join. It sends reliably to the
		// app player's participant id in the peer's room.
		peerRooms.sendReliableMessage(msg, peerRoom.getRoomId(), peerRoom.getParticipantId(me), null);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The outside screen the app started for a result: it must be the one asked for. */
	Intent screen(int requestCode) {
		idle();
		// getNextStartedActivityForResult removes what it returns, so each screen can be checked
		// once; a wrong request code fails the test.
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started.intent;
	}

	byte[] lastMessage() {
		List<Object[]> got = ShadowJigsawKingActivity.calls("setGooPlayMessage");
		// Gives the first argument of the newest setGooPlayMessage call, and throws if none was
		// recorded.
		return (byte[]) got.get(got.size() - 1)[0];
	}

	/** Waits (idling the main looper) for the ping thread's call to the engine. */
	static Object[] awaitEngine(String name) throws Exception {
		// Waits at most 100 rounds of 10 ms, about one second; if the call is still missing,
		// get(0) throws.
		for (int i = 0; i < 100 && ShadowJigsawKingActivity.calls(name).isEmpty(); i++) {
			idle();
			Thread.sleep(10);
		}
		return ShadowJigsawKingActivity.calls(name).get(0);
	}

	/** Quick start, the peer auto-matches, the waiting room answers OK: the app's P_CONFIRM reaches the peer. */
	byte[] quickMatch() {
		// Starting a quick match first tells the engine with a message that begins with 'w', then
		// opens the waiting room.
		JigsawKingActivity.doMultiQuickStart();
		idle();
		assertEquals('w', lastMessage()[0]);
		screen(JigsawKingActivity.RC_WAITING_ROOM);
		// The auto-match criteria ask for exactly one opponent, so the peer fills the app's room.
		peerRooms.create(peerConfig().setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0)).build());
		idle();
		assertNotNull(peerRoom);
		// Answering the waiting room with OK makes the app send its confirm message, starting with
		// 'C', to the peer.
		shadowOf(act).callOnActivityResult(JigsawKingActivity.RC_WAITING_ROOM, Activity.RESULT_OK, new Intent());
		idle();
		byte[] confirm = peerGot.get(0);
		assertEquals('C', confirm[0]);
		return confirm;
	}

	@Test
	public void quickMatchAgreesOnThePictureAndRelaysMoves() throws Exception {
		byte[] mine = quickMatch();

		// The peer's confirm: 'C', the four bytes of the number 50, then "kr" ended by a zero
		// byte.
		peerSends(new byte[] {'C', 0, 0, 0, 50, 'k', 'r', 0});
		Object[] opp = awaitEngine("setGooPlayOppInfo");
		assertEquals("kr", new String((byte[]) opp[0]));
		// The test takes the larger of the app's own number, built from bytes 1 to 4 of its
		// confirm, and the peer's 50. The engine then gets pic + 1 below 10, or else pic - 9 +
		// 100: for example pic 50 gives 141 and pic 3 gives 4.
		int pic = Math.max(JigsawKingActivity.con_makeint(mine[1], mine[2], mine[3], mine[4]), 50);
		assertEquals(pic < 10 ? pic + 1 : pic - 9 + 100, opp[1]);

		// The app sends a match count to the peer as {'M', 7}. The peer's {'M', 5} reaches the
		// engine as {'m', 5, 0, 0}.
		JigsawKingActivity.doMultiMatchCnt(7);
		idle();
		assertArrayEquals(new byte[] {'M', 7}, peerGot.get(peerGot.size() - 1));
		peerSends(new byte[] {'M', 5});
		assertArrayEquals(new byte[] {'m', 5, 0, 0}, lastMessage());
	}

	@Test
	public void invitedPlayerJoinsAndTheMatchEndsOnLeaving() throws Exception {
		// Choosing players returns a "players" list holding the peer; the app then tells the
		// engine with a 'w' message, opens the waiting room and invites the peer.
		JigsawKingActivity.doSelectPlayers();
		screen(JigsawKingActivity.RC_SELECT_PLAYERS);
		shadowOf(act).callOnActivityResult(JigsawKingActivity.RC_SELECT_PLAYERS, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("players", new ArrayList<>(Arrays.asList(peer))));
		assertEquals('w', lastMessage()[0]);
		screen(JigsawKingActivity.RC_WAITING_ROOM);
		assertNotNull(invitation);

		// The peer accepts the invitation recorded by the callback set up in twoPlayers.
		peerRooms.join(peerConfig().setInvitationIdToAccept(invitation).build());
		idle();
		shadowOf(act).callOnActivityResult(JigsawKingActivity.RC_WAITING_ROOM, Activity.RESULT_OK, new Intent());
		idle();
		assertEquals('C', peerGot.get(0)[0]);

		// When the app player leaves the match, the engine gets a message starting with 'l'.
		JigsawKingActivity.doMultiPlayEnd();
		idle();
		assertEquals('l', lastMessage()[0]);
	}

	@Test
	public void peerLeavingTellsTheEngine() throws Exception {
		quickMatch();
		// When the peer leaves, the engine gets a message starting with 'o', and the app has
		// already raised mbThreadEnd on its own.
		peerRooms.leave(null, peerRoom.getRoomId());
		idle();
		assertEquals('o', lastMessage()[0]);
		assertTrue(act.mbThreadEnd);
	}
}
