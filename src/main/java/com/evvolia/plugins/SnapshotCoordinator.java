/*
 * Tracks snapshot names between an open and its close, and queues tasks that wait for a name to
 * close. open() marks the name as open. commitAndClose() and discardAndClose() clear it when the
 * service call completes, whether or not it succeeds. setClosed() then completes every queued
 * waiter. The open set and the waiter map are shared state, guarded by the singleton's monitor.
 */
package com.evvolia.plugins;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.SnapshotsClient.DataOrConflict;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one operation at a time on each snapshot name: a name is open from open() until it is
 * committed or discarded, and waitForClosed() completes once it is not open. An open that fails or
 * ends in a conflict leaves the name closed; the caller resolves the conflict itself.
 */
public class SnapshotCoordinator {
	/**
	 * A single shared instance, so every caller sees the same set of open names.
	 */
	private static final SnapshotCoordinator _instance = new SnapshotCoordinator();

	/**
	 * Names opened and not yet closed; guarded by this object's monitor.
	 */
	private final Set<String> _openNames = new HashSet<>();
	/**
	 * Waiters per open name; all of them are completed and dropped together in setClosed.
	 */
	private final Map<String, List<TaskCompletionSource<Result>>> _waiting = new HashMap<>();

	public static SnapshotCoordinator getInstance() {
		return _instance;
	}

	/**
	 * Synchronized with open(), so a name cannot be opened between the check and the queuing; a
	 * closed name gets an already-completed task with a null result.
	 */
	public synchronized Task<Result> waitForClosed(String name) {
		TaskCompletionSource<Result> source = new TaskCompletionSource<>();
		if (!_openNames.contains(name)) {
			source.setResult(null);
		} else {
			if (!_waiting.containsKey(name)) _waiting.put(name, new ArrayList<TaskCompletionSource<Result>>());
			_waiting.get(name).add(source);
		}
		return source.getTask();
	}

	/**
	 * open() does not wait for the name to be closed; a caller that needs order chains it after
	 * waitForClosed().
	 */
	public synchronized Task<DataOrConflict<Snapshot>> open(SnapshotsClient client, final String name, boolean createIfNotFound) {
		Task<DataOrConflict<Snapshot>> task = client.open(name, createIfNotFound);
		// Marked open before the result arrives, so a waitForClosed() call made meanwhile is
		// queued.
		_openNames.add(name);
		return task.addOnCompleteListener(new OnCompleteListener<DataOrConflict<Snapshot>>() {
			@Override
			public void onComplete(@NonNull Task<DataOrConflict<Snapshot>> task) {
				// A successful open without a conflict keeps the name open until commitAndClose or
				// discardAndClose completes.
				if (!task.isSuccessful() || task.getResult().isConflict()) {
					setClosed(name);
				}
			}
		});
	}

	public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		// The name is closed when the commit completes, whether it succeeded or failed.
		return client.commitAndClose(snapshot, change).addOnCompleteListener(closing(snapshot));
	}

	public Task<Void> discardAndClose(SnapshotsClient client, Snapshot snapshot) {
		return client.discardAndClose(snapshot).addOnCompleteListener(closing(snapshot));
	}

	/**
	 * Closes by the snapshot's own unique name, which must match the name given to open() for the
	 * waiters to be released.
	 */
	private <T> OnCompleteListener<T> closing(final Snapshot snapshot) {
		return new OnCompleteListener<T>() {
			@Override
			public void onComplete(@NonNull Task<T> task) {
				setClosed(snapshot.getMetadata().getUniqueName());
			}
		};
	}

	/**
	 * The name is removed under the lock, and waiters are completed after it is released, so their
	 * listeners run without holding the monitor; closing a name twice finds no waiters the second
	 * time.
	 */
	private void setClosed(String name) {
		List<TaskCompletionSource<Result>> waiting;
		synchronized (this) {
			_openNames.remove(name);
			waiting = _waiting.remove(name);
		}
		if (waiting != null) {
			for (TaskCompletionSource<Result> source : waiting) {
				source.setResult(null);
			}
		}
	}
}
