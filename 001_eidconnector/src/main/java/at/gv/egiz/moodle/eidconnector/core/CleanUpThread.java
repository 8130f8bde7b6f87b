package at.gv.egiz.moodle.eidconnector.core;

import at.gv.egiz.moodle.eidconnector.auth.data.SubjectAttributesStore;

import org.apache.log4j.Logger;

/**
 * A thread that periodically cleans up old authentication data that are stored
 * in the {@link SubjectAttributesStore}.
 * 
 */
public class CleanUpThread implements Runnable {
  
  /** The default interval in seconds. */
  private static final long CLEANUP_INTERVAL_IN_SECONDS = 60;
  
  /** The configured interval for the clean up thread. */
  private long cleanUpInterval = CLEANUP_INTERVAL_IN_SECONDS;
  
  /** Log4j logger instance. */
  private static final Logger log = Logger.getLogger(CleanUpThread.class);
  
  /**
   * Returns the interval in seconds of the clean up thread.
   * 
   * @return the interval in seconds
   */
  protected long getCleanUpInterval() {
    return cleanUpInterval;
  }
  
  /**
   * Sets the interval in seconds of the clean up thread.
   * 
   * @param cleanUpInterval
   *          the interval
   */
  protected void setCleanUpInterval(long cleanUpInterval) {
    this.cleanUpInterval = cleanUpInterval;
  }
  
  @Override
  public void run() {
    // Loops for the life of the JVM. An interrupt only cuts the current wait short, so cleanUp
    // then runs early.
    while (true) {
      try {
        // The interval is in seconds; the default 60 gives a 60000 ms sleep. The first cleanup
        // runs after one full wait, not at start.
        Thread.sleep(cleanUpInterval * 1000);
      } catch (InterruptedException e) {
        // ignore
      }
      log.trace("Cleanup thread invoked.");
      SubjectAttributesStore.getInstance().cleanUp();
    }
  }
  
  /**
   * Starts the clean up thread.
   */
  public static void start() {
    CleanUpThread cleanUpThread = new CleanUpThread();
    log.debug("Cleanup thread initialized (will start every " + cleanUpThread.getCleanUpInterval() + " seconds).");
    
    Thread cleanupThread = new Thread(cleanUpThread);
    // As a daemon, this endless loop never keeps the JVM from exiting.
    cleanupThread.setDaemon(true);
    cleanupThread.setName(CleanUpThread.class.getName());
    cleanupThread.setPriority(Thread.MIN_PRIORITY);
    cleanupThread.start();
  }
  
}
