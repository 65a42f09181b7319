/*
 * Polls a worker thread for a table of raw per-key counter strings and turns each key's counters
 * into 11 measures reported through addNewMeasure. The flow runs computeMeasures → returnMeasures
 * → doesConnectionExist, which waits for the thread with a timeout, and then diff. diff compares
 * the sample with the previous one held in oldData and adds a "Total" row. When reporting by user,
 * diff also maps keys to account names from utwho and ps output and merges rows that map to the
 * same name. oldData is the only state kept between runs. After a failed poll the next sample is
 * treated as a first sample, so most of its values are -5.0.
 */
import com.egurkha.util.EgUtilities;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Reports 11 measures per row, so each row list from diff must have at least 11 entries.
 */
public class SunRayClientTest  extends GenericTest {

    String targetPort = "7010" ;
    boolean reportByUser = false;
    /**
     * Raw table from the last successful poll, or null before the first one and after any failed
     * poll.
     */
    Hashtable oldData = null;

    public  SunRayClientTest(String[] args) {
        super(args);
        setMeasureCount(11);
        needAgentlessDD = true;
        isDynamicInfoTest = true;
        targetPort = getValueForParam("targetPort");
        if (targetPort == null)
            targetPort = "7010";
        String reportByUserV = getValueForParam("reportByUser");
        // Only "yes" or "true" (any case) turns per-user grouping on, and it is forced back off
        // for agentless runs.
        if (reportByUserV!=null && (reportByUserV.equalsIgnoreCase("yes") || 
                                    reportByUserV.equalsIgnoreCase("true"))) {
            reportByUser = true;
        }   
        if ( reportByUser && meAgentless) {
            reportByUser = false;
        }
    }

    public static void main(String[] args) throws Exception{
        SunRayClientTest test = new SunRayClientTest(args);
        int numberToRun = 0;
        // Overrides the parameter value so grouping by user is exercised, then samples five times,
        // one minute apart.
        test.reportByUser = true;
        for (int i = 0; i < 5; i++) {
            Hashtable keySet = new Hashtable();
            test.computeMeasures(keySet);             
            Thread.sleep(60000);
        }
    }


    public void computeMeasures(Hashtable params) {

        // A null table means the poll failed or timed out, so nothing is reported for this run.
        Hashtable finaltable=returnMeasures();

        if ( finaltable ==null) {
            return;
        }

        Enumeration senum;
        ArrayList data = null;

        senum=finaltable.keys();
        while(senum.hasMoreElements()) {
            data = new ArrayList();
            String name=(String)senum.nextElement();
            data = (ArrayList)finaltable.get(name);

            // Rows with fewer than the 11 expected values are dropped rather than reported.
            if ( data != null && data.size() >= 11) {
                addNewMeasure(name, data);
            } 
        } 
    }

    private Hashtable returnMeasures() {
  
        Hashtable finaltable=new Hashtable();
 
        Hashtable data = doesConnectionExist() ;
        if ( data == null) {
            oldData = null;
            return null;
        }
        // diff must run before oldData is replaced, because it reads the previous sample through
        // the field of the same name.
        finaltable = diff(oldData, data);
        oldData = data;

        return finaltable;

    }

    /**
     * Returns the worker thread's data table, or null if the thread has not set status by
     * lastRunTime + timeout.
     */
    private Hashtable doesConnectionExist()   {
  
        long interval = 0L;
        long lastInterval = 250L;
        Hashtable data = null;
       
        SunRayThread t =
        new SunRayThread(targetHost, targetPort, timeout);
 
        long waitDuration = 0L;
 
    while (true) {

        //wait for results
        suspendForPeriod(lastInterval);
 
        if (t.status) {
            break;
        }
 
        long lastTime = t.lastRunTime;
        long currentInterval = lastTime + timeout;
        long startInterv = System.currentTimeMillis();
        interval = startInterv - currentInterval;
        // Past the deadline, the thread is interrupted and then stopped, and the caller gets null.
        if ( startInterv >= currentInterval) {
            t.interrupt();
            //wait for thread to die
            Thread.currentThread().yield();
            t.stop();
            Hashtable thash=null;
            return null;
        }
 
        if (interval <= 250L && interval > 0) {
            lastInterval = interval;
        } else {
            lastInterval = 250L;
        }
      }
 
      data = t.allData;

      return data;
    }

    /**
     * Sleeps until the wall-clock end time, re-sleeping for whatever is left after an early wake
     * or an exception. For example, with wait 250 and a wake after 100 ms, it sleeps about 150 ms
     * more.
     */
    private void suspendForPeriod(long wait) {
        long now = System.currentTimeMillis();
        long totalWait = wait;
        long lastWait = totalWait;
        long end_wait = now + lastWait;
 
        do {
            try {
                Thread.sleep(lastWait);
            } catch (Exception ke) {
            }
 
            now = System.currentTimeMillis();
            lastWait = end_wait - now;
 
        } while (lastWait > 0L);
    }

    /**
     * Scans ps lines of the form "user args" for a uttsc-bin command owned by the given account
     * and returns the token after "-u " or "-U ". For example, "u1 /x/uttsc-bin -u DOM1 h" with
     * address "u1" gives "DOM1". With no match it returns the address as passed, untrimmed.
     */
    private String findUserName(String address , ArrayList users) {
	String retStr = address;
	if ((users == null) || ( users.size() == 0)) {
	    return address;
	}
       
	// The trailing space makes the prefix match only a whole first column, so "u1" does not match
	// a line starting "u10".
	address = address.trim().toLowerCase()+ " ";
			
	for ( int i=0 ; i < users.size(); i++ ) {
	    String test = (String) users.get(i);
	    if (test != null)
		test = test.trim();
	    if ((test.indexOf("uttsc-bin") >=0) && 
		       (test.toLowerCase().startsWith(address))) {
		int index = test.indexOf("-u ") ;
		if (index < 0 )
		    index = test.indexOf("-U ") ;
		if (index>=0) {
		    String userName = test.substring(index+3);
		    StringTokenizer st = new StringTokenizer(userName);
		    if (st.countTokens() == 0 ) 
			continue;
		    userName = st.nextToken();
		    return userName;
		}		
	    }
	}		
	return retStr;
    }

    /**
     * Appends one line, "timestamp type: message", to the agent error file. It is synchronized so
     * that concurrent calls do not interleave, and it only prints to stderr if the file cannot be
     * opened.
     */
    public synchronized void logToErrorFile(String errorType,
                                            String errorLogMessage) {

        String timeStamp = new EgDateInfo().egetDate();
 
        PrintWriter logStream = null;
        try {
            logStream = new PrintWriter(new FileWriter(EgConfigInfo.egAgentErrorFile, true));
        } catch (Exception e) {
            System.err.println("Cannot open log file ");
            return;
        }
 
        String theTime = timeStamp;
        theTime += " ";
        theTime += errorType;
        theTime += ": ";
 
        String theLog = theTime + errorLogMessage;
        logStream.println(new String(theLog));
 
        logStream.close();
        logStream = null;
        return;
    }

    /**
     * Builds 11 values per key from the new and old raw rows: [0] and [1] are counter deltas, [2]
     * is the percentage [1]/[0], [3] is the [0] rate, [4] is the field-2 delta in MB and [5] is
     * that in KB per interval unit. [6] is the current field 5 divided by 1000, [7] is the field-5
     * delta divided by 1000, [8] and [9] are the field-3 and field-4 deltas, and [10] is the
     * percentage [9]/[8]. A non-numeric field in a repeat sample throws NumberFormatException out
     * of this method.
     */
    private Hashtable diff (Hashtable  oldData , Hashtable  newData) {

        Hashtable resultTable = new Hashtable();

        Enumeration     curCollection;
        curCollection = newData.keys();

	double sums[] = new double[11];
	for (int aaa=0; aaa < sums.length ; aaa++)
	    sums[aaa] = 0.0;
	
	Hashtable authNames = new Hashtable();
	if (reportByUser) {
	    // hasMoreElements does not consume the enumeration, so the same curCollection is still
	    // walked in full below.
	    if (curCollection.hasMoreElements()) {
		EgUtilities utils = EgUtilities.createInstance();
		ArrayList utWhoInfo = utils.getExecOutputLines("/opt/SUNWut/bin/utwho -c -a -H");
		ArrayList psInfo = utils.getExecOutputLines("ps -e -o user,args");
		// Each exec result is used only when it has at least two elements, and element 0 is taken
		// as the list of output lines.
		if ( utWhoInfo == null || (utWhoInfo!=null) && (utWhoInfo.size() < 2) ||
		     psInfo == null || (psInfo != null) && (psInfo.size() < 2))
		    ;
		else {
		    ArrayList utLines = (ArrayList )(utWhoInfo.get(0));
		    ArrayList pses = (ArrayList)(psInfo.get(0));
		    if (utLines != null) {
			for (int aaa = 0 ; aaa < utLines.size() ; aaa++) {
			    String utLine = (String)( utLines.get(aaa));
			    
			    // Skips the header line, and below, any line with fewer than five tokens.
			    if (utLine.indexOf("IP Address") >= 0) {
				continue;
			    }
			    StringTokenizer btok = new StringTokenizer(utLine);
			    ArrayList tokens = new ArrayList();
			    while (btok.hasMoreTokens()) {			    
				tokens.add(btok.nextToken());
			    }

			    if (tokens.size() < 5)
				continue;
			    // In a utwho line, the second-to-last token is the key used in the data table, and
			    // the third-to-last is the account passed to findUserName.
			    String addk = (String) (tokens.get(tokens.size() - 2));
			    String nttk = (String) (tokens.get(tokens.size() - 3));

			    nttk = findUserName(nttk, pses);
			    
			    authNames.put(addk, nttk);
			}
		    }
		}
	    }
	}

        while (curCollection.hasMoreElements()) {
            ArrayList olddata = null;
            ArrayList newdata = null;
            String name = (String)curCollection.nextElement();

            newdata = (ArrayList) newData.get(name);

            if  (oldData != null)
                olddata = (ArrayList) oldData.get(name);
  
            ArrayList added = new ArrayList();

            // A key with no previous sample has no deltas, so every value is -5.0 except [6]. [6]
            // is the raw field 5 without the division by 1000, or -5.0 if it does not parse.
            if (olddata == null) {
 
                  double b1 = -5.0;
                  double b2 = -5.0;
                  double b3 = -5.0;
                  double b4 = -5.0;
                  double b5 = -5.0;            
                  double b6 = -5.0;
                  double b7 = -5.0;
                  double b8 = -5.0;
                  double b9 = -5.0;
                  double b10 = -5.0;
                  double b11 = -5.0;

		  String bb5=(String) newdata.get(5);
		  try {
		      b7 =  (Double.parseDouble(bb5));
		  } catch (Exception e) {
		      b7 = -5.0;
		  }

                  added.add(new Double(b1));
                  added.add(new Double(b2));
                  added.add(new Double(b3));
                  added.add(new Double(b4));
                  added.add(new Double(b5));
                  added.add(new Double(b6));
                  added.add(new Double(b7));
                  added.add(new Double(b8));
                  added.add(new Double(b9));
                  added.add(new Double(b10));
                  added.add(new Double(b11));

            } else {
                double[] diff = new double[7];
		String tem = "";
		String tem1 = "";


                for (int i=0; i < 6; i++) {
                    String old = (String) olddata.get(i);
                    String Value = (String) newdata.get(i);
                    double result = (Double.parseDouble(Value)
                                             -Double.parseDouble(old));

                    diff[i] = result;
                    // A negative delta means a counter went backwards, so it becomes -5.0. Field 5
                    // is exempt because its delta may legitimately be negative.
                    if (i!=5 && diff[i]  <  0) {
                        diff[i]  = -5.0;
                    }
                
                    if (i==5) {
                        diff[5]  = diff[5]/1000; 
                        diff[6] = Double.parseDouble(Value);
                        diff[6]  =  diff [6] /1000;
                    }
                }
	
                added.add(new Double(diff[0]));
		if (diff[0]>0) {
		    sums[0] += diff[0];
		}

                added.add(new Double(diff[1]));
		if (diff[1] > 0) {
		    sums[1] += diff[1];
		}


		double maxSessionsAndCurrentSessions = 0.0;
		if (diff[0] > 0) {
		    // For example, deltas of 200 and 50 give 25.0.
		    maxSessionsAndCurrentSessions = 
			 (diff[1]*100 / diff[0]);
		}

		if (maxSessionsAndCurrentSessions > 0)
		    sums[2] += maxSessionsAndCurrentSessions;

		added.add(new Double(maxSessionsAndCurrentSessions));
     
   	        if(diff[0] >=0 && timeSinceLastTest > 0) {
                    double b11 =  diff[0] /timeSinceLastTest;

		    added.add(new Double(b11));
		    if (b11>0)
			sums[3] += b11;
                }
                else{
                    added.add(new Double(-5.0));
                }
                
                // A -5.0 marker here becomes about -4.8e-6, which still fails the >= 0 test below,
                // so [5] stays -5.0.
                diff[2] = diff[2] /(1024.00*1024.00);
               
                added.add(new Double(diff[2]));
		if (diff[2]>0)
		    sums[4] += diff[2];

                double b7 = -5.0;

                if (diff[2] >=0 ) {
	            b7 =  (diff[2] * 1024)/timeSinceLastTest;
		    sums[5] += b7;
		}

                added.add(new Double(b7));

		added.add(new Double(diff[6]));
		if (diff[6] > 0)
		    sums[6] += diff[6];

                added.add(new Double(diff[5]));
		if (diff[5]> 0)
		    sums[7] += diff[5];

                added.add(new Double(diff[3]));
	        added.add(new Double(diff[4]));

                double b11 = -5.0;

		if (diff[3]>0)
		    b11 =   diff[4] *100 / diff[3];

                added.add(new Double(b11));

            }
            resultTable.put(name, added);
        }

	// The total percentage is recomputed from the summed deltas rather than summed. Totals for [6]
	// through [10] are not aggregated and are reported as -5.0.
	sums[2]=-5.0;
	if (sums[0]>0) {
	    sums[2] = (sums[1] *100)/ sums[0];
	}

	sums[6] = -5.0;
	sums[7] = -5.0;
	sums[8] = -5.0;
	sums[9] = -5.0;
	sums[10] = -5.0;

	ArrayList allSums = new ArrayList();
	for ( int a = 0 ; a < 11 ; a++)
	    allSums.add ( new Double(sums[a]));

	resultTable.put("Total", allSums);
	
	if (reportByUser) {
	    // Rows whose key has no user mapping, including "Total", keep their key. Rows that map to
	    // the same user are folded together with merge.
	    if (authNames.size()>0) {
		Enumeration keys = resultTable.keys();
		Hashtable named = new Hashtable();
		while (keys.hasMoreElements()) {
		    String key = (String)(keys.nextElement());
		    String nBy = (String)(authNames.get(key));
		    ArrayList data = (ArrayList)(resultTable.get(key));
		    if (nBy == null ) {
			named.put(key, data);
		    }
		    else {
			ArrayList old = (ArrayList)(named.get(nBy));
			if (old == null) {
			    named.put(nBy, data);
			}
			else {
			    named.put(nBy  , merge(data , old));
			}
		    }
		}
		
		resultTable = named;
	    }
	}
	return resultTable;
    }

    /**
     * Combines two 11-value rows positionally, treating negative values as 0. It assumes data2 is
     * at least as long as data1. For example, [200,50,...] and [100,25,...] give
     * [300,75,25.0,...].
     */
    private ArrayList merge (ArrayList data1 , ArrayList data2) {
	if (data1 == null || data1.size() == 0)
	    return data2;
	if (data2 == null || data2.size() == 0)
	    return data1;

	double denoValue = 2.0;

	double[] newValue = new double[data2.size()];
	Double aDbl = null;
	double bDbl = 0.0;
	for ( int w = 0 ; w < data1.size(); w++) {
	    aDbl = (Double)(data1.get(w));
	    bDbl = (Double)(data2.get(w));
	    if (aDbl<0.0) aDbl = 0.0;
	    if (bDbl<0.0) bDbl = 0.0;
	    // Counts and rates add up, but percentages cannot, so [2] and [10] are rebuilt from the
	    // already summed [0], [1], [8] and [9]. That relies on the loop reaching w = 2 after 0 and
	    // 1, and w = 10 after 8 and 9.
	    if( w == 0 || w == 1 || w == 3 || 
		w == 4 || w == 5 || w ==8|| w==9) {
		
		newValue[w] = (aDbl + bDbl);
	    }		
	    else if (w==2) {
		double newV = -5;
		if (newValue[0]> 0)
		    newV  = (newValue[1] * 100) / newValue[0];
		newValue[2] = newV;
	    }
	    else if (w==6) {
		// This is a pairwise mean, so folding a third row in halves the earlier average again
		// rather than averaging all three equally.
		newValue[6] = (aDbl + bDbl) / denoValue;
	    }
	    else if (w==7) {
		newValue[7] = -5.0;
	    }
	    else if (w==10) {
		if (newValue[8] >0)
		    newValue[w] = (newValue[9]*100) / newValue[8];
		else newValue[w] = -5.0;
	    }	    
	}

	Double ddbl = null;
	ArrayList returnArray = new ArrayList();
  
	for (int w = 0 ; w < newValue.length; w++) {
	    ddbl = new Double(newValue[w]);
	    returnArray.add(ddbl);
	}
	
	return returnArray;
    }
}
