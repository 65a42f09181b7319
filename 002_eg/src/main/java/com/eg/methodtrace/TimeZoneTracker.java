/*
 * Keeps the short name of the JVM's default time zone in SharedStore under "TimeZone". The zone is
 * read once, at class load. For a zone that observes daylight saving time, refreshTimeZone
 * switches the stored name between the standard and daylight short names to match the current
 * date. It does this at most once every ten minutes.
 */
package com.eg.methodtrace;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeZoneTracker {

	private static String timeZoneId ;
	private static String standardTimeZoneName ;
	private static TimeZone timeZone ;
	private static boolean usesDaylightTime ;
	private static String daylightTimeZoneName ;
	private static final String timeZoneKey = "TimeZone" ;
	
	private static final long refreshIntervalMillis = 10*60*1000 ;
	private static long lastRefreshMillis ;
	static {
		timeZoneId = null ;		
		standardTimeZoneName = null ;
		timeZone = null ;
		usesDaylightTime = false ;
		daylightTimeZoneName = null ;
		lastRefreshMillis = -1 ;
		timeZone = Calendar.getInstance().getTimeZone();
		timeZoneId = timeZone.getID();
		standardTimeZoneName = timeZone.getDisplayName(false, TimeZone.SHORT);
		usesDaylightTime = TimeZone.getTimeZone(timeZoneId).useDaylightTime() ;
		// For a zone with DST, the daylight name is stored at load even outside daylight time. The
		// first refresh that does work, at least 600000 ms later, stores the name that matches the
		// date.
		if (usesDaylightTime){
			daylightTimeZoneName = timeZone.getDisplayName(true, TimeZone.SHORT);
			SharedStore.getStore().put(timeZoneKey, daylightTimeZoneName ) ;
			BtmLog.logger.info("JVM running on the "+ daylightTimeZoneName+ " TimeZone & DayLight Savings Time(DST) is " + usesDaylightTime +" & Timezone ID :" + timeZoneId) ;
		}else{
			SharedStore.getStore().put(timeZoneKey, standardTimeZoneName) ;
			BtmLog.logger.info("JVM running on the "+ standardTimeZoneName+ " TimeZone & DayLight Savings Time(DST) is " + usesDaylightTime +" & Timezone ID :" + timeZoneId) ;
		}
		lastRefreshMillis = System.currentTimeMillis() ;
	}

	static void refreshTimeZone(){
		try{
			// A zone without DST never changes name, so nothing is done for it.
			if (usesDaylightTime){
				long now = System.currentTimeMillis() ;
				// For example, a call 300000 ms after the last refresh returns at once, while a
				// call at 600000 ms or later goes on.
				if (lastRefreshMillis > 0 && (now - lastRefreshMillis)  < refreshIntervalMillis) return ;
				lastRefreshMillis = now ;
				Date date = new Date(now) ;
				String currentTimezone = (String)SharedStore.getStore().get(timeZoneKey) ;
				boolean inDaylightTime = TimeZone.getTimeZone(timeZoneId).inDaylightTime(date);
				if (inDaylightTime) {
					// The store is written and a log line made only when the stored name differs.
					if (!currentTimezone.equals(daylightTimeZoneName)) {
						SharedStore.getStore().put(timeZoneKey, daylightTimeZoneName) ;
						BtmLog.logger.info("JVM uses DayLight Savings Time(DST), so modified " + daylightTimeZoneName + " TimeZone for the " + timeZoneId);
					}
				}else{
					if (!currentTimezone.equals(standardTimeZoneName)) {
						SharedStore.getStore().put(timeZoneKey, standardTimeZoneName) ;
						BtmLog.logger.info("JVM not using DayLight Savings Time(DST), so modified " + standardTimeZoneName + " TimeZone for the " + timeZoneId);
					}
				}
			}
		}catch(TimeZoneGuardException e){
		}
	}	
}
