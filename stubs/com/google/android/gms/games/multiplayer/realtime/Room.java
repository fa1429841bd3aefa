/*
 * Stand-in for Google Play services' real-time multiplayer: a view of a room's id and participants (the service cannot run here).
 */
package com.google.android.gms.games.multiplayer.realtime;

import java.util.ArrayList;
import java.util.Map;

public class Room {
    private final String roomId;
    /** player id -> participant id */
    private final Map<String, String> participants;

    public Room(String roomId, Map<String, String> participants) {
        this.roomId = roomId;
        this.participants = participants;
    }

    public String getRoomId() {
        return roomId;
    }

    public ArrayList<String> getParticipantIds() {
        return new ArrayList<>(participants.values());
    }

    public String getParticipantId(String playerId) {
        return participants.get(playerId);
    }
}
