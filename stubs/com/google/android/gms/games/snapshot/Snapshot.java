/*
 * Stand-in for Google Play services' saved games (the service cannot run here).
 */
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents = new SnapshotContents();

    public Snapshot(SnapshotMetadata metadata, byte[] data) {
        this.metadata = metadata;
        contents.writeBytes(data);
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
