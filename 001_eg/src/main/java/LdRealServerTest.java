/*
 * Polls a device's SNMP table of real servers and reports three values for each server row: its
 * state, its connection rate and its data rate. executeTest drives each poll. On every twelfth
 * call, and whenever the last discovery found nothing, getAllLocalDirectors rebuilds the address,
 * port, bind id and protocol tables that name each row. Then findStates, findTotalConnections and
 * findTotalBytes read the live columns. The prevTotal tables carry each row's counters from one
 * poll to the next so rates are deltas, and hashCompare keeps them, and the results entries
 * recorded in keyIndexMapping, in step with the rows the device still reports.
 */
import java.util.Enumeration;
import java.util.Hashtable;

public class LdRealServerTest extends EgSnmpTest {
   /**
    * Column OIDs walked by runSnmpCmdForOid; each walk leaves row keys in lhs and values in rhs,
    * paired by position, and that row key joins the columns across all the tables below.
    */
   private String cldeRealIpAddress    = ".1.3.6.1.4.1.9.9.99.1.2.2.1.1";
   private String cldeRealPort    = ".1.3.6.1.4.1.9.9.99.1.2.2.1.2";
   private String cldeRealBindId      = ".1.3.6.1.4.1.9.9.99.1.2.2.1.3";
   private String cldeRealProtocol = ".1.3.6.1.4.1.9.9.99.1.2.2.1.4";
   private String cldeRealState   = ".1.3.6.1.4.1.9.9.99.1.2.2.1.5";
   private String cldeRealTotalConnections                      = ".1.3.6.1.4.1.9.9.99.1.2.2.1.6";
   private String cldeRealTotalBytes   = ".1.3.6.1.4.1.9.9.99.1.2.2.1.8";

   /**
    * Positions of the three output fields in each result row, matching numOutputFields set in the
    * constructor.
    */
   private int stateIndex = 0;
   private int connRateIndex = 1;
   private int dataRateIndex = 2;

   /**
    * Divisor that turns a byte delta into megabytes.
    */
   private double BtoMB = 1024.0*1024.0;
   /**
    * reRun counts polls since the last discovery and wraps to 0 at reDiscoveryCount, so discovery
    * runs on calls 1, 13, 25 and so on.
    */
   private int reDiscoveryCount = 12;
   private int reRun = 0;

   /**
    * Counters from the previous poll, keyed by row; a value of -1 marks a row seen for the first
    * time.
    */
   private Hashtable prevTotalConnections = new Hashtable();
   private Hashtable prevTotalBytes = new Hashtable();
   /**
    * Maps a row key to the results key it was first reported under, so a row that vanishes can be
    * taken out of results.
    */
   private Hashtable keyIndexMapping = new Hashtable();

   private Hashtable realIpAddress;
   private Hashtable realPort;
   private Hashtable realBindId;
   private Hashtable realProtocol;
   private Hashtable realState;
   private Hashtable realTotalConnections;
   private Hashtable realTotalBytes;

	public LdRealServerTest(String[] args)
   {
      super(args);
      numOutputFields = 3;

	  // The host must come first as "-host <name>"; otherwise the process exits with status -1.
	  if (args.length < 2 || !args[0].equalsIgnoreCase("-host")) {
         System.err.println("Usage: LdRealServerTest -host "
               + "<targetHost> -snmpPort <snmpPort> -snmpCommunity <community>");
		  System.exit(-1);
	  }

      targetHost = new String(args[1]);

      // The remaining options may come in any order and unknown ones are ignored; a flag with no
      // value after it prints usage and returns, leaving the port and community as they were
      // before.
      if (args.length > 2) {
         for (int i = 2; i < args.length; ++i) {
            if (args[i].equalsIgnoreCase("-snmpPort")) {
               ++i;
               if (i >= args.length) {
                  System.err.println("Usage:LdRealServerTest -host <targetHost> -snmpPort <snmpPort>"
                        +" -snmpCommunity <community>");
                  return;
              }
              snmpPortNo = (new String(args[i]));
            } else if (args[i].equalsIgnoreCase("-snmpCommunity")) {
               ++i;
               if (i >= args.length) {
                  System.err.println("Usage:LdRealServerTest -host <targetHost> "
                  +" -snmpPort <snmpPort> -snmpCommunity <community>");
                  return;
               }
               community = (new String(args[i]));
            }
         }
     }
   }

   public static void main(String[] args)
   {
      LdRealServerTest ldRealServerTest = new LdRealServerTest(args);
      ldRealServerTest.executeTest();
   }

   public boolean executeTest()
   {
      boolean aReturn = true;
	  this.initTest();
	  boolean runOK;

	  // Between discoveries the naming tables from the last discovery are reused as they stand.
	  if (reRun == 0) {
		 runOK = getAllLocalDirectors();
	  }
	  else
		runOK = true;

	  // A failed discovery still flushes the result sets; reRun is still 0, so the next call tries
	  // discovery again.
	  if (!runOK) {
	 	updateAllResultSets();
		return aReturn;
		}
	  else if (realIpAddress == null) {
         updateAllResultSets();
		 reRun = 0;
		 return aReturn;
		}
		else if (realIpAddress.size() == 0) {
		 updateAllResultSets();
		 reRun = 0;
		 return aReturn;
		}
	  else {
         reRun++;
         if (reRun >= reDiscoveryCount) {
            reRun = 0;
         }
         // These must run before the loop. The loop reads their tables, and the hashCompare inside
         // the last two ensures every row in the counter tables has a prev entry, so the Long
         // lookups below find a value.
         findStates();
         findTotalConnections();
         findTotalBytes();

		java.lang.Object key = null;
		Enumeration keyEnum = realIpAddress.keys();
		while (keyEnum.hasMoreElements()) {
			String instTableKey;
			int state = 0;
			double connRate = 0.0;
			double dataRate = 0.0;
			key = keyEnum.nextElement();
			// Rows missing port, bind id or protocol are skipped, since the instance key needs all
			// four parts; rows missing state, connections or bytes are skipped as well.
			if (realPort.containsKey(key) && realBindId.containsKey(key)
	  			&& realProtocol.containsKey(key) && realState.containsKey(key)
	  			&& realTotalConnections.containsKey(key) && realTotalBytes.containsKey(key)) {
					instTableKey = (String)realIpAddress.get(key) + "_" + (String)realPort.get(key)
					+ "_"+(String)realBindId.get(key)+"_"+(String)realProtocol.get(key);
					state = Integer.parseInt((String)realState.get(key));
					long totalConnections = Long.parseLong((String)realTotalConnections.get(key));
					long totalBytes = Long.parseLong((String)realTotalBytes.get(key));
					Long prevTotalConn = (Long)prevTotalConnections.get(key);
					Long prevTotalBy = (Long)prevTotalBytes.get(key);
					// Rates are deltas over timeSinceLastTest. For example, 1500 connections now
					// against 1200 before, with 60 elapsed, gives 5; a byte rise of 31457280 over
					// 60 gives 31457280/(60*1048576) = 0.5. A prior value of -1, or no elapsed
					// time, reports -1.
					if (timeSinceLastTest > 0) {
						if (prevTotalConn.longValue() == -1) {
                    		connRate = -1;
						} else {
                    		connRate = ((double)totalConnections - prevTotalConn.longValue())/timeSinceLastTest;
						}
						if (prevTotalBy.longValue() == -1) {
							dataRate = -1;
						} else {
							dataRate = ((double)totalBytes - prevTotalBy.longValue())/(timeSinceLastTest*BtoMB);
						}
					} else {
						connRate = -1;
						dataRate = -1;
					}
					// Stored even when the rate came out as -1, so that the next poll has a base
					// to compare against.
					prevTotalConnections.put(key, new Long(totalConnections));
					prevTotalBytes.put(key, new Long(totalBytes));
					String resultsKey =  this.siteName + this.siteAndInfoSeparator +
					this.infoFieldSeparator + instTableKey;
					// Only the first results key for a row is recorded; if its address or port
					// changes later, the old key stays mapped.
					if (!(keyIndexMapping.containsKey(key))) {
						keyIndexMapping.put(key, resultsKey);
					}

					this.addValueToResultSet(resultsKey,stateIndex,state);
					this.addValueToResultSet(resultsKey,connRateIndex,connRate);
					this.addValueToResultSet(resultsKey, dataRateIndex,dataRate);
			}
		}
	 }
	this.updateAllResultSets();
    return aReturn;
 }

   public boolean getAllLocalDirectors()
   {
      // Fills the four naming tables in order and returns false at the first failed walk; tables
      // not yet reached keep their contents from the previous discovery.
      boolean retValue = true;

	  realIpAddress = new Hashtable();
	  // keyIndexMapping is kept across discoveries; hashCompare drops entries for vanished rows.

	  retValue = runSnmpCmdForOid(cldeRealIpAddress);
      if (retValue) {
        for (int i = 0; i < lhs.length; ++i) {
            realIpAddress.put(lhs[i], rhs[i]);
         }
      } else {
        return retValue;
      }

	  realPort = new Hashtable();
   	  retValue = runSnmpCmdForOid(cldeRealPort);
      if (retValue) {
        for (int i = 0; i < lhs.length; ++i) {
            realPort.put(lhs[i], rhs[i]);
        }
      } else {
         return retValue;
      }

	  realBindId = new Hashtable();
   	  retValue = runSnmpCmdForOid(cldeRealBindId);
      if (retValue) {
        for (int i = 0; i < lhs.length; ++i) {
            realBindId.put(lhs[i], rhs[i]);
        }
      } else
         return retValue;

	  realProtocol = new Hashtable();
   	  retValue = runSnmpCmdForOid(cldeRealProtocol);
      if (retValue) {
        for (int i = 0; i < lhs.length; ++i) {
            realProtocol.put(lhs[i], rhs[i]);
        }
      } else {
         return retValue;
      }
	  return retValue;
   }

   public void findStates()
   {
      // A failed walk leaves this table empty, so every row is skipped in this poll.
      realState = new Hashtable();
	  if (runSnmpCmdForOid(cldeRealState)) {
         for (int i = 0; i < lhs.length; ++i) {
            realState.put(lhs[i], rhs[i]);
         }
      }
	}

	public void findTotalConnections()
   {
      realTotalConnections = new Hashtable();
      if (runSnmpCmdForOid(cldeRealTotalConnections)) {
         for (int i = 0; i < lhs.length; ++i) {
            realTotalConnections.put(lhs[i], rhs[i]);
        }
      }
      // Brings prevTotalConnections into line with the rows just read before executeTest uses it.
      prevTotalConnections = hashCompare(prevTotalConnections, realTotalConnections);
	}

	public void findTotalBytes()
   {
      realTotalBytes = new Hashtable();
      if (runSnmpCmdForOid(cldeRealTotalBytes)) {
         for (int i = 0; i < lhs.length; ++i) {
            realTotalBytes.put(lhs[i], rhs[i]);
        }
      }
      prevTotalBytes = hashCompare(prevTotalBytes, realTotalBytes);
	}

	/**
	 * Makes ht1's keys match ht2's and returns ht1 itself. Each key that is new in ht2 gets -1, so
	 * its first rate is -1, and also calls getAllLocalDirectors so the naming tables pick up the
	 * new row. Each key gone from ht2 is dropped from ht1, along with its results entry and its
	 * keyIndexMapping entry.
	 */
	public Hashtable hashCompare(Hashtable ht1, Hashtable ht2) {
		java.lang.Object key;

		Enumeration ht2KeyEnum = ht2.keys();
		while (ht2KeyEnum.hasMoreElements()) {
			key = ht2KeyEnum.nextElement();
			if (!ht1.containsKey(key)) {
				getAllLocalDirectors();
				ht1.put(key, new Long(-1));
			}
		}
		Enumeration ht1KeyEnum = ht1.keys();
		while (ht1KeyEnum.hasMoreElements()) {
			key = ht1KeyEnum.nextElement();
			if (!ht2.containsKey(key)) {
				ht1.remove(key);
				if (keyIndexMapping.containsKey(key)) {
					String rsKey = (String)keyIndexMapping.get(key);
					results.remove(rsKey);
					keyIndexMapping.remove(key);
				}
			}
		}
		return ht1;
	}
}
