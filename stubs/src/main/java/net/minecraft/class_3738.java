// Stand-in for Minecraft's ThreadExecutor (intermediary class_3738): runs tasks on its thread. execute runs at once
// on that thread and queues otherwise; send (method_18858) always queues; runTasks runs the queue.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class class_3738<R extends Runnable> implements Executor {
    private final Queue<R> tasks = new ConcurrentLinkedQueue<>();

    protected abstract R createTask(Runnable runnable);

    protected abstract Thread getThread();

    public boolean isOnThread() {
        return Thread.currentThread() == getThread();
    }

    @Override
    public void execute(Runnable runnable) {
        if (isOnThread()) {
            runnable.run();
        } else {
            method_18858(createTask(runnable));
        }
    }

    // send
    public void method_18858(R task) {
        tasks.add(task);
    }

    // Runs queued tasks until the queue is empty (tasks queued meanwhile included).
    public void runTasks() {
        R task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }
}
