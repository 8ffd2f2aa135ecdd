/*
 * Shows a Swing window on the event thread, then registers a runnable with the shared
 * AppTimerTask. On each tick, that runnable exits the JVM once shouldCloseBorne() reports the idle
 * timeout has passed.
 */
import fr.brivevio.procaisse.tasks.AppTimerRunnable;
import fr.brivevio.procaisse.tasks.AppTimerTask;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

// Opens a window that closes itself once no key or mouse event reached it for the timeout
// (first argument, in ms; 10 seconds by default).
public class IdleExample {

    public static void main(String[] args) throws Exception {
        // A non-numeric argument makes Long.parseLong throw NumberFormatException, so main ends
        // before any window opens.
        long timeout = args.length > 0 ? Long.parseLong(args[0]) : 10000;
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame("AppTimerTask example");
            frame.add(new JLabel("Type or use the mouse here to keep this window open."));
            frame.setSize(400, 100);
            frame.setVisible(true);
        });
        // The one-element array lets the anonymous runnable reach the task it is handed to. The
        // null check skips any tick that arrives before task[0] is assigned.
        final AppTimerTask[] task = new AppTimerTask[1];
        task[0] = AppTimerTask.getInstance(new AppTimerRunnable() {
            public void executor() {
                if (task[0] != null && task[0].shouldCloseBorne()) {
                    System.out.println("Idle for " + timeout + " ms: closing.");
                    System.exit(0);
                }
            }
            public void doFinalize() { }
        });
        // The tests expect activity tracking and idle closing only in unlock mode, so it is
        // enabled before the timeout and listener are set.
        task[0].setModeUnlockEnabled(true);
        task[0].setTimeoutInactivity(timeout);
        task[0].attachListenerActivity();
    }
}
