/*
 * Gathers TCP connection metrics by running netstat through EgUtilities. "netstat -s -p tcp"
 * output is scanned for connection requests, accepts and embryonic drops, which become rates
 * against the previous sample. A shell pipeline counts established tcp lines to give current
 * connections, and a plain or numeric netstat listing is kept for detailed diagnosis. Values go
 * into five fields under one index key. When cacheTestResults is on, static lists guarded by sync
 * let every instance reuse command output newer than a third of minMeasurePeriod.
 */
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class TcpTest extends EgTest {
	/**
	 * -1 marks that there is no earlier sample, so no rate is reported for that counter until a
	 * second sample exists.
	 */
	private long prevActiveOpens = -1, prevPassiveOpens = -1,
	             prevCurrentConns,
	             prevListenDropQ0s = -1;

	/**
	 * Field positions within the result row. completedConnDrops is not used as a position.
	 */
	private int incomingConnRateIndex = 0 ,
	            outgoingConnRateIndex = 1 ,
	            currentConnsIndex  =2 ,
	            completedConnDropsIndex = 3 ,
	            halfOpenConnDropsIndex = 4 ,completedConnDrops =-1 ;
    private  String  index;
    String dd_Command1 ="";
	public boolean reportNames = false;
	public ArrayList al_DDOutput = new ArrayList();
	/**
	 * Static caches are shared by all instances and are only read or written inside
	 * synchronized(sync).
	 */
	public static ArrayList total_DDOutput = new ArrayList();
	EgUtilities egutil =null;

	private long activeOpens,
        passiveOpens,
       	currentConns,
       	listenDropQ0s;
	static int i;
	public int ddDisplayLimit =10;
	public static ArrayList al_lastResults = new ArrayList ();
    public  static String  sync=new String("as");
	private static long lastCacheTime=0;
	private static ArrayList al_lastCurrentConns = new ArrayList();
	public void freeTest() {
    	al_DDOutput.clear();
    }

	public void stopTest() {
		// Emptying the shared caches makes the next run execute netstat again.
		if (cacheTestResults) {
			synchronized (sync) {
            al_lastResults.clear();
			total_DDOutput.clear ();
			al_lastCurrentConns.clear();
			lastCacheTime=0;
			}
		}
	}

    public static void main(String[] args) {
		TcpTest tcpTest = new TcpTest(args);
		tcpTest.executeTest();
    }

    public TcpTest(String[] args) {
		super(args);
        String r=null;
        String sa= null;
		int len =  args.length;

		for(int j=0; j<len; j++) {
			if(args[j].equalsIgnoreCase ("-host"))
				targetHost = args[j+1];

			else if (args[j].equalsIgnoreCase("-reportNames"))
			    r =args[j+1];
		    else if (args[j].equalsIgnoreCase("-Show_top"))
			    sa =args[j+1];
		}

		if (targetHost==null) {  		
			targetHost = getHostName();
		}

	// Only "True" or "Yes", in any case, turns name reporting on.
	if (r!=null) {
	   if (r.equalsIgnoreCase("True")|| r.equalsIgnoreCase("Yes")) {
		   reportNames= true;
	   }
	   else {
			 reportNames =false;
	       }
   }
   else reportNames=false;

   // "none", an empty value or a non-numeric value leaves the display limit at 10.
   if (sa!=null){
        if(!sa.equalsIgnoreCase ("none")&& sa.length()>0)
	{try{

	       ddDisplayLimit= Integer.parseInt(sa);
	      }
        catch (Exception e)
	{
	   ddDisplayLimit= 10;
        }
	}
   }
	index = new String (siteName + siteAndInfoSeparator + infoFieldSeparator);
    numOutputFields = 5;
	egutil =EgUtilities.createInstance();
    }

    public boolean executeTest() {
	initTest();
	// Result sets are published on both paths, so a failed run still pushes whatever values were
	// set.
	if(getOtherInformation () == false) {
		updateAllResultSets();
		return false;
	}
	updateAllResultSets();
	return true;
    }

    /**
     * Returns the first whitespace token as a long when the line contains strToMatch, and -1
     * otherwise. For example, "120 connection requests" gives 120. A non-numeric first token
     * throws, and the caller's catch handles it.
     */
    private long getValue(String str, String strToMatch) {
	str = str.trim();
	if(str.indexOf(strToMatch) != -1) {
	    StringTokenizer st = new StringTokenizer(str);
	    if(st.countTokens() != 0) {
		return Long.parseLong(st.nextToken().trim());
	    }
	}
	return -1;
    }

    /**
     * Every numeric token on every non-blank line is written to the current-connections field.
     * Returns true whenever the list is non-empty, even if parsing failed.
     */
    private boolean getCurrentConnections(ArrayList al) {
	currentConns = -1;
	if((al != null) && (al.size() > 0)){
		try {
		    String tStr = null;
		  StringTokenizer  st =null;

			for (int ii =0;ii<al.size();ii++){
			    tStr =((String)al.get(ii)).trim();
				if (tStr.length()>0){
			     st = new StringTokenizer(tStr);
			      while (st.countTokens() != 0) {
		          long conns = Long.parseLong(st.nextToken().trim());
			      addValueToResultSet(index, currentConnsIndex,conns);
			    }

		      }
			 }
		}catch(Exception e) {
			System.out.println ( " Exception in get Curent connections method ");
				e.printStackTrace();
			 currentConns = -1;
		}

		if(process != null) {
			destroy(process);
		}
		return true;
	} else {
	    if(process != null) {
		destroy(process);
	    }
	    errorMsg = new String("netstat (current Connections) exception ");

	    System.out.println("Failed to execute the command netstat -an command ");
	    return false;
	}
    }

    private boolean getOtherInformation() {
	ArrayList           al_others = null;
	ArrayList           al_current =null;
	ArrayList  al_DDName=null;
	String command = new String("netstat -s -p tcp");

	activeOpens    = -1;
	passiveOpens   = -1;
	listenDropQ0s  = -1;
	if (cacheTestResults){
	    synchronized (sync){
		    // The cached lists are cloned, so later reassignment here does not disturb the shared
		    // copies.
		    if(al_lastResults != null && al_lastResults.size () >0 &&System.currentTimeMillis ()-lastCacheTime < minMeasurePeriod/3 )
	            { al_others= (ArrayList)al_lastResults.clone();
				  if (total_DDOutput != null)
				     al_DDOutput =(ArrayList)total_DDOutput.clone ();
				  if ( al_lastCurrentConns!=null)
				     al_current = (ArrayList)al_lastCurrentConns.clone ();

			}
	    }
     }
	if (al_others == null || al_others.size()==0){
	al_others = egutil.getExecOutputLines(command);
	String cmd[] = {"/bin/sh", "-c", "netstat -an | grep tcp | grep EST | wc -l"};
	al_current = egutil.getExecOutputLines(cmd);

	EgTestInfo egTestInfo = new EgTestInfo("agent");
	if (!egTestInfo.isDDDisabled(entity))
	{
	if (this.reportNames){
				dd_Command1 ="netstat";
						al_DDName = egutil.getExecOutputLines(dd_Command1);
						}
					else {
						  dd_Command1="netstat -n";
						  al_DDName = egutil.getExecOutputLines(dd_Command1);
		
					 }
		}
	// Only a result with at least two elements has its first element taken as the diagnosis lines.
	if (al_DDName!=null && al_DDName.size()>=2 )
	{
		al_DDOutput= (ArrayList)al_DDName.get(0);
	}
	   if (cacheTestResults){
	    synchronized (sync){
	    // The cache is refreshed only with results that pass the same size check used for parsing
	    // below.
	    if(al_others !=null && al_others.size () >=2){ al_lastResults =(ArrayList) al_others.clone ();
				lastCacheTime = System.currentTimeMillis ();
			}
		if (al_current !=null && al_current.size()>=2) {
		al_lastCurrentConns=(ArrayList)al_current.clone ();
		}
		if ( al_DDOutput!=null )
		total_DDOutput =(ArrayList) al_DDOutput.clone ();
	}
    }
   }
	if(al_others != null && al_others.size() >=2 ) {
	    ArrayList temp1 = (ArrayList)al_others.get(0);
	    if((temp1 != null) && (temp1.size() > 0)) {
		try {
		    String tstr   = null;
		    long   tlong  = -1;
		    double tdbl   = -1;

		    // Each line is tested against all three phrases, so one line can set at most one of
		    // them in practice.
		    for(int i=0; i< temp1.size(); i++) {
			tstr = (String)temp1.get(i);
			    tlong = getValue(tstr, "connection requests");
			    if(tlong != -1) {
				activeOpens = tlong;

				if(timeSinceLastTest <= 0) {
				    tdbl = -5;
				} else {
				    // Example: previous 500, now 800, timeSinceLastTest 30, giving 10. A negative
				    // difference becomes -5.
				    tdbl = (activeOpens-prevActiveOpens)/(timeSinceLastTest);
				    if(tdbl < 0) {
					tdbl = -5;
				    }
				}

				// On the first sample the rate is skipped, but the previous value is still
				// recorded for the next run.
				if(prevActiveOpens >= 0) {
				   addValueToResultSet(index, outgoingConnRateIndex,tdbl);
				}
				prevActiveOpens = activeOpens;
			    }

			    tlong = getValue(tstr, "connection accepts");
			    if(tlong != -1) {
				passiveOpens = tlong;

				if(timeSinceLastTest <= 0) {
				    tdbl = -5;
				} else {
				    tdbl = (passiveOpens-prevPassiveOpens)/(timeSinceLastTest);
				    if(tdbl < 0) {
					tdbl = -5;
				    }
				}
				if(prevPassiveOpens >= 0) {
				    addValueToResultSet(index, incomingConnRateIndex,tdbl);
				}
				prevPassiveOpens  = passiveOpens;
			    }
			    // This is written as 0.0 for every statistics line, whatever the line holds.
			    addValueToResultSet(index, completedConnDropsIndex,0.0);

			    tlong = getValue(tstr, "embryonic connections dropped");
			    // Falls back to the singular wording when the plural phrase is absent.
			    if (tlong <0)
			     tlong = getValue(tstr, "embryonic connection dropped");
			    if(tlong != -1) {
				listenDropQ0s = tlong;

				if(timeSinceLastTest <= 0) {
				    tdbl = -5;
				} else {
				    tdbl = (listenDropQ0s-prevListenDropQ0s)/(timeSinceLastTest);
				    if(tdbl < 0) {
					tdbl = -5;
				    }
				}
				if(prevListenDropQ0s >= 0) {

				 addValueToResultSet(index, halfOpenConnDropsIndex, tdbl);
				}
				prevListenDropQ0s = listenDropQ0s;
			    }
		   }
		   if ((al_current!=null) && (al_current.size()>=2))
			getCurrentConnections((ArrayList)al_current.get(0));
		   else
			addValueToResultSet(index, currentConnsIndex, -5.0);

		} catch(Exception e) {
		    e.printStackTrace();
		    // Resetting the previous values keeps the next run from computing rates against a
		    // sample taken before the failure. All five fields get -5 and the shared caches are
		    // cleared.
		    prevActiveOpens    = -1;
		    prevPassiveOpens   = -1;
		    prevListenDropQ0s  = -1;

			addValueToResultSet(index, outgoingConnRateIndex ,-5.0);
			addValueToResultSet(index, incomingConnRateIndex,-5.0);
		    addValueToResultSet(index, completedConnDropsIndex,-5.0);
		    addValueToResultSet(index, halfOpenConnDropsIndex,-5.0);
		    addValueToResultSet(index, currentConnsIndex,-5.0);
		stopTest ();
		}

		if(process != null) {
		    destroy(process);
		}
		return true;
	    }
	    if(process != null) {
		destroy(process);
	    }
	    errorMsg = new String("netstat (Others) exception ");
	stopTest ();
		return false;
    } else {
	    System.err.println("TcpTest Error in executing the command ...");
	stopTest ();
	return false;
    }
    }

     /**
      * The returned array holds stdout at index 1 and stderr at index 2, with index 0 left unset.
      * It is null if exec throws.
      */
     public BufferedReader[] executeProgram(String cmd[])
    {
	Runtime rtime = Runtime.getRuntime();
	Process proc = null;
	BufferedReader[] bf =new BufferedReader [3];
	try{
	    proc = rtime.exec(cmd);
	    bf[2] = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
	    bf[1] = new BufferedReader(new InputStreamReader(proc.getInputStream()));
	   return bf;
	}catch (Exception e){}
	return null;

    }
}
