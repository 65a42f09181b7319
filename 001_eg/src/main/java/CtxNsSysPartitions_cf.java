/*
 * Converts the administrator-partition table for the current reportingName into one four-value row
 * per nickname. After collectMetrics(), adminPartitionsHash is looked up by reportingName. Each
 * key's list supplies state, administrator password, initial boot and software volume strings, and
 * null or empty ones become "-". A missing or empty table returns without adding a row, and any
 * exception sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsSysPartitions_cf extends CtxNsConfigTestBase {
	/**
	 * CTOR that calls the base class CTOR to do initialization
	 */
	public CtxNsSysPartitions_cf(String[] commandArgs) {
		super(commandArgs);
	
		setMeasureCount(measureCount);	
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params) {
		
		try{
		
			collectMetrics();

			Hashtable adminPartitions = null;

			if( (adminPartitionsHash != null && adminPartitionsHash.containsKey(reportingName)) )
				adminPartitions = (Hashtable) adminPartitionsHash.get(reportingName);
				
			// No partitions is a normal outcome here, so configError is left untouched.
			if( (adminPartitions == null) || (adminPartitions.size() == 0) )
				return;
			
			// Hashtable key order is unspecified, so rows are added in no fixed order. Because the
			// loop sits inside the try, one failing entry stops processing of the remaining keys.
			for( Enumeration e = adminPartitions.keys(); e.hasMoreElements(); ){
				String nickName = (String) e.nextElement();
				
				ArrayList adminPartitionList = (ArrayList) adminPartitions.get(nickName);
				
				// Lists shorter than four are skipped, and any extra items are ignored.
				if( (adminPartitionList == null) || (adminPartitionList.size() < 4))
					continue;
				
				//State - This is equivalent to radioResult
				//Administrator Password - This is equivalent to text1
				//Initial Boot - This is equivalent to select
				//Software Volume - This is equivalent to select1				
				
				String sStateValue = (String) adminPartitionList.get(0);
				String sAdminPasswordValue = (String) adminPartitionList.get(1);
				String sInitialBootValue = (String) adminPartitionList.get(2);
				String sSoftwareVolumeValue = (String) adminPartitionList.get(3);
				
				sStateValue = ((sStateValue != null) && (sStateValue.length() > 0)) ? sStateValue : "-";
				sAdminPasswordValue = ((sAdminPasswordValue != null) && (sAdminPasswordValue.length() > 0)) ? sAdminPasswordValue : "-";
				sInitialBootValue = ((sInitialBootValue != null) && (sInitialBootValue.length() > 0)) ? sInitialBootValue : "-";
				sSoftwareVolumeValue = ((sSoftwareVolumeValue != null) && (sSoftwareVolumeValue.length() > 0)) ? sSoftwareVolumeValue : "-";
				
				ArrayList measureEntry = new ArrayList();
				measureEntry.add(sStateValue);
				measureEntry.add(sAdminPasswordValue);
				measureEntry.add(sInitialBootValue);
				measureEntry.add(sSoftwareVolumeValue);
				
				// The password column is passed on as collected, with only the empty-to-"-"
				// mapping applied.
				addNewMeasure(nickName, measureEntry);
			}
			
		}
		catch(Exception e)
		{	
			configError = true;
		}
	}
	
	public static void main(String[] args) {
		CtxNsSysPartitions_cf ctxNsCfObj = new CtxNsSysPartitions_cf(args);
		
		Hashtable newMeasures = new Hashtable();
		ctxNsCfObj.computeMeasures(newMeasures);
	}

}
