package com.ixrolio.dungeonconfig.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Small shared helpers for background work. */
public final class Threads {

  private Threads() {}

  /**
   * A single-thread daemon executor at normal priority. The daemon thread can't keep the JVM
   * alive.
   */
  public static ExecutorService daemonExecutor(String name) {
    return daemonExecutor(name, Thread.NORM_PRIORITY);
  }

  /** A single-thread daemon executor whose thread runs at {@code priority}. */
  public static ExecutorService daemonExecutor(String name, int priority) {
    return Executors.newSingleThreadExecutor(
        r -> {
          Thread thread = new Thread(r, name);
          thread.setDaemon(true);
          thread.setPriority(priority);
          return thread;
        });
  }

  /**
   * The message of a throwable's deepest cause, or that cause's {@code toString()} when it has
   * no message.
   */
  public static String rootMessage(Throwable error) {
    Throwable t = error;
    while (t.getCause() != null && t.getCause() != t) {
      t = t.getCause();
    }
    return t.getMessage() == null ? t.toString() : t.getMessage();
  }
}
