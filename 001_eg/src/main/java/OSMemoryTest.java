/*
 * Reports total, used and free physical memory in MB and the used percentage. computeMeasures
 * reads the total through getTotPhysicalMem (syslog, then dmesg) or, failing that,
 * getTotPhysicalMemInfo (machinfo), takes the free pages from the last vmstat line and derives the
 * other values. Results live in static fields guarded by gsync and shared by every instance. A
 * call within a third of minMeasurePeriod of the last computation therefore reuses them, and
 * stopTest empties that cache.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
* This is a memory test class which checks the physicall memory.
*
* @see TestGeneric
*/

public class OSMemoryTest extends GenericTest {

    /* EgUtilities object */
    EgUtilities egutil = EgUtilities.createInstance();
    /**
     * Set only when the useGlance parameter, trimmed, is yes, true or y in any case;
     * OSMemoryTest_DD reads it to pick its data source.
     */
    boolean isGlance=false;
    private static String gsync = new String("trr");
    private static long lastCacheTime= 0;
    private static Hashtable lastResults = new Hashtable();
	private int pageSize = EgInstallInfo.pageSize;

    /** 
	*OS based used memory test
	*/
    public OSMemoryTest(String[] argStr) {
	super(argStr);

	/** Should we use Glance.. only if param says ! */
	String mparam  = getValueForParam("useGlance");
	if(mparam != null) {
		mparam = mparam.trim();
		if(mparam.length() > 0 &&
		  !mparam.equalsIgnoreCase("none") &&
		  !mparam.equalsIgnoreCase("null") &&
		  (mparam.equalsIgnoreCase("yes") ||
		   mparam.equalsIgnoreCase("true") ||
		   mparam.equalsIgnoreCase("y")) ) isGlance=true;
	}
	setMeasureCount(measureCount);
    }

    /** Stops the test and clears the cached results.
	*/
    public void stopTest() {
	if(cacheTestResults == true ) {
		synchronized(gsync) {
			lastResults.clear();
			lastCacheTime=0;
		}
	}
    }


    /** Compute the memory stats
    *
    *  @param params  The test's parameter table
    */

    public void computeMeasures(Hashtable params) { 
		// Any value that cannot be obtained keeps its -5, and the list is still reported and
		// cached.
		double timeStamp=-5;
		double totPhysicalMem = -5.0;
		double usedPhysicalMem = -5.0;
		double freePhysicalMem = -5.0;
		double usedMemPercent =-5.0;
		ArrayList memCpuOutput = null;
		ArrayList vmstatOutput = null;
		String ctrResult = "grep -ePhy /var/adm/syslog/syslog.log";
	        String command = "/usr/bin/vmstat 1 2";
		
                if ( cacheTestResults) {
			 synchronized(gsync) {
				 if ( lastResults == null || lastResults.size() <= 0 ) {
				 }else {
					long currentTime = System.currentTimeMillis();
					long timeDiff = currentTime - lastCacheTime;
					ArrayList lastMeasures = null;
					// Example: with minMeasurePeriod 300000 ms, results cached less than 100000 ms
					// ago are reported again without running any command.
					if(timeDiff < minMeasurePeriod / 3 ) {
						// The lookup reads a clone, so it works on a snapshot of the shared table.
						Hashtable lastResults_nosync = (Hashtable) lastResults.clone();
						if(lastCacheTime != 0 && 
						   lastResults_nosync != null && 
						   lastResults_nosync.size() > 0 ) {
							lastMeasures =  (ArrayList) lastResults_nosync.get("measures");
							if(lastMeasures != null && lastMeasures.size() > 0 ) {
								addNewMeasure(lastMeasures);
								return;
							}
						}
			 		}
			 	}
			 }
		}
		
		
		try {
		
			totPhysicalMem = getTotPhysicalMem(ctrResult);
			if(totPhysicalMem < 0 && new File("/usr/contrib/bin/machinfo").exists()){
				totPhysicalMem = getTotPhysicalMemInfo("machinfo | grep -i memory"); 
			}
			
			if(totPhysicalMem > 0)
			{ 
			
			vmstatOutput = egutil.getCommandOutputLines(command,false); 
			
			if ( vmstatOutput != null && vmstatOutput.size() > 0 ) {
			
			// vmstat 1 2 prints two samples, and the last line is the second one; its fifth token
			// is the free-page count.
			String st = (String) vmstatOutput.get(vmstatOutput.size()-1);
			StringTokenizer sToken= new StringTokenizer(st);
			sToken.nextToken();//r
			sToken.nextToken();//b 
			sToken.nextToken();//w
			sToken.nextToken();//avm
			String tempStr = (sToken.nextToken()).trim();//free
				try {
					freePhysicalMem=Double.parseDouble(tempStr);
					// Pages times pageSize, divided by 1024 twice; e.g. 262144 pages with pageSize
					// 4096 give 1024.
					freePhysicalMem= (freePhysicalMem*pageSize/1024)/1024;
				}catch(Exception e) {
					freePhysicalMem=-5;
				}
			}
			
				// Used and percent are filled only when free lies between 0 and the total; e.g.
				// total 4096 and free 1024 give used 3072 and 75.
				if( totPhysicalMem>=freePhysicalMem && freePhysicalMem >=0) {
					usedPhysicalMem = totPhysicalMem - freePhysicalMem;
					usedMemPercent = ((usedPhysicalMem * 100) / totPhysicalMem) ;
				 } 
			}
			
			if (usedMemPercent > 100 ) usedMemPercent = 100;
			ArrayList measureList = new ArrayList();
			measureList.add( new Double(totPhysicalMem));
			measureList.add( new Double(usedPhysicalMem));
			measureList.add(new Double(freePhysicalMem));
			measureList.add( new Double(usedMemPercent));
			// any further measures are reported as -5
			if(measureCount > 4){
				measureList.add( new Double(-5));
				measureList.add( new Double(-5));
				measureList.add( new Double(-5));
				measureList.add( new Double(-5));
			} 

			// The list is stored before it is reported, so calls inside the cache window reuse it.
			if ( cacheTestResults ) {
				 synchronized(gsync) {
					lastResults.put("measures",measureList);
					lastCacheTime=System.currentTimeMillis();
				 }
			}
			addNewMeasure(measureList);
		}catch(Exception e) {
			e.printStackTrace();
		}
    }
/**
Reads the total physical memory in MB from the "Physical: ... Kbytes" line
of the given command's output (falls back to dmesg).
**/
    public double getTotPhysicalMem(String command) {
	
		double totPhysicalMemory=-5.0;
		ArrayList outlist=null;
		try {
		
			outlist= egutil.getCommandOutputLines(command,false);
				if (outlist == null || outlist.size() ==0) { 
					// If the given command prints nothing, the dmesg lines containing "Physical"
					// are read instead.
					outlist=egutil.getCommandOutputLines("/usr/sbin/dmesg | grep Physical",false);
				}

			
			if(outlist != null && outlist.size() > 0 ) {
				int iSize=outlist.size();
				for(int i=0;i<iSize;i++) {
					String tempStr = (String) outlist.get(i);
					if(tempStr != null && tempStr.length() != 0 ) {
				  		tempStr=tempStr.trim();
						// Only the first comma-separated field of a line is examined; e.g.
						// "Physical: 4194304 Kbytes, lockable: ..." yields 4194304 KB, which
						// becomes 4096. The loop never stops early, so the last matching line
						// wins, and -5 is returned when no line matches.
						StringTokenizer strToken=new StringTokenizer(tempStr,",");
						String pageString="";
						if(strToken.hasMoreTokens())
						{
							pageString=strToken.nextToken();
							if (pageString!=null && pageString.length()!=0 && pageString.indexOf("Physical:")>-1){
										
							int index=pageString.lastIndexOf(":");
							if(index>0)
							{
								pageString=pageString.substring(index+1);
								pageString=pageString.trim();
								if(pageString.indexOf("Kbytes")>-1){
									pageString=pageString.substring(0,pageString.indexOf("Kbytes"));
									pageString=pageString.trim();
									try{
										totPhysicalMemory=Double.parseDouble(pageString);
										totPhysicalMemory=totPhysicalMemory/1024;
									}catch (Exception ex){
									}
								}
							}
							}
						}

					}
				}
			}
		} catch(Exception e) { 
				e.printStackTrace();
		}
	return totPhysicalMemory;
    }


	
	/**
	 * Parses the first whitespace token of each nonblank output line as a number, with no unit
	 * conversion, so the last parsable line sets the result; e.g. "Memory: 8192 MB" gives 8192. A
	 * Memory line with neither '=' nor ':' loses its first seven characters. An unparsable line
	 * throws and ends the loop, which leaves the value from earlier lines, or -5.
	 */
	public double getTotPhysicalMemInfo(String command) {
		double totPhysicalMemory=-5.0;
		ArrayList outlist=null;
	 
		try {
			outlist= egutil.getCommandOutputLines(command,false); 
			if(outlist==null || outlist.size()==0)
			return totPhysicalMemory;
 
			if(outlist != null && outlist.size() > 0 ) {

				System.out.println("OSMemoryTest - machinfo output "+outlist);	
				int iSize=outlist.size();
				for(int i=0;i<iSize;i++) {
					String tempStr = (String) outlist.get(i);
					if(tempStr != null && tempStr.trim().length() != 0 ) {
						tempStr = tempStr.trim();
						if(tempStr.startsWith("Memory") ||
							tempStr.startsWith("memory")){
							int indx = tempStr.indexOf("=");
							if(indx < 0 ) indx =tempStr.indexOf(":");
							if(indx >= 0)  tempStr = tempStr.substring(indx+1).trim();
							else tempStr = tempStr.substring(7).trim();
						}
						StringTokenizer strToken=new StringTokenizer(tempStr);
						String pageString="";
						pageString=strToken.nextToken();
						totPhysicalMemory=Double.parseDouble(pageString.trim());
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	return totPhysicalMemory;
	}
}
