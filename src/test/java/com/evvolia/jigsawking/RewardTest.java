/*
 * Tests reward codes, which the engine redeems with "doReward code": the app asks the server named
 * by the reward.url property, off the main thread, and gives the answer back through setReward.
 */
package com.evvolia.jigsawking;

import static org.junit.Assert.assertEquals;

import com.evvolia.jigsawking.start.Start;
import com.evvolia.reward.RewardServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Reward codes, against the stand-in reward server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    /** Runs doReward as the engine does, waiting (bounded) for the answer from its thread. */
    static Object reward(String code) throws Exception {
        // Counting first makes this code's answer the first setReward call after the count.
        int before = ShadowJigsawKingActivity.calls("setReward").size();
        Start.run("doReward " + code);
        List<Object[]> got = ShadowJigsawKingActivity.calls("setReward");
        // Waits at most 200 rounds of 50 ms, about ten seconds; if no answer comes, get(before)
        // throws.
        for (int i = 0; i < 200 && got.size() == before; i++, got = ShadowJigsawKingActivity.calls("setReward")) Thread.sleep(50);
        return got.get(before)[0];
    }

    @Test
    public void codeGivesItsRubiesOnceWhileTheServerAnswers() throws Exception {
        RewardServer server = new RewardServer(0, "1244:GOOD 1:30", "1244:LATER:5");
        System.setProperty("reward.url", server.url());
        try {
            Start.launch();
            // A valid code gives its 30 rubies the first time, then -1 when it is used again.
            assertEquals(30, reward("GOOD 1"));
            assertEquals(-1, reward("GOOD 1"));
            server.stop();
            // Once the server has stopped, any code answers -1.
            assertEquals(-1, reward("LATER"));
        } finally {
            // Stops again in finally, so the server also stops when an assertion fails early.
            server.stop();
            System.clearProperty("reward.url");
        }
    }
}
