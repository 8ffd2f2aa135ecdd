/*
 * Runs whichever AppTimerRunnable was last passed to getInstance once per second on one shared
 * java.util.Timer, and calls doFinalize on the runnable it replaces. When unlock mode is on, an
 * AWT listener stamps the time of each key or mouse event. shouldCloseAppView and shouldCloseBorne
 * compare the idle time with the configured timeout, or five minutes when none is set, and
 * shouldCloseAppView also requires a logged-in user. attachListenerActivity does nothing unless
 * setModeUnlockEnabled(true) was called first.
 */
package fr.brivevio.procaisse.tasks;

import com.openbravo.pos.forms.AppLocal;
import com.openbravo.pos.util.ProLogger;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AppTimerTask extends TimerTask {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static AppTimerTask mInstance    = null;
    private Timer               currentTimeTimer =  null;
    private AppTimerRunnable    timerRunnable =   null;

    private final long  EVENT_ACTIVITY_MASK = AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK;
    private final long  DEFAULT_TIMEOUT_INACTIVITY = 300000;    //5mins;

    private long                lastTimeUserActiviy;
    private AWTEventListener    mAwtEventListener;
    private Boolean             isModeUnlockEnabled = false;
    private long                timeout_inactivity = 0;

    // runs the current runnable once per second
    private AppTimerTask(){
        currentTimeTimer = new Timer("Timer Task (AppTimerTask)- "+ System.currentTimeMillis());
        // First tick fires at once, then every 1000 ms, each calling run below.
        currentTimeTimer.scheduleAtFixedRate(this , 0, 1000);

        lastTimeUserActiviy = System.currentTimeMillis();
    }

    private void setAppTimerRunnable( AppTimerRunnable mRunnable){
        // The runnable being replaced is finalized first, so each tick drives only the newest
        // runnable.
        if( timerRunnable!= null )
            timerRunnable.doFinalize();
        timerRunnable = mRunnable;
    }

    public static AppTimerTask getInstance(AppTimerRunnable mRunnable){
        if(mInstance == null)   mInstance = new AppTimerTask();
        mInstance.setAppTimerRunnable( mRunnable );
        return mInstance;
    }

    public void attachListenerActivity(){
        //save time last user activity
        if( isModeUnlockEnabled && mAwtEventListener==null ) {
            mAwtEventListener = new AWTEventListener() {
                public void eventDispatched(AWTEvent e) {
                    lastTimeUserActiviy = System.currentTimeMillis();
                }
            };
            Toolkit.getDefaultToolkit().addAWTEventListener(mAwtEventListener, EVENT_ACTIVITY_MASK);
        }
    }

    public Boolean isModeUnlockEnabled() {
        return isModeUnlockEnabled;
    }

    public void setModeUnlockEnabled(Boolean isModeUnlockEnabled) {
        this.isModeUnlockEnabled = isModeUnlockEnabled;
    }

    public long getLastTimeUserActiviy() {
        return lastTimeUserActiviy;
    }

    public void setTimeoutInactivity(long timeout_inactivity){
        this.timeout_inactivity = timeout_inactivity;
    }

    public long getTimeoutInactivity(){
        return  this.timeout_inactivity;
    }

    /**
     * Zero or negative values fall back to the default, so setTimeoutInactivity(60000) gives one
     * minute and setTimeoutInactivity(0) gives 300000 ms.
     */
    private long activedTimeInactivity() {
        if(timeout_inactivity > 0 )
            return  timeout_inactivity;
        return  DEFAULT_TIMEOUT_INACTIVITY;
    }

    public boolean shouldCloseAppView() {
        // With the default timeout, 301000 ms idle and a logged-in user returns true, while
        // exactly 300000 ms returns false because the comparison is strict.
        if ( isModeUnlockEnabled && (System.currentTimeMillis() - lastTimeUserActiviy) > activedTimeInactivity() && AppLocal.user != null )
            return true;
        return false;
    }

    public boolean shouldCloseBorne(){
        if( isModeUnlockEnabled && (System.currentTimeMillis() - lastTimeUserActiviy) > activedTimeInactivity() )
            return true;
        return false;
    }

    @Override
    public void run() {
        // Ticks that fire before any runnable is set do nothing.
        if( timerRunnable != null )
            timerRunnable.executor();
    }

    /*************************************** garbageCollector for System***********************/
    public static void forceGarbageCollector(){
        // Logs the current date before asking the JVM to collect garbage and run pending
        // finalizers.
        ProLogger.log("AppTimerTask.gc()", new Date() );
        System.gc();
        System.runFinalization();
    }

}
