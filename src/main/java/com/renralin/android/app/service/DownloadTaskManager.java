/*
 * A process-wide blocking queue of DownloadTask objects: producers call addDownloadTask and a
 * worker takes tasks with getDownloadTask. All methods synchronize on the single instance, whose
 * monitor also carries wait and notifyAll.
 */
package com.renralin.android.app.service;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * The queue of downloads. A task whose file id is queued or running is not added again.
 */
public class DownloadTaskManager {

	private static DownloadTaskManager instance;
	private LinkedList<DownloadTask> downloadTasks = new LinkedList<DownloadTask>();
	private Set<String> taskIds = new HashSet<String>();

	public static synchronized DownloadTaskManager getInstance() {
		if (instance == null) {
			instance = new DownloadTaskManager();
		}
		return instance;
	}

	public synchronized void addDownloadTask(DownloadTask task) {
		// A file id stays in taskIds from queuing until finishDownloadTask; a duplicate task is
		// dropped silently.
		if (taskIds.add(task.getFileId())) {
			downloadTasks.addLast(task);
			notifyAll();
		}
	}

	/**
	 * Waits for the next task.
	 */
	public synchronized DownloadTask getDownloadTask() throws InterruptedException {
		while (downloadTasks.isEmpty()) {
			wait();
		}
		return downloadTasks.removeFirst();
	}

	public synchronized void finishDownloadTask(DownloadTask task) {
		// Must follow the end of every task, or that file id can never be queued again.
		taskIds.remove(task.getFileId());
	}
}
