/*
 * Reports one measure row per service-group member and one ":Summary" row per group on each run.
 * computeMeasures calls collectMetrics, then takes this component's member table from
 * serviceGroupMemberHash and its static group table from serviceGroupHash. It turns each member's
 * 20-value list into numeric codes, rates and byte/packet deltas, and passes the row to
 * addNewMeasure. Counters carry between runs in prevValueHash, which is replaced only after every
 * member has been handled. Descriptive member fields go into ddHash, which CtxNsSvcGMemTest_DD
 * reads by member key, together with is621Mgr, to build its detail line.
 */
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsSvcGMemTest extends CtxNsTestBase
{
    /**
     * Member key (with ':' separators) to eight descriptive values: autoscale state, autoscale
     * action, weight, current state, runtime state, active connections, surge count and initial
     * connections. It is public because CtxNsSvcGMemTest_DD reads it, and it is rebuilt on every
     * computeMeasures call.
     */
    public Hashtable ddHash = new Hashtable();
    /**
     * Member key to the four raw counters of the previous run (in bytes, out bytes, in packets,
     * out packets) as Doubles. A stored -5.0 means the counter was missing and blocks the next
     * delta for it.
     */
    private Hashtable prevValueHash = new Hashtable();
    /**
     * Set from the Show_up_server_only parameter. When true, members whose status maps to a
     * positive code are left out of the measure rows and summaries.
     */
    private boolean isShowOnlyUpServer = false;
		/**
		 * Stays true unless the manager is found to be newer than 6.2.1. When false, the detail
		 * line built by CtxNsSvcGMemTest_DD gains three connection columns.
		 */
		public boolean is621Mgr = true;

    public CtxNsSvcGMemTest(String args[])
    {
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;

        // Only a trimmed, case-insensitive True or Yes turns the filter on. Any other value turns
        // it off, and a missing parameter keeps the default false.
        String valStr = getValueForParam("Show_up_server_only");
        if ( valStr != null )
        {
            if ( valStr.trim().equalsIgnoreCase("True") ||
                 valStr.trim().equalsIgnoreCase("Yes") )
                isShowOnlyUpServer = true;
            else
                isShowOnlyUpServer = false;
        }

				// A manager version above 6.2 settles the flag. Otherwise the version string from
				// the MANAGER_SETTINGS section of eg_tests.ini decides.
				if(EgMainAgent.managerVersion > 6.2)
		            is621Mgr = false;
		    else{
		            IniFile configIni = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
		            String mgrVer = configIni.getValue("MANAGER_SETTINGS", "ManagerVersion");
	            	if(mgrVer != null && mgrVer.length() > 0){
					// String.compareTo compares character by character, so "6.2.2" or "6.3" ranks
					// after "6.2.1" and clears the flag. An empty or absent value leaves the flag
					// true.
					if(mgrVer.compareTo("6.2.1") > 0)
				    is621Mgr = false;
					}
		    }

    }

    /**
     * Drops the detail data, so the DD class finds nothing until the next computeMeasures run
     * fills ddHash again.
     */
    public void freeTest()
    {
         ddHash  = new Hashtable(); 
    }

    public void computeMeasures(Hashtable params)
    {
        try
        {
            collectMetrics();

            // Member table for this component: member key to an ArrayList that needs at least 20
            // raw values to be used.
            Hashtable groupHash = null;
            if ( serviceGroupMemberHash != null &&
                 serviceGroupMemberHash.containsKey(reportingName) )
            {
                  groupHash = (Hashtable)serviceGroupMemberHash.get(reportingName);
            }

            // With no members, both the stored counters and the detail data are cleared. The first
            // run after data returns therefore yields -5.0 for every delta.
            if ( groupHash == null || groupHash.size() == 0 )
            {
                prevValueHash = new Hashtable();
                ddHash = new Hashtable();
                return;
            }

            // Static table: group name to a list whose index 0 is the enabled state and index 2 is
            // the runtime state. It is used only to start the summary rows.
            Hashtable grpStaticHash = null;
            if ( serviceGroupHash != null &&
                 serviceGroupHash.containsKey(reportingName) )
            {
                  grpStaticHash = (Hashtable)serviceGroupHash.get(reportingName);
            }

            ddHash = new Hashtable();
            // This run's counters collect here and replace prevValueHash only after the loop, so
            // every lookup inside the loop sees the previous run's values.
            Hashtable tmpPrevValueHash = new Hashtable();
            // Group name to a 16-slot running summary. Slots 1-2 and 4-7 hold rates and hits, 8-11
            // deltas, 12 the enabled code, 13 the runtime score, 14 the member count and 15 the
            // number of members UP.
            Hashtable grpSummaryHash = new Hashtable();

            Enumeration grpEnum = groupHash.keys();
            while( grpEnum.hasMoreElements() )
            {
                String grpKey = (String)grpEnum.nextElement();
                ArrayList valueList = (ArrayList)groupHash.get(grpKey);
                // A list shorter than 20 entries is skipped before any output, so that member gets
                // no measure, no detail entry and no stored counters.
                if ( valueList == null || valueList.size() < 20 )
                    continue;

                // Keys arrive with '?' where the reported name uses ':'. For example, "web?srv1"
                // becomes "web:srv1", the form used in ddHash, prevValueHash and the measure
                // names.
                grpKey = grpKey.replace('?',':');

                String grpStatus  = (String)valueList.get(0);
                Long inBpsL       = (Long)valueList.get(1);
                Long outBpsL      = (Long)valueList.get(2);
                Long inPpsL       = (Long)valueList.get(3);
                Long outPpsL      = (Long)valueList.get(4);
                Long inHitsL      = (Long)valueList.get(5);
                Long outHitsL     = (Long)valueList.get(6);
                Long reqRateL     = (Long)valueList.get(7);
                Long inBytesL     = (Long)valueList.get(8);
                Long outBytesL    = (Long)valueList.get(9);
                Long inPktsL      = (Long)valueList.get(10);
                Long outPktsL     = (Long)valueList.get(11);
                String autoscalestate   = (String)valueList.get(12);
                String autoscaleaction  = (String)valueList.get(13);
                Integer weight          = (Integer)valueList.get(14);
                String curState			  = (String)valueList.get(15);
                Integer svrruntimeState = (Integer) valueList.get(16);
                Long actSvcConn         = (Long) valueList.get(17);
                Long surgeCount         = (Long) valueList.get(18);
                Long initialConn        = (Long) valueList.get(19);

                // Indexes 12 to 19 of the raw list, kept in the same order, are the eight detail
                // fields that CtxNsSvcGMemTest_DD reads by position.
                ArrayList ddValueList = new ArrayList();
                ddValueList.add(autoscalestate);
                ddValueList.add(autoscaleaction);
                ddValueList.add(weight);
                ddValueList.add(curState);
                ddValueList.add(svrruntimeState);
                ddValueList.add(actSvcConn);
                ddValueList.add(surgeCount);
                ddValueList.add(initialConn);
                ddHash.put(grpKey, ddValueList);

                // A null counter or rate becomes -5.0, the value used throughout this test for
                // unavailable.
                double inBps      = (inBpsL != null)? inBpsL.doubleValue() : -5.0;
                double outBps     = (outBpsL != null)? outBpsL.doubleValue() : -5.0;
                double inPps      = (inPpsL != null)? inPpsL.doubleValue() : -5.0;
                double outPps     = (outPpsL != null)? outPpsL.doubleValue() : -5.0;
                double inHits     = (inHitsL != null)? inHitsL.doubleValue() : -5.0;
                double outHits    = (outHitsL != null)? outHitsL.doubleValue() : -5.0;
                double reqRate    = (reqRateL != null)? reqRateL.doubleValue() : -5.0;
                double inBytes    = (inBytesL != null)? inBytesL.doubleValue() : -5.0;
                double outBytes   = (outBytesL != null)? outBytesL.doubleValue() : -5.0;
                double inPkts     = (inPktsL != null)? inPktsL.doubleValue() : -5.0;
                double outPkts    = (outPktsL != null)? outPktsL.doubleValue() : -5.0;

                // -1.0 means there is no previous sample. The delta checks below need a previous
                // value of 0 or more.
                double prevInBytes   = -1.0;
                double prevOutBytes  = -1.0;
                double prevInPkts    = -1.0;
                double prevOutPkts   = -1.0;

                //Fetch the old values for delta computation
                if ( prevValueHash != null &&
                     prevValueHash.containsKey(grpKey) )
                {
                    ArrayList prevValueList = (ArrayList)prevValueHash.get(grpKey);
                    // Only a stored list of exactly four entries is used; anything else leaves the
                    // previous values at -1.0.
                    if ( prevValueList != null && prevValueList.size() == 4 )
                    {
                        prevInBytes   = ((Double)prevValueList.get(0)).doubleValue();
                        prevOutBytes  = ((Double)prevValueList.get(1)).doubleValue();
                        prevInPkts    = ((Double)prevValueList.get(2)).doubleValue();
                        prevOutPkts   = ((Double)prevValueList.get(3)).doubleValue();
                    }
                }

                double grpStatusVal     = -5.0;
                double autoScaleState   = -5.0;
                double autoScaleAction  = -5.0;
                double grpWeight        = -5.0;
                double grpEffState      = -5.0;
                double grpRTstate       = -5.0;
                double grpActSvcConn    = -5.0;
                double grpTotalSurgeCnt = -5.0;
                double grpTotalInitSurgeCnt = -5.0;
                    if( grpStatus != null )
                    {
                        // Status codes are UP 0, DOWN 1, out of service 2, transition out of
                        // service 3, down while going out of service 4 and UNKNOWN -1. Any other
                        // text, or a null status, keeps -5.0.
                        if ( grpStatus.equalsIgnoreCase("UP") )
                            grpStatusVal = 0.0;
                        else if ( grpStatus.equalsIgnoreCase("DOWN") )
                            grpStatusVal = 1.0;
                        else if ( grpStatus.equalsIgnoreCase("OFS") ||
                                  grpStatus.equalsIgnoreCase("Out of Service") )
                            grpStatusVal = 2.0;
                        else if ( grpStatus.equalsIgnoreCase("TROFS") ||
                                  grpStatus.equalsIgnoreCase("Transition Out of Service") )
                            grpStatusVal = 3.0;
                        else if ( grpStatus.equalsIgnoreCase("TROFS_DOWN") ||
                                  grpStatus.equalsIgnoreCase("Down When going Out of Service") )
                            grpStatusVal = 4.0;
                        else if ( grpStatus.equalsIgnoreCase("UNKNOWN") )
                            grpStatusVal = -1.0;

                        // Only positive codes are filtered, so UP, UNKNOWN and unrecognised
                        // statuses still report. A filtered member's detail entry is already
                        // stored, but its counters are not, so its first delta after it returns is
                        // -5.0.
                        if ( isShowOnlyUpServer &&
                             grpStatusVal > 0.0 )
                        {
                            System.out.println("[CtxNsSvcGMemTest] This server is not UP state " + grpKey);
                            continue;
                        }
                    }

                //Setting the values only if the deltaTime is proper
                double deltaInBytes  = -5.0;
                double deltaOutBytes = -5.0;
                double deltaInPkts   = -5.0;
                double deltaOutPkts  = -5.0;
                // A delta is computed only when a previous sample and a current value (not -5.0)
                // exist and the time since the last run is not negative. A counter reset gives a
                // negative delta, and that value passes through unchanged.
                if ( timeSinceLastTest >= 0 && prevInBytes >= 0 && inBytes >= 0 )
                    deltaInBytes  = inBytes - prevInBytes;
                if ( timeSinceLastTest >= 0 && prevOutBytes >= 0 && outBytes >= 0 )
                    deltaOutBytes = outBytes - prevOutBytes;
                if ( timeSinceLastTest >= 0 && prevInPkts >= 0 && inPkts >= 0 )
                    deltaInPkts   = inPkts - prevInPkts;
                if ( timeSinceLastTest >= 0 && prevOutPkts >= 0 && outPkts >= 0 )
                    deltaOutPkts  = outPkts - prevOutPkts;

                
                //Keep the current values for the next delta computation
                ArrayList curValueList = new ArrayList();
                // Current counters, including -5.0 for missing ones, are saved in the fixed order
                // that the lookup above reads back.
                curValueList.add( new Double(inBytes)   );
                curValueList.add( new Double(outBytes)  ); 
                curValueList.add( new Double(inPkts)    );
                curValueList.add( new Double(outPkts)   );
                tmpPrevValueHash.put( grpKey, curValueList );

                //Convert the byte deltas to MB
                if ( deltaInBytes > 0 ) 
                    deltaInBytes  = deltaInBytes/1048576.0;
                // As for in bytes, only a positive delta is divided by 1048576, so 2,097,152 bytes
                // becomes 2.0. Zero, -5.0 and negative deltas keep their value, and packet deltas
                // are never scaled.
                if ( deltaOutBytes > 0 ) 
                    deltaOutBytes = deltaOutBytes/1048576.0;
                // The member row holds the status code, then in/out bits, in/out packets, in/out
                // hits and request rate, then the four deltas, for twelve values in all.
                ArrayList grpValueList = new ArrayList();
                grpValueList.add( new Double(grpStatusVal)    );
                grpValueList.add( new Double(inBps)   );
                grpValueList.add( new Double(outBps)  );
                grpValueList.add( new Double(inPps)   );
                grpValueList.add( new Double(outPps)  );
                grpValueList.add( new Double(inHits)  );
                grpValueList.add( new Double(outHits) );
                grpValueList.add( new Double(reqRate) );
                grpValueList.add( new Double(deltaInBytes)  );
                grpValueList.add( new Double(deltaOutBytes));
                grpValueList.add( new Double(deltaInPkts)   );
                grpValueList.add( new Double(deltaOutPkts)  );
                // Five extra slots are written only when more than 12 measures are configured; the
                // last of them is always -5.0.
                if (measureCount > 12)
                {
                    grpValueList.add( new Double(grpEffState)     );
                    grpValueList.add( new Double(grpRTstate)      );
                    grpValueList.add( new Double(grpActSvcConn)   );
                    grpValueList.add( new Double(grpTotalSurgeCnt)  );
                    grpValueList.add( new Double(-5.0) );
                }

                addNewMeasure( grpKey, grpValueList );

                // The group name is the part of the member key before the first ':', trimmed, so
                // "web:srv1" gives "web". A key with no ':' or with ':' at position 0 is used
                // whole.
                String tmpGrpKey = grpKey;
                if ( tmpGrpKey.indexOf(":") > 0 )
                    tmpGrpKey = tmpGrpKey.substring(0, tmpGrpKey.indexOf(":")).trim();

                //Need to add this to summary class
                ArrayList summaryList = (ArrayList)grpSummaryHash.get(tmpGrpKey);
                if ( summaryList == null || summaryList.size() < 16 ) //Couldn't find so fetching from static details
                {
                    // grpStaticHash can be null when the group has no static entry; the member
                    // is then treated as having no static data.
                    ArrayList grpStaticList = (grpStaticHash != null) ? (ArrayList)grpStaticHash.get(tmpGrpKey) : null;
                    // Without a static entry of at least three items, the member is left out of
                    // the summary, though its own row has already been reported.
                    if ( grpStaticList == null || grpStaticList.size() < 3 )
                        continue;

                    String grpEnabledState = (String)grpStaticList.get(0);
                    String grpState        = (String)grpStaticList.get(2);

                    // A new summary counts this member as one server, and also as one UP server
                    // when its status code is 0.
                    double numOfServers    = 1.0;
                    double totalStateUp    = 0.0;
                    if ( grpStatusVal == 0 )
                        totalStateUp = 1.0;

                    if( grpEnabledState != null )
                    {
                        // Here ENABLED maps to 1 and DISABLED to 0, the opposite of
                        // CtxNsSvcGroupTest's codes. Other text keeps -5.0.
                        if ( grpEnabledState.equalsIgnoreCase("ENABLED") )
                            grpEffState = 1.0;
                        else if ( grpEnabledState.equalsIgnoreCase("DISABLED") )
                            grpEffState = 0.0;
                    }

                    if( grpState != null )
                    {
                        // The runtime state becomes a score: UP 100, PARTIAL-UP 75, OUT OF SERVICE
                        // 50, PARTIAL-DOWN 25 and DOWN 10. Other text keeps -5.0.
                        if ( grpState.equalsIgnoreCase("UP") )
                            grpRTstate = 100.0;
                        else if ( grpState.equalsIgnoreCase("PARTIAL-UP") )
                            grpRTstate = 75.0;
                        else if ( grpState.equalsIgnoreCase("OUT OF SERVICE") )
                            grpRTstate = 50.0;
                        else if ( grpState.equalsIgnoreCase("PARTIAL-DOWN") )
                            grpRTstate = 25.0;
                        else if ( grpState.equalsIgnoreCase("DOWN") )
                            grpRTstate = 10.0;
                    }

                    // Slots 12 and 13 come from the first member seen for the group and are never
                    // changed by later members. Slots 0 and 3 are not accumulated either.
                    ArrayList tmpArray = new ArrayList();
                    tmpArray.add(  new Double(autoScaleState) );
                    tmpArray.add(  new Double(inBps)    );
                    tmpArray.add(  new Double(outBps)   );
                    tmpArray.add(  new Double(autoScaleAction) );
                    tmpArray.add(  new Double(outPps)   );
                    tmpArray.add(  new Double(inHits)   );
                    tmpArray.add(  new Double(outHits)  );
                    tmpArray.add(  new Double(reqRate)  );
                    tmpArray.add(  new Double(deltaInBytes)  );
                    tmpArray.add(  new Double(deltaOutBytes) );
                    tmpArray.add(  new Double(deltaInPkts)   );
                    tmpArray.add(  new Double(deltaOutPkts)  );
                    tmpArray.add(  new Double(grpEffState) );
                    tmpArray.add(  new Double(grpRTstate)  );
                    tmpArray.add(  new Double(numOfServers) );
                    tmpArray.add(  new Double(totalStateUp) );
                    grpSummaryHash.put(tmpGrpKey, tmpArray);
                    // The new entry already includes this member, so the accumulation below is
                    // skipped for it.
                    continue;
                }

                    // Later members of the same group add to the stored entry. For example, after
                    // three members with two of them UP, slots 14 and 15 hold 3.0 and 2.0.
                    double numOfServers        =  ((Double)summaryList.get(14)).doubleValue();
                    numOfServers++;

                    double totalStateUp        =  ((Double)summaryList.get(15)).doubleValue();
                    if ( grpStatusVal == 0 ) //Server is UP
                        totalStateUp++;

                    // A delta is added to the group's total only when this member's delta is 0 or
                    // more; the result is then written back to the same slot.
                    if ( deltaInBytes >= 0 )
                       deltaInBytes  += ((Double)summaryList.get(8)).doubleValue();
                    if ( deltaOutBytes >= 0 )
                       deltaOutBytes += ((Double)summaryList.get(9)).doubleValue();
                    if ( deltaInPkts >= 0 )
                       deltaInPkts   += ((Double)summaryList.get(10)).doubleValue();
                    if ( deltaOutPkts >= 0 )
                       deltaOutPkts  += ((Double)summaryList.get(11)).doubleValue();

                    // Rates and hits are added without a sign check. For example, a stored inBps
                    // of 100 becomes 150 after a member reporting 50.
                    inBps         += ((Double)summaryList.get(1)).doubleValue();
                    outBps        += ((Double)summaryList.get(2)).doubleValue();
                    outPps        += ((Double)summaryList.get(4)).doubleValue();
                    inHits        += ((Double)summaryList.get(5)).doubleValue();
                    outHits       += ((Double)summaryList.get(6)).doubleValue();
                    reqRate       += ((Double)summaryList.get(7)).doubleValue();

                    summaryList.set( 1, new Double(inBps)     );
                    summaryList.set( 2, new Double(outBps)    );
                    summaryList.set( 4, new Double(outPps)    );
                    summaryList.set( 5, new Double(inHits)    );
                    summaryList.set( 6, new Double(outHits)   );
                    summaryList.set( 7, new Double(reqRate)   );
                    summaryList.set( 8, new Double(deltaInBytes)  );
                    summaryList.set( 9, new Double(deltaOutBytes) );
                    summaryList.set( 10, new Double(deltaInPkts)   );
                    summaryList.set( 11, new Double(deltaOutPkts)  );
                    summaryList.set( 14, new Double(numOfServers)  );
                    summaryList.set( 15, new Double(totalStateUp)  );

                    grpSummaryHash.put(tmpGrpKey, summaryList);
            }

            // Replacing the table drops the counters of members that vanished, were skipped or
            // were filtered this run.
            prevValueHash = tmpPrevValueHash;

            // The second pass emits one row per group, named "<group>:Summary".
            Enumeration svruEnum= grpSummaryHash.keys();

            while( svruEnum.hasMoreElements() )
            {
                    String sgName = (String)svruEnum.nextElement();
                    ArrayList summaryValueList = (ArrayList)grpSummaryHash.get(sgName);
                    if ( summaryValueList == null || summaryValueList.size() < 16 )
                        continue; 
            
                    ArrayList gsummaryList = new ArrayList();
                    gsummaryList.add( (Double)summaryValueList.get(0) );
                    gsummaryList.add( (Double)summaryValueList.get(1) );
                    gsummaryList.add( (Double)summaryValueList.get(2) );
                    gsummaryList.add( (Double)summaryValueList.get(3) );
                    gsummaryList.add( (Double)summaryValueList.get(4) );
                    gsummaryList.add( (Double)summaryValueList.get(5) );
                    gsummaryList.add( (Double)summaryValueList.get(6) );
                    gsummaryList.add( (Double)summaryValueList.get(7) );
                    gsummaryList.add( (Double)summaryValueList.get(8) );
                    gsummaryList.add( (Double)summaryValueList.get(9) );
                    gsummaryList.add( (Double)summaryValueList.get(10) );
                    gsummaryList.add( (Double)summaryValueList.get(11) );
                    // With more than 12 measures configured, five extra values follow: the enabled
                    // code, the runtime score, the member count, the UP count and the percentage
                    // UP.
                    if (measureCount > 12)
                    {
                        gsummaryList.add( (Double)summaryValueList.get(12) );
                        gsummaryList.add( (Double)summaryValueList.get(13) );
                        double totalCount = ((Double)summaryValueList.get(14)).doubleValue();
                        double totalUpCount = ((Double)summaryValueList.get(15)).doubleValue();

                        if ( totalCount < 0 )
                            totalCount = 0;
                        if ( totalUpCount < 0 )
                            totalUpCount = 0;

                        // The percentage UP is the UP count over the member count times 100,
                        // capped at 100; for example, 3 of 4 gives 75.0. Every entry built above
                        // starts with a member count of 1.
                        double finalPctUp  = (totalUpCount/totalCount) * 100.0;
                        if ( finalPctUp > 100.0 )
                            finalPctUp = 100.0;

                        gsummaryList.add( new Double(totalCount) );
                        gsummaryList.add( new Double(totalUpCount) );
                        gsummaryList.add( new Double(finalPctUp) );
                    }
                    addNewMeasure( sgName + ":Summary", gsummaryList );
            }
        }
        catch(Exception parseExp)
        {
                // An exception, such as a list value of an unexpected type, ends this run's
                // processing before prevValueHash is replaced, so the previous counters stay for
                // the next run.
                System.out.println("[CtxNsSvcGMemTest] Exception occured while calling the computeMeasures method " + parseExp);
                logToErrorFile("ERROR","CtxNsSvcGMemTest",EgInstallInfo.getStackTraceAsString(parseExp));
                parseExp.printStackTrace();
        }
    }
}
