/*
 * Connects an Android activity to Google Play Games for sign-in, achievements, leaderboards and
 * one saved-game snapshot. The constructor builds a sign-in client, and onResume tries a silent
 * sign-in. signIn starts the interactive flow, whose result comes back through onActivityResult.
 * onConnect builds per-account clients, notifies CustomActivity and resumes the pending action
 * kept in _signin_type and _gameData. onDisconnected clears that state. A save only goes through
 * after loadFromSnapshot has read the snapshot once, and both paths open it through
 * SnapshotCoordinator, resolving conflicts by last-modified time.
 */
package com.evvolia.plugins;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.SnapshotsClient.DataOrConflict;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Holds all sign-in and client state as instance fields, so one instance is meant to live as long
 * as its activity and receive that activity's onResume and onActivityResult calls.
 */
public class GooglePlayService {
	private final String TAG = "GooglePlayService";
	/**
	 * Serves both as the context for building clients and as the activity that launches the Play
	 * Games screens and the sign-in intent.
	 */
	Activity _activity = null;

	/**
	 * Request codes handed to startActivityForResult, so onActivityResult can tell which screen
	 * returned.
	 */
	private final int RC_ACHIEVEMENT = 90001;
	private final int RC_LEADERBOARD = 90002;
	private final int RC_LEADERBOARDS= 90003;
	private final int RC_SAVEDGAMES= 90004;
	private final int RC_SIGN_IN = 90005;
	
	/**
	 * Read at the start of each waitForClosedAndOpen, so changing it moves every later load and
	 * save to a different snapshot name.
	 */
	public String currentSaveName = "snapshotTemp";
	/**
	 * Becomes true only in readSavedData and is never reset, so one successful read enables saving
	 * for the rest of this object's life.
	 */
	private boolean _isSavedGameSaveAble = false;
	/**
	 * Latest payload given to saveSnapshot; writeSnapshot writes it, including when a save goes
	 * through conflict resolution.
	 */
	private String _jsonData = null;

	private boolean _isConnect = false;
	/**
	 * Pending action to run after a sign-in. It is compared with CustomActivity.MESSAGE ordinals,
	 * and 0 means nothing is pending.
	 */
	private int _signin_type = 0;
	/**
	 * Extra data for the pending multiplayer actions; consumed together with _signin_type in
	 * onConnect.
	 */
	private byte[] _gameData = null;
	
	/**
	 * Kept so onConnect can skip rebuilding clients when handed the same account reference again.
	 */
	private GoogleSignInAccount mSignedInAccount = null;
	private GoogleSignInClient mGoogleSignInClient = null;

	/**
	 * Null while signed out. Every public method that uses one checks for null first and otherwise
	 * does nothing.
	 */
	private AchievementsClient mAchievementsClient = null;
	private LeaderboardsClient mLeaderboardsClient = null;
	private SnapshotsClient mSnapshotsClient = null;

	public GooglePlayService(Activity activity) {
		_activity = activity;
		
        // Asks for the games sign-in plus the Drive app-folder scope, which Play Games saved games
        // need.
        mGoogleSignInClient = GoogleSignIn.getClient(_activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build());
	}

	/**
	 * Runs a silent sign-in on every resume; the outcome goes to onConnect or onDisconnected, just
	 * as an interactive sign-in does.
	 */
	public void onResume() {
		signInSilently();
	}

	/**
	 * Only the sign-in code changes connection state here. For the three Play Games screens, the
	 * only result acted on is a reconnect-required code, which forces a sign-out.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_SIGN_IN) {
            // A null result is ignored, so the current state and any pending _signin_type stay as
            // they are.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null) {
                if (result.isSuccess()) {
                    onConnect(result.getSignInAccount());
                } else {
                    onDisconnected();
                }
            }

		} else if (requestCode == RC_LEADERBOARD || requestCode == RC_ACHIEVEMENT || requestCode == RC_LEADERBOARDS) {
            // handle the case where the user logged out or decided to switch
            // accounts
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                // should sign out
                signOut();
            }
		}
	}

	/**
	 * The listener is registered against the activity, so the Tasks API drops it if the activity
	 * stops before the task completes.
	 */
	private void signInSilently() {
		if (_activity != null) {
            mGoogleSignInClient.silentSignIn()
                    .addOnCompleteListener(_activity, new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                // The signed in account is stored in the task's result.
                                onConnect(task.getResult());
                            } else {
                                onDisconnected();
                            }
                        }
                    });
        }
	}

    /**
     * Stores the action to resume before launching the sign-in screen. For example, passing the
     * SIGNIN_LEADER ordinal makes onConnect call showLeaderboards once RC_SIGN_IN comes back
     * successful.
     */
    public void signIn(int signinType, byte[] gameData) {
    	_signin_type = signinType;
    	_gameData = gameData;
    	
        Intent intent = mGoogleSignInClient.getSignInIntent();
        _activity.startActivityForResult(intent, RC_SIGN_IN);
    }

    public void signOut() {
        // onDisconnected runs on completion whether or not the sign-out task succeeded.
        mGoogleSignInClient.signOut().addOnCompleteListener(_activity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        onDisconnected();
                    }
                });
    }

	private void onConnect(GoogleSignInAccount googleSignInAccount) {
        // Compares references, so a repeat call with the very same account object rebuilds nothing
        // and does not run the pending action.
        if (mSignedInAccount != googleSignInAccount) {
            mSignedInAccount = googleSignInAccount;

            // update the clients
            mAchievementsClient = Games.getAchievementsClient(_activity, googleSignInAccount);
            mLeaderboardsClient = Games.getLeaderboardsClient(_activity, googleSignInAccount);
            mSnapshotsClient    = Games.getSnapshotsClient(_activity, googleSignInAccount);

            _isConnect = true;
            
			// Sends TOUCH_RESTORE before the state message, the same order onDisconnected uses
			// with SIGNOUT.
			CustomActivity.SendMessage(CustomActivity.MESSAGE.TOUCH_RESTORE.ordinal());
			CustomActivity.SendMessage(CustomActivity.MESSAGE.SIGNIN.ordinal());

			CustomActivity.Instance._gpgsMulti.onConnect(googleSignInAccount);
			
			// continue the action that required the sign-in
			if (_signin_type == CustomActivity.MESSAGE.SIGNIN_ACHI.ordinal()) {
				showAchievements();
			} else if (_signin_type == CustomActivity.MESSAGE.SIGNIN_LEADER.ordinal()) {
				showLeaderboards();
			} else if (_signin_type == CustomActivity.MESSAGE.SIGNIN_MULTI.ordinal()) {
				// A quick game starts only when data was supplied, and the data is cleared
				// afterwards. The invite and inbox branches pass _gameData on as it is, which may
				// be null.
				if (_gameData != null){
					CustomActivity.Instance._gpgsMulti.startQuickGame(_gameData);
					_gameData = null;
				}
			} else if (_signin_type == CustomActivity.MESSAGE.SIGNIN_INVITE.ordinal()) {
				CustomActivity.Instance._gpgsMulti.showInvite(_gameData);
			} else if (_signin_type == CustomActivity.MESSAGE.SIGNIN_INVITATION.ordinal()) {
				CustomActivity.Instance._gpgsMulti.showInviteInbox(_gameData);
			}
			
			// Clears the pending action so a later silent sign-in with a new account does not
			// replay it.
			_signin_type = 0;
        }
    }

	private void onDisconnected() {
        // Drops every client, so achievement, leaderboard and snapshot calls become no-ops until
        // the next onConnect.
        mSignedInAccount = null;
        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mSnapshotsClient = null;

		CustomActivity.SendMessage(CustomActivity.MESSAGE.TOUCH_RESTORE.ordinal());
        CustomActivity.SendMessage(CustomActivity.MESSAGE.SIGNOUT.ordinal());
        
		_isConnect = false;
		// Also discards a pending action, so a cancelled or failed sign-in never triggers it
		// later.
		_signin_type = 0;
    }

	/**
	 * Launches the achievements screen only when the intent task succeeds. When signed out,
	 * nothing happens and no sign-in is started.
	 */
	public void showAchievements() {
        if (mAchievementsClient != null) {
        	mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
            	_activity.startActivityForResult(intent, RC_ACHIEVEMENT);
                }
            });
        }
	}

    /**
     * Reports the id to CustomActivity.callbackAchievement only after the server confirms the
     * unlock; a failure is only logged.
     */
    public void unlockAchievement(final String achiID) {
        if (mAchievementsClient != null) {
        	mAchievementsClient.unlockImmediate(achiID).addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(@NonNull Task<Void> task) {
					if (task.isSuccessful()){
						Log.i(TAG, "unlockAchievement complete");
						CustomActivity.callbackAchievement(achiID);
					}
					else if (task.isSuccessful()) {
						Log.i(TAG, "unlockAchievement success");
						CustomActivity.callbackAchievement(achiID);
					} else {
						Log.i(TAG, "unlockAchievement fail");
					}
					
				}
        	});
        }
    }

    /**
     * Ignores step counts of zero or less. A successful call reports the achievement id back to
     * CustomActivity, whether or not this step count unlocked it.
     */
    public void setStepsAchievement(final String achiID, final int step) {
        if (mAchievementsClient != null && step > 0) {
        	mAchievementsClient.setStepsImmediate(achiID, step).addOnCompleteListener(new OnCompleteListener<Boolean>() {
				@Override
				public void onComplete(@NonNull Task<Boolean> task) {
					if (task.isSuccessful()){
						Log.i(TAG, "setStepsAchievements complete : "+ step);
						CustomActivity.callbackAchievement(achiID);
					}
					else if (task.isSuccessful()) {
						Log.i(TAG, "setStepsAchievements success : "+ step);
					} else {
						Log.i(TAG, "setStepsAchievements fail : "+ step);
					}
				}
        	});
        }
    }
    
	public void showLeaderboard(String leaderID){
        if (mLeaderboardsClient != null) {
	        // The screen for one leaderboard returns under RC_LEADERBOARD, the list of all
	        // leaderboards under RC_LEADERBOARDS; onActivityResult treats both alike.
	        mLeaderboardsClient.getLeaderboardIntent(leaderID)
	                .addOnSuccessListener(new OnSuccessListener<Intent>() {
	                    @Override
	                    public void onSuccess(Intent intent) {
	                    	_activity.startActivityForResult(intent, RC_LEADERBOARD);
	                    }
	                });
        }
	}
	
	public void showLeaderboards(){
        if (mLeaderboardsClient != null) {
	        mLeaderboardsClient.getAllLeaderboardsIntent()
	                .addOnSuccessListener(new OnSuccessListener<Intent>() {
	                    @Override
	                    public void onSuccess(Intent intent) {
	                    	_activity.startActivityForResult(intent, RC_LEADERBOARDS);
	                    }
	                });
        }
	}
	
	public void submitLeaderboard(String leaderID, long score) {
        if (mLeaderboardsClient != null) {
        	// Fire-and-forget: no result is observed, so a failed submission goes unreported.
        	mLeaderboardsClient.submitScore(leaderID, score);
        }
    }
	
	public void saveSnapshot(String jsonData) {
		// The payload is stored before the check, so a blocked save still keeps the data, but
		// nothing writes it until saveSnapshot is called again after a load.
		_jsonData = jsonData;
		// saving is only allowed after the saved game has been loaded once
		if (_isSavedGameSaveAble == false) {
			Log("can not save able, load not finished");
		} else {
            waitForClosedAndOpen()
                    .addOnCompleteListener(new OnCompleteListener< DataOrConflict<Snapshot> >() {
                        @Override
                        public void onComplete(@NonNull Task<DataOrConflict<Snapshot>> task) {
                            try {
                                // getResult throws if the open task failed; the catch below only
                                // prints the exception.
                                SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                                if (result != null) {
                                    // A non-conflicting open returns the snapshot straight away,
                                    // and it is written with the current _jsonData.
                                    Snapshot snapshotToWrite = processOpenDataOrConflict(result);
                                    if (snapshotToWrite != null) {
                                        writeSnapshot(snapshotToWrite)
                                                .addOnCompleteListener(
                                                        new OnCompleteListener<SnapshotMetadata>() {
                                                            @Override
                                                            public void onComplete(
                                                                    @NonNull Task<SnapshotMetadata> task) {
                                                                if (!task.isSuccessful()) {
                                                                    task.getException().printStackTrace();
                                                                }
                                                            }
                                                        });
                                    }else{
                                        SnapshotsClient.SnapshotConflict conflict = result.getConflict();
                                        Snapshot snapshot = conflict.getSnapshot();
                                        Snapshot conflictSnapshot = conflict.getConflictingSnapshot();
                                        Snapshot resolvedSnapshot = snapshot;
                                        /* Resolve the conflict by keeping the most recently modified snapshot */
                                        if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
                                            resolvedSnapshot = conflictSnapshot;
                                        }
                                        // Passing false makes the resolved snapshot get _jsonData
                                        // written into it instead of being read.
                                        processSnapshotOpenResult(conflict.getConflictId(),resolvedSnapshot, false);
                                    }
                                    // result.isConflict() is true if it was a conflict, otherwise false
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
		}
    	
    }

    /**
     * Returns null when signed out. Otherwise it overwrites the whole contents with _jsonData and
     * commits through SnapshotCoordinator, which also closes the snapshot.
     */
    private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot) {
// Set the data payload for the snapshot
        if (mSnapshotsClient == null) { return null; }

        // Encodes with the platform default charset, which matches the new String(data) decoding
        // in readSavedData.
        snapshot.getSnapshotContents().writeBytes(_jsonData.getBytes());

// Create the change operation
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().build();

// Commit the operation
        return SnapshotCoordinator.getInstance().commitAndClose(mSnapshotsClient, snapshot, metadataChange);
    }

    /**
     * Opens the current snapshot and sends its contents to the game. A successful read is also
     * what enables saveSnapshot.
     */
    public void loadFromSnapshot() {
        log( "load savegame");
        waitForClosedAndOpen()
                .addOnSuccessListener(new OnSuccessListener<DataOrConflict<Snapshot>>() {
                    @Override
                    public void onSuccess(DataOrConflict<Snapshot> result) {
                        try {
                            log( "load success");
                            if (result != null){
                                Snapshot snapshot = processOpenDataOrConflict(result);
                                if (snapshot != null) {
                                    log( "load snapshot not null");
                                    // Reading does not change the snapshot, so it is discarded
                                    // rather than committed, which releases it for the next open.
                                    readSavedData(snapshot);
                                    SnapshotCoordinator.getInstance()
                                            .discardAndClose(mSnapshotsClient, snapshot)
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    e.printStackTrace();
                                                }
                                            });
                                }else{
                                    log( "load snapshot null");
                                    SnapshotsClient.SnapshotConflict conflict = result.getConflict();
                                    Snapshot snapshot1 = conflict.getSnapshot();
                                    Snapshot conflictSnapshot = conflict.getConflictingSnapshot();
                                    Snapshot resolvedSnapshot = snapshot1;
                                    /* Resolve the conflict by keeping the most recently modified snapshot */
                                    if (snapshot1.getMetadata().getLastModifiedTimestamp() < conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
                                        resolvedSnapshot = conflictSnapshot;
                                    }
                                    // Passing true makes the resolved snapshot be read and then
                                    // discarded, just as in the non-conflict branch.
                                    processSnapshotOpenResult(conflict.getConflictId(), resolvedSnapshot, true);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        log( "load failed : " + e.getMessage());
                        e.printStackTrace();
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<DataOrConflict<Snapshot>>() {
                    @Override
                    public void onComplete(@NonNull Task<DataOrConflict<Snapshot>> task) {
                        log( "load complete");
                    }
                });
    }

	/**
     * Read the data from the saved snapshot as a String and send it to the game
     *
     * @param snapshot a {@link Snapshot} created from {@link #waitForClosedAndOpen}
     * */
    private void readSavedData(Snapshot snapshot) {
        try {
            // Set before reading, so saving is enabled even if readFully throws or returns null.
            _isSavedGameSaveAble = true;

            byte[] data = snapshot.getSnapshotContents().readFully();
            if ( data != null){
                // Decodes with the platform default charset and sends the text unchanged as a
                // LOAD_SAVEDGAME message.
                String resourceString = new String(data);
                log( "load data : "+resourceString);
                CustomActivity.SendMessageString(CustomActivity.MESSAGE.LOAD_SAVEDGAME.ordinal(), resourceString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chains waiting for any earlier use of the same snapshot name to close, via
     * SnapshotCoordinator, before opening it again, so overlapping loads and saves on one name are
     * serialised.
     */
    private Task<DataOrConflict<Snapshot>> waitForClosedAndOpen(){
        // Captured once, so renaming currentSaveName while the wait is in progress does not change
        // which snapshot gets opened.
        final String filename = currentSaveName;
        return SnapshotCoordinator.getInstance()
                .waitForClosed(filename)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                    }
                })
                .continueWithTask(new Continuation<Result, Task<DataOrConflict<Snapshot>>>() {
                    @Override
                    public Task<DataOrConflict<Snapshot>> then(@NonNull Task<Result> task) throws Exception {
                        return SnapshotCoordinator.getInstance().open(mSnapshotsClient, filename, true)
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        e.printStackTrace();
                                    }
                                });
                    }
                });
    }
    /**
     * A null return means the open reported a conflict. Callers then take the conflict from the
     * same result.
     */
    private Snapshot processOpenDataOrConflict(DataOrConflict<Snapshot> result){
        Snapshot snapshot = null;
        if (!result.isConflict()) {
            snapshot = result.getData();
        }
        return snapshot;
    }
    /**
     * Returns null when signed out. If resolving produces yet another conflict,
     * processOpenDataOrConflict yields null and the snapshot is neither read nor written.
     */
    Task<Snapshot> processSnapshotOpenResult(String conflictid, Snapshot resolvedSnapshot, final boolean bload){
        return  (mSnapshotsClient ==null)?null:mSnapshotsClient.resolveConflict(
                conflictid, resolvedSnapshot)
                .continueWithTask(new Continuation<DataOrConflict<Snapshot>, Task<Snapshot>>() {
                    @Override
                    public Task<Snapshot> then(@NonNull Task<DataOrConflict<Snapshot>> task) throws Exception {
                        log( "processSnapshotOpenResult");
                        Snapshot snapshot = processOpenDataOrConflict(task.getResult());
                        if (snapshot != null) {
                            if (bload) {
                                readSavedData(snapshot);
                                // The discard result is not observed here, unlike in
                                // loadFromSnapshot, so a failure is not printed.
                                SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshot);
                            } else {
                                // The returned commit task is not observed, so a failed write
                                // after resolution goes unreported.
                                writeSnapshot(snapshot);
                            }
                        }
                        return null;
                    }
                });
    }

	/**
	 * Debug-level logging, emitted only when CustomActivity.DEBUG is set.
	 */
	private void Log(String str) {
		if (CustomActivity.DEBUG) {
			Log.d(TAG, str);
		}
	}

	private void toast(String msg) {
		Toast.makeText(_activity, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Info-level counterpart of Log, gated by the same CustomActivity.DEBUG flag.
	 */
	private void log(String msg)
	{
		if (CustomActivity.DEBUG) {
			Log.i(TAG, msg);
		}
	}
}
