/*
 * Holds two static helpers: await, which every test uses to wait for background work, and
 * openFromMenu, which opens a screen from the desktop menu.
 */
package com.brisatro.shopsites;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the tests share: running the main looper while the app's own threads work. */
final class TestEnv {
    /**
     * Only static helpers; the class is never instantiated.
     */
    private TestEnv() {
    }

    /**
     * Runs the main looper in steps of 100 ms (its clock and the pending messages) while the app's
     * worker threads go on in real time, until done is true or realMillis have passed.
     */
    static boolean await(BooleanSupplier done, long realMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + realMillis;
        while (!done.getAsBoolean()) {
            // Returns false on timeout instead of failing, so callers either assert on the result
            // or, like StartApp, ignore it.
            if (System.currentTimeMillis() > end) return false;
            // Advancing the looper's clock lets delayed messages posted by the app, such as
            // timers, run as if that time had passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep gives worker threads time to post their results between looper
            // steps.
            Thread.sleep(20);
        }
        // A final idle runs the messages already queued when the condition turned true, so the UI
        // reflects the finished work.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Taps a home-screen menu entry and opens the screen it starts. */
    static <T extends Activity> ActivityController<T> openFromMenu(DesktopAct desktop, int menuId, Class<T> screen) {
        desktop.mainMenuView.findViewById(menuId).performClick();
        // getNextStartedActivity takes the intent the click started. The controller is returned
        // after setup, and callers call get on it.
        return Robolectric.buildActivity(screen, shadowOf(desktop).getNextStartedActivity()).setup();
    }
}
