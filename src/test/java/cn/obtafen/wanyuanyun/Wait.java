/*
 * Polls a condition. Between checks it idles the main looper and sleeps 10 ms, so answers posted
 * from other threads get delivered. After about 10 s it fails with an AssertionError. Once the
 * condition holds, it idles one more time so that work queued with the last answer also runs.
 */
package cn.obtafen.wanyuanyun;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds, for work that answers from other threads.
 */
public final class Wait {
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
