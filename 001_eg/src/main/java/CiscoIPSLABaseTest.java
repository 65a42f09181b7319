/*
 * Polls a device over SNMP for the rows of its probe-operation tables and joins the per-column
 * tables by row index. It then publishes per-operation metrics, per-status counts and detail rows
 * into static maps keyed by reportingName. collectMetrics throttles runs with a per-reportingName
 * timestamp kept in a shared static map and, under one class-wide lock, calls setMeasures.
 * setMeasures calls getMeasure once per column OID, turns status and type codes into labels, and
 * builds the four maps it stores in totalHash. The constructor must run before collectMetrics,
 * because it seeds the timestamp entry that getLastExectionTime unboxes.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Static fields are shared by every instance, so instances with different reportingName values
 * share the lock, the separator and the result maps, while instances with the same reportingName
 * also share one timestamp entry.
 */
public abstract class CiscoIPSLABaseTest extends EgSnmpGenericTest
{
    /**
     * Maps reportingName to the Long time of its last run; getLastExectionTime unboxes the entry
     * without a null check, so an entry must be written (the constructor does this) before
     * collectMetrics is called.
     */
    private static Hashtable lastTimeHash = new Hashtable();
    /**
     * Monitor for collectMetrics; because it is static, runs of all instances of this class are
     * serialized, so only one setMeasures started from collectMetrics is in progress at a time.
     */
    private static String collectLock = new String("cisoIPSLA");
    /**
     * Per-instance copy of the timestamp, reloaded from lastTimeHash at the start of each
     * collectMetrics call; the starting value 0 makes the first call run, since the difference
     * from the current time then far exceeds any skip limit.
     */
    private long lastTime=0L;

    /**
     * Separator placed between the fields of each detail row; an empty value is the marker that it
     * has not been loaded yet.
     */
    private static String fieldSep = new String("");
    private static String fieldLock = new String("x");
    /**
     * Result store: reportingName to a four-element list of maps, replaced as a whole at the end
     * of each run that completes.
     */
    protected static Hashtable totalHash= new Hashtable();
    /**
     * Detail rows grouped by status label; being static, a run from any instance replaces the map
     * seen by all of them.
     */
    protected static Hashtable ddHash= new Hashtable();
    String adminTagName="";
    /**
     * Set to "ok" only when use_admin_tagname is a recognized yes/no value; any other value makes
     * setMeasures skip every row.
     */
    String adminTagValue="";

    /**
     * true names each operation by its admin tag, false by its source and destination.
     */
    public boolean isAdminTagName=false;

    /**
     * Reads the SNMP connection settings and the naming option, then writes lastTime (0) for this
     * reportingName; a later instance with the same reportingName therefore resets the shared
     * stamp to 0, and the next collectMetrics runs at once.
     */
    public CiscoIPSLABaseTest(String[] args)
    {
        super(args);

        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        adminTagName=getValueForParam("use_admin_tagname");
        System.out.println("[CiscoIPSLABaseTest]  reportingName:"+reportingName+" adminTagName::"+adminTagName);
        // Example: " Yes " trims to "yes" and selects admin-tag naming; "maybe" or a missing
        // parameter leaves isAdminTagName false with adminTagValue "no".
        if(adminTagName!=null && (adminTagName.trim().equalsIgnoreCase("true") || adminTagName.trim().equalsIgnoreCase("yes")))
        {
            isAdminTagName=true;
            adminTagValue="ok";
        }
        else if(adminTagName!=null && (adminTagName.trim().equalsIgnoreCase("false") || adminTagName.trim().equalsIgnoreCase("no")))
        {
            isAdminTagName=false;
            adminTagValue="ok";
        }
        else
        {
            adminTagValue="no";
        }
        isNewDynamicInfoTest = true;
        setLastExectionTime();
        //Get the character with which the DD fields are separated
        if(fieldSep.length() == 0)
        {
            // The outer test avoids taking the lock once the separator is loaded; the inner test
            // stops a constructor that waited on the lock from loading it a second time.
            synchronized(fieldLock)
            {
                if(fieldSep.length() == 0)
                    fieldSep = new EgTesterInfo("agent").getDDSeparator1();
            }
        }
    }

    /**
     * Runs setMeasures only when at least 90% of measurePeriod has passed since this reportingName
     * last ran, so calls that arrive early do nothing.
     */
    public void collectMetrics()
    {
        synchronized(collectLock)
        {
            // lastTime comes from the shared map, so the throttle is per reportingName rather than
            // per instance.
            getLastExectionTime();
            long timeDiff = 0L;
            long currentTime = System.currentTimeMillis();
            timeDiff=currentTime - lastTime ;
            // Example: measurePeriod 300000 gives a skipLimit of 270000; a call 280000 ms after
            // the stored time runs, while a call after 200000 ms is skipped.
            long skipLimit = (long)(0.90*measurePeriod);
            boolean isGreater = false;

            if(timeDiff >= skipLimit)
            {
                isGreater = true;
                // The stamp is written before the poll as well as after it.
                lastTime = currentTime;
                setLastExectionTime();
            }

            if(isGreater)
            {
                System.err.println("Calling every five min for each reportingName:"+reportingName+" Current TIme ::"+new Date().toString());
                setMeasures();
                // Re-stamped after the poll, so the next interval is measured from when this poll
                // finished; a slow poll pushes the next run later.
                lastTime = System.currentTimeMillis();
                setLastExectionTime();
            }
        }
    }

    /**
     * Fetches every column table, joins them on the row key, and fills three local maps plus
     * ddHash before storing all four in totalHash under reportingName.
     */
    public void setMeasures()
    {
        System.out.println("setMeasures calling");
        try
        {
            String SLA_adm_TagName_OID = ".1.3.6.1.4.1.9.9.42.1.2.1.1.3";
            String SLA_operationTypeOID=".1.3.6.1.4.1.9.9.42.1.2.1.1.4";
            String SLA_OADOID = ".1.3.6.1.4.1.9.9.42.1.2.10.1.1";
            String queryOID = ".1.3.6.1.4.1.9.9.42.1.2.10.1.2";
            String SLA_unitsOID = ".1.3.6.1.4.1.9.9.42.1.2.2.1.37";
            String SLA_sourceTargetOID = ".1.3.6.1.4.1.9.9.42.1.2.2.1.6";
            String SLA_destinationTargetOID = ".1.3.6.1.4.1.9.9.42.1.2.2.1.2";

            String latencyOIDM = ".1.3.6.1.4.1.9.9.42.1.5.2.1.49";
            String latencyOIDS = ".1.3.6.1.4.1.9.9.42.1.5.2.1.50";
            String latencyOIDR = ".1.3.6.1.4.1.9.9.42.1.5.2.1.47";
            String latencyOID = ".1.3.6.1.4.1.9.9.42.1.5.2.1.46";
            String sentOID = ".1.3.6.1.4.1.9.9.42.1.5.2.1.26";
            String receivedOID = ".1.3.6.1.4.1.9.9.42.1.5.2.1.27";
            String jitterOID = ".1.3.6.1.4.1.9.9.42.1.5.2.1.30";
            String packetLossOID=".1.3.6.1.4.1.9.9.42.1.5.2.1.48";

            //1.3.6.1.4.1.9.9.585.1.3.1.1
            String latencyOIDCommonR =".1.3.6.1.4.1.9.9.585.1.3.1.1.45";
            String latencyOIDCommonM = ".1.3.6.1.4.1.9.9.585.1.3.1.1.47";
            String latencyOIDCommonS = ".1.3.6.1.4.1.9.9.585.1.3.1.1.48";

            String latencyCommonOID = ".1.3.6.1.4.1.9.9.585.1.3.1.1.44";
            String sentCommonOID = ".1.3.6.1.4.1.9.9.585.1.3.1.1.26";
            String receivedCommonOID = ".1.3.6.1.4.1.9.9.585.1.3.1.1.27";
            String jitterCommonOID = ".1.3.6.1.4.1.9.9.585.1.3.1.1.32";
            String packetLossCommonOID=".1.3.6.1.4.1.9.9.585.1.3.1.1.46";
            String lossCommonOID=".1.3.6.1.4.1.9.9.585.1.3.1.1.28";

            String udpOID = ".1.3.6.1.4.1.9.9.42.1.5.2.1.42";

            Hashtable SLAOperationStatusHash = new Hashtable();
            Hashtable SLAOperationTypeHash = new Hashtable();
            Hashtable SLAOperationHash = new Hashtable();
            Hashtable LatencyRctRates =new Hashtable();
            Hashtable udpRateHash=new Hashtable();
            Hashtable udpBandwidthHash=new Hashtable();
            Hashtable tcpBandwidth=new Hashtable();
            Hashtable icmpBandwidth=new Hashtable();

            Hashtable operationNameHash=new Hashtable();

            Hashtable targetAddrHash = new Hashtable();
            Hashtable sourceAddrHash = new Hashtable();
            Hashtable hmrHash = new Hashtable();

            Hashtable udpHash = new Hashtable();

            ArrayList measureList = new ArrayList();
            // Replaced before any SNMP call, so the rows of earlier runs are gone even if this run
            // fails partway.
            ddHash = new Hashtable();

            //adminTagName
            Hashtable adminTagNameHash = getMeasure(SLA_adm_TagName_OID);
            //operation type
            Hashtable operTypeHash = getMeasure(SLA_operationTypeOID);
            //round trip time
            Hashtable SLAroundTripTimeHash = getMeasure(SLA_OADOID);
            //operation status
            Hashtable rttOperationStatusHash = getMeasure(queryOID);
            //unit
            Hashtable unitsHash = getMeasure(SLA_unitsOID);
            //sourceTarget
            Hashtable sourceTargetHash = getMeasure(SLA_sourceTargetOID);
            //destination target
            Hashtable destinationTargetHash = getMeasure(SLA_destinationTargetOID);


            // The first subtree is used when its first latency column returns rows; otherwise
            // every latency, count, jitter and loss column is read from the second subtree.
            Hashtable latencyHMP = getMeasure(latencyOIDM);
            Hashtable latencyHMS;
            Hashtable latencyHashrating;
            Hashtable sentMillisecondHash;
            Hashtable receivedMillisecondHash;
            Hashtable jitterHash;
            Hashtable lossHash;
            if(latencyHMP!=null && latencyHMP.size()>0)
            {
                latencyHMS = getMeasure(latencyOIDS);
                getMeasure(latencyOIDR);
                getMeasure(packetLossOID);
                latencyHashrating = getMeasure(latencyOID);
                sentMillisecondHash = getMeasure(sentOID);
                receivedMillisecondHash = getMeasure(receivedOID);
                jitterHash = getMeasure(jitterOID);
                lossHash = getMeasure(packetLossOID);
                udpHash = getMeasure(udpOID);
            }
            else
            {
                // the .9.9.42 table gave nothing, use the .9.9.585 table instead
                latencyHMP = getMeasure(latencyOIDCommonM);
                latencyHMS = getMeasure(latencyOIDCommonS);
                getMeasure(latencyOIDCommonR);
                getMeasure(packetLossCommonOID);
                latencyHashrating = getMeasure(latencyCommonOID);
                sentMillisecondHash = getMeasure(sentCommonOID);
                receivedMillisecondHash = getMeasure(receivedCommonOID);
                jitterHash = getMeasure(jitterCommonOID);
                // udpHash is not filled on this path, so every row later gets the "-5" UDP value.
                lossHash = getMeasure(lossCommonOID);
            }
            System.out.println(" CisNexusSensorBase reportingName:"+reportingName+" Current TIme ::"+new Date().toString()+" rttAdminTagName: "+adminTagNameHash);
            System.out.println(" CisNexusSensorBase reportingName:"+reportingName+" Current TIme ::"+new Date().toString()+" rttOperType: "+operTypeHash);
            System.out.println(" CisNexusSensorBase reportingName:"+reportingName+" Current TIme ::"+new Date().toString()+" SLAroundTripTime: "+SLAroundTripTimeHash);
            System.out.println(" CisNexusSensorBase reportingName:"+reportingName+" Current TIme ::"+new Date().toString()+" rttOperationStatus: "+rttOperationStatusHash);

            // Rows are driven by the admin tag table: an operation without an entry there is not
            // reported, and an empty table stores four empty maps.
            if(adminTagNameHash!=null && adminTagNameHash.size()>0)
            {
                double roundTripTime=0.0d;
                ArrayList totalList = new ArrayList();
                ArrayList ddList = new ArrayList();
                ArrayList unreachableList = new ArrayList();
                ArrayList unreachableDdList = new ArrayList();
                String ddStr = "";
                // Hashtable enumeration order is unspecified, so when two rows produce the same
                // name the one that survives in the name-keyed maps is not fixed.
                Enumeration keys = adminTagNameHash.keys();
                while(keys.hasMoreElements())
                {
                    // Each key is a row suffix produced by getMeasure, and every other map is
                    // looked up with the same key, so the join assumes all tables share row
                    // indices; a table without that row yields null.
                    String portNum=(String)keys.nextElement();
                    String operationStatus=(String)rttOperationStatusHash.get(portNum);
                    String operationType=(String)operTypeHash.get(portNum);
                    // Rows lacking either a status or a type are skipped entirely.
                    if(operationStatus!=null && operationType!=null)
                    {
                        String adminName=(String)adminTagNameHash.get(portNum);
                        String roundTrip=(String)SLAroundTripTimeHash.get(portNum);
                        String unit=(String)unitsHash.get(portNum);
                        String latency=(String)latencyHashrating.get(portNum);
                        String sentPackets=(String)sentMillisecondHash.get(portNum);
                        String recvPackets=(String)receivedMillisecondHash.get(portNum);
                        String source=(String)sourceTargetHash.get(portNum);
                        String destination=(String)destinationTargetHash.get(portNum);
                        String hmpVal=(String)latencyHMP.get(portNum);
                        String hmsVal=(String)latencyHMS.get(portNum);
                        String jitterVal=(String)jitterHash.get(portNum);
                        String lossVal=(String)lossHash.get(portNum);
                        String udpVal=(String)udpHash.get(portNum);
                        ArrayList dataList1 = new ArrayList();
                        // The numeric codes are parsed before they are replaced by labels; a
                        // non-numeric code throws NumberFormatException, which the outer catch
                        // takes, ending the whole run before totalHash is updated.
                        dataList1.add(new Double(operationStatus));
                        dataList1.add(new Double(operationType));

                        ArrayList dataList2 = new ArrayList();
                        dataList2.add(new Double(operationStatus));
                        String operName="";
                        // "-5" stands in for a missing value so that the later new Double calls
                        // can parse it; values read through getDoubleValue fall back to 0 instead.
                        if(latency==null || latency.length()==0)
                        {
                            latency="-5";
                        }
                        if(jitterVal==null || jitterVal.length()==0)
                        {
                            jitterVal="-5";
                        }
                        if(lossVal==null || lossVal.length()==0)
                        {
                            lossVal="-5";
                        }
                        if(udpVal==null || udpVal.length()==0)
                        {
                            udpVal="-5";
                        }

                        // Status codes map as 1 Ok, 3 Critical, 5 Unknown, and 2, 4 and 6 through
                        // 16 Down; any other code, such as 0 or 17, drops the row.
                        if(operationStatus!=null)
                        {
                            if(operationStatus.equalsIgnoreCase("1"))
                            {
                                operationStatus="Ok";
                            }
                            else if(operationStatus.equalsIgnoreCase("3"))
                            {
                                operationStatus="Critical";
                            }
                            else if(operationStatus.equalsIgnoreCase("10")||operationStatus.equalsIgnoreCase("2")||operationStatus.equalsIgnoreCase("14")|| operationStatus.equalsIgnoreCase("11") || operationStatus.equalsIgnoreCase("7") || operationStatus.equalsIgnoreCase("16") || operationStatus.equalsIgnoreCase("15") || operationStatus.equalsIgnoreCase("13")||operationStatus.equalsIgnoreCase("6")||operationStatus.equalsIgnoreCase("8") || operationStatus.equalsIgnoreCase("12") || operationStatus.equalsIgnoreCase("4") ||operationStatus.equalsIgnoreCase("9"))
                            {
                                operationStatus="Down";
                            }
                            else if(operationStatus.equalsIgnoreCase("5"))
                            {
                                operationStatus="Unknown";
                            }
                            else
                            {
                                continue;
                            }
                        }
                        if(operationType!=null)
                        {

                            // Only types 1, 2, 5, 6, 7, 8, 11, 12 and 13 get a name; any other
                            // type, such as 3, drops the row before anything is stored.
                            if(operationType.equalsIgnoreCase("1"))
                            {
                                operName="ICMP Echo";
                            }
                            else if(operationType.equalsIgnoreCase("2"))
                            {
                                operName="Path Echo";
                            }
                            else if(operationType.equalsIgnoreCase("5"))
                            {
                                operName="Udp Echo";
                            }
                            else if(operationType.equalsIgnoreCase("6"))
                            {
                                operName="Tcp connect";
                            }
                            else if(operationType.equalsIgnoreCase("7"))
                            {
                                operName="Http";
                            }
                            else if(operationType.equalsIgnoreCase("8"))
                            {
                                operName="Dns";
                            }
                            else if(operationType.equalsIgnoreCase("11"))
                            {
                                operName="Dhcp";
                            }
                            else if(operationType.equalsIgnoreCase("12"))
                            {
                                operName="Ftp";
                            }
                            else if(operationType.equalsIgnoreCase("13"))
                            {
                                operName="Voip";
                            }
                            else
                            {
                                continue;
                            }
                        }

                        double round = 0.0d;
                        double late=0.0d;
                        double jit=0.0d;
                        double hr=0.0d;
                        double alpkt=0.0d;
                        // Missing or non-numeric counts become 0, so a row with no sent count
                        // reports the received count alone in the sum below.
                        double send=getDoubleValue(sentPackets);
                        double rece=getDoubleValue(recvPackets);
                        double hp=getDoubleValue(hmpVal);
                        double hs=getDoubleValue(hmsVal);
                        // Example: "Hex: 1F 02" becomes "31.2", and a missing value becomes "-".
                        String src=convertHexToString(source);
                        String dest=convertHexToString(destination);
                        // getMeasure never returns null, so this block always runs; a missing
                        // round trip value gives 0.
                        if(unitsHash!=null)
                        {
                            round=getDoubleValue(roundTrip);

                            // unit "2" means the round trip time is in microseconds
                            if("2".equalsIgnoreCase(unit))
                            {
                                // Example: 25000 with unit "2" becomes 25.0.
                                round=round/1000;
                            }
                        }

                        String ddEntry = adminName+fieldSep+src+fieldSep+dest+fieldSep+operationStatus+fieldSep+operName+fieldSep+round;
                        // dataList1 holds nine numbers in fixed positions: status code, type code,
                        // round trip, latency, sent plus received, the two latency parts summed,
                        // UDP, jitter and loss.
                        dataList1.add(new Double(round));
                        dataList1.add(new Double(latency));
                        dataList1.add(new Double(rece+send));
                        dataList1.add(new Double(hp+hs));
                        dataList1.add(new Double(udpVal));
                        dataList1.add(new Double(jitterVal));
                        dataList1.add(new Double(lossVal));

                        // dataList2 matches dataList1 without the type code, giving eight numbers.
                        dataList2.add(new Double(round));
                        dataList2.add(new Double(latency));
                        dataList2.add(new Double(send+rece));
                        dataList2.add(new Double(hp+hs));
                        dataList2.add(new Double(udpVal));
                        dataList2.add(new Double(jitterVal));
                        dataList2.add(new Double(lossVal));

                        String fname="";
                        String operNames = "";

                        // Example: admin tag "core1" with an ICMP Echo row gives fname "core1" and
                        // operNames "ICMP Echo/core1"; in the other mode both are built from the
                        // converted source and destination joined by "->".
                        if(isAdminTagName && adminTagValue.trim().equalsIgnoreCase("ok"))
                        {
                            fname=adminName;
                            operNames=operName+"/"+fname;
                        }
                        else if(!isAdminTagName && adminTagValue.trim().equalsIgnoreCase("ok"))
                        {
                            fname=src+"->"+dest;
                            operNames=operName+"/"+src+"->"+dest;
                        }
                        else
                        {
                            continue;
                        }

                        // put replaces any earlier row with the same name, so two operations
                        // sharing an admin tag, or a source and destination pair, leave only one
                        // entry.
                        SLAOperationTypeHash.put(operNames,dataList2);
                        SLAOperationHash.put(fname,dataList1);
                        // Each status list gets one label per row, so its size is the number of
                        // rows with that status.
                        if(SLAOperationStatusHash != null && SLAOperationStatusHash.containsKey(operationStatus))
                        {
                            ArrayList dataList3 = (ArrayList)SLAOperationStatusHash.get(operationStatus);
                            dataList3.add(new String(operationStatus));
                            SLAOperationStatusHash.put(operationStatus,dataList3);

                            String ddStr1 = fname+fieldSep+src+fieldSep+dest+fieldSep+operationStatus+fieldSep+operName+fieldSep+round;
                            // ddHash is replaced with a new map at the start of each run, so
                            // it holds only the entries of this run and this reportingName.
                            ArrayList ddList1 = (ArrayList)ddHash.get(operationStatus);
                            ddList1.add(ddStr1);
                            ddHash.put(operationStatus,ddList1);
                            // Down and Unknown rows are counted a second time under "Unreachable";
                            // Ok and Critical rows are not.
                            if(operationStatus.equalsIgnoreCase("Down") || operationStatus.equalsIgnoreCase("Unknown"))
                            {
                                operationStatus="Unreachable";
                            }
                            if(operationStatus.equalsIgnoreCase("Unreachable"))
                            {
                                // The get cannot return null here: the first Down or Unknown row
                                // went through the else branch, which created the "Unreachable"
                                // entries in both maps. Example: rows Down, Unknown, Down give
                                // counts Down 2, Unknown 1, Unreachable 3.
                                ArrayList unreachableList1 = (ArrayList)SLAOperationStatusHash.get(operationStatus);
                                unreachableList1.add(new String(operationStatus));
                                SLAOperationStatusHash.put(operationStatus,unreachableList1);

                                ddStr1 = fname+fieldSep+src+fieldSep+dest+fieldSep+operationStatus+fieldSep+operName+fieldSep+round;
                                ArrayList unreachableDdList1 = (ArrayList)ddHash.get(operationStatus);
                                unreachableDdList1.add(ddStr1);
                                ddHash.put(operationStatus,unreachableDdList1);
                            }
                        }
                        else
                        {
                            // First row seen with this status: both maps get new single-entry
                            // lists.
                            ArrayList dataList3 = new ArrayList();
                            ArrayList ddList1 = new ArrayList();
                            dataList3.add(new String(operationStatus));
                            ddList1.add(fname+fieldSep+src+fieldSep+dest+fieldSep+operationStatus+fieldSep+operName+fieldSep+round);
                            SLAOperationStatusHash.put(operationStatus,dataList3);
                            ddHash.put(operationStatus,ddList1);

                            if(operationStatus.equalsIgnoreCase("Down") || operationStatus.equalsIgnoreCase("Unknown"))
                            {
                                operationStatus="Unreachable";
                            }
                            // The Unreachable detail row carries "Unreachable" in its status field
                            // in place of Down or Unknown.
                            String ddStr1 = fname+fieldSep+src+fieldSep+dest+fieldSep+operationStatus+fieldSep+operName+fieldSep+round;
                            if(operationStatus.equalsIgnoreCase("Unreachable"))
                            {
                                ArrayList unreachableList1 = new ArrayList();
                                ArrayList unreachableDdList1 = new ArrayList();
                                // "Unreachable" may already exist here when the other label (Down
                                // or Unknown) created it earlier in this run.
                                if(SLAOperationStatusHash != null && SLAOperationStatusHash.containsKey(operationStatus))
                                {
                                    ArrayList dataList4 = (ArrayList)SLAOperationStatusHash.get(operationStatus);
                                    dataList4.add(new String(operationStatus));
                                    SLAOperationStatusHash.put(operationStatus,dataList4);

                                    ArrayList ddList2 = (ArrayList)ddHash.get(operationStatus);
                                    ddList2.add(ddStr1);
                                    ddHash.put(operationStatus,ddList2);
                                }
                                else
                                {
                                    ArrayList dataList4 = new ArrayList();
                                    ArrayList ddList2 = new ArrayList();
                                    dataList4.add(new String(operationStatus));
                                    SLAOperationStatusHash.put(operationStatus,dataList4);

                                    ddList2.add(ddStr1);
                                    ddHash.put(operationStatus,ddList2);
                                }
                            }
                        }

                    }
                }
                System.out.println("[CiscoIPSLABaseTest] reportingName :"+reportingName+" SLAOperationStatusHash:"+SLAOperationStatusHash);
                System.out.println("[CiscoIPSLABaseTest] reportingName :"+reportingName+" SLAOperationTypeHash:"+SLAOperationTypeHash);
                System.out.println("[CiscoIPSLABaseTest] reportingName :"+reportingName+" SLAOperationHash:"+SLAOperationHash);
                System.out.println("[CiscoIPSLABaseTest] reportingName :"+reportingName+" ddHash:"+ddHash);
            }
            // The list order fixes the positions: 0 status counts, 1 rows by type and name, 2 rows
            // by name, 3 detail rows by status.
            measureList.add(SLAOperationStatusHash);
            measureList.add(SLAOperationTypeHash);
            measureList.add(SLAOperationHash);
            measureList.add(ddHash);
            if(measureList != null && measureList.size()>0)
            {
                // Reached only when no exception occurred; after a failure, totalHash keeps the
                // previous list for this reportingName.
                totalHash.put(reportingName,measureList);
            }
            System.out.println("CiscoIPSLABaseTest targetHost :"+targetHost+" reportingName: "+reportingName+" Current TIme ::"+new Date().toString()+"totalHash: "+totalHash);
        }
        catch(Exception e)
        {
            // Any exception ends the run here; ddHash may then hold this run's partial rows while
            // totalHash holds the previous run's maps.
            e.printStackTrace();
        }
    }

    /**
     * Splits on spaces, skips any token containing "Hex:", parses each remaining token as base 16,
     * and joins the decimal values with dots; a non-hex token throws NumberFormatException, which
     * reaches setMeasures.
     */
    private String convertHexToString(String hValue)
    {
        StringBuffer ans = new StringBuffer();
        String tot="-";
        if(hValue==null || hValue.length()==0)
        {
            return tot;
        }
        StringTokenizer st=new StringTokenizer(hValue," ");
        while(st.hasMoreTokens())
        {
            String hVal=st.nextToken(" ");
            if(hVal.indexOf("Hex:")<0 && hVal.indexOf(" ")<0)
            {
                int enteredHex = Integer.parseInt(hVal,16);
                ans = ans.append(enteredHex+".");
                String final1=ans.toString();
                // The trailing dot is cut after every token: after "1F", ans is "31." and tot is
                // "31"; if no token is parsed, "-" is returned.
                tot=final1.substring(0,final1.lastIndexOf("."));
            }
        }
        return tot;
    }

    /**
     * Publishes this instance's lastTime so that other instances with the same reportingName see
     * it.
     */
    private void setLastExectionTime()
    {
        lastTimeHash.put(reportingName, new Long(lastTime));
    }

    /**
     * Throws NullPointerException if no entry exists for reportingName.
     */
    private void getLastExectionTime()
    {
        lastTime= ((Long)lastTimeHash.get(reportingName)).longValue();
    }

    /**
     * Runs the inherited SNMP walk for one column, then copies the parallel lhs and rhs arrays
     * into a map, skipping keys that start with "."; the result is never null, is empty when the
     * walk finds nothing, and after an exception holds the entries copied so far.
     */
    public Hashtable getMeasure(String oid)
    {
        boolean foundOid = runSnmpCmdForOid(oid);
        Hashtable map = new Hashtable();
        String rhs1="";
        String key1="";
        try
        {
            if(foundOid)
            {
                for(int i=0;i<lhs.length;i++)
                {
                    String key=lhs[i];
                    if(!key.startsWith("."))
                    {
                        map.put(key,rhs[i]);
                    }
                }
            }
        }
        catch(Exception e)
        {
            logToErrorFile("Error :","CiscoIPSLABaseTest error occured in getMeasure",e.toString());
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns 0.0 for null, empty or non-numeric input, printing the exception instead of throwing
     * it.
     */
    private double getDoubleValue(String value)
    {
        double dbleVal=0.0d;
        try
        {
            dbleVal = Double.parseDouble(value);
        }
        catch(Exception e)
        {
            System.out.println("[CiscoIPSLABaseTest] Exception in getDoubleValueMethod:"+e);
            e.printStackTrace();
        }
        return dbleVal;
    }

    public static void main(String args[])
    {
        String str[] = {"-host","192.168.10.247","-port","NULL","-snmpPort","161","-snmpversion","v1",
                "-snmpCommunity","public"};
    }
}
