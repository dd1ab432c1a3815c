/*
 * All workers share one lock, one condition and one paused flag. beforeExecute runs on the worker
 * just before each task and blocks while the flag is set. pause only sets the flag, so tasks
 * already running finish; resume clears it and wakes every waiting worker.
 */
package com.google.android.gms.internal.skipjack;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs the requests by priority. While paused (no network) the workers wait before taking the
 * next request; resume lets them go on.
 */
public final class RequestExecutor extends ThreadPoolExecutor {
  private final ReentrantLock lock = new ReentrantLock();
  private final Condition unpaused = lock.newCondition();
  private boolean paused;

  public RequestExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
      PriorityBlockingQueue<Runnable> workQueue) {
    super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
  }

  @Override
  protected void beforeExecute(Thread t, Runnable r) {
    super.beforeExecute(t, r);
    lock.lock();
    try {
      while (paused) {
        unpaused.await();
      }
    } catch (InterruptedException e) {
      // An interrupt ends the wait and the task then runs anyway; the interrupt is set again so
      // the task and the pool can see it.
      t.interrupt();
    } finally {
      lock.unlock();
    }
  }

  public final void pause() {
    lock.lock();
    try {
      paused = true;
    } finally {
      lock.unlock();
    }
  }

  public final void resume() {
    lock.lock();
    try {
      paused = false;
      unpaused.signalAll();
    } finally {
      lock.unlock();
    }
  }
}
