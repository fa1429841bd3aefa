/*
 * Stand-in for Google Play services' multiplayer: a participant is shown by its player id (the service cannot run here).
 */
package com.google.android.gms.games.multiplayer;

public class Participant {
    private final String displayName;

    public Participant(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
