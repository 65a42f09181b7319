/*
 * Converts the system-user table for the current reportingName into one six-value row per
 * nickname. After collectMetrics(), systemUsersHash is read by reportingName. Each list holds
 * strings at positions 0, 1, 4 and 5 and Long values at 2 and 3, which getLongAsString renders as
 * text. Null or empty strings become "-". A missing or empty table returns without rows, and any
 * exception in the loop sets configError and skips the remaining nicknames.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsSystemUsers_cf extends CtxNsConfigTestBase {
	/**
	 * CTOR that calls the base class CTOR to do initialization
	 */
	public CtxNsSystemUsers_cf(String[] commandArgs) {
		super(commandArgs);
		
		setMeasureCount(measureCount);	
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params) {
		
		try{
			
			collectMetrics();	

			Hashtable systemUsers = null;

			if( (systemUsersHash != null && systemUsersHash.containsKey(reportingName)) )
				systemUsers = (Hashtable) systemUsersHash.get(reportingName);
				
			if( (systemUsers == null) || (systemUsers.size() == 0) )
				return;
			
			for( Enumeration e = systemUsers.keys(); e.hasMoreElements(); ){
				String nickName = (String) e.nextElement();
				
				ArrayList systemUserList = (ArrayList) systemUsers.get(nickName);
				
				// A list with fewer than six items skips the nickname, and any extra items are
				// ignored.
				if( (systemUserList == null) || (systemUserList.size() < 6))
					continue;
				
				//Local/Network -
				//User Name -
				//Password Lifetime -
				//Password Expires -
				//State -
				//Reset User Settings -
				
				String sNetworkorLocalValue = (String) systemUserList.get(0);
				String sUserNameValue = (String) systemUserList.get(1);
				// The cast happens before getLongAsString is entered, so a non-Long item throws in
				// computeMeasures, not inside the helper's try.
				String sPasswordLifeTimeValue = getLongAsString ((Long) systemUserList.get(2));
								
				String sPasswordExpireValue = getLongAsString((Long) systemUserList.get(3));
		    
				String sStateValue = (String) systemUserList.get(4);
				String sResetUserSettings = (String) systemUserList.get(5);
				
				sNetworkorLocalValue = ((sNetworkorLocalValue != null) && (sNetworkorLocalValue.length() > 0)) ? sNetworkorLocalValue : "-";
				sUserNameValue = ((sUserNameValue != null) && (sUserNameValue.length() > 0)) ? sUserNameValue : "-";
				sStateValue =  ((sStateValue != null) && (sStateValue.length() > 0)) ? sStateValue : "-";
				sResetUserSettings = ((sResetUserSettings != null) && (sResetUserSettings.length() > 0)) ? sResetUserSettings : "-";
				
				ArrayList measureEntry = new ArrayList();
				measureEntry.add(sNetworkorLocalValue);
				measureEntry.add(sUserNameValue);
				measureEntry.add(sPasswordLifeTimeValue);
				measureEntry.add(sPasswordExpireValue);
				measureEntry.add(sStateValue);
				measureEntry.add(sResetUserSettings);
							
				// Six strings go in, each in the same position it was read from.
				addNewMeasure(nickName, measureEntry);
			}
			
		}
		catch(Exception e)
		{	
			configError = true;
		}
	}
	
	/**
	 * Returns the decimal text of a non-negative value and "-" otherwise: null maps to -5 and so
	 * to "-", 0 gives "0", 90 gives "90" and -1 gives "-".
	 */
	private String getLongAsString(Long lValue) {
    	
    	String sRet = "-";
    	try {
			long sTempnum = lValue != null ? lValue.longValue() : -5L;
			
			if(sTempnum >= 0) {
				sRet = sTempnum + "" ;
			}
    	}catch (Exception e) {
    		System.out.println("["+entity+"] Exception occur will running getLongAsString() method. \n" + e);
    	}
    	
    	return sRet;    	
    }
	
	public static void main(String[] args) {
		CtxNsSystemUsers_cf ctxNsCfObj = new CtxNsSystemUsers_cf(args);
		
		Hashtable newMeasures = new Hashtable();
		ctxNsCfObj.computeMeasures(newMeasures);
	}

}
