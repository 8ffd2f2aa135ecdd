/*
 * Checks the shared AppTimerTask instance: getInstance swaps runnables and finalizes the old one,
 * activity timestamps change only in unlock mode, idle-close checks follow mode, logged-in user
 * and timeout, and forceGarbageCollector logs a line. Every test gets the same instance, so each
 * sets the mode, timeout and user it relies on.
 */
package fr.brivevio.procaisse.tasks;

import com.openbravo.pos.forms.AppLocal;

import java.awt.event.MouseEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import javax.swing.JButton;

import org.junit.Test;

import static org.junit.Assert.*;

public class AppTimerTaskTest {

    /**
     * Latches of count one let a test wait for the timer thread's callback instead of sleeping a
     * fixed time.
     */
    static class RecordingRunnable implements AppTimerRunnable {
        final CountDownLatch executed = new CountDownLatch(1);
        final CountDownLatch finalized = new CountDownLatch(1);
        public void executor() { executed.countDown(); }
        public void doFinalize() { finalized.countDown(); }
    }

    @Test
    public void timerRunsTheLastRunnableAndFinalizesTheOld() throws Exception {
        RecordingRunnable first = new RecordingRunnable();
        RecordingRunnable second = new RecordingRunnable();
        AppTimerTask task = AppTimerTask.getInstance(first);
        // await returns false if no tick comes within three seconds, which fails the test.
        assertTrue(first.executed.await(3, TimeUnit.SECONDS));
        // The finalize count is read without waiting, so the old runnable must be finalized before
        // getInstance returns.
        assertSame(task, AppTimerTask.getInstance(second));
        assertEquals(0, first.finalized.getCount());
        assertTrue(second.executed.await(3, TimeUnit.SECONDS));
    }

    @Test
    public void activityIsTrackedOnlyInUnlockMode() throws Exception {
        AppTimerTask task = AppTimerTask.getInstance(null);
        JButton button = new JButton();
        task.setModeUnlockEnabled(false);
        task.attachListenerActivity();
        // The 20 ms sleep means any update after the press yields a strictly greater timestamp,
        // letting the later assertion detect it.
        long before = task.getLastTimeUserActiviy();
        Thread.sleep(20);
        press(button);
        assertEquals(before, task.getLastTimeUserActiviy());

        task.setModeUnlockEnabled(true);
        task.attachListenerActivity();
        press(button);
        assertTrue(task.getLastTimeUserActiviy() > before);
    }

    private static void press(JButton button) {
        // dispatchEvent delivers the press on the test thread, so the timestamp can be read right
        // after without showing a window.
        button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false));
    }

    @Test
    public void idleCloseFollowsModeUserAndTimeout() throws Exception {
        AppTimerTask task = AppTimerTask.getInstance(null);
        AppLocal.user = null;
        task.setTimeoutInactivity(30);
        // Sleeping twice the 30 ms timeout puts the task past its idle limit.
        Thread.sleep(60);
        task.setModeUnlockEnabled(false);
        assertFalse(task.shouldCloseBorne());
        task.setModeUnlockEnabled(true);
        assertTrue(task.shouldCloseBorne());
        // Closing the app view is expected to need a logged-in user in AppLocal.user, unlike
        // closing the borne.
        assertFalse(task.shouldCloseAppView());
        AppLocal.user = "cashier";
        assertTrue(task.shouldCloseAppView());

        // A zero timeout is expected to turn both checks off rather than make them fire at once.
        task.setTimeoutInactivity(0);
        assertFalse(task.shouldCloseBorne());
        assertFalse(task.shouldCloseAppView());
        // Resets the static user so later tests start logged out.
        AppLocal.user = null;
    }

    @Test
    public void forceGarbageCollectorLogsItsLine() {
        final StringBuilder logged = new StringBuilder();
        Handler handler = new Handler() {
            public void publish(LogRecord record) { logged.append(record.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        Logger root = Logger.getLogger("");
        // Records from loggers that propagate to the root reach this handler. The finally block
        // removes it so it cannot leak into other tests.
        root.addHandler(handler);
        try {
            AppTimerTask.forceGarbageCollector();
        } finally {
            root.removeHandler(handler);
        }
        assertTrue(logged.toString().contains("AppTimerTask.gc()"));
    }
}
