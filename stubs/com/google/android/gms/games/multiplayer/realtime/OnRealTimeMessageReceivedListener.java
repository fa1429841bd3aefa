/*
 * Stand-in for Google Play services' real-time multiplayer (the service cannot run here).
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface OnRealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
