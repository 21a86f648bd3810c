package com.pelnotra.log.InfinitLog;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * AsyncTask is used only to obtain one background thread running a Looper. Everything posted runs
 * there, one item at a time, in posting order.
 */
public class MessageQueue extends AsyncTask<String, Integer, Long> {

	public static MessageQueue Singleton;

	private int queueSize = 0;
	private static int messageID = 0;

	private volatile Handler mHandler;

	public int getQueueSize() {
		return queueSize;
	}

	public MessageQueue() {
		super();

		// AsyncTask must be started on the main thread, so the first getSingleton call must come
		// from there. Its looper never returns, so it runs on a pool thread rather than on the
		// serial executor that every other AsyncTask waits on.
		executeOnExecutor(THREAD_POOL_EXECUTOR, "");

	}

	public static MessageQueue getSingleton() {
		if (Singleton == null)
			Singleton = new MessageQueue();
		return Singleton;
	}

	public static void RemoveMessageQueue() {
		Singleton.postRunnable(new Runnable() {
			@Override
			public void run() {
				// This runs on the queue thread, so myLooper is the queue's own looper. Work
				// posted before this still runs first.
				Looper.myLooper().quit();
				
			}});
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected Long doInBackground(String... uriString) {

		// The loop blocks until the looper quits, so doInBackground returns only after
		// RemoveMessageQueue.
		Looper.prepare();
		setMessageHandler(new Handler() {

			public void handleMessage(Message msg) {
				ProcessMessage(msg);
			}
		});
		Looper.loop();

		return 0L;

	}

	/**
	 * Only Messages reach this method. Runnables from postRunnable bypass handleMessage and are
	 * not counted down here.
	 */
	public void ProcessMessage(Message msg) {
		// messageID is static, so the ids keep increasing across every instance.
		int resultId = messageID;
		messageID++;
		publishProgress(resultId);
		queueSize--;

		if (isQueueEmpty()) {
			try {
				publishProgress(resultId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onProgressUpdate(Integer... loaderProgress) {
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Long resultValue) {
	}

	public Handler getMessageHandler() {
		return mHandler;
	}

	public void setMessageHandler(@SuppressWarnings("hiding") Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * Post a message to the message queue
	 */
	public void postMessage(Message m) {
		if (mHandler == null)
			mHandler = new Handler();
		mHandler.sendMessage(m);
		queueSize++;
	}

	public void postRunnable(Runnable r) {
		// The handler appears once the queue thread has prepared its looper.
		while (mHandler == null) Thread.yield();
		if (r != null)
			mHandler.post(r);
		queueSize++;
	}

	/**
	 * Reduce the queue size count Should be used to reduce the count only if
	 * you aren’t doing work on the result
	 */
	public void reduceQueueSize() {
		queueSize--;
	}

	/**
	 * Is the message queue empty? Return true if the queue length is zero or
	 * less
	 * 
	 * @return
	 */
	public boolean isQueueEmpty() {
		// Negative counts also count as empty, since reduceQueueSize can take the count below
		// zero.
		return getQueueLength() <= 0;
	}

	/**
	 * Get the queue length of the message queue
	 * 
	 * @return
	 */
	public int getQueueLength() {
		return getQueueSize();
	}

}
