/*
 * Keeps NotifyReward items in a first-in, first-out list and drains them on the activity's main
 * looper. startProcessing sets the flag and shows the head. Each shown item is hidden after
 * SHOW_MILLIS and the next one is shown. When the list runs empty the flag clears, so later items
 * are dropped unless they are marked to wait, and a new startProcessing call is needed.
 */
package com.cybeto.gamewall;

import android.app.Activity;
import android.os.Handler;

import java.util.LinkedList;

/**
 * Shows reward notifications one at a time, in the order queued, each for SHOW_MILLIS. The queue
 * stops when it runs empty.
 */
public class RewardQueue {

    static final long SHOW_MILLIS = 3000;

    private final LinkedList<NotifyReward> mMessages = new LinkedList<NotifyReward>();
    /**
     * True from startProcessing until the list empties; a start while it is true is ignored, so
     * two popups never show at once.
     */
    private boolean mProcessing;
    private Handler mHandler;

    /**
     * A message added while the queue is stopped is dropped unless its queueOnStoppedQueue is set.
     */
    public void addMessage(NotifyReward message) {
        if (mProcessing || message.queueOnStoppedQueue) {
            mMessages.add(message);
        }
    }

    public void startProcessing(Activity activity) {
        if (mProcessing) {
            return;
        }
        mProcessing = true;
        // A fresh handler on each start ties the timed hide-and-next steps to the main thread of
        // the given activity.
        mHandler = new Handler(activity.getMainLooper());
        showNext();
    }

    private void showNext() {
        // poll returns null on an empty list, which ends processing; three items therefore take
        // about 9000 ms before the flag clears.
        final NotifyReward message = mMessages.poll();
        if (message == null) {
            mProcessing = false;
            return;
        }
        message.show();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                message.hide();
                showNext();
            }
        }, SHOW_MILLIS);
    }
}
