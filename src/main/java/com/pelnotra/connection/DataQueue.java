/*
 * Bounded FIFO of timestamped Data samples that drops the oldest entry when full. pollUntilTime
 * consumes samples up to a reference time to find one near it, getQueueData drains the whole queue
 * for database writes, and lastUpdated records the timestamp of the latest add for isUpdated.
 */
package com.pelnotra.connection;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

public class DataQueue {

	private static final String TAG = "com.inneractive";

	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

	private static int QUEUE_SIZE = 10000;
	private ArrayBlockingQueue<Data> queue = new ArrayBlockingQueue<Data>(
			QUEUE_SIZE);
	private long lastUpdated;

	public String OWNER_TAG = "";

	public int size() {
		return queue.size();
	}

	public Data poll() {

		return queue.poll();
	}

	/**
	 * Stale samples are removed for good, and samples newer than the window stay queued. For
	 * example, with precision 20 a match needs a difference under 10 ms: a head at ref-30 is
	 * dropped, ref-5 is returned and removed, and ref+15 stops the loop. A precision of 1 gives a
	 * window of 0, so no sample can match.
	 */
	public Data pollUntilTime(Date refTimestamp, long precisionMS) {

		boolean poll = false;
		Data result = null;
		Data nextData;
		int size = queue.size();

		int count = 0;
		long diffMillis = 0;
		Date dataTimestamp;
		String firstStr = "-";
		String lastStr = "-";
		String refStr = formatter.format(refTimestamp);

		while (queue.size() > 0 && !poll) {
			nextData = queue.peek();


			if (nextData == null) {

				Log.i(TAG, "Null data in queue ...");
				break;
			}

			dataTimestamp = nextData.getTimestamp();


			if (count == 0) {

				firstStr = formatter.format(dataTimestamp);
			}

			lastStr = formatter.format(dataTimestamp);

			diffMillis = dataTimestamp.getTime() - refTimestamp.getTime();

			if (Math.abs(diffMillis) < precisionMS / 2) {

				result = nextData;
				queue.poll();
				poll = true;
				break;
			} else if (diffMillis > 0) {
				Log.i(TAG, "No sample found for the given timestamp - "
						+ diffMillis );
				break;

			} else {
				queue.poll();
				count++;

			}

		}

		if (result == null) {
			Log.i(TAG, "No sample found for the given timestamp");
			// On a miss it returns a placeholder holding the owner, reference time, starting size,
			// dropped count, last difference, and first and last timestamps seen.
			String errorString = String
					.format("%s-No Sample for time - %s .. %d - %d - %d - %s -- %s",
							OWNER_TAG, refStr, size, count, diffMillis,
							firstStr, lastStr);
			result = new Data(errorString,
					new Date(refTimestamp.getTime()), "");

		}

		return result;

	}

	public void add(String data, Date timestamp, String Key, String bpm) {
		Data dt = new Data(data, timestamp, Key, bpm);
		add(dt);
	}



	public void add(Data dt) {

		if (dt != null) {
			// When full, the oldest entry is dropped first so the newest sample is always kept.
			if (queue.remainingCapacity() == 0) {
				queue.poll();
			}
			queue.offer(dt);
			// Set from this sample even when it is older than the previous one.
			lastUpdated = dt.getTimestamp().getTime();
		}

	}

	public Collection<Data> getQueueData() throws InterruptedException {
		Collection<Data> data = new ArrayList<Data>(QUEUE_SIZE);

		// Moves every element out, leaving this queue empty.
		queue.drainTo(data);

		return data;
	}

	public void clear() {
		queue.clear();
	}

	public boolean isUpdated(Date refTimestamp) {
		return lastUpdated >= refTimestamp.getTime();
	}



}
