/*
 * Counts server processes by state from one query of master.dbo.sysprocesses and records the
 * counts as one new measure list. computeMeasures fills the public per-state lists and
 * fullCmdTable, which stay readable as fields after the call; freeTest resets them all to empty.
 * The rows are read in three passes: a command lookup per spid, classification by status and
 * blocked column, and a final pass that collects the processes others wait on.
 */
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

public class SybSysProcessTest extends GenericTest {
	
	public String user;
	public String passwd;
	/**
	 * Separator passed to executeQuery; the parsing below hardcodes ';', so the two must stay
	 * equal.
	 */
	public String delim  = ";";

	
	public ArrayList al_backgroundProcs = null;
	public ArrayList al_runningProcs    = null;
	public ArrayList al_sleepingProcs   = null;
	public ArrayList al_infectedProcs   = null;
	public ArrayList al_blockedProcs    = null;
	public ArrayList al_blockingProcs    = null;
	public ArrayList al_remoteIOProcs   = null;
	public ArrayList al_stoppedProcs    = null;
	public Hashtable fullCmdTable = null;
	
		
	public void freeTest() {
		al_backgroundProcs = new ArrayList();
		al_runningProcs    = new ArrayList();
		al_sleepingProcs   = new ArrayList();
		al_infectedProcs   = new ArrayList();
		al_blockedProcs    = new ArrayList();
		al_blockingProcs    = new ArrayList();
		al_remoteIOProcs   = new ArrayList();
		al_stoppedProcs    = new ArrayList();
		fullCmdTable = new Hashtable();
	}

	
	public SybSysProcessTest(String[] args) {
		super(args);
		user = getValueForParam("user");
		passwd = getValueForParam("password");
	}
	public void computeMeasures(Hashtable hashtable) {
		// Opens a new connection to the master database on every call; it is closed after the try,
		// even when the query failed.
		SybDbStats stats = new SybDbStats(targetHost, portNo, "master", user, passwd);
		

		// setting default values
		double newTotal=-1.0,  background=-1.0, running=-1.0, infected=-1.0, 
		       sleeping=-1.0, blocked=-1.0, remoteIO=-1.0, stopped=-1.0;
	
		ArrayList list = null;

		// Lists are recreated on every call, so counts never accumulate across runs. Each measure
		// stays -1 unless the query returns rows.
		al_backgroundProcs = new ArrayList();
		al_runningProcs    = new ArrayList();
		al_sleepingProcs   = new ArrayList();
		al_infectedProcs   = new ArrayList();
		al_blockedProcs    = new ArrayList();
		al_remoteIOProcs   = new ArrayList();
		al_stoppedProcs    = new ArrayList();
		al_blockingProcs    = new ArrayList();

		// spid is the first of 13 columns, which lets the first pass cut it off before the first
		// ';' and lets later passes require exactly 13 fields.
		String query = "select spid, status, blocked, suid, loginame=suser_name(suid), db_name(dbid) AS DB_NAME, hostname , program_name , time_blocked, cpu , physical_io , memusage,cmd from master.dbo.sysprocesses order by spid";
	    
		
		try {
			
			list = stats.executeQuery(query, delim); 

			if (list != null && list.size() > 0) {

				fullCmdTable = new Hashtable(); // init
				Set hs_blockingPids = new HashSet();
				// Issued once, before any getCommandFor call in the loop below.
				stats.execute("dbcc traceon(3604,1)");

				//store all the cmds
				for(int i=0; i < list.size();i++){
					String str = (String)list.get(i);
					
					// A row with no ';' makes indexOf return -1 and substring throw, which jumps
					// to the outer catch and leaves every measure at -1.
					String spid = str.substring(0, str.indexOf(";"));
					
					if(spid != null && spid.length() > 0){
						
						String fullCmd =stats.getCommandFor(spid);
						if(fullCmd != null && fullCmd.length() > 0){
						fullCmdTable.put(spid,fullCmd);
						}
					}
					
				}
				
				
				for(int i=0; i < list.size();i++){
					String str = (String)list.get(i);

					String[] cols = str.split(";", -1);
					// Empty columns (for example a blank hostname) are kept as empty fields,
					// so such rows still split into 13 columns and are counted.
					if(cols.length ==13){
						
					String spid = cols[0];
					String status = cols[1];
						
					String blockedBy    = cols[2];
					String suid = cols[3];
					
					// add into various state ArrayList
					if(blockedBy != null){
						try{
							// A non-numeric blocked value is ignored. Example: blocked "12" adds
							// the row to al_blockedProcs and "12" to the set of blocking pids.
							long l_blockedBy = Long.parseLong(blockedBy);
							
							if(l_blockedBy>0){
								al_blockedProcs.add(str);
								hs_blockingPids.add(blockedBy);
							}
						}catch(Exception lggr){
							
						}

						
					}
					
					
					if(status != null){
						// A row lands in at most one list. The first four checks ignore case,
						// while "sleep" and "remote" are case-sensitive substring tests; any other
						// status is counted nowhere.
						if(status.equalsIgnoreCase("running") || status.equalsIgnoreCase("runnable"))
							al_runningProcs.add(str);
						else if(status.equalsIgnoreCase("background") )
							al_backgroundProcs.add(str);
						else if(status.equalsIgnoreCase("infected")) 
							al_infectedProcs.add(str);
						else if(status.indexOf("sleep") >=0 )
							al_sleepingProcs.add(str);
						else if(status.indexOf("remote") >=0 )
							al_remoteIOProcs.add(str);
						else if(status.equalsIgnoreCase("stopped"))
							al_stoppedProcs.add(str);
						
					}
					
					
				}
					
				} // end loop through list
				
				
				if(hs_blockingPids != null  && hs_blockingPids.size() > 0 ){
					
					for(int i=0; i < list.size();i++){ 
						String str = (String)list.get(i);

						String[] cols = str.split(";", -1);
						if(cols.length ==13){
							
							String spid = cols[0];
							
							// Matching is on exact text. A blocking process is added once, however
							// many processes wait on it.
							if(hs_blockingPids.contains(spid))
								al_blockingProcs.add(str);
							
						}
						
					}
					
				}

				// get the size of blocked array
				
				blocked = al_blockedProcs.size();
				
				running    = (double) al_runningProcs.size();
				background = (double) al_backgroundProcs.size();
				infected   = (double) al_infectedProcs.size();	
				sleeping   = (double) al_sleepingProcs.size();
				remoteIO   = (double) al_remoteIOProcs.size();
				stopped    = (double) al_stoppedProcs.size();
				
			
				// Sums only the six status counts; blocked rows already sit in one of them.
				// Example: 3 running, 20 sleeping and 5 background give 28.
				newTotal = running + background +  infected + sleeping + remoteIO + stopped ;

			}

		} catch (Exception e) {
			
			System.out.println("Error occured while getting "+entity);
			e.printStackTrace();
		}
		
		
	
		// store the measures into the Array list in the order in which they will be displayed
		ArrayList measures = new ArrayList();
		measures.add(new Double(newTotal));
		measures.add(new Double(background));
		measures.add(new Double(running));
		measures.add(new Double(sleeping));
		measures.add(new Double(infected));
		measures.add(new Double(blocked));
		
			// Remote-IO and stopped counts are appended only when more than six output fields are
			// configured, so the first six positions keep the same meaning either way.
			if(numOutputFields > 6){
				measures.add(new Double(remoteIO));
				measures.add(new Double(stopped));
			}
		
		stats.close();
		addNewMeasure(measures);
		
	}

}
