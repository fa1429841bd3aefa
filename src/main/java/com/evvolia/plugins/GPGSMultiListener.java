package com.evvolia.plugins;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.List;

/**
 * What GPGSMultiplay tells the game about a match.
 */
public interface GPGSMultiListener {
	void touchRestore();
	void showToast(GPGSMultiplay.TOAST_TYPE type);
	void onLeftRoom(int statusCode, String roomId);
	void onRealTimeReceieve(byte[] data);
	void onPeerJoined(Room room, List<String> participantIds);
	void onPeerLeft(Room room, List<String> participantIds);
	void onPeersDisconnected(Room room, List<String> participantIds);
	void onInvitationReceived(Invitation invitation);
	/** isFirst is true on the side that plays first; the two sides always get opposite values. */
	void gameStart(boolean isFirst, byte[] myData, byte[] enemyData);
	void needMyInfo();
	void pingDisconnectTime(int seconds);
}
