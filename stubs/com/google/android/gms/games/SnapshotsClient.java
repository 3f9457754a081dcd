// Stand-in for Play Games' saved games client: opens, commits, discards and resolves conflicts of
// the signed-in player's saves on the GamesServer.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

public class SnapshotsClient {
    private final String player;

    SnapshotsClient(String player) {
        this.player = player;
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
        return GamesServer.call(() -> GamesServer.open(player, name, createIfNotFound));
    }

    public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata) {
        return open(metadata.getUniqueName(), false);
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        return GamesServer.call(() -> GamesServer.commit(snapshot, change));
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return GamesServer.call(() -> {
            GamesServer.close(snapshot);
            return null;
        });
    }

    /** Makes the given snapshot's contents the save's, and opens it again. */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        return GamesServer.call(() -> GamesServer.resolve(player, conflictId, snapshot));
    }

    /** An opened snapshot, or the conflict that keeps it from opening. */
    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    /** The save as the server holds it, and the commit made from an older copy of it. */
    public static class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflicting;

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflicting) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflicting = conflicting;
        }

        public String getConflictId() {
            return conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflicting;
        }
    }
}
