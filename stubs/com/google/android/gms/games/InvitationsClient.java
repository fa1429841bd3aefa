/*
 * Stand-in for Google Play services' invitations: the service holds each player's pending invitations, shows them in the inbox screen's extra "invitations" and tells the player's registered callback of new ones (the service cannot run here).
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InvitationsClient {
    private static final Map<String, InvitationCallback> CALLBACKS = new HashMap<>();
    private static final Map<String, ArrayList<Invitation>> PENDING = new HashMap<>();
    private final String playerId;

    InvitationsClient(String playerId) {
        this.playerId = playerId;
    }

    static synchronized ArrayList<Invitation> pending(String playerId) {
        return PENDING.computeIfAbsent(playerId, id -> new ArrayList<>());
    }

    static void invite(String playerId, Invitation invitation) {
        pending(playerId).add(invitation);
        InvitationCallback callback = CALLBACKS.get(playerId);
        if (callback != null) callback.onInvitationReceived(invitation);
    }

    public Task<Void> registerInvitationCallback(InvitationCallback callback) {
        CALLBACKS.put(playerId, callback);
        return Tasks.forResult(null);
    }

    public Task<Intent> getInvitationInboxIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_INVITATIONS")
                .putParcelableArrayListExtra("invitations", new ArrayList<>(pending(playerId))));
    }
}
