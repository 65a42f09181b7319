/*
 * Polls a per-member connection table over SNMP and reports nine values per member, most of them
 * rates taken between two polls. Each call to computeMeasures fetches the tables with getMeasure
 * and uses getDiff to turn the cumulative counters into per-interval rates against the tables kept
 * from the previous call. It then stores this call's tables for the next call. The first call
 * therefore has no previous values and reports -5 for every rate. Rows are keyed by OID string,
 * and getValue and getDoubleValue map any missing or unparsable value to -5.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class EqlConnDetailTest extends EgSnmpGenericTest
{
    /**
     * Previous-poll tables kept for rate calculations; computeMeasures replaces them with this
     * poll's tables once the differences are taken.
     */
    Hashtable prevConnsCount, prevReadLatencyInfo, prevWriteLatencyInfo, prevReadOPSInfo, prevWriteOPSInfo, prevDataTx, prevDataRx;

    public EqlConnDetailTest(String args[])
    {
        super(args);
        // Empty previous tables make getDiff return -5 for every key on the first poll.
        prevConnsCount = new Hashtable();
        prevReadLatencyInfo = new Hashtable();
        prevWriteLatencyInfo = new Hashtable();
        prevReadOPSInfo = new Hashtable();
        prevWriteOPSInfo = new Hashtable();
        prevDataTx = new Hashtable();
        prevDataRx = new Hashtable();
        String valueFromParam = getValueForParam("snmpPort");
        snmpPortNo=valueFromParam;
        valueFromParam = getValueForParam("snmpVersion");
        snmpVersion=valueFromParam;
        valueFromParam = getValueForParam("snmpCommunity");
        community=valueFromParam;
        valueFromParam = getValueForParam("debug");

        if(valueFromParam==null)
            debug = false;

        if(valueFromParam != null && (valueFromParam.equalsIgnoreCase("true") || valueFromParam.equalsIgnoreCase("yes")))
            debug = true;

        isNewDynamicInfoTest = true;

        // Nine values, in the order they are added to info below.
        setMeasureCount(9);
    }


    public void computeMeasures(Hashtable hash)
    {
        String connectionOid = ".1.3.6.1.4.1.12740.2.1.12.1.1";
        Hashtable connections = getMeasure(connectionOid);

        String readLatencyOid = ".1.3.6.1.4.1.12740.2.1.12.1.2";
        Hashtable readLatencyInfo = getMeasure(readLatencyOid);
        String writeLatencyOid = ".1.3.6.1.4.1.12740.2.1.12.1.3";
        Hashtable writeLatencyInfo = getMeasure(writeLatencyOid);

        String readTimeTicksOid = ".1.3.6.1.4.1.12740.2.1.12.1.4";
        Hashtable readTimeTicksInfo = getMeasure(readTimeTicksOid);
        String writeTimeTicksOid = ".1.3.6.1.4.1.12740.2.1.12.1.5";
        Hashtable writeTimeTicksInfo = getMeasure(writeTimeTicksOid);

        String readOPSOid = ".1.3.6.1.4.1.12740.2.1.12.1.6";
        Hashtable readOPSInfo = getMeasure(readOPSOid);
        String writeOPSOid = ".1.3.6.1.4.1.12740.2.1.12.1.7";
        Hashtable writeOPSInfo = getMeasure(writeOPSOid);

        String txBytesOid = ".1.3.6.1.4.1.12740.2.1.12.1.8";
        Hashtable txInfo = getMeasure(txBytesOid);
        String rxBytesOid = ".1.3.6.1.4.1.12740.2.1.12.1.9";
        Hashtable rxInfo = getMeasure(rxBytesOid);

        String nameOid = ".1.3.6.1.4.1.12740.2.1.1.1.9";
        Hashtable nameTable = getMeasure(nameOid);

        // Before dividing by the elapsed time, getDiff scales latency and operation counters by
        // 1000 and byte counters by 1024.
        Hashtable diffReadLatencyInfo = getDiff(readLatencyInfo, prevReadLatencyInfo, true, false);
        Hashtable diffWriteLatencyInfo = getDiff(writeLatencyInfo, prevWriteLatencyInfo, true, false);
        Hashtable diffReadOPSInfo = getDiff(readOPSInfo, prevReadOPSInfo, true, false);
        Hashtable diffWriteOPSInfo = getDiff(writeOPSInfo, prevWriteOPSInfo, true, false);
        Hashtable diffTxInfo = getDiff(txInfo, prevDataTx, false, true);
        Hashtable diffRxInfo = getDiff(rxInfo, prevDataRx, false, true);
        // The previous tables must be replaced only after all six differences are taken; swapping
        // them earlier would compare each table with itself and give zero rates.
        prevReadLatencyInfo = readLatencyInfo;
        prevWriteLatencyInfo = writeLatencyInfo;
        prevReadOPSInfo = readOPSInfo;
        prevWriteOPSInfo = writeOPSInfo;
        prevDataTx = txInfo;
        prevDataRx = rxInfo;

        Enumeration e = null;

        // Rows follow the name table when it has entries and the read-latency table otherwise; in
        // the second case every name below is null, so the rows are added unnamed.
        if(nameTable != null && nameTable.size() > 0)
        {
        e = nameTable.keys();
        }
        else
        {
            e = readLatencyInfo.keys();
        }

        while(e.hasMoreElements())
        {
            String key = (String)e.nextElement();
            String name = (String)nameTable.get(key);
            
            String connection = (String)connections.get(key);
            String readTT = (String)readTimeTicksInfo.get(key);
            String writeTT = (String)writeTimeTicksInfo.get(key);
            
            // Missing or empty strings become -5; getDoubleValue later also maps unparsable text
            // to -5.
            if(connection == null || connection.length() == 0){
                connection="-5";
            }
            if(readTT == null || readTT.length() == 0){
                readTT = "-5";
            }
            if(writeTT == null || writeTT.length() == 0){
                writeTT = "-5";
            }

            ArrayList info = new ArrayList();

            Double readLatency = getValue(diffReadLatencyInfo, key);
            Double writeLatency = getValue(diffWriteLatencyInfo, key);
            Double readOPS = getValue(diffReadOPSInfo, key);
            Double writeOPS = getValue(diffWriteOPSInfo, key);

            // Both deltas went through the same division by 1000 and by timeSinceLastTest, which
            // cancel in the ratio: a latency delta of 9000 over an ops delta of 300 in 60 gives
            // 0.15 / 0.005 = 30 per operation.
            double readLat = readLatency.doubleValue();
            double writeLat = writeLatency.doubleValue();
            double readOps = readOPS.doubleValue();
            double writeOps = writeOPS.doubleValue();
            // Dividing total latency delta by ops delta gives latency per operation; with zero ops
            // the latency delta is left as it is, and -5 inputs pass through unchanged.
            if(readLat >= 0 && readOps > 0)
                readLat /= readOps;
            if(writeLat >= 0 && writeOps > 0)
                writeLat /= writeOps;

            double readTTD = getDoubleValue(readTT);
            double writeTTD = getDoubleValue(writeTT);
            // Time-tick values are reported as read, not differenced; positive ones are divided by
            // 1000, while 0 and -5 stay as they are.
            if(readTTD > 0)
                readTTD /= 1000;
            if(writeTTD > 0)
                writeTTD /= 1000;

                info.add(new Double(connection));
                info.add(new Double(readLat));
                info.add(new Double(writeLat));
                info.add(new Double(readTTD));
                info.add(new Double(writeTTD));
                info.add(new Double(readOps));
                info.add(new Double(writeOps));
                info.add(getValue(diffTxInfo, key));
                info.add(getValue(diffRxInfo, key));
                
                // Rows without a name go to the unnamed form of addNewMeasure.
                if(name == null || name.length()==0)
                {
                     addNewMeasure(info);
                }
                else
                {
                     addNewMeasure(name,info);
                }
        }
    }

    /**
     * Returns an empty table when either input is null. Otherwise each key of Info gets -5 if
     * prevInfo lacks it. A key with no current value gets no entry, so getValue later yields -5
     * for it as well.
     */
    private Hashtable getDiff(Hashtable Info, Hashtable prevInfo, boolean deviceInfo, boolean switchInfo)
    {
        Hashtable retValue = new Hashtable();
        if(Info == null || prevInfo == null)
            return retValue;
        Hashtable diffTransPerSec = new Hashtable();
        double tempValue=-5;
        double curTx=-5, prevTx=-5;
        double diffTransfer = -5;
        String curKey, curValue, prevValue;
        Enumeration e = Info.keys();
         while(e.hasMoreElements())
         {
             curKey = (String)e.nextElement();
             curValue = (String)Info.get(curKey);
             prevValue = (String)prevInfo.get(curKey);
             if(prevValue == null)
             {
                 diffTransPerSec.put(curKey, new Double(-5));
                 continue;
             }
             if(curValue == null)
                continue;
            try{
                tempValue=-5;
                curTx=getDoubleValue(curValue);
                prevTx=getDoubleValue(prevValue);
                // A negative parsed value, including the -5 that getDoubleValue returns on a parse
                // failure, keeps the result at -5.
                if(curTx>=0 && prevTx>=0)
                {
                    // Example with deviceInfo: 5000 now, 3000 before and 60 elapsed give 2000 /
                    // 1000 / 60 = 0.033; with switchInfo, 4096000 and 2048000 give 2048000 / 1024
                    // / 60 = 33.3.
                    diffTransfer = curTx - prevTx;
                    if(deviceInfo)
                        diffTransfer /= 1000;
                    if(switchInfo)
                        diffTransfer /= 1024;
                    // A drop in the counter gives a negative delta and yields -5, as does a
                    // timeSinceLastTest that is not positive.
                    if(timeSinceLastTest > 0 && diffTransfer >= 0)
                        tempValue = diffTransfer/timeSinceLastTest;
                    else
                        tempValue =  -5;
                }
                diffTransPerSec.put(curKey, new Double(tempValue));
              }
              catch (Exception ex)
              {
                  ex.printStackTrace();
              }
        }
        return diffTransPerSec;
    }

    /**
     * Pairs the inherited lhs and rhs arrays by index, skipping keys that start with a dot; an
     * exception while copying is logged to the error file, and the table built so far is returned.
     */
    public Hashtable getMeasure(String oid)
    {
    	boolean isDone = runSnmpCmdForOid(oid);
    	String s = "";
    	String s1 = "";
    	Hashtable raid = new Hashtable();
    	try
    	{
    		if(isDone){
    			for(int i=0;i<lhs.length;i++)
    			{
    				if(!lhs[i].startsWith("."))
    					raid.put(lhs[i],rhs[i]);
    			}
    		}
    	}catch(Exception exception)
    	{
    		logToErrorFile("Error :","EqlConnDetailTest error occured in getMeasures",exception.toString());
    		exception.printStackTrace();
    	}
    	return raid;
    }

    /**
     * Any parse failure, including a null string, yields -5.
     */
    private double getDoubleValue(String s)
    {
        double d;
        try
        {
            d = -5;
            d = Double.parseDouble(s);
        }
        catch(Exception exception)
        {
            System.out.println("Exception in getDoubleValueMethod:"+exception);
            exception.printStackTrace();
            d = -5;
        }
        return d;
    }

    /**
     * Returns -5 when the table is null, the key is absent or the stored value is not a Double.
     */
    private Double getValue(Hashtable table, String key)
    {
       Double val = new Double(-5);
       if(table == null)
       return val;
       try
       {
        val = (Double)table.get(key);
        if(val != null)
        {
            return val;
        }
        else
        {
            return new Double(-5);
        }
       }
       catch(Exception rt)
       {
           rt.printStackTrace();
           val= new Double(-5);
       }
         return val;
    }

    /**
     * A single run reports -5 for every rate, because no previous tables exist yet.
     */
    public static void main(String args[]){
        new EqlConnDetailTest(args).computeMeasures(new Hashtable());
    }

}
