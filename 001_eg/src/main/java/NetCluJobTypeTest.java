/*
 * Counts jobs by job type and job state and reports sixteen per-state counts for every job type
 * seen. It also keeps detail lines for jobs in the error, failure, dead or unknown state, which
 * the companion detail handlers read. computeMeasures pages through job-get-iter, tallies each job
 * into newHash as type to state to count, and appends a detail line to the matching public dd
 * hash. After each page it emits a sixteen-slot list per known type through addNewMeasure.
 * freeTest swaps in empty dd hashes, while jobSet and the static field separator persist across
 * calls.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

class NetCluJobTypeTest extends NAUSDCluBase {

	public NetCluJobTypeTest(String args[]) {
		super(args);
		setMeasureCount(16);
		isNewDynamicInfoTest = true;
		// fieldSep is static and loaded once per JVM from the agent's tester info; the check is
		// repeated inside the lock on sync0 so that two constructors racing here load it only
		// once.
		if(fieldSep.length() ==0) {
			synchronized (sync0) {
				if(fieldSep.length() ==0) {
					EgTesterInfo eti= new EgTesterInfo("agent");
					fieldSep = eti.getDDSeparator1();
				}
			}
		}
	}

	/**
	 * Holds every job type this instance has ever seen; it is never cleared, so a type absent from
	 * a later pass is still reported, with all sixteen counts zero.
	 */
	public HashSet jobSet = new HashSet();
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	
	public void computeMeasures(Hashtable hashtable){
		
		NaServer filer = null;
		String jobType=null;
		ArrayList list = new ArrayList();
		Hashtable newHash = new Hashtable();

		try{
			filer = getConnection();
			if(filer == null) {
				closeConnection(filer);
				logToErrorFile("Error :","NetCluJobTypeTest ","Connection is null");
				printOut("Error", "NetCluJobTypeTest Connection is null");
				return;
			}
		}
		catch (Exception ex)
		{
			logToErrorFile("Error :","NetCluJobTypeTest error occured while connecting ",ex.toString());
			printOut("Error", "NetCluJobTypeTest error occured while connecting:" + ex.toString());
			ex.printStackTrace();
		}

		try{			
			
			NaElement output = null;
			String tag="";
			NaElement input = new NaElement("job-get-iter");
			
			while(tag!=null){
				input=new NaElement("job-get-iter");
				input.addNewChild("max-records", "10");
				if(!tag.equals(""))
					input.addNewChild("tag", tag);			
				output = execONTAPI (filer, input);

				if(output == null)
				{
					closeConnection(filer);
					printOut("DEBUG", "NetCluJobTypeTest output is null");
					return ;
				}

				tag = output.getChildContent("next-tag");								
				int noOfRecords = output.getChildIntValue("num-records", 0);								
				if(noOfRecords <= 0){					
					printOut("DEBUG", "NetCluJobTypeTest noOfRecords is zero");
					break;
				}
				for(NaElement item : output.getChildByName("attributes-list").getChildren()){
					String jobName = item.getChildContent("job-name"); 
					String jobStatus = item.getChildContent("job-state");
					String jobPriority = item.getChildContent("job-priority");
					String jobStartTime = item.getChildContent("job-start-time");
					String jobEndTime = item.getChildContent("job-end-time");
					String jobVserver = item.getChildContent("job-vserver");
					String jobDescription = item.getChildContent("job-description");
					String jobProgress = item.getChildContent("job-progress");
					jobType= item.getChildContent("job-type");
					// The detail line is vserver, name, priority, description and progress joined
					// by fieldSep; any null field appears as the text null.
					String ddMsg = jobVserver + fieldSep + jobName + fieldSep + jobPriority + fieldSep + jobDescription + fieldSep + jobProgress;
					// Jobs lacking a state or a type are skipped entirely: they are not counted
					// and get no detail line.
					if(jobStatus == null || jobType == null)
						continue;
					jobSet.add(jobType);
					Hashtable jobStatusHash = (Hashtable) newHash.get(jobType);					
					// For the first job of this type in this pass, the state table starts at 1 and
					// the detail list is fresh, replacing any list an earlier pass left in the dd
					// hash for this type.
					if(jobStatusHash == null) {
						jobStatusHash = new Hashtable();
						jobStatusHash.put(jobStatus, new Double(1));
						newHash.put(jobType, jobStatusHash);
						ArrayList arrDDMsg = new ArrayList();
						arrDDMsg.add(ddMsg);
						if(jobStatus.equalsIgnoreCase("error")) {
							ddErrorHash.put(jobType, arrDDMsg);
						} else if(jobStatus.equalsIgnoreCase("failure")) {
							ddFailureHash.put(jobType, arrDDMsg);
						} else if(jobStatus.equalsIgnoreCase("dead")) {
							ddDeadHash.put(jobType, arrDDMsg);
						} else if(jobStatus.equalsIgnoreCase("unknown")) {
							ddUnknownHash.put(jobType,arrDDMsg);
						}
					}
					else {
						// For a type already seen, the state's count is incremented or started at
						// 1, and detail lines for the four problem states are appended to the
						// type's list.
						Double d = (Double) jobStatusHash.get(jobStatus);
						if(d != null ) {
							d = new Double(d.doubleValue() + 1) ;
							jobStatusHash.put(jobStatus, d);
						}
						else { 
							jobStatusHash.put(jobStatus, new Double(1));	
						}
						newHash.put(jobType,jobStatusHash);

						if(jobStatus.equalsIgnoreCase("error")) {
							ArrayList arrDDMsg = (ArrayList )ddErrorHash.get(jobType);
							if(arrDDMsg != null ) {
								arrDDMsg.add(ddMsg);								
							}
							else {
								arrDDMsg = new ArrayList();
								arrDDMsg.add(ddMsg);
							}

							ddErrorHash.put(jobType, arrDDMsg);

						} else if(jobStatus.equalsIgnoreCase("failure")) {
							ArrayList arrDDMsg = (ArrayList )ddFailureHash.get(jobType);
							if(arrDDMsg != null ) {
								arrDDMsg.add(ddMsg);								
							}
							else {
								arrDDMsg = new ArrayList();
								arrDDMsg.add(ddMsg);
							}
							ddFailureHash.put(jobType,arrDDMsg);

						} else if(jobStatus.equalsIgnoreCase("dead")) {
							ArrayList arrDDMsg = (ArrayList )ddDeadHash.get(jobType);
							if(arrDDMsg != null ) {
								arrDDMsg.add(ddMsg);								
							}
							else {
								arrDDMsg = new ArrayList();
								arrDDMsg.add(ddMsg);
							}
							ddDeadHash.put(jobType,arrDDMsg);

						} else if(jobStatus.equalsIgnoreCase("unknown")) {
							ArrayList arrDDMsg = (ArrayList )ddUnknownHash.get(jobType);
							if(arrDDMsg != null ) {
								arrDDMsg.add(ddMsg);								
							}
							else {
								arrDDMsg = new ArrayList();
								arrDDMsg.add(ddMsg);
							}
							ddUnknownHash.put(jobType,arrDDMsg);

						}
					}
				}
				// This runs after every page, so each page re-reports every known type with the
				// counts gathered so far in this pass.
				Iterator it = jobSet.iterator();
				list = new ArrayList();
				// jobType, jobStatus
				while(it.hasNext()) {
					jobType = (String)it.next();    
					Hashtable vserverJobStatusHash = (Hashtable) newHash.get(jobType);
					list = new ArrayList();
					for(int i=0; i< 16;i++)
						list.add(new Double(0));

					if(vserverJobStatusHash != null) {
						Enumeration e = vserverJobStatusHash.keys();
						String key = null;
						Double val = null;
						while(e.hasMoreElements()) {
							key = (String)e.nextElement();
							val =(Double) vserverJobStatusHash.get(key);
							// Slots are success 0, initial 1, running 2, waiting 3, queued 4,
							// pausing 5, paused 6, quitting 7, quit 8, reschedule 9, error 10,
							// failure 11, dead 12, unknown 13, restart 14, dormant 15. Matches are
							// case-sensitive, and any other state is counted in the table but not
							// reported. For example, 3 running and 1 error give 3.0 at slot 2 and
							// 1.0 at slot 10.
							if(key.equals("success"))
								list.set(0, val);
							else if(key.equals("initial")) 
								list.set(1, val);
							else if(key.equals("running")) 
								list.set(2, val);
							else if(key.equals("waiting")) 
								list.set(3, val);
							else if(key.equals("queued")) 
								list.set(4, val);
							else if(key.equals("pausing")) 
								list.set(5, val);
							else if(key.equals("paused")) 
								list.set(6, val);
							else if(key.equals("quitting")) 
								list.set(7, val);
							else if(key.equals("quit")) 
								list.set(8, val);
							else if(key.equals("reschedule")) 
								list.set(9, val);
							else if(key.equals("error")) 
								list.set(10, val);
							else if(key.equals("failure")) 
								list.set(11, val);
							else if(key.equals("dead"))
								list.set(12, val);
							else if(key.equals("unknown")) 
								list.set(13, val);
							else if(key.equals("restart"))
								list.set(14, val);
							else if(key.equals("dormant")) 
								list.set(15, val);
						}
					}
					addNewMeasure(jobType, list);
				}
			}
		}catch (Exception ex)
		{
			logToErrorFile("Error :","NetCluJobTypeTest error occured in computeMeasure ", ex.toString());
			printOut("Error", "NetCluJobTypeTest error occured in computeMeasure " + ex.toString());
			ex.printStackTrace();
		}
		closeConnection(filer);
	} // main for testing

	/**
	 * Each hash is keyed by job type and holds the detail lines for jobs in that state; the detail
	 * handlers read them by type.
	 */
	public Hashtable ddErrorHash = new Hashtable();
	public Hashtable ddFailureHash = new Hashtable();;
	public Hashtable ddDeadHash = new Hashtable();;
	public Hashtable ddUnknownHash= new Hashtable();;

	/**
	 * Gives the next pass empty detail lists; the counts table is rebuilt on every pass anyway.
	 */
	public void freeTest() {
		ddErrorHash = new Hashtable();
		ddFailureHash = new Hashtable();;
		ddDeadHash = new Hashtable();;
		ddUnknownHash= new Hashtable();;
	}

	public static void main(String[] args) {
		NetCluJobTypeTest objt = new NetCluJobTypeTest(args);
		Hashtable hashtable = new Hashtable();
		objt.computeMeasures(hashtable);
	}

}
