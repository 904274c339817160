/*
 * Loads queued assets in one background pass. loadAssets snapshots and clears the queue, then runs
 * the tasks in order on a new thread and stores each result in a shared map under the task's key.
 * After each task it posts a progress fraction to the main thread, and at the end it posts a
 * completion call. The singleton is built with the first context it is given; later calls only
 * replace the listener.
 */
package com.alvanor.utils;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's one asset loader. Queued tasks run off the main thread; each result is kept under its
 * task's key, and the listener hears the progress and the end on the main thread.
 */
public class AssetLoader {
	private static AssetLoader instance;

	private Handler mainHandler;
	private OnAssetsLoadedListener onAssetsLoadedListener;
	private ArrayList<AssetLoaderTask> taskQueue = new ArrayList<AssetLoaderTask>();
	private HashMap<String, Object> loadedAssets = new HashMap<String, Object>();

	private AssetLoader(Context context) {
		mainHandler = new Handler(context.getMainLooper());
	}

	/**
	 * Returns null until loading has begun.
	 */
	public static AssetLoader getInstance() {
		return instance;
	}

	public static AssetLoader getInstance(Context context, OnAssetsLoadedListener onAssetsLoadedListener) {
		if (instance == null) {
			instance = new AssetLoader(context);
		}
		instance.onAssetsLoadedListener = onAssetsLoadedListener;
		return instance;
	}

	public void addTaskToQueue(AssetLoaderTask task) {
		taskQueue.add(task);
	}

	public void loadAssets() {
		// Copying and clearing first means tasks queued while this batch runs wait for the next
		// call. Capturing the listener means one set later doesn't get this batch's callbacks.
		final ArrayList<AssetLoaderTask> tasks = new ArrayList<AssetLoaderTask>(taskQueue);
		final OnAssetsLoadedListener listener = onAssetsLoadedListener;
		taskQueue.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < tasks.size(); i++) {
					AssetLoaderTask task = tasks.get(i);
					loadedAssets.put(task.key, task.task.run());
					// Progress is the share of tasks done: with 3 tasks the posts carry 1/3, 2/3
					// and 1.0. An empty queue skips the loop and posts only the completion call.
					final double progress = (i + 1) / (double) tasks.size();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onProgressUpdate(progress);
						}
					});
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onAssetsLoaded();
					}
				});
			}
		}).start();
	}

	public HashMap<String, Object> getLoadedAssets() {
		return loadedAssets;
	}

	public interface OnAssetsLoadedListener {
		public void onProgressUpdate(double progress);
		public void onAssetsLoaded();
	}

	public static class AssetLoaderTask {
		private String key;
		private AssetLoaderRunnable task;

		public AssetLoaderTask(String key) {
			this.key = key;
		}

		public void setTask(AssetLoaderRunnable task) {
			this.task = task;
		}

		public interface AssetLoaderRunnable {
			public Object run();
		}
	}
}
