import java.util.ArrayList;
import java.util.Hashtable;

public class JmxConnectorTest extends JVMInstrumentation {
	
	private int measureCount = 3; //No. of Measures.
	private int prevPID = -1;     //Previously stored PID connection.

	/**
	 * Constructor method which loads up the instance variables.
	 * 
	 * @param as	Array of Parameter=Value sets
	 */
	public JmxConnectorTest(String as[]) {
		super(as);
		setMeasureCount(measureCount);
	}
	
	/**
	 * Measure Records.
	 *  1)PID flag
	 *  2)Connect Time 
	 *  3)New Connection
	 * A separate helper thread connects to the JVM and collects the
	 * BEGIN,END,PID values in a Hashtable, which is read here once it is done.
	 * procList is not applied so that zero values are retained.
	 * 
	 * @param hashtable
	 */
	public void computeMeasures(Hashtable hashtable) {
		ArrayList alToAdd = new ArrayList();
		double pidFlag = 0;          //Set PID flag Value Initially.
		double connectTime = 0;      //Set Connect Time Initially.
		double newConn = 0;          //Set to know that "is Connection New".
		Hashtable hash = null;       //Result values from the helper thread.
		
		// The helper thread does the JVM connection so this loop can enforce the timeout itself.
		JvmHelperThread jvmThread = new JvmHelperThread(entity,this,urlStr,userName,password);
		
		long JVMsleeptime    = 250;       //JVM sleep time by default.
		
		long tmpTimeOut = 0;              //Temporary timeout value.
		long timeOut    = this.timeout; 
		int counter     = 0;              //Counter to reset time out.
		int COUNTER     = 5;              //Reset variable.
		
		int statusCode  = 0;              //Status of Individual Connection
		long startTime = System.currentTimeMillis();
		boolean status = false;      //Status to know whether connection is established.
		while (true) {
			suspendForPeriod(JVMsleeptime);
			if (jvmThread.isDone()) {
				statusCode = jvmThread.getStatusCode();
				status   = jvmThread.isStatus();     //Set the status value
				//Get the hash table from Thread to get the PID,BEGIN,END values.
				hash = jvmThread.getResult();      
				break;
			}
			// Elapsed time is estimated by adding the sleep period and corrected from the wall
			// clock every fifth pass, so sleep drift cannot delay the timeout for long.
			if (++counter >= COUNTER) {
				counter = 0;
				tmpTimeOut = System.currentTimeMillis() - startTime;
			} else {
				tmpTimeOut += JVMsleeptime;
			}
			// On timeout the helper's connection is closed; statusCode stays 0, so the failure
			// branch below reports the result.
			if (tmpTimeOut >= timeOut || JVMsleeptime <= 0) {
				jvmThread.closeJVMconnectionWhenInterrupt();
				break;
			} else if ((timeOut - tmpTimeOut) < JVMsleeptime) {
				JVMsleeptime = timeOut - tmpTimeOut;
			}
		}
		
		// Status code 100 marks a successful connection.
		if (statusCode == 100 && status) {
				//When all the PID,BEGIN,END values are read from Hash table the get the values.
				if(hash != null && hash.size() == 3) {
				String PID = (String) hash.get("PID");
				Long BEGIN = (Long) hash.get("BEGIN");
				Long END   = (Long) hash.get("END");
				
				long begin = 0;
				long end   = 0;
				int pid    = -1;
				try {
					pid = Integer.parseInt(PID);
				}catch(Exception e) {	}
				try {
					begin = (long)BEGIN;
					end   = (long)END;
				}catch(Exception e) {	}
				
				// The first successful run after startup or after a failure reports 0, not a new
				// connection; only a change from a known PID reports 1.
				if (prevPID == pid) {     //PID are equal
					newConn = 0.0;
				} else {			//Previous PID not available.
					if (prevPID == -1) {
						newConn = 0.0;
					} else {		//PID has changed so set flag to 1.
						newConn = 1.0;
					}
				}
				prevPID = pid;
				
				pidFlag = 100;
				// BEGIN and END are milliseconds, so e.g. 1500 ms gives 1.5 seconds.
				connectTime = ((double)end - begin)/1000;
			}
			alToAdd.add(new Double(pidFlag));        //pidflag
			alToAdd.add(new Double(connectTime));    //connectTime
			alToAdd.add(new Double(newConn));        //New Connection
			addNewMeasure(alToAdd);
			
		} else {
			//Does not connect to jvm at all.
			prevPID     = -1;		//Set the Previous PID to -1.	
			alToAdd.add(new Double(0.00));  //pidflag 0.00
			alToAdd.add(new Double(-1));    //connectTime -1
			alToAdd.add(new Double(-1));    //New Connection -1
			
			addNewMeasure(alToAdd);
		}		
	}
}
