/*
 * Converts the system-group table for the current reportingName into one four-value row per
 * nickname. After collectMetrics(), systemGroupsHash is read by reportingName. Each list gives a
 * local/network string, a Long group ID, a state and an organization, all turned into strings with
 * "-" for absent values. A missing or empty table returns quietly; any exception, such as a group
 * ID that is not a Long, sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsSystemGroups_cf extends CtxNsConfigTestBase {
	/**
	 * CTOR that calls the base class CTOR to do initialization
	 */
	public CtxNsSystemGroups_cf(String[] commandArgs) {
		super(commandArgs);
	
		setMeasureCount(measureCount);	
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params) {
		
		try{
			
			collectMetrics();	

			Hashtable systemGroups = null;

			if( (systemGroupsHash != null && systemGroupsHash.containsKey(reportingName)) )
				systemGroups = (Hashtable) systemGroupsHash.get(reportingName);
				
			if( (systemGroups == null) || (systemGroups.size() == 0) )
				return;
			
			for( Enumeration e = systemGroups.keys(); e.hasMoreElements(); ){
				String nickName = (String) e.nextElement();
				
				ArrayList systemGroupList = (ArrayList) systemGroups.get(nickName);
				
				// Lists shorter than four items are skipped.
				if( (systemGroupList == null) || (systemGroupList.size() <  4))
					continue;
				
				//Local/Network -
				//Group ID -
				//State -
				//Organization -
				
				String sNetworkLocalValue = (String) systemGroupList.get(0);
				Long   lGroupIDValue = (Long) systemGroupList.get(1);
				String sStateValue = (String) systemGroupList.get(2);
				String sOrganizationValue = (String) systemGroupList.get(3);
				
				sNetworkLocalValue = ((sNetworkLocalValue != null) && (sNetworkLocalValue.length() > 0)) ? sNetworkLocalValue : "-";
				
				String sGroupIDValue = "-";
				// A null ID becomes -5 and then "-". Zero is kept, so ID 0 gives "0", while -1
				// gives "-".
				long lGroupId = lGroupIDValue != null ? lGroupIDValue.longValue() : -5L;
				if (lGroupId >= 0) {
					sGroupIDValue = lGroupId + "";
				}
				
				sStateValue =  ((sStateValue != null) && (sStateValue.length() > 0)) ? sStateValue : "-";
				sOrganizationValue = ((sOrganizationValue != null) && (sOrganizationValue.length() > 0)) ? sOrganizationValue : "-";
				
				ArrayList measureEntry = new ArrayList();
				measureEntry.add(sNetworkLocalValue);
				measureEntry.add(sGroupIDValue);
				measureEntry.add(sStateValue);
				measureEntry.add(sOrganizationValue);
				
				// Rows are keyed by nickname and added in whatever order the Hashtable enumeration
				// yields.
				addNewMeasure(nickName, measureEntry);
			}
			
		}
		catch(Exception e)
		{	
			configError = true;
		}
	}
	
	public static void main(String[] args) {
		CtxNsSystemGroups_cf ctxNsCfObj = new CtxNsSystemGroups_cf(args);
		
		Hashtable newMeasures = new Hashtable();
		ctxNsCfObj.computeMeasures(newMeasures);
	}

}
