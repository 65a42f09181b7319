/*
 * Runs a ConfigWatcher task on a daemon java.util.Timer thread named "PropFilesTracker", first at
 * once and then every minute. The static initializer builds the timer and the task. startTracking
 * schedules the task, and stopTracking cancels both the timer and the task. A java.util.Timer
 * cannot accept tasks once it is cancelled, so tracking can be started only once.
 */
package com.eg.methodtrace;

import java.util.Timer;

public class PropertyFileTracker
{
  /**
   * 60 * 1000 gives 60000 ms, which is one minute between runs.
   */
  static final long trackIntervalMillis = 60 * 1000;
  static Timer timer = null;
  static ConfigWatcher task = null;

  static
  {
    try
    {
      // The second argument makes the timer thread a daemon, so it does not keep the JVM alive.
      timer = new Timer("PropFilesTracker", true);
      task = new ConfigWatcher();
    }
    catch (TrackerException ex)
    {
    }
  }

  static void startTracking()
  {
    try
    {
      // A delay of 0 runs the first check right away, and later runs are spaced by
      // trackIntervalMillis.
      timer.schedule(task, 0, trackIntervalMillis);
      BtmLog.logger.logInfo("Property files " + PropsManager.btmOtherPath
          + " being tracked every " + trackIntervalMillis + " milliseconds.");
    }
    catch (TrackerException ex)
    {
    }
  }

  static void stopTracking()
  {
    try
    {
      timer.cancel();
      task.cancel();
      BtmLog.logger.logInfo("Stopping logging properties file tracker task");
    }
    catch (TrackerException ex)
    {
    }
  }
}
