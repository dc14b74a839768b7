package com.wellaren.forum.statistics;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wellaren.task.AsyncLoadTask;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Waits for the app's background loads by idling the main looper. */
final class Loads {
    private Loads() {
    }

    /**
     * Runs what the main looper holds, then waits until every load started so far has delivered its
     * result: loads run one after another, so a marker load started last finishes last.
     */
    static void finish() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        AsyncLoadTask marker = new AsyncLoadTask() {
            @Override
            protected Object doInBackground() {
                return null;
            }
        };
        marker.execute();
        until(() -> marker.status == AsyncLoadTask.TaskStatus.FINISHED);
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Holds every load started from now on until the latch is counted down. */
    static CountDownLatch hold() {
        final CountDownLatch latch = new CountDownLatch(1);
        new AsyncLoadTask() {
            @Override
            protected Object doInBackground() {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        return latch;
    }
}
