/*
 * Builds a single twelve-column system-information row for the current reportingName from a
 * fifteen-item list in systemInfoHash. After collectMetrics() runs, the items are cast by position
 * and null or empty strings are defaulted to "-". The power-on time is folded into the note, the
 * three boot numbers are joined into one string, and the CPU speed gets a unit. Unlike the
 * table-driven tests, a missing or short list is an error: configError is set, as it is for any
 * exception, including an item of the wrong type.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsSysInfoTest_cf extends CtxNsConfigTestBase{
	/**
	 * CTOR that calls the base class CTOR to do initialization
	 */
	public CtxNsSysInfoTest_cf(String[] commandArgs) {
		super(commandArgs);
			
		setMeasureCount(measureCount);
		// The flag is set to false here, while the per-nickname configuration tests in this
		// program set it to true.
		setConfigInfoTestFlag(false);
	}

	public void computeMeasures(Hashtable params) {
		
		try{
			
			collectMetrics();
			
			ArrayList systemInfoList = null;

			if( (systemInfoHash != null && systemInfoHash.containsKey(reportingName)) )
				systemInfoList = (ArrayList) systemInfoHash.get(reportingName);
				
			// Fewer than 15 items would make the positional gets below throw, so the size is
			// checked first; items beyond index 14 are ignored.
			if( (systemInfoList == null) || (systemInfoList.size() < 15) )
			{
				configError = true;
				return;
			}
			
			String sPlatformValue = (String) systemInfoList.get(0);	
			String sPrimaryVersionValue = (String) systemInfoList.get(1);	
			String sInternalVersionValue = (String) systemInfoList.get(2);	
			String sNormalizeModelValue = (String) systemInfoList.get(3);	 
			String sGeneralPurposeValue = (String) systemInfoList.get(4);
			String sTimestamp = (String) systemInfoList.get(5);
			String sNote = (String) systemInfoList.get(6);
			// Indexes 7 to 11 must hold Long and Integer objects; any other type throws
			// ClassCastException, which lands in the catch.
			Long powerOnTimeLong = (Long) systemInfoList.get(7);
			Integer lastBootYearInt = (Integer) systemInfoList.get(8);
			Integer lastBootMonthInt = (Integer) systemInfoList.get(9);
			Integer lastBootDayInt = (Integer) systemInfoList.get(10);
			Integer cpuSpeedInt = (Integer) systemInfoList.get(11);
			String sLocalTimeZone = (String) systemInfoList.get(12);
			String sCurrentTime = (String) systemInfoList.get(13);
			String sCurrentDate = (String) systemInfoList.get(14);
			
			sPlatformValue = ((sPlatformValue != null) && (sPlatformValue.length() > 0)) ? sPlatformValue : "-"; 
			sPrimaryVersionValue = ((sPrimaryVersionValue != null) && (sPrimaryVersionValue.length() > 0)) ? sPrimaryVersionValue : "-" ; 
			sInternalVersionValue = ((sInternalVersionValue != null) && (sInternalVersionValue.length() > 0)) ? sInternalVersionValue : "-"; 		
			sNormalizeModelValue = ((sNormalizeModelValue != null) && (sNormalizeModelValue.length() > 0)) ? sNormalizeModelValue : "-"; 
			sGeneralPurposeValue = ((sGeneralPurposeValue != null) && (sGeneralPurposeValue.length() > 0)) ? sGeneralPurposeValue : "-"; 
			sTimestamp = ((sTimestamp != null) && (sTimestamp.length() > 0)) ? sTimestamp : "-"; 
			sNote = ((sNote != null) && (sNote.length() > 0)) ? sNote : "-"; 
			
			// A missing value maps to -5. The time is appended only when it is positive and a real
			// note exists, so note "abc" with 3600 gives "abc 3600".
			long powerOntime =  (powerOnTimeLong != null) ? powerOnTimeLong.longValue(): -5L;
		    if (powerOntime > 0 &&!sNote.equals("-")) {
		    	sNote = sNote + " " + powerOntime;
		    }
			int lastBootYear = (lastBootYearInt != null) ? lastBootYearInt.intValue() : -5;
			int lastBootMonth = (lastBootMonthInt != null) ? lastBootMonthInt.intValue() : -5;
			int lastBootDay = (lastBootDayInt != null) ? lastBootDayInt.intValue() : -5;
			String sLastBoot ="-";
			// All three parts must be positive. The order is month, year, day, so month M, year Y
			// and day D give "M/Y/D".
			if (lastBootYear > 0 && lastBootMonth > 0 && lastBootDay > 0) {
				sLastBoot = lastBootMonth+"/"+lastBootYear+"/"+lastBootDay;
			}
			
			int cpuSpeed =  (cpuSpeedInt != null) ? cpuSpeedInt.intValue(): -5;
			String sCpuSpeed = "-";
			// Zero passes this test, so a speed of 0 yields "0 MHz"; only a null (mapped to -5) or
			// a negative value gives "-".
			if (cpuSpeed >= 0) {
				sCpuSpeed = cpuSpeed + " MHz";
			}
		    
			sLocalTimeZone = ((sLocalTimeZone != null) && (sLocalTimeZone.length() > 0)) ? sLocalTimeZone : "-"; 
			sCurrentTime = ((sCurrentTime != null) && (sCurrentTime.length() > 0)) ? sCurrentTime : "-"; 
			sCurrentDate = ((sCurrentDate != null) && (sCurrentDate.length() > 0)) ? sCurrentDate : "-"; 
			
			ArrayList measureEntry = new ArrayList();
			measureEntry.add(sPlatformValue);
			measureEntry.add(sPrimaryVersionValue);
			measureEntry.add(sInternalVersionValue);
			measureEntry.add(sNormalizeModelValue);
			measureEntry.add(sGeneralPurposeValue);
			measureEntry.add(sTimestamp);
			measureEntry.add(sNote);
			measureEntry.add(sLastBoot);
			measureEntry.add(sCpuSpeed);
			measureEntry.add(sLocalTimeZone);
			measureEntry.add(sCurrentTime);
			measureEntry.add(sCurrentDate);
				
			// Twelve values go in: the fifteen inputs, less the power-on time merged into the note
			// and the three boot parts merged into one. No nickname is passed, unlike the per-row
			// tests.
			addNewMeasure(measureEntry);
		}
		catch(Exception e)
		{	
			configError = true;
		}
	}
	
	public static void main(String[] args) {
		CtxNsSysInfoTest_cf ctxNsCfObj = new CtxNsSysInfoTest_cf(args);
		
		Hashtable newMeasures = new Hashtable();
		ctxNsCfObj.computeMeasures(newMeasures);
	}

}
