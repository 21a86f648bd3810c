/*
 * Keeps a bounded first-in, first-out buffer of timestamped `Data` samples that drops the oldest
 * sample when full and records the time of the last one added. `pollUntilTime` aligns a queue to a
 * reference time by discarding older samples until one falls inside the precision window;
 * otherwise it returns a synthesized error sample. `getQueueData` drains everything for bulk
 * database writes.
 */
package com.pelnotra.picnic.BluetoothConnections;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

public class DataQueue {
    private static final String TAG = "com.inneractive";
    /**
     * Capacity used both for the queue and for the list `getQueueData` allocates.
     */
    private static int QUEUE_SIZE = 10000;

    public String OWNER_TAG = "";

    /**
     * Used only to format times for logs and error strings.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    public int size(){
        return queue.size();
    }

    public Data poll() {
        return queue.poll();
    }

    /**
     * The window is ±`precisionMS/2` in integer milliseconds. With a reference of .100 and
     * precision 20, samples at .070 and .085 (diffs −30 and −15) are dropped, and .095 (diff −5)
     * is returned. A sample that is too new is left in the queue and the search stops.
     */
    public Data pollUntilTime(Date refTimestamp, long precisionMS) {

        Data result = null;

        boolean stopped = false;
        int size = queue.size();

        int droppedCount = 0;
        long diffMillis = 0;
        String firstStr = "-";
        String lastStr = "-";
        String refStr = formatter.format(refTimestamp);
        while (queue.size() > 0 && !stopped) {
            Data nextData = queue.peek();
            if (nextData != null) {
                Date dataTimestamp = nextData.getTimestamp();
                if (droppedCount == 0) {
                    firstStr = formatter.format(dataTimestamp);
                }
                lastStr = formatter.format(dataTimestamp);
                diffMillis = dataTimestamp.getTime() - refTimestamp.getTime();
                if (Math.abs(diffMillis) < (precisionMS / 2)) {
                    result = nextData;
                    queue.poll();

                    break;
                } else {
                    if (diffMillis > 0) {
                        Log.i(TAG, "No sample found for the given timestamp - " + diffMillis);
                        break;
                    }
                    // sample is older than the reference time, drop it
                    queue.poll();
                    droppedCount++;

                }
            } else {
                Log.i(TAG, "Null data in queue ...");
                break;
            }

        }

        if (result == null) {

            Log.i(TAG, "No sample found for the given timestamp");
            String errorString = String.format("%s-No Sample for time - %s .. %d - %d - %d - %s -- %s", OWNER_TAG, refStr, size, droppedCount, diffMillis,
                    firstStr, lastStr);
            // The error sample carries the reference time and an empty key, so callers always get
            // a non-null result.
            result = new Data(errorString, new Date(refTimestamp.getTime()), "");
        }
        return result;
    }

    private ArrayBlockingQueue<Data> queue = new ArrayBlockingQueue<Data>(
            QUEUE_SIZE);
    /**
     * Starts at 0, so `isUpdated` is false for any positive time until the first sample is added.
     */
    private long lastUpdated;

    public void add(String value, Date timestamp, String key, String Raw) {

        Data sample = new Data(value, timestamp, key, Raw);
        add(sample);
    }

    /**
     * When full, the oldest sample is discarded first, so `offer` does not fail. `lastUpdated`
     * follows the last sample added, not the newest timestamp.
     */
    public void add(Data sample) {
        if (sample != null) {
            if (queue.remainingCapacity() == 0) {
                queue.poll();
            }
            queue.offer(sample);
            lastUpdated = sample.getTimestamp().getTime();
        }

    }

    /**
     * Moves every buffered sample into a new list and leaves the queue empty.
     */
    public Collection<Data> getQueueData()
            throws InterruptedException {

        Collection<Data> data = new ArrayList<Data>(QUEUE_SIZE);
        queue.drainTo(data);
        return data;
    }

    public void clear() {
        queue.clear();
    }

    public boolean isUpdated(Date timestamp) {
        boolean result = this.lastUpdated >= timestamp.getTime();

        return result;
    }
}
