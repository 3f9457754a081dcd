/*
 * Tests Play Games sign-in, the saved game, leaderboards and achievements against GamesServer,
 * which keeps its state between tests, so each test uses a new player name. The engine learns the
 * sign-in state through setGooPlayMessage and gets a read save through setSavedData as ruby, hint,
 * data and length. A second SnapshotsClient for the same player acts as another device that
 * commits saves of its own, which is how the tests set up saved data and conflicts.
 */
package com.evvolia.jigsawking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evvolia.jigsawking.start.Start;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    /**
     * The snapshot name read and written both by the app and by the other device in these tests.
     */
    static final String SAVE = "snapshotJigsaw";
    /**
     * The second byte is 1 when signed in and 0 when signed out.
     */
    static final byte[] SIGNED_IN = {'g', 1, 0, 0}, SIGNED_OUT = {'g', 0, 0, 0};

    /** A new player: the games server and the device's last account outlive a test. */
    static String freshPlayer() {
        return "player" + System.nanoTime();
    }

    /** Launches the app and forgets what the engine got at start (a silent sign-in of an earlier account). */
    static JigsawKingActivity launch() throws Exception {
        JigsawKingActivity act = Start.launch();
        // Clearing the shared record makes last() see only calls made during the test.
        ShadowJigsawKingActivity.calls.clear();
        return act;
    }

    static void signIn(String player) throws Exception {
        Start.run("doMultiPlayLogin");
        Start.run("result ok authAccount=" + player);
    }

    static Object[] last(String engineCall) {
        List<Object[]> calls = ShadowJigsawKingActivity.calls(engineCall);
        // Returns null when the call never happened, so the callers that index it fail with a
        // NullPointerException.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    static SnapshotsClient otherDevice(String player) {
        return Games.getSnapshotsClient(RuntimeEnvironment.getApplication(), new GoogleSignInAccount(player));
    }

    /** Another device of the player commits a save of its own: ruby, hint, then 1240 bytes starting with 7. */
    static void commit(SnapshotsClient client, Snapshot snapshot, int ruby, int hint) {
        // The head has 15 comma-separated fields, with ruby third and hint fourth: ruby 40 and
        // hint 6 give "0,0,40,6,0,0,0,0,0,0,0,0,0,0,0".
        byte[] head = ("0,0," + ruby + "," + hint + ",0,0,0,0,0,0,0,0,0,0,0").getBytes();
        // copyOf pads with 1240 zero bytes, the first of which is then set to 7.
        byte[] data = Arrays.copyOf(head, head.length + 1240);
        data[head.length] = 7;
        snapshot.getSnapshotContents().writeBytes(data);
        client.commitAndClose(snapshot, new SnapshotMetadataChange.Builder().setDescription("other device").build());
    }

    @Test
    public void signInReadsTheSavedGame() throws Exception {
        String player = freshPlayer();
        SnapshotsClient other = otherDevice(player);
        // The save is opened with create set to true and committed before the app even starts.
        commit(other, other.open(SAVE, true).getResult().getData(), 40, 6);
        launch();

        signIn(player);

        assertArrayEquals(SIGNED_IN, (byte[]) last("setGooPlayMessage")[0]);
        Object[] saved = last("setSavedData");
        // The engine gets the ruby and hint from the head, and the 1240-byte tail with its length.
        assertEquals(40, saved[0]);
        assertEquals(6, saved[1]);
        assertEquals(7, ((byte[]) saved[2])[0]);
        assertEquals(1240, saved[3]);
        Start.run("doAchievePicLoad");   // saves before any play result: the save keeps what was read
        assertTrue(new String(GamesServer.savedData(player, SAVE)).startsWith("0,0,40,6,"));
    }

    @Test
    public void cancelledSignInToastsTheError() throws Exception {
        launch();

        Start.run("doMultiPlayLogin");
        Start.run("result cancel");

        // A cancelled sign-in shows status 12501 and its message as a toast, stays signed out and
        // reads no save.
        assertEquals("12501: Sign in action cancelled", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(SIGNED_OUT, (byte[]) last("setGooPlayMessage")[0]);
        assertTrue(ShadowJigsawKingActivity.calls("setSavedData").isEmpty());
    }

    @Test
    public void leaderboardsAskedForWhenSignedOutOpenAfterSignIn() throws Exception {
        String player = freshPlayer();
        launch();
        signIn(player);
        Start.run("doMultiPlayLogout");
        assertArrayEquals(SIGNED_OUT, (byte[]) last("setGooPlayMessage")[0]);

        Start.run("doLeaderboards");
        // While signed out, asking for leaderboards first starts the sign-in screen.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN",
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getAction());
        Start.run("result ok authAccount=" + player);

        // After that sign-in succeeds, the leaderboards the engine asked for are shown without
        // asking again.
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS",
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getAction());
    }

    @Test
    public void singlePlayResultReachesTheServerAndReadsBack() throws Exception {
        String player = freshPlayer();
        JigsawKingActivity act = launch();
        signIn(player);

        // Arguments 30 12 3 1240: the later read gives back ruby 12 and hint 3, and 30 is posted
        // as the single-play best score.
        Start.run("doSinglePlayResult 30 12 3 1240");

        assertEquals(Long.valueOf(30), GamesServer.bestScore(player, act.getString(R.string.leaderboard_single)));
        // With 30 the star_30 achievement unlocks but star_3 does not, and star_1000 advances by
        // 30 steps.
        assertTrue(GamesServer.isUnlocked(player, act.getString(R.string.achievement_star_30)));
        assertFalse(GamesServer.isUnlocked(player, act.getString(R.string.achievement_star_3)));
        assertEquals(30, GamesServer.steps(player, act.getString(R.string.achievement_star_1000)));
        Start.run("doAchievePicLoad");
        assertTrue(GamesServer.isUnlocked(player, act.getString(R.string.achievement_import_pic)));
        // On relaunch, onResume signs in silently and reads back the ruby and hint that were
        // saved.
        Start.launch();   // onResume signs in silently and reads the save
        assertArrayEquals(SIGNED_IN, (byte[]) last("setGooPlayMessage")[0]);
        Object[] saved = last("setSavedData");
        assertEquals(12, saved[0]);
        assertEquals(3, saved[1]);
    }

    @Test
    public void conflictResolvesToTheNewerSave() throws Exception {
        String player = freshPlayer();
        launch();
        signIn(player);
        SnapshotsClient other = otherDevice(player);
        Snapshot stale = other.open(SAVE, true).getResult().getData();
        Start.run("doInfoChange 20 2 1240");   // this device saves first
        commit(other, stale, 50, 5);           // then the other one, from its older copy

        // Signing in again meets the conflict; the other device's newer save wins, and the server
        // is left holding it.
        signIn(player);

        assertEquals(50, last("setSavedData")[0]);
        assertTrue(new String(GamesServer.savedData(player, SAVE)).startsWith("0,0,50,5,"));
    }
}
