// Stand-in for Play Games' achievements client: unlocks and steps go to the GamesServer; the
// achievements screen is an outside intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private final String player;

    AchievementsClient(String player) {
        this.player = player;
    }

    public void unlock(String id) {
        GamesServer.unlock(player, id);
    }

    public void setSteps(String id, int numSteps) {
        GamesServer.setSteps(player, id, numSteps);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW).putExtra("player", player));
    }
}
