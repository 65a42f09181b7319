/*
 * Converts the virtual-server table in crVServersHash for the current reportingName into one
 * twelve-string row per nickname. collectMetrics() runs first, then each list is read by position.
 * Strings are defaulted to "-", while an Integer connection lifetime and three Long counters
 * become decimal text, or "-" when null or negative. A missing or empty table prints a notice and
 * returns. An exception prints the error and sets configError, and because the loop is inside the
 * try, nicknames not yet reached get no row.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsTMCRVServers_cf extends CtxNsConfigTestBase {
	
	
	/**
	 * CTOR that calls the base class CTOR to do initialization
	 */
	public CtxNsTMCRVServers_cf(String[] commandArgs) {
		super(commandArgs);
										
		setMeasureCount(measureCount);	
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params) {

		try{
			
			collectMetrics();
						
			Hashtable crvServers = null;
			
			if( (crVServersHash != null) && crVServersHash.containsKey(reportingName) )
				crvServers = (Hashtable) crVServersHash.get(reportingName);
				
			if ((crvServers == null) || (crvServers.size() == 0)){
				System.out.println("["+entity+"] crVServerHash is null or crVServerHash Size is zero, So return!");
				return;
			}
			
			for( Enumeration e = crvServers.keys(); e.hasMoreElements(); ){
				
				String nickName = (String) e.nextElement();

				ArrayList crVServerList = (ArrayList) crvServers.get(nickName);

				// Twelve items are required; shorter lists are skipped without any message.
				if ((crVServerList == null ) || (crVServerList.size() < 12))
					continue;
				
				
				// Select -
				// Session Reusable -
				// Admin Down -
				// Connection Lifetime -
				// Idle time -
				// Active Transaction Timeout -
				// Total Request -
				// Total Request Bytes -
				// Total Response  -
				// Total Response Bytes -
				// Vserver through 
				// Action Checkpoint
				
				String sSelect = (String) crVServerList.get(0);
				String sSessionReusable = (String) crVServerList.get(1);
				String sAdminDown = (String) crVServerList.get(2);
				// Item types are fixed by position: index 3 must be an Integer, indexes 5 to 7
				// Long and the rest String. A mismatch throws ClassCastException in this method.
				Integer iConnectionLifetime = (Integer) crVServerList.get(3);
				String sIdletime = (String) crVServerList.get(4);
				String sActiveTransactionTimeout = getLongAsString((Long) crVServerList.get(5));
				String sTotalRequest = getLongAsString((Long) crVServerList.get(6));
				String sTotalRequestBytes = getLongAsString((Long) crVServerList.get(7));
				// Indexes 8 and 9 arrive as strings, so they are only defaulted, not range-checked
				// like the Long counters before them.
				String sTotalResponse = (String) crVServerList.get(8);
				String sTotalResponseBytes = (String) crVServerList.get(9);
				String sVserverThrough = (String) crVServerList.get(10);
				String sActionCheckpoint = (String) crVServerList.get(11);
				
				sSelect = ((sSelect != null) && (sSelect.length() > 0)) ? sSelect : "-";
				sSessionReusable = ((sSessionReusable != null) && (sSessionReusable.length() > 0)) ? sSessionReusable : "-";
				sAdminDown = ((sAdminDown != null) && (sAdminDown.length() > 0)) ? sAdminDown : "-";
				
				String sConnectionLifetime = "-";
				// Null maps to -5 and hence "-". Zero is kept, so a lifetime of 0 shows as "0" and
				// 180 as "180".
				int iConnectionLife = iConnectionLifetime != null ? iConnectionLifetime.intValue() : -5;
				if (iConnectionLife >= 0) {
					sConnectionLifetime = iConnectionLife + "";
				}
				
				sIdletime = ((sIdletime != null) && (sIdletime.length() > 0)) ? sIdletime : "-";
				sTotalResponse = ((sTotalResponse != null) && (sTotalResponse.length() > 0)) ? sTotalResponse : "-";
				sTotalResponseBytes = ((sTotalResponseBytes != null) && (sTotalResponseBytes.length() > 0)) ? sTotalResponseBytes : "-";
				sVserverThrough = ((sVserverThrough != null) && (sVserverThrough.length() > 0)) ? sVserverThrough : "-";
				sActionCheckpoint = ((sActionCheckpoint != null) && (sActionCheckpoint.length() > 0)) ? sActionCheckpoint : "-";
										
				
				ArrayList measureEntry = new ArrayList();
				
				// The output keeps the input positions, so column n of the row comes from item n
				// of the list.
				measureEntry.add(sSelect);
				measureEntry.add(sSessionReusable);
				measureEntry.add(sAdminDown);
				measureEntry.add(sConnectionLifetime);
				measureEntry.add(sIdletime);
				measureEntry.add(sActiveTransactionTimeout);
				measureEntry.add(sTotalRequest);
				measureEntry.add(sTotalRequestBytes);
				measureEntry.add(sTotalResponse);
				measureEntry.add(sTotalResponseBytes);
				measureEntry.add(sVserverThrough);
				measureEntry.add(sActionCheckpoint);
				
				
				addNewMeasure(nickName ,measureEntry);
				
			}

		}catch (Exception e) {
			System.out.println("["+entity+"] Exception occur at computeMeasures() method runnning time "+ e);
			configError = true;
		}
	}
	
	/**
	 * Applies the same rule as the connection lifetime, but to a Long: null or negative gives "-",
	 * while 1024 gives "1024".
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
		CtxNsTMCRVServers_cf ctxNsCfObj = new CtxNsTMCRVServers_cf(args);
		
		Hashtable newMeasures = new Hashtable();
		ctxNsCfObj.computeMeasures(newMeasures);
	}
}
