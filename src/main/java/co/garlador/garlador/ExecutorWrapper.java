/*
 * Wraps a ScheduledExecutorService so that each task runs inside a try block that logs
 * RuntimeExceptions through DebugLog.
 */
package co.garlador.garlador;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs delayed tasks and reports what they throw, which the executor would otherwise swallow.
 */
class ExecutorWrapper {
    private final ScheduledExecutorService executor;

    ExecutorWrapper(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    ScheduledFuture<?> schedule(final Runnable task, long delayMillis) {
        return executor.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    DebugLog.logException(e);
                }
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }
}
