package lib.base.common.task;

/** Work for TaskExecutor; subclasses override run(). */
public abstract class Task implements Runnable {
    @Override
    public void run() {
    }
}
