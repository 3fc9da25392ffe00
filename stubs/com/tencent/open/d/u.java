/*
 * Stand-in for the Tencent Open SDK's serial-queue task wrapper: runs the task, then lets its
 * queue t start the next one.
 */
package com.tencent.open.d;

class u implements Runnable {
    final t queue;
    final Runnable task;

    u(t queue, Runnable task) {
        this.queue = queue;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            queue.a();
        }
    }
}
