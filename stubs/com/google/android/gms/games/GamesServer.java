// Stand-in for the Google Play Games servers (not to be had here): one in-process server keyed by
// player id. It keeps each player's unlocked achievements and their steps, the best score per
// leaderboard and the saved games; a commit made from a stale copy of a save is kept as a
// conflict, which the next open reports until resolveConflict settles it.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public final class GamesServer {
    /** Leaderboards set up so that the smaller score ranks first (the challenge's time). */
    static final Set<String> SMALLER_IS_BETTER = Collections.singleton("leaderboard_challenge");

    static class Save {
        byte[] data = new byte[0];
        String description = "";
        long modified;
        int version;
        Save stale;
        String conflictId;
    }

    static class Record {
        final Set<String> unlocked = new HashSet<>();
        final Map<String, Integer> steps = new HashMap<>();
        final Map<String, Long> best = new HashMap<>();
        final Map<String, Save> saves = new HashMap<>();
    }

    /** An open snapshot: whose save it is, and the version it was read from. */
    static class Handle {
        final String player, name;
        final int version;

        Handle(String player, String name, int version) {
            this.player = player;
            this.name = name;
            this.version = version;
        }
    }

    static final Map<String, Record> records = new HashMap<>();
    static final Map<Snapshot, Handle> open = new IdentityHashMap<>();
    static long clock;
    static int conflicts;

    private GamesServer() {}

    interface Call<T> {
        T run() throws ApiException;
    }

    /** A request to the server as a task: its answer, or the ApiException it fails with. */
    static <T> Task<T> call(Call<T> request) {
        try {
            return Tasks.forResult(request.run());
        } catch (ApiException e) {
            return Tasks.forException(e);
        }
    }

    static synchronized Record of(String player) {
        return records.computeIfAbsent(player, p -> new Record());
    }

    static synchronized void unlock(String player, String id) {
        of(player).unlocked.add(id);
    }

    static synchronized void setSteps(String player, String id, int steps) {
        of(player).steps.merge(id, steps, Math::max);
    }

    static synchronized void submitScore(String player, String leaderboard, long score) {
        of(player).best.merge(leaderboard, score, SMALLER_IS_BETTER.contains(leaderboard) ? Math::min : Math::max);
    }

    static synchronized SnapshotsClient.DataOrConflict<Snapshot> open(String player, String name, boolean create) throws ApiException {
        Save save = of(player).saves.get(name);
        if (save == null && !create) throw new ApiException(new Status(GamesClientStatusCodes.SNAPSHOT_NOT_FOUND));
        if (save == null) of(player).saves.put(name, save = new Save());
        if (save.stale != null) {
            if (save.conflictId == null) save.conflictId = player + "/" + name + "/" + ++conflicts;
            return new SnapshotsClient.DataOrConflict<>(null,
                    new SnapshotsClient.SnapshotConflict(save.conflictId, copy(name, save), copy(name, save.stale)));
        }
        Snapshot snapshot = copy(name, save);
        open.put(snapshot, new Handle(player, name, save.version));
        return new SnapshotsClient.DataOrConflict<>(snapshot, null);
    }

    static Snapshot copy(String name, Save save) {
        return new Snapshot(new SnapshotMetadata(name, save.description, save.modified), new SnapshotContents(save.data));
    }

    static synchronized Handle close(Snapshot snapshot) throws ApiException {
        Handle handle = open.remove(snapshot);
        if (handle == null) throw new ApiException(new Status(GamesClientStatusCodes.SNAPSHOT_COMMIT_FAILED, "snapshot not open"));
        return handle;
    }

    /** Writes an open snapshot; one read from an older version than the save's becomes its conflict. */
    static synchronized SnapshotMetadata commit(Snapshot snapshot, SnapshotMetadataChange change) throws ApiException {
        Handle handle = close(snapshot);
        Save save = of(handle.player).saves.get(handle.name);
        Save to = handle.version == save.version ? save : (save.stale = new Save());
        String description = change.getDescription() != null ? change.getDescription() : snapshot.getMetadata().getDescription();
        write(to, snapshot.getSnapshotContents().readFully(), description);
        return new SnapshotMetadata(handle.name, to.description, to.modified);
    }

    static synchronized SnapshotsClient.DataOrConflict<Snapshot> resolve(String player, String conflictId, Snapshot chosen) throws ApiException {
        for (Map.Entry<String, Save> e : of(player).saves.entrySet()) {
            Save save = e.getValue();
            if (conflictId.equals(save.conflictId)) {
                save.stale = null;
                save.conflictId = null;
                write(save, chosen.getSnapshotContents().readFully(), chosen.getMetadata().getDescription());
                return open(player, e.getKey(), false);
            }
        }
        throw new ApiException(new Status(GamesClientStatusCodes.SNAPSHOT_CONFLICT_MISSING));
    }

    static void write(Save save, byte[] data, String description) {
        save.data = data;
        save.description = description;
        save.modified = clock = Math.max(System.currentTimeMillis(), clock + 1);
        save.version++;
    }

    /** Whether the player has unlocked the achievement. */
    public static synchronized boolean isUnlocked(String player, String achievement) {
        return of(player).unlocked.contains(achievement);
    }

    /** The steps the player has reached in the incremental achievement. */
    public static synchronized int steps(String player, String achievement) {
        return of(player).steps.getOrDefault(achievement, 0);
    }

    /** The player's best score on the leaderboard, null when none was submitted. */
    public static synchronized Long bestScore(String player, String leaderboard) {
        return of(player).best.get(leaderboard);
    }

    /** The contents of the player's save, null when there is none. */
    public static synchronized byte[] savedData(String player, String name) {
        Save save = of(player).saves.get(name);
        return save == null ? null : save.data.clone();
    }
}
