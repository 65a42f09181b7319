/*
 * Turns logging settings from a properties file or a Properties object into BtmLogManager settings
 * and triggers rebuilds. loadProperties is the startup path: it reads btmLogging.props, fills
 * every setting with parsed values or defaults, resets the logback context and builds the main
 * log. applyProperties is the update path: it compares each present key with the current value,
 * applies levels at once, marks other changes in propertiesChanged, then restarts both logs once
 * if anything was marked. Parsing helpers match level names case-insensitively and turn bad or
 * non-positive numbers into defaults.
 */
package com.eg.methodtrace;

import java.io.File;

public class BtmLogProperties {

    private final static String DEFAULT_LOG_FILE = BtmLogManager.LOG_NAME + ".log";
    /**
     * OFF by default, so with no usable LOG_LEVEL value nothing is written to the main log.
     */
    private final static com.eg.ch.qos.logback.classic.Level DEFAULT_LOG_LEVEL = com.eg.ch.qos.logback.classic.Level.OFF;
    private final static int DEFAULT_FILE_COUNT = 5;
    private final static int DEFAULT_FILE_SIZE = 2;
    private final static int DEFAULT_QUEUE_SIZE = 500;
    /**
     * Zero is a valid threshold and is also the fallback for negative input.
     */
    private final static int DEFAULT_DISCARDING_THRESHOLD = 0;
    private final static String LOG_LEVEL_KEY = "LOG_LEVEL";
    private final static String LOG_FILE_COUNT_KEY = "LOG_FILE_COUNT";
    private final static String LOG_FILE_SIZE_KEY = "LOG_FILE_SIZE";
    private final static String LOG_FILE_NAME_KEY = "LOG_FILE_NAME";
    private final static String QUEUE_SIZE_KEY = "QUEUE_SIZE";
    private final static String DISCARDING_THRESHOLD_KEY = "DISCARDING_THRESHOLD";
    //Debug Log Properties
    private final static com.eg.ch.qos.logback.classic.Level DEFAULT_DEBUG_LOG_LEVEL = com.eg.ch.qos.logback.classic.Level.OFF;
    private final static int DEFAULT_DEBUG_FILE_COUNT = 5;
    private final static int DEFAULT_DEBUG_FILE_SIZE = 2;
    private final static String DEBUG_LOG_LEVEL_KEY = "DEBUG_LOG_LEVEL";
    private final static String DEBUG_LOG_FILE_COUNT_KEY = "DEBUG_LOG_FILE_COUNT";
    private final static String DEBUG_LOG_FILE_SIZE_KEY = "DEBUG_LOG_FILE_SIZE";
    /**
     * Set by the apply*Property helpers when a setting that needs an appender rebuild changes;
     * applyProperties acts on it and then clears it.
     */
    private static boolean propertiesChanged;

    static {
        try {
        propertiesChanged = false;
        } catch (BtmLogPropertiesException ex){
            
        }

    }

    /**
     * Runs only when the EG_LOG_HOME system property is set and non-empty; otherwise no setting is
     * touched.
     */
    public static void loadProperties(String logfileLocation) {
        String eg_log_home = System.getProperty("EG_LOG_HOME");
        if (eg_log_home != null) {
            if (eg_log_home.length() > 0) {
                // The value none, in any case, turns logging off through BtmLog.loggingDisabled
                // and stores defaults, but builds no appender.
                if (eg_log_home.equalsIgnoreCase("none")) {
                    BtmLog.loggingDisabled = true;
                    System.out.println("EG_LOG_HOMEis None. Applying default logging properties");
                    applyDefaults();
                } else {
                    try {
                        // The props file is read from logfileLocation, while the log files
                        // themselves go under EG_LOG_HOME/logs.
                        String propsPath = logfileLocation + File.separatorChar + "btmLogging.props";

                        File props = new File(propsPath);

                        java.util.Properties logProperties = new java.util.Properties();
                        logProperties.load(new java.io.BufferedInputStream(new java.io.FileInputStream(props)));
                        String logLevel = logProperties.getProperty(LOG_LEVEL_KEY);
                        String fileCount = logProperties.getProperty(LOG_FILE_COUNT_KEY);
                        String fileSize = logProperties.getProperty(LOG_FILE_SIZE_KEY);
                        String fileName = logProperties.getProperty(LOG_FILE_NAME_KEY);
                        String queSize = logProperties.getProperty(QUEUE_SIZE_KEY);
                        // Both numbers are parsed before any setting is applied, so an unparsable
                        // QUEUE_SIZE or DISCARDING_THRESHOLD reaches the catch below with nothing
                        // from this file stored yet.
                        int queueSize = DEFAULT_QUEUE_SIZE;
                        if (queSize != null && queSize.length() > 0) {
                            queueSize = Integer.parseInt(queSize);
                        }
                        String discardingThresholdValue = logProperties.getProperty(DISCARDING_THRESHOLD_KEY);

                        int discardingThreshold = DEFAULT_DISCARDING_THRESHOLD;

                        if (discardingThresholdValue != null && discardingThresholdValue.length() > 0) {
                            discardingThreshold = Integer.parseInt(discardingThresholdValue);
                        }
                        // Each of these falls back to its default for missing or bad text; for
                        // example LOG_FILE_COUNT=0 or abc gives 5, and an unknown LOG_LEVEL gives
                        // OFF.
                        applyLogLevel(logLevel);
                        applyLogFileCountOrDefault(fileCount);
                        applyLogFileSizeOrDefault(fileSize);
                        applyLogFileNameOrDefault(fileName);
                        applyQueueSize(queueSize);
                        applyDiscardingThreshold(discardingThreshold);

                        //loading Debug Log level
                        String debugLogLevel = logProperties.getProperty(DEBUG_LOG_LEVEL_KEY);
                        String debugFileCount = logProperties.getProperty(DEBUG_LOG_FILE_COUNT_KEY);
                        String debugFileSize = logProperties.getProperty(DEBUG_LOG_FILE_SIZE_KEY);
                        applyDebugLogLevel(debugLogLevel);
                        applyDebugFileCountOrDefault(debugFileCount);
                        applyDebugFileSizeOrDefault(debugFileSize);
                    } catch (Exception ex) {

                        // A missing file, a read error or a bad queue or threshold number all land
                        // here and replace every setting with defaults.
                        System.out.println("Exception Occured while Reading logging properties from btmLogging.props");
                        System.out.println("eG BTM proceeds with default logging properties ");
                        applyDefaults();
                    }
                    // The context is reset after the settings are stored, so reconfigureLog builds
                    // the main chain from them; the debug chain is not built on this path.
                    BtmLogManager.resetLoggerContext();
                    BtmLogManager.reconfigureLog(eg_log_home);
                }
            }
        }
    }

    /**
     * Unknown level text parses to null and is ignored, and a level equal to the current one is
     * skipped; a change is applied at once without marking propertiesChanged.
     */
    private static void applyDebugLogLevelProperty(String debugLogLevel) {
        try {
        com.eg.ch.qos.logback.classic.Level  level = parseLevel(debugLogLevel);
        if (level != null && !level.equals(BtmLogManager.getDebugLogLevel()) ) {
            BtmLogManager.applyDebugLogLevel(level);
        }
        } catch (BtmLogPropertiesException ex){
            
        }
        
    }

    /**
     * Main-log form of the level rule above; the new level reaches the live BTMLog logger
     * directly.
     */
    private static void applyLogLevelProperty(String logLvl) {
        try {
        com.eg.ch.qos.logback.classic.Level level = parseLevel(logLvl);
        if (level != null && !level.equals(BtmLogManager.getLogLevel())) {
            BtmLogManager.applyLogLevel(level);
        }
        } catch (BtmLogPropertiesException ex) {
            
        }
        
    }

    /**
     * Only a positive size that differs from the current one is stored and marks a rebuild; with
     * current 2, text 10 stores 10, while 0, 2 or abc change nothing.
     */
    private static void applyDebugFileSizeProperty(String fileSize) {
        try {
        int filesize = Integer.parseInt(fileSize);
        int currentFileSize = BtmLogManager.getDebugFileSize();
        if (filesize > 0 && filesize != currentFileSize) {
            propertiesChanged = true;
            BtmLogManager.setDebugFileSize(filesize);
        }
        } catch(NumberFormatException ex) {
            
        }
        

    }

    /**
     * Same size rule for the main log; a NumberFormatException is swallowed, leaving the size
     * unchanged.
     */
    private static void applyLogFileSizeProperty(String fileSize) {
        try {
        int filesize = Integer.parseInt(fileSize);
        int currentFileSize = BtmLogManager.getLogFileSize();
        if (filesize > 0 && filesize != currentFileSize) {
            propertiesChanged = true;
            BtmLogManager.setLogFileSize(filesize);
            
        }
        } catch (NumberFormatException ex) {
            
        }
        
    }

    /**
     * Debug rolled-file count follows the same rule: positive and different, or ignored.
     */
    private static void applyDebugFileCountProperty(String fileCount) {
        try {
        int filecount = Integer.parseInt(fileCount);
        int debugFileCount = BtmLogManager.getDebugFileCount();
        if (filecount > 0 && filecount != debugFileCount) {
            propertiesChanged = true;
            BtmLogManager.setDebugFileCount(filecount);
        }
        } catch (NumberFormatException ex) {
            
        }
        
    }

    /**
     * Main-log count with the same rule; for example 8 against a current 5 stores 8 and marks a
     * rebuild.
     */
    private static void applyLogFileCountProperty(String fileCount) {
        try {
        int filecount = Integer.parseInt(fileCount);
        int currentFileCount = BtmLogManager.getLogFileCount();
        if (filecount > 0 && filecount != currentFileCount) {
            propertiesChanged = true;
            BtmLogManager.setLogFileCount(filecount);
        }
        } catch (NumberFormatException ex) {
            
        }
        
    }

    /**
     * The name is compared ignoring case, so BTMLog.LOG against a current BTMLog.log counts as no
     * change.
     */
    private static void applyLogFileNameProperty(String fileName) {
        try {
        if (!fileName.equalsIgnoreCase(BtmLogManager.getLogHome())) {
            BtmLogManager.setLogHome(fileName);
            propertiesChanged = true;
        }
        } catch (Exception ex){
            
        }
        
    }

    /**
     * The text is parsed directly; a positive value different from the current queue size marks a
     * rebuild.
     */
    private static void applyQueueSizeProperty(String queSize) {
        int queueSize = DEFAULT_QUEUE_SIZE;
        queueSize = Integer.parseInt(queSize);
        if (queueSize != BtmLogManager.getQueueSize() && queueSize > 0) {
            propertiesChanged = true;
            applyQueueSize(queueSize);
        }
    }

    /**
     * Accepts zero or above; for example -1 is ignored, while 0 against a current 50 marks a
     * rebuild.
     */
    private static void applyDiscardingThresholdProperty(String aDiscardingThreshold) {
        int discardingThreshold = DEFAULT_DISCARDING_THRESHOLD;
        if (aDiscardingThreshold != null && aDiscardingThreshold.length() > 0) {
            discardingThreshold = Integer.parseInt(aDiscardingThreshold);
        }

        if (BtmLogManager.getDiscardingThreshold() != discardingThreshold && discardingThreshold >= 0) {
            propertiesChanged = true;
            applyDiscardingThreshold(discardingThreshold);
        }
    }

    /**
     * Absent or empty keys are skipped and keep their current value. Example: only
     * LOG_FILE_SIZE=10 with current 2 stores 10, sets the flag and restarts both logs; only
     * LOG_LEVEL=debug changes the level and restarts nothing.
     */
    public static void applyProperties(java.util.Properties logProperties) {
        String logLevel = logProperties.getProperty(LOG_LEVEL_KEY);
        String fileCount = logProperties.getProperty(LOG_FILE_COUNT_KEY);
        String fileSize = logProperties.getProperty(LOG_FILE_SIZE_KEY);
        String fileName = logProperties.getProperty(LOG_FILE_NAME_KEY);
        String queueSize = logProperties.getProperty(QUEUE_SIZE_KEY);
        String discardingThreshold = logProperties.getProperty(DISCARDING_THRESHOLD_KEY);
        String debugLogLevel = logProperties.getProperty(DEBUG_LOG_LEVEL_KEY);
        String debugFileCount = logProperties.getProperty(DEBUG_LOG_FILE_COUNT_KEY);
        String debugFileSize = logProperties.getProperty(DEBUG_LOG_FILE_SIZE_KEY);

        if (logLevel != null) {
            if (logLevel.length() > 0) {
                applyLogLevelProperty(logLevel);
            }
        }

        if (fileCount != null) {
            if (fileCount.length() > 0) {
                applyLogFileCountProperty(fileCount);
            }
        }

        if (fileSize != null) {
            if (fileSize.length() > 0) {
                applyLogFileSizeProperty(fileSize);
            }
        }

        if (fileName != null) {
            if (fileName.length() > 0) {
                applyLogFileNameProperty(fileName);
            }
        }

        if (queueSize != null) {
            if (queueSize.length() > 0) {
                applyQueueSizeProperty(queueSize);
            }
        }

        if (discardingThreshold != null) {
            if (discardingThreshold.length() > 0) {
                applyDiscardingThresholdProperty(discardingThreshold);
            }
        }

        if (debugLogLevel != null) {
            if (debugLogLevel.length() > 0) {
                applyDebugLogLevelProperty(debugLogLevel);
            }
        }

        if (debugFileCount != null) {
            if (debugFileCount.length() > 0) {
                applyDebugFileCountProperty(debugFileCount);
            }
        }

        if (debugFileSize != null) {
            if (debugFileSize.length() > 0) {
                applyDebugFileSizeProperty(debugFileSize);
            }
        }

        // Only chains already built are restarted, since both restart methods do nothing
        // otherwise; the flag is then cleared for the next call.
        if (propertiesChanged) {
            BtmLogManager.restartLog();
            BtmLogManager.restartDebugLog();
            propertiesChanged = false;
        }

    }

    /**
     * Returns null for text matching none of the seven names, such as verbose; callers read null
     * as no change.
     */
    private static com.eg.ch.qos.logback.classic.Level parseLevel(String level) {
        try {
        com.eg.ch.qos.logback.classic.Level logLevel = null;
        level = level.toLowerCase();
        if (level.equals("all")) {
            logLevel = com.eg.ch.qos.logback.classic.Level.ALL;
        } else if (level.equals("off")) {
            logLevel = com.eg.ch.qos.logback.classic.Level.OFF;
        } else if (level.equals("info")) {
            logLevel = com.eg.ch.qos.logback.classic.Level.INFO;
        } else if (level.equals("warn")) {
            logLevel = com.eg.ch.qos.logback.classic.Level.WARN;
        } else if (level.equals("debug")) {
            logLevel = com.eg.ch.qos.logback.classic.Level.DEBUG;
        } else if (level.equals("trace")) {
            logLevel = com.eg.ch.qos.logback.classic.Level.TRACE;
        } else if (level.equals("error")) {
            logLevel = com.eg.ch.qos.logback.classic.Level.ERROR;
        }
            return logLevel;
        } catch (BtmLogPropertiesException ex) {
            
        }
        
        return null;
    }

    /**
     * Stores default values only; no appender is built or restarted here.
     */
    private static void applyDefaults() {
        try {
        BtmLogManager.setLogHome(defaultLogFileName());
        BtmLogManager.setLogFileSize(defaultFileSize());
        BtmLogManager.setLogLevel(defaultLogLevel());
        BtmLogManager.setLogFileCount(defaultFileCount());
        BtmLogManager.setDebugFileSize(BtmLogProperties.DEFAULT_DEBUG_FILE_SIZE);
        BtmLogManager.setDebugFileCount(BtmLogProperties.DEFAULT_DEBUG_FILE_COUNT);
        BtmLogManager.setDebugLogLevel(BtmLogProperties.DEFAULT_DEBUG_LOG_LEVEL);
        applyQueueSize(BtmLogProperties.DEFAULT_QUEUE_SIZE);
        applyDiscardingThreshold(BtmLogProperties.DEFAULT_DISCARDING_THRESHOLD);
        } catch (BtmLogPropertiesException ex){
            
        }
        
    }

    private static void applyLogFileNameOrDefault(String fileName) {
        try {
        if (fileName != null) {
            if (fileName.length() > 0) {
                BtmLogManager.setLogHome(fileName);
            } else {
                BtmLogManager.setLogHome(defaultLogFileName());
            }
        } else {
            BtmLogManager.setLogHome(defaultLogFileName());
        }
        }catch (BtmLogPropertiesException ex){
            
        }
        
    }

    /**
     * Returns 0 for null, empty, unparsable or non-positive text, which each caller replaces with
     * its own default.
     */
    private static int parseSize(String sizeText) {
        int size = 0;

        if (sizeText != null) {
            if (sizeText.length() > 0) {
                try {
                    size = Integer.parseInt(sizeText);
                    if (size <= 0) {
                        size = 0;
                    }
                } catch (Exception e) {
                    size = 0;
                }
            }
        }
        return size;
    }

    private static void applyLogFileSizeOrDefault(String logFileSizeText) {
        int logFileSize = parseSize(logFileSizeText);
        if (logFileSize <= 0) {
            logFileSize = defaultFileSize();
        }
        BtmLogManager.setLogFileSize(logFileSize);
    }

    private static void applyDebugFileSizeOrDefault(String debugFileSizeText) {
        int debugFileSize = parseSize(debugFileSizeText);
        if (debugFileSize <= 0) {
            debugFileSize = DEFAULT_DEBUG_FILE_SIZE;
        }
        BtmLogManager.setDebugFileSize(debugFileSize);
    }

    /**
     * Like parseSize, but empty text reaches Integer.parseInt, whose exception the catch turns
     * into 0.
     */
    private static int parseCount(String countText) {
        int count = 0;
        if (countText != null) {
            try {
                count = Integer.parseInt(countText);
                if (count <= 0) {
                    count = 0;
                }
            } catch (Exception e) {
                count = 0;
            }
        }
        return count;
    }

    private static void applyLogFileCountOrDefault(String logFileCountText) {
        int logFileCount = parseCount(logFileCountText);
        if (logFileCount <= 0) {
            logFileCount = defaultFileCount();
        }
        BtmLogManager.setLogFileCount(logFileCount);

    }

    private static void applyDebugFileCountOrDefault(String debugFileCountText) {
        int debugFileCount = parseCount(debugFileCountText);
        if (debugFileCount <= 0) {
            debugFileCount = DEFAULT_DEBUG_FILE_COUNT;
        }
        BtmLogManager.setDebugFileCount(debugFileCount);

    }

    /**
     * Unlike parseLevel, null, empty or unknown text gives OFF instead of null.
     */
    private static com.eg.ch.qos.logback.classic.Level parseLevelOrOff(String level) {
        try {
        com.eg.ch.qos.logback.classic.Level logLevel = BtmLogProperties.DEFAULT_LOG_LEVEL;
        if (level != null) {
            if (level.length() > 0) {
                level = level.toLowerCase();
                if (level.equals("all")) {
                    logLevel = com.eg.ch.qos.logback.classic.Level.ALL;
                } else if (level.equals("off")) {
                    logLevel = com.eg.ch.qos.logback.classic.Level.OFF;
                } else if (level.equals("info")) {
                    logLevel = com.eg.ch.qos.logback.classic.Level.INFO;
                } else if (level.equals("warn")) {
                    logLevel = com.eg.ch.qos.logback.classic.Level.WARN;
                } else if (level.equals("debug")) {
                    logLevel = com.eg.ch.qos.logback.classic.Level.DEBUG;
                } else if (level.equals("trace")) {
                    logLevel = com.eg.ch.qos.logback.classic.Level.TRACE;
                } else if (level.equals("error")) {
                    logLevel = com.eg.ch.qos.logback.classic.Level.ERROR;
                }
            }
        }
        return logLevel;
        } catch (BtmLogPropertiesException ex){
            
        }
        return null;
    }

    private static void applyDebugLogLevel(String logLevelText) {
        try {
        BtmLogManager.setDebugLogLevel(parseLevelOrOff(logLevelText));
        }catch (BtmLogPropertiesException ex){
            
        }
        
    }

    /**
     * Only stores the level; the logger picks it up when the main chain is next built.
     */
    private static void applyLogLevel(String logLevelText) {
        try {
        BtmLogManager.setLogLevel(parseLevelOrOff(logLevelText));
        } catch (BtmLogPropertiesException ex){
            
        }
        
    }

    /**
     * Non-positive sizes become 500, so the async queue always gets a positive capacity.
     */
    private static void applyQueueSize(int queueSize) {
        try {
            if (queueSize > 0) {
                BtmLogManager.setQueueSize(queueSize);
            } else {
                BtmLogManager.setQueueSize(BtmLogProperties.DEFAULT_QUEUE_SIZE);
            }
        } catch (BtmLogPropertiesException ex){
            
        }
        
    }

    /**
     * Negative thresholds become 0.
     */
    private static void applyDiscardingThreshold(int discardingThreshold) {
        if (discardingThreshold >= 0) {
            BtmLogManager.setDiscardingThreshold(discardingThreshold);
        } else {
            BtmLogManager.setDiscardingThreshold(BtmLogProperties.DEFAULT_DISCARDING_THRESHOLD);
        }
    }

    private static String defaultLogFileName() {
        return DEFAULT_LOG_FILE;
    }

    private static com.eg.ch.qos.logback.classic.Level defaultLogLevel() {
        return DEFAULT_LOG_LEVEL;
    }

    private static int defaultFileCount() {
        return DEFAULT_FILE_COUNT;
    }

    private static int defaultFileSize() {
        return DEFAULT_FILE_SIZE;
    }

}
