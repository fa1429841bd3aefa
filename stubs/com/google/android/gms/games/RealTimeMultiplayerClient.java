/*
 * Stand-in for Google Play services' real-time multiplayer. One in-process service: auto-match fills a waiting room that has room before it opens a new one, invitees get an invitation whose id is the room's, a full room connects every participant, messages reach the recipient's listener on the main looper, and so does a failed join's callback. A participant id is "p_" + the player id (the service cannot run here).
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealTimeMultiplayerClient {
    public interface ReliableMessageSentCallback {
    }

    private static final class Match {
        final String id;
        final int capacity;
        final boolean autoMatch;
        /** player id -> participant id, and participant id -> the participant's room config */
        final Map<String, String> participants = new LinkedHashMap<>();
        final Map<String, RoomConfig> configs = new HashMap<>();

        Match(String id, int capacity, boolean autoMatch) {
            this.id = id;
            this.capacity = capacity;
            this.autoMatch = autoMatch;
        }

        Room room() {
            return new Room(id, new LinkedHashMap<>(participants));
        }
    }

    private static final int INVALID_REAL_TIME_ROOM_ID = 7002;
    private static final Map<String, Match> MATCHES = new HashMap<>();
    private static int created = 0;
    private final String playerId;

    RealTimeMultiplayerClient(String playerId) {
        this.playerId = playerId;
    }

    public Task<Void> create(RoomConfig config) {
        synchronized (MATCHES) {
            Bundle autoMatch = config.getAutoMatchCriteria();
            String[] invitees = config.getInvitedPlayerIds();
            Match match = null;
            for (Match waiting : MATCHES.values()) {
                if (autoMatch != null && invitees.length == 0 && waiting.autoMatch
                        && waiting.participants.size() < waiting.capacity && !waiting.participants.containsKey(playerId)) {
                    match = waiting;
                    break;
                }
            }
            if (match == null) {
                int autoPlayers = autoMatch == null ? 0 : autoMatch.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS);
                match = new Match("room" + ++created, 1 + invitees.length + autoPlayers, autoMatch != null);
                MATCHES.put(match.id, match);
            }
            for (String invitee : invitees) {
                InvitationsClient.invite(invitee, new Invitation(match.id, new Participant(playerId)));
            }
            // Room callbacks run synchronously inside create, while the lock is held, where the
            // library delivers them later.
            enter(match, config, true);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> join(RoomConfig config) {
        synchronized (MATCHES) {
            Match match = MATCHES.get(config.getInvitationId());
            InvitationsClient.pending(playerId).removeIf(i -> i.getInvitationId().equals(config.getInvitationId()));
            if (match == null) {
                new Handler(Looper.getMainLooper()).post(() -> config.getRoomUpdateCallback().onJoinedRoom(INVALID_REAL_TIME_ROOM_ID, null));
                return Tasks.forException(new Exception("no room " + config.getInvitationId()));
            }
            enter(match, config, false);
        }
        return Tasks.forResult(null);
    }

    private void enter(Match match, RoomConfig config, boolean creating) {
        String participantId = "p_" + playerId;
        List<String> peers = new ArrayList<>(match.configs.keySet());
        match.participants.put(playerId, participantId);
        match.configs.put(participantId, config);
        Room room = match.room();
        if (creating) {
            config.getRoomUpdateCallback().onRoomCreated(GamesCallbackStatusCodes.OK, room);
        } else {
            config.getRoomUpdateCallback().onJoinedRoom(GamesCallbackStatusCodes.OK, room);
        }
        for (String peer : peers) {
            match.configs.get(peer).getRoomStatusUpdateCallback().onPeerJoined(room, Collections.singletonList(participantId));
        }
        if (match.participants.size() == match.capacity) {
            for (Map.Entry<String, RoomConfig> each : match.configs.entrySet()) {
                List<String> others = new ArrayList<>(match.configs.keySet());
                others.remove(each.getKey());
                each.getValue().getRoomStatusUpdateCallback().onConnectedToRoom(room);
                each.getValue().getRoomStatusUpdateCallback().onPeersConnected(room, others);
                each.getValue().getRoomUpdateCallback().onRoomConnected(GamesCallbackStatusCodes.OK, room);
            }
        }
    }

    public Task<Void> leave(RoomConfig config, String roomId) {
        synchronized (MATCHES) {
            Match match = MATCHES.get(roomId);
            String participantId = match == null ? null : match.participants.remove(playerId);
            if (participantId != null) {
                match.configs.remove(participantId);
                if (match.configs.isEmpty()) MATCHES.remove(roomId);
                for (RoomConfig peer : match.configs.values()) {
                    peer.getRoomStatusUpdateCallback().onPeerLeft(match.room(), Collections.singletonList(participantId));
                }
            }
        }
        // Runs onLeftRoom before leave returns, unlike the library's later delivery.
        config.getRoomUpdateCallback().onLeftRoom(GamesCallbackStatusCodes.OK, roomId);
        return Tasks.forResult(null);
    }

    public Task<Integer> sendReliableMessage(byte[] messageData, String roomId, String recipientParticipantId,
            ReliableMessageSentCallback callback) {
        RoomConfig recipient;
        synchronized (MATCHES) {
            Match match = MATCHES.get(roomId);
            recipient = match == null ? null : match.configs.get(recipientParticipantId);
        }
        if (recipient == null) return Tasks.forException(new Exception("no participant " + recipientParticipantId));
        RealTimeMessage message = new RealTimeMessage(messageData.clone());
        new Handler(Looper.getMainLooper()).post(() -> recipient.getOnMessageReceivedListener().onRealTimeMessageReceived(message));
        // Returns a token of 0 every time and never calls the sent callback, unlike the library,
        // which numbers each message and reports its delivery.
        return Tasks.forResult(0);
    }

    /**
     * Ignores minParticipantsToStart, which the library's waiting room uses to decide when play
     * can start.
     */
    public Task<Intent> getWaitingRoomIntent(Room room, int minParticipantsToStart) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM")
                .putExtra("room", room.getRoomId()));
    }

    public Task<Intent> getSelectOpponentsIntent(int minPlayers, int maxPlayers) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SELECT_OPPONENTS")
                .putExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minPlayers)
                .putExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxPlayers));
    }
}
