package com.eg.methodtrace;

public class BtmLog {
		/** The logger for btm messages. */
		public static com.eg.org.slf4j.e logger;
		/** The logger for debug messages. */
		public static com.eg.org.slf4j.e debugLogger;
		/** The logger for the log level changes; they go to the btm log. */
		public static com.eg.org.slf4j.e ErrorLog;
		public static boolean loggingDisabled;
		static {
			try{
				logger = com.eg.org.slf4j.g.c("BTMLog");
				debugLogger = com.eg.org.slf4j.g.c("BTMDebug");
				ErrorLog = logger;
				loggingDisabled = false ;
			}catch(LogGuardException e){
			}
		}	
		
		//Log helpers
		public static void debug(String msg){
			debugLogger.debug(msg);
		}
		
		public static void initBtmLogger(){
			// Without EG_BTM_HOME, the BTM logger keeps its default configuration.
			try{
				String eg_btm_home = System.getProperty("EG_BTM_HOME");
				if(eg_btm_home != null && eg_btm_home.length() > 0 ){
					BtmLogProperties.loadProperties(eg_btm_home);
				}else{
					System.out.println("[BTMLog - initBTMLogger] EG_BTM_HOME is not set properly...");
				}
			}catch(LogGuardException e){
			}
		}
		
		/** Configures the debug logger from the EG_LOG_HOME directory */
		public static void initDebugLogger(){
			// Without EG_LOG_HOME, the debug logger keeps its default configuration.
			try{
				String eg_log_home = System.getProperty("EG_LOG_HOME");
				if(eg_log_home != null && eg_log_home.length() > 0 ){
					 BtmLogManager.reconfigureDebugLog(eg_log_home);
				}else{
					System.out.println("[BTMLog - initBTMDebugLogger] EG_LOG_HOME is not set properly...");
				}
			}catch(LogGuardException e){
			}
		}
				
}
