/*
 * Stand-in for Google Play services' saved games (the service cannot run here).
 */
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
    private byte[] data = new byte[0];

    public boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }

    public byte[] readFully() {
        return data.clone();
    }
}
