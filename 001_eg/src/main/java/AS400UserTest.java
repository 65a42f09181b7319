/*
 * Connects to an IBM i system with the configured ServerName, UserID and Password, reads sign-on
 * user counts from SystemStatus and reports them as one measure row. The constructor captures the
 * parameters once; computeMeasures opens the connection through AS400Helper, collects the counts,
 * and disconnects the command service on both the normal and the exception path once a connection
 * object exists.
 */
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SystemStatus;

import java.util.ArrayList;
import java.util.Hashtable;

public class AS400UserTest  extends GenericTest{
	private String userID = null;
	private String password = null;
	private String system = null;
	
	public AS400UserTest(String[] args) {
		super(args);
		isNewDynamicInfoTest = true;
		system = getValueForParam("ServerName");
		userID = getValueForParam("UserID");
		password = getValueForParam("Password");
		setMeasureCount(measureCount);
	}
	
	public static void main(String[] args) {
		new AS400UserTest(args).computeMeasures(new Hashtable());
	}
	
    public void computeMeasures(Hashtable args){
    	AS400 as400 = null;
    	// Kept as doubles because the measure row is built from Double values; each stays zero
    	// until read from the system.
    	double getusersCurrentSignedOn = 0,getusersSignedOffWithPrinterOutputWaitingToPrint = 0,getusersSuspendedBySystemRequest = 0,
    	getusersTemporarilySignedOff = 0, getusersSuspendedByGroupJobs = 0;
    	try{
			as400 = AS400Helper.getAS400Instance(system, userID, password, this);
			SystemStatus sysStatus = new SystemStatus(as400);
			// With caching on, the getters below reuse retrieved status instead of querying the
			// system on every call; caching is switched off again once the values are read.
			sysStatus.setCaching(true);
			if(sysStatus.isCaching()){
				getusersCurrentSignedOn = sysStatus.getUsersCurrentSignedOn();
				getusersSignedOffWithPrinterOutputWaitingToPrint =  sysStatus.getUsersSignedOffWithPrinterOutputWaitingToPrint();
				getusersSuspendedBySystemRequest = sysStatus.getUsersSuspendedBySystemRequest();
				getusersTemporarilySignedOff = sysStatus.getUsersTemporarilySignedOff();
				getusersSuspendedByGroupJobs = sysStatus.getUsersSuspendedByGroupJobs();
				ArrayList<Double> measures = new ArrayList<Double>();
				measures.add(new Double(getusersCurrentSignedOn));
				measures.add(new Double(getusersSignedOffWithPrinterOutputWaitingToPrint));
				measures.add(new Double(getusersSuspendedBySystemRequest));
				measures.add(new Double(getusersTemporarilySignedOff));
				// The fifth value is added only when measureCount exceeds 4, so with a
				// measureCount of 4 the row holds only the first four counts.
				if(measureCount>4)
					measures.add(new Double(getusersSuspendedByGroupJobs));
				if (debug) System.out.println("[" + entity + "] MeasureList -->" + measures);
				addNewMeasure(measures);
				sysStatus.setCaching(false);
				
			}
			as400.disconnectService(AS400.COMMAND);
		}
		catch(Exception e){
			e.printStackTrace();
			if(as400!=null)
				as400.disconnectService(AS400.COMMAND);
		}	
    }	
	
}
