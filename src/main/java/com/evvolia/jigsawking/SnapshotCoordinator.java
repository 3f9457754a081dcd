/*
 * Orders Play Games saved-game opens per name: each open is chained on the newest entry for that
 * name, so the client's open starts only after earlier opens of the name are closed. Each entry is
 * a TaskCompletionSource in mOpens. A successful open with no conflict files its entry in
 * mOpenSnapshots under the Snapshot object, and commitAndClose or discardAndClose completes it
 * through close. A failed or conflicting open completes its entry at once. The synchronized
 * methods of the shared instance guard both maps. A snapshot opened here must be closed through
 * this class, or later opens of its name wait forever.
 */
package com.evvolia.jigsawking;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps which saved games are open, so that a name is opened again only once it is closed:
 * each open of a name waits until the opens before it are closed.
 */
public class SnapshotCoordinator {

	/**
	 * A single instance, so every caller queues in the same table.
	 */
	private static final SnapshotCoordinator sInstance = new SnapshotCoordinator();

	// for each name, one entry per open not yet closed, oldest first; an entry completes when its open is closed
	private final Map<String, List<TaskCompletionSource<Result>>> mOpens = new HashMap<>();
	// the snapshots that are open, and their entries
	private final Map<Snapshot, TaskCompletionSource<Result>> mOpenSnapshots = new IdentityHashMap<>();

	public static SnapshotCoordinator getInstance() {
		return sInstance;
	}

	/** Completes once the name is closed: at once when it isn't open. */
	public synchronized Task<Result> waitForClosed(String name) {
		List<TaskCompletionSource<Result>> opens = mOpens.get(name);
		// An already completed task, so an open chained on it starts without waiting.
		if (opens == null || opens.isEmpty()) return Tasks.forResult((Result) Status.RESULT_SUCCESS);
		// Waiting on the newest entry is enough: with A and B pending, a third open waits for B,
		// and B does not even open until A is closed.
		return opens.get(opens.size() - 1).getTask();
	}

	public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(final SnapshotsClient client, final String name, final boolean createIfMissing) {
		return open(name, new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
			@Override
			public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(Task<Result> task) {
				// The waited task's result is ignored; it only signals that the name is free,
				// since entries are only ever completed with success.
				return client.open(name, createIfMissing);
			}
		});
	}

	public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(final SnapshotsClient client, final SnapshotMetadata metadata) {
		// Queued under the metadata's unique name, so it shares a queue with opens by name.
		return open(metadata.getUniqueName(), new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
			@Override
			public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(Task<Result> task) {
				return client.open(metadata);
			}
		});
	}

	private synchronized Task<SnapshotsClient.DataOrConflict<Snapshot>> open(final String name,
			Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>> opening) {
		final TaskCompletionSource<Result> entry = new TaskCompletionSource<>();
		// Taken before this open's entry is added, otherwise the open would wait on itself.
		Task<Result> closed = waitForClosed(name);
		if (!mOpens.containsKey(name)) mOpens.put(name, new ArrayList<TaskCompletionSource<Result>>());
		mOpens.get(name).add(entry);
		// The listener completes the entry right away on failure or conflict, which frees the
		// name; only a clean open keeps the name until close.
		return closed.continueWithTask(opening).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
			@Override
			public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
				// a conflict or a failure leaves nothing open
				if (task.isSuccessful() && !task.getResult().isConflict()) opened(task.getResult().getData(), entry);
				else closed(name, entry);
			}
		});
	}

	public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, final Snapshot snapshot, SnapshotMetadataChange change) {
		// close runs whether or not the commit succeeded, so a failed commit still frees the name.
		return client.commitAndClose(snapshot, change).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
			@Override
			public void onComplete(Task<SnapshotMetadata> task) {
				close(snapshot);
			}
		});
	}

	public Task<Void> discardAndClose(SnapshotsClient client, final Snapshot snapshot) {
		return client.discardAndClose(snapshot).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				close(snapshot);
			}
		});
	}

	/**
	 * mOpenSnapshots compares by identity, so close must receive the very Snapshot object this
	 * open returned; any other instance finds no entry.
	 */
	private synchronized void opened(Snapshot snapshot, TaskCompletionSource<Result> entry) {
		mOpenSnapshots.put(snapshot, entry);
	}

	private synchronized void close(Snapshot snapshot) {
		// remove makes a second close of the same snapshot do nothing.
		TaskCompletionSource<Result> entry = mOpenSnapshots.remove(snapshot);
		if (entry != null) closed(snapshot.getMetadata().getUniqueName(), entry);
	}

	private synchronized void closed(String name, TaskCompletionSource<Result> entry) {
		// The emptied list stays in the map; waitForClosed treats an empty list as closed.
		mOpens.get(name).remove(entry);
		// Completing the entry starts the next open chained on it, if there is one.
		entry.setResult(Status.RESULT_SUCCESS);
	}
}
