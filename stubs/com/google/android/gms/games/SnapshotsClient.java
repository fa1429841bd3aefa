/*
 * Stand-in for Google Play services' saved games. The service keeps each player's snapshots by name; a commit over a copy older than the stored one is kept aside as a conflict, which the next open reports until it is resolved (the service cannot run here).
 */
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    /** player id -> snapshot name -> stored snapshot, and its conflicting copy if any */
    private static final Map<String, Map<String, Snapshot[]>> SAVED = new HashMap<>();
    private static long lastModified = 0;
    private final Map<String, Snapshot[]> saved;

    SnapshotsClient(String playerId) {
        saved = SAVED.computeIfAbsent(playerId, id -> new HashMap<>());
    }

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

    public static class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }

    private static synchronized Snapshot copy(String name, byte[] data) {
        lastModified = Math.max(System.currentTimeMillis(), lastModified + 1);
        return new Snapshot(new SnapshotMetadata(name, lastModified), data);
    }

    private static Snapshot copy(Snapshot snapshot) {
        return new Snapshot(snapshot.getMetadata(), snapshot.getSnapshotContents().readFully());
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
        Snapshot[] stored = saved.get(name);
        if (stored == null) {
            if (!createIfNotFound) return Tasks.forException(new Exception("no snapshot " + name));
            stored = new Snapshot[] {copy(name, new byte[0]), null};
            saved.put(name, stored);
        }
        if (stored[1] != null) {
            // The conflict id here is the snapshot's name, which resolveConflict then stores
            // under; Play Games gives a conflict an opaque id of its own.
            return Tasks.forResult(new DataOrConflict<Snapshot>(null,
                    new SnapshotConflict(name, copy(stored[0]), copy(stored[1]))));
        }
        return Tasks.forResult(new DataOrConflict<>(copy(stored[0]), null));
    }

    /**
     * The change argument is ignored, so no description or other metadata edit reaches the stored
     * snapshot, unlike Play Games, which applies the change on commit.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        String name = snapshot.getMetadata().getUniqueName();
        Snapshot[] stored = saved.get(name);
        Snapshot committed = copy(name, snapshot.getSnapshotContents().readFully());
        boolean current = stored[0].getMetadata().getLastModifiedTimestamp()
                == snapshot.getMetadata().getLastModifiedTimestamp();
        stored[current ? 0 : 1] = committed;
        return Tasks.forResult(committed.getMetadata());
    }

    /**
     * Does nothing here, while Play Games releases the open snapshot's contents.
     */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        saved.put(conflictId, new Snapshot[] {copy(conflictId, snapshot.getSnapshotContents().readFully()), null});
        return open(conflictId, false);
    }
}
