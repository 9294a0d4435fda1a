/*
 * Worker loop over DownloadTaskManager: it blocks for the next task, runs it on this thread, then
 * frees its id; an interrupt while waiting ends the loop.
 */
package com.renralin.android.app.service;

/**
 * Takes the queued downloads one after another and runs them.
 */
public class DownloadTaskManagerThread implements Runnable {

	private DownloadTaskManager downloadTaskManager = DownloadTaskManager.getInstance();

	@Override
	public void run() {
		while (true) {
			DownloadTask task;
			try {
				task = downloadTaskManager.getDownloadTask();
			} catch (InterruptedException e) {
				return;
			}
			try {
				task.run();
			} finally {
				// Runs even when run throws, though the exception still ends this loop.
				downloadTaskManager.finishDownloadTask(task);
			}
		}
	}
}
