/*
 * Builds and rebuilds two logback loggers, BTMLog and BTMDebug, each fed by an AsyncAppender that
 * wraps a size-rolled file appender under location/logs/. Settings such as file name, level, file
 * count, size in MB, queue size and discarding threshold sit in static fields that callers set
 * first; the create methods read them only when they build a chain. The logConfigured and
 * debugConfigured flags make creation a no-op once built, so restart and reconfigure clear the
 * flag and stop the old async appender before creating a new one. Level changes alone go straight
 * to the logger without a rebuild.
 */
package com.eg.methodtrace;

public class BtmLogManager {

    public final static String LOG_NAME = "BTMLog";
    public final static String DEBUG_NAME = "BTMDebug";
    /**
     * True once createLogAppender has attached a chain; it keeps a second call from attaching
     * another one.
     */
    private static boolean logConfigured ;
    private static boolean debugConfigured;
    /**
     * Kept so that stop, restart and the detail printout can reach the chain built last; null
     * until the first build.
     */
    private static com.eg.ch.qos.logback.classic.AsyncAppender logAsyncAppender ;
    private static com.eg.ch.qos.logback.classic.AsyncAppender debugAsyncAppender;
    /**
     * A file name, not a directory: it is appended after location/logs/ when the main log is
     * built.
     */
    private static String logHome;
    private static com.eg.ch.qos.logback.classic.Level logLevel;
    private static int logFileCount;
    private static int logFileSize;
    /**
     * Location passed to the last main-log build; restartLog and restartDebugLog both rebuild
     * there.
     */
    private static String savedLogHome;
    /**
     * Queue size and threshold are shared by both async appenders and are read only at build time.
     */
    private static int queueSize;
    private static int discardingThreshold;
    private static com.eg.ch.qos.logback.classic.Level debugLogLevel;
    private static int debugFileCount;
    private static int debugFileSize;
    /**
     * Resolves to BTMDebug.log; unlike the main log, the debug file name is fixed.
     */
    private static final String DEBUG_FILE_NAME = BtmLogManager.DEBUG_NAME + ".log";

    static {
        try {
        // Both flags start false, so the first create call builds a chain.
        logConfigured = false ;
        debugConfigured = false;
        } catch(BtmLogManagerException ex){
            
        }
        
    }

    /**
     * Takes only the directory; every other setting comes from the static fields, so they must be
     * set before the call. Example: location /opt/a, logHome BTMLog.log, count 5 and size 2 give
     * the active file /opt/a/logs/BTMLog.log, rolled files BTMLog.log-1.log to BTMLog.log-5.log,
     * each roll at 2MB.
     */
    private static void createLogAppender(String logFileLocation) {
        if (!logConfigured) {

            // The cast holds only when SLF4J is bound to logback, whose factory is its
            // LoggerContext.
            com.eg.ch.qos.logback.classic.LoggerContext loggerContext = (com.eg.ch.qos.logback.classic.LoggerContext) com.eg.org.slf4j.LoggerFactory.getILoggerFactory();

//	Setup FileAppender
            com.eg.ch.qos.logback.core.rolling.RollingFileAppender<com.eg.ch.qos.logback.classic.spi.ILoggingEvent> appender = new com.eg.ch.qos.logback.core.rolling.RollingFileAppender<com.eg.ch.qos.logback.classic.spi.ILoggingEvent>();
            appender.setContext(loggerContext);
            appender.setFile(logFileLocation + "/logs/" + logHome);

//	Setup RollingFilePolicy
            com.eg.ch.qos.logback.core.rolling.FixedWindowRollingPolicy policy = new com.eg.ch.qos.logback.core.rolling.FixedWindowRollingPolicy();
            policy.setContext(loggerContext);

            policy.setFileNamePattern(logFileLocation + "/logs/" + logHome + "-%i.log");
            policy.setMinIndex(1);
            policy.setMaxIndex(logFileCount);
            // The policy needs its parent appender to know which active file to rename on
            // rollover, so it is set before start().
            policy.setParent(appender);
            policy.start();

//	Setup SizeBasedTriggeringPolicy
            com.eg.ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy<com.eg.ch.qos.logback.classic.spi.ILoggingEvent> sizePolicy
                    = new com.eg.ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy<com.eg.ch.qos.logback.classic.spi.ILoggingEvent>();

            // logFileSize counts megabytes and becomes logback's size text, such as 2MB.
            sizePolicy.setMaxFileSize((logFileSize) + "MB");
            sizePolicy.start();

//	Setup Pattern
            com.eg.ch.qos.logback.classic.encoder.PatternLayoutEncoder pattern = new com.eg.ch.qos.logback.classic.encoder.PatternLayoutEncoder();
            pattern.setContext(loggerContext);
            pattern.setPattern("%date %-5level - %msg%n");
            pattern.start();

            appender.setEncoder(pattern);
            appender.setRollingPolicy(policy);
            appender.setTriggeringPolicy(sizePolicy);
            // Encoder, rolling policy and triggering policy must all be in place before start(),
            // which opens the file.
            appender.start();

            logAsyncAppender = new com.eg.ch.qos.logback.classic.AsyncAppender();
            logAsyncAppender.setContext(loggerContext);
            logAsyncAppender.setName(BtmLogManager.LOG_NAME + "Async");
            logAsyncAppender.addAppender(appender);
            // Queue size and threshold are set before start(), since the async appender builds its
            // queue from them when it starts.
            logAsyncAppender.setDiscardingThreshold(discardingThreshold);
            logAsyncAppender.setQueueSize(queueSize);
            logAsyncAppender.start();

            com.eg.ch.qos.logback.classic.Logger logger = loggerContext.getLogger(BtmLogManager.LOG_NAME);
            logger.addAppender(logAsyncAppender);
            logger.setLevel(logLevel);
            // Additive, so events also reach any appenders on ancestor loggers.
            logger.setAdditive(true);
            // The flag and the saved location are set only after the whole chain is running.
            logConfigured = true;
            savedLogHome = logFileLocation;
        }
    }

    /**
     * Rebuilds the main chain with the current settings at the saved location; does nothing if the
     * main log was never built.
     */
    public static void restartLog() {
        if (logConfigured) {
            // Cleared before creating, or createLogAppender would return at once.
            logConfigured = false;
            stopLogAppender();
            createLogAppender(savedLogHome);
        }
    }

    /**
     * Same as restartLog for the debug chain; its location comes from savedLogHome, which only a
     * main-log build sets.
     */
    public static void restartDebugLog() {
        if (debugConfigured) {
            debugConfigured = false;
            stopDebugAppender();
            createDebugAppender(savedLogHome);
        }
    }

    /**
     * Records the level and sets it directly on the BTMDebug logger, so it takes effect without
     * rebuilding any appender, then writes a debug line through BtmLog.ErrorLog.
     */
    public static void applyDebugLogLevel(com.eg.ch.qos.logback.classic.Level level) {
        try {
             com.eg.ch.qos.logback.classic.LoggerContext loggerContext = (com.eg.ch.qos.logback.classic.LoggerContext) com.eg.org.slf4j.LoggerFactory.getILoggerFactory();
             com.eg.ch.qos.logback.classic.Logger logger = loggerContext.getLogger(BtmLogManager.DEBUG_NAME);
             setDebugLogLevel(level);

             logger.setLevel(level);
             BtmLog.ErrorLog.debug((BtmLogManager.DEBUG_NAME + "Logger Log Level is  :" + level.toString()));
        } catch(BtmLogManagerException ex){
            
        }
        
    }

    /**
     * Main-log counterpart of applyDebugLogLevel: stored level and live logger level change
     * together.
     */
    public static void applyLogLevel(com.eg.ch.qos.logback.classic.Level level) {
        try {
        com.eg.ch.qos.logback.classic.LoggerContext loggerContext = (com.eg.ch.qos.logback.classic.LoggerContext) com.eg.org.slf4j.LoggerFactory.getILoggerFactory();
        com.eg.ch.qos.logback.classic.Logger logger = loggerContext.getLogger(BtmLogManager.LOG_NAME);
        setLogLevel(level);

        logger.setLevel(level);
        BtmLog.ErrorLog.debug((BtmLogManager.LOG_NAME + "Logger Log Level is  :" + level.toString()));
        } catch(BtmLogManagerException ex){
            
        }
        
    }

    /**
     * Mirror of createLogAppender built from the debug fields; it does not update savedLogHome.
     */
    private static void createDebugAppender(String logFileLocation) {
        if (!debugConfigured) {
            com.eg.ch.qos.logback.classic.LoggerContext loggerContext = (com.eg.ch.qos.logback.classic.LoggerContext) com.eg.org.slf4j.LoggerFactory.getILoggerFactory();

//	Setup FileAppender
            com.eg.ch.qos.logback.core.rolling.RollingFileAppender<com.eg.ch.qos.logback.classic.spi.ILoggingEvent> appender = new com.eg.ch.qos.logback.core.rolling.RollingFileAppender<com.eg.ch.qos.logback.classic.spi.ILoggingEvent>();
            appender.setContext(loggerContext);
            // For example, location /opt/a gives /opt/a/logs/BTMDebug.log, rolled to
            // BTMDebug.log-1.log up to debugFileCount.
            appender.setFile(logFileLocation + "/logs/" + DEBUG_FILE_NAME);

//	Setup RollingFilePolicy
            com.eg.ch.qos.logback.core.rolling.FixedWindowRollingPolicy policy = new com.eg.ch.qos.logback.core.rolling.FixedWindowRollingPolicy();
            policy.setContext(loggerContext);

            policy.setFileNamePattern(logFileLocation + "/logs/" + DEBUG_FILE_NAME + "-%i.log");
            policy.setMinIndex(1);
            policy.setMaxIndex(debugFileCount);
            policy.setParent(appender);
            policy.start();

//	Setup SizeBasedTriggeringPolicy
            com.eg.ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy<com.eg.ch.qos.logback.classic.spi.ILoggingEvent> sizePolicy
                    = new com.eg.ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy<com.eg.ch.qos.logback.classic.spi.ILoggingEvent>();

            sizePolicy.setMaxFileSize((debugFileSize) + "MB");
            sizePolicy.start();

//	Setup Pattern
            com.eg.ch.qos.logback.classic.encoder.PatternLayoutEncoder pattern = new com.eg.ch.qos.logback.classic.encoder.PatternLayoutEncoder();
            pattern.setContext(loggerContext);
            pattern.setPattern("%date %-5level - %msg%n");
            pattern.start();

            appender.setEncoder(pattern);
            appender.setRollingPolicy(policy);
            appender.setTriggeringPolicy(sizePolicy);
            appender.start();

            debugAsyncAppender = new com.eg.ch.qos.logback.classic.AsyncAppender();
            debugAsyncAppender.setContext(loggerContext);
            debugAsyncAppender.setName(BtmLogManager.DEBUG_NAME + "Async");
            debugAsyncAppender.addAppender(appender);
            debugAsyncAppender.setDiscardingThreshold(discardingThreshold);
            debugAsyncAppender.setQueueSize(queueSize);
            debugAsyncAppender.start();

             com.eg.ch.qos.logback.classic.Logger logger = loggerContext.getLogger(BtmLogManager.DEBUG_NAME);
            logger.addAppender(debugAsyncAppender);
            // Uses debugLogLevel as stored, so a level set through applyDebugLogLevel survives a
            // rebuild.
            logger.setLevel(debugLogLevel);
            logger.setAdditive(true);
            debugConfigured = true;
        }
    }

    /**
     * Resets the whole logback context, which stops and detaches appenders on its loggers; the
     * flags here stay as they were, so callers rebuild through reconfigureLog.
     */
    public static void resetLoggerContext() {
        try {
        com.eg.ch.qos.logback.classic.LoggerContext loggerContext = (com.eg.ch.qos.logback.classic.LoggerContext) com.eg.org.slf4j.LoggerFactory.getILoggerFactory();

        loggerContext.reset();

        } catch(BtmLogManagerException ex){
            
        }
        
    }

    /**
     * Stops the current main async appender, then builds a new chain at path. The flag is
     * cleared first, so the create step does not skip the rebuild.
     */
    public static void reconfigureLog(String path) {
        try {
           stopLogAppender();
           logConfigured = false;
           createLogAppender(path); 
        } catch(BtmLogManagerException ex){
            
        }
        
    }
    
    /**
     * Same order as reconfigureLog: stop the old debug chain, clear the flag, then build at path.
     */
    public static void reconfigureDebugLog(String path) {
        try {
           stopDebugAppender();
           debugConfigured = false;
           createDebugAppender(path); 
        } catch(BtmLogManagerException ex){
            
        }
        
    }

    /**
     * Null means no chain was built yet, and the isStarted check skips an appender already
     * stopped.
     */
    private static void stopLogAppender() {
        if (logAsyncAppender != null && logAsyncAppender.isStarted()) {
            logAsyncAppender.stop();
        }
    }

    private static void stopDebugAppender() {
        if (debugAsyncAppender != null && debugAsyncAppender.isStarted()) {
            debugAsyncAppender.stop();
        }
    }

    public static String getLogHome() {
        return logHome;
    }

    /**
     * The setters here only store values; a running chain sees them at its next build or restart,
     * apart from levels applied through the apply methods.
     */
    public static void setLogHome(String aLogHome) {
        logHome = aLogHome;
    }

    public static com.eg.ch.qos.logback.classic.Level getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(com.eg.ch.qos.logback.classic.Level aLogLevel) {
        logLevel = aLogLevel;
    }

    public static int getLogFileCount() {
        return logFileCount;
    }

    public static void setLogFileCount(int aLogFileCount) {
        logFileCount = aLogFileCount;
    }

    public static int getLogFileSize() {
        return logFileSize;
    }

    public static void setLogFileSize(int aLogFileSize) {
        logFileSize = aLogFileSize;
    }

    public static com.eg.ch.qos.logback.classic.Level getDebugLogLevel() {
        return debugLogLevel;
    }

    public static void setDebugLogLevel(com.eg.ch.qos.logback.classic.Level aDebugLogLevel) {
        debugLogLevel = aDebugLogLevel;
    }

    public static int getDebugFileCount() {
        return debugFileCount;
    }

    public static void setDebugFileCount(int aDebugFileCount) {
        debugFileCount = aDebugFileCount;
    }

    public static int getDebugFileSize() {
        return debugFileSize;
    }

    public static void setDebugFileSize(int aDebugFileSize) {
        debugFileSize = aDebugFileSize;
    }

    /**
     * Package-private and set from BtmLogProperties, which replaces a non-positive size with its
     * default.
     */
    static void setQueueSize(int size) {
        queueSize = size;
    }

    /**
     * BtmLogProperties replaces a negative threshold with 0 before calling this.
     */
    static void setDiscardingThreshold(int discardingThres) {
        discardingThreshold = discardingThres;
    }

    static int getQueueSize() {
        return queueSize;
    }

    static int getDiscardingThreshold() {
        return discardingThreshold;
    }

    /**
     * Prints, for each async appender, its queued event count, queue size and remaining capacity,
     * or a null notice when that chain was never built.
     */
    public static void printAsyncAppenderDetails() {
        if (logAsyncAppender != null) {
            int queueSize = logAsyncAppender.getQueueSize();
            int remaining = logAsyncAppender.getRemainingCapacity();
            int coreNumberOfWorkerThreads = logAsyncAppender.getNumberOfElementsInQueue();
            
            System.out.println(" asyncAppender Details :" +coreNumberOfWorkerThreads +" " + queueSize + "  " + remaining);
        } else {
            System.out.println(" asyncAppender is NULL ");
        }
        
        if (debugAsyncAppender != null) {
            int queueSize = debugAsyncAppender.getQueueSize();
            int remaining = debugAsyncAppender.getRemainingCapacity();
            int coreNumberOfWorkerThreads = debugAsyncAppender.getNumberOfElementsInQueue();
            
            System.out.println(" asyncAppender Details :" +coreNumberOfWorkerThreads +" " + queueSize + "  " + remaining);
        } else {
            System.out.println(" asyncAppender is NULL ");
        }
    }
}
