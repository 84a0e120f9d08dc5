package com.belralix.uscan.util;

import android.os.AsyncTask;
import android.os.Build;

import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Caps concurrent tasks at 5, each on a new thread. Overflow waits in a FIFO queue, drained by a
 * watcher thread that polls every 500 ms.
 */
public class UScanParallelAsyncTaskExecutor implements Executor {
  private static final UScanParallelAsyncTaskExecutor oExecutor = new UScanParallelAsyncTaskExecutor();
  private static final int oMaxThreads = 5;
  
  private static final int oSleepInterval = 500;
  private Thread mQueueWatcher;
  private ReentrantLock mLock = new ReentrantLock();
  private LinkedList<Thread> mExecutingQueue = new LinkedList<Thread>();
  private LinkedList<Runnable> mWaitingQueue = new LinkedList<Runnable>();
  
  /**
   * Before Honeycomb, executeOnExecutor is unavailable, so the limit does not apply there.
   */
  static public <T, U, V> void executeTask(AsyncTask<T, U, V> task, T... params) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // This version of execute will throttle us.
      task.executeOnExecutor(oExecutor, params);
    } else {
      // This version will cause it run, potentially starting too many.
      task.execute(params);
    }
  }
  
  @Override
  public void execute(Runnable command) {
    mLock.lock();
    if (mExecutingQueue.size() < oMaxThreads) {
      executeRunnable(command);
    } else {
      mWaitingQueue.add(command);
    }
    mLock.unlock();
  }
  
  private void sleepWatchQueue() {
    try {
      while (true) {
        Thread.sleep(oSleepInterval);
        checkQueue();
      }
    } catch (InterruptedException e) {
      // Ignore, we want to exit this cleanly.
      mLock.lock();
      if (mQueueWatcher == Thread.currentThread()) {
        mQueueWatcher = null;
      }
      mLock.unlock();
    }
  }

  /**
   * Finished threads are removed, then free slots are filled from the oldest waiting task. For
   * example, 2 finished out of 5 lets up to 2 queued tasks start. With nothing running, the
   * watcher interrupts itself and the field is cleared: its next sleep throws, and executeRunnable
   * will start a new watcher.
   */
  private void checkQueue() {
    mLock.lock();
    LinkedList<Thread> temp = new LinkedList<Thread>();
    for (Thread thread : mExecutingQueue) {
      if (!thread.isAlive()) {
        temp.add(thread);
      }
    }
    for (Thread thread : temp) {
      mExecutingQueue.remove(thread);
    }

    int runs = oMaxThreads - mExecutingQueue.size();
    for (int i = 0; i < runs && mWaitingQueue.size() != 0; i++) {
      executeRunnable(mWaitingQueue.removeFirst());
    }
    
    if (mExecutingQueue.size() == 0) {
      mQueueWatcher.interrupt();
      mQueueWatcher = null;
    }
    
    mLock.unlock();
  }

  private void executeRunnable(Runnable runnable) {
    // The watcher is started lazily. Callers hold mLock.
    if (mQueueWatcher == null) {
      mQueueWatcher = new Thread(new Runnable() {
        @Override
        public void run() {
          sleepWatchQueue();
        }
      });
      mQueueWatcher.start();
    }
    Thread thread = new Thread(runnable);
    mExecutingQueue.add(thread);
    thread.start();
  }


}
