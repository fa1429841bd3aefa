/*
 * Stand-in for Google Play services' games (the service cannot run here).
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final String playerId;

    PlayersClient(String playerId) {
        this.playerId = playerId;
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(new Player(playerId));
    }
}
