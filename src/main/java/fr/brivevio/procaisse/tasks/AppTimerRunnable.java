package fr.brivevio.procaisse.tasks;

public interface AppTimerRunnable {

    // called by AppTimerTask on every tick of the shared timer
    void executor();

    // called when AppTimerTask.getInstance(...) swaps in another runnable
    void doFinalize();
}
