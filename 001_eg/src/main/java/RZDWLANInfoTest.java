/*
 * Polls a fixed set of SNMP table columns for each WLAN row, turns the counters into per-interval
 * rates and hands one list of eleven values per WLAN to addNewMeasure. getMeasure walks one column
 * and keys its values by the left-hand row string. computeMeasures joins all columns on the keys
 * of the .108 walk, stores the raw numbers in curHash, then subtracts the lists kept in preHash
 * from an earlier call. Both tables are instance state, so rates appear only from the second call
 * on the same object; before that every value is -5.0.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class RZDWLANInfoTest extends EgSnmpGenericTest{
   /**
    * Raw readings of the current call, keyed by the .108 value with eleven Doubles each; swapped
    * for an empty table once its contents move to preHash.
    */
   Hashtable curHash = new Hashtable();
   /**
    * Readings kept from the last call that found rows; the delta step only reads it.
    */
   Hashtable preHash = new Hashtable();
   /**
    * Bytes per megabyte (1024 × 1024), used to scale the two byte counters before dividing by the
    * interval.
    */
   protected static final double BYTES_TO_MB = 1048576.0D;
   /**
    * Length of the placeholder list sent when a WLAN has no earlier sample, matching the eleven
    * entries of the rate list.
    */
   private static final int RUCKUS_WLANInfo_MEASURE_COUNT = 11;
   
   /**
    * Reads SNMP port, version and community from the test parameters into inherited fields and
    * declares eleven measures per row.
    */
   public RZDWLANInfoTest(String args[])
    {
        super(args);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpversion");
        community = getValueForParam("snmpCommunity");
        setMeasureCount(11);
        isNewDynamicInfoTest = true;
    }

   
    /**
     * Runs a single poll with sample arguments; since preHash starts empty, this one call reports
     * only -5.0 values.
     */
    public static void main(String args[])
    {
        String args1[] = {
            "-host", "192.168.8.247", "-port", "NULL","-snmpVersion", "v1", 
            "-snmpPort", "161", "-snmpCommunity", "public"
        };
        RZDWLANInfoTest t = new RZDWLANInfoTest(args1);
        Hashtable hashtable = new Hashtable();
        t.computeMeasures(hashtable);
        
    }
    
    /**
     * Any exception from the walks or the arithmetic is logged and printed rather than thrown, and
     * curHash and preHash keep whatever state they had reached.
     */
    public void computeMeasures(Hashtable params)
    {
    	try{
			String wlanIDOID = ".1.3.6.1.4.1.25053.1.2.2.1.1.1.1.1.108";
			String curbyteBackOID = ".1.3.6.1.4.1.25053.1.2.2.1.1.1.1.1.12";
			String curbyteRcvOID = ".1.3.6.1.4.1.25053.1.2.2.1.1.1.1.1.16";
			String curpktbackOID = ".1.3.6.1.4.1.25053.1.2.2.1.1.1.1.1.14";
			String curpktRcvOID = ".1.3.6.1.4.1.25053.1.2.2.1.1.1.1.1.15";
			String curbadFrameRxOID = ".1.3.6.1.4.1.25053.1.2.2.1.1.1.1.1.13";
			String curauthOID = ".1.3.6.1.4.1.25053.1.2.2.1.1.1.1.1.45";
			String curauthOKOID = ".1.3.6.1.4.1.25053.1.2.2.1.1.1.1.1.44";
			String curassocOID = ".1.3.6.1.4.1.25053.1.2.2.1.1.1.1.1.26";
			String curassocOKOID = ".1.3.6.1.4.1.25053.1.2.2.1.1.1.1.1.28";
			String curassocFailOID = ".1.3.6.1.4.1.25053.1.2.2.1.1.1.1.1.29";

			// Each call issues a separate walk; a failed walk yields an empty table, so that
			// column reads as null and then -5.0 for every row.
			Hashtable wIDHash = getMeasure(wlanIDOID);
			Hashtable bbHash = getMeasure(curbyteBackOID);
			Hashtable btHash = getMeasure(curbyteRcvOID);
			Hashtable pbHash = getMeasure(curpktbackOID);
			Hashtable ptHash = getMeasure(curpktRcvOID);
			Hashtable fbHash = getMeasure(curbadFrameRxOID);
			Hashtable atHash = getMeasure(curauthOID);
			Hashtable aokHash = getMeasure(curauthOKOID);
			Hashtable asHash = getMeasure(curassocOID);
			Hashtable sokHash = getMeasure(curassocOKOID);
			Hashtable sfHash = getMeasure(curassocFailOID);

			
			// Only rows present in the .108 walk are reported; a key found only in other columns
			// is ignored.
			Enumeration enumr = wIDHash.keys();
			while(enumr.hasMoreElements()){
				String cWlanId = null;
				String cbyteBack = null;
				String cbyteRcv = null;
				String cpktBack = null;
				String cPktRcv = null;
				String cfrRx = null;
				String cauth = null;
				String cAuthOK = null;
				String cassoc = null;
				String cassoCOK = null;
				String cassFailed = null;
				
				cWlanId = (String)enumr.nextElement();
				String wID = (String)wIDHash.get(cWlanId);
				cbyteBack = (String)bbHash.get(cWlanId);
				cbyteRcv = (String)btHash.get(cWlanId);
				cpktBack = (String)pbHash.get(cWlanId);
				cPktRcv = (String)ptHash.get(cWlanId);
				cfrRx = (String)fbHash.get(cWlanId);
				cauth = (String)atHash.get(cWlanId);
				cAuthOK = (String)aokHash.get(cWlanId);
				cassoc = (String)asHash.get(cWlanId);
				cassoCOK = (String)sokHash.get(cWlanId);
				cassFailed = (String)sfHash.get(cWlanId);
				
				double bk;
				double rt ;
				double pk ;
				double pt ; 
				double b;
				double a ;
				double o;
				double as;
				double ok;
				double f;
				double auCovPer =  -5;


				// getValue turns a missing, blank or non-numeric reading into -5.0, which then
				// enters the subtraction like any real value.
				bk = getValue(cbyteBack);
				rt = getValue(cbyteRcv);
				pk = getValue(cpktBack);
				pt = getValue(cPktRcv);
				b = getValue(cfrRx);
				a = getValue(cauth);
				o = getValue(cAuthOK);
				as = getValue(cassoc);
				ok = getValue(cassoCOK);
				f = getValue(cassFailed);
				
		
				// The position in this list is the contract with the delta step below. Index 0
				// holds the .108 value, index 1 the .12 value and index 10 the .29 value; the
				// delta step reads indexes by position only.
				ArrayList arr = new ArrayList();
				arr.add(new Double(getValue(wID)));
				arr.add(new Double(bk));
				arr.add(new Double(rt));
				arr.add(new Double(pk));
				arr.add(new Double(pt));
				arr.add(new Double(b));
				arr.add(new Double(a));
				arr.add(new Double(o));
				arr.add(new Double(as));
				arr.add(new Double(ok));
				arr.add(new Double(f));
				
				// Rows are keyed by the .108 value rather than the walk key, so two rows with the
				// same value leave only the one the enumeration reaches last.
				curHash.put(wID, arr);
			}
            
            
    		// delta values against the previous run
   				if(curHash != null && !curHash.isEmpty() && curHash.size() > 0){
   					// Walks the WLANs just read; a WLAN absent from this poll is dropped for good,
   					// as preHash is replaced wholesale below.
   					enumr =  curHash.keys();
   					while(enumr.hasMoreElements()){
   						String wName = (String) enumr.nextElement();

   						// When there is no previous sample for a WLAN, such as on the first run,
   						// it reports eleven -5.0 values instead of rates.
   						if(preHash == null || preHash.isEmpty() || preHash.size() == 0 || !preHash.containsKey(wName)){
   							ArrayList list = new ArrayList();
   							for(int i=0; i < RUCKUS_WLANInfo_MEASURE_COUNT; i++){
   								list.add(new Double(-5.0));
   							}
   							addNewMeasure(wName,list);
   							continue;
   						}

   						// Index 0 is passed through unchanged as the first measure; index 10 is
   						// not read in this step.
   						ArrayList curDataList = (ArrayList)curHash.get(wName);
   						double wlaniddata = ((Double)curDataList.get(0)).doubleValue();
   						double curbytebackData = ((Double)curDataList.get(1)).doubleValue();
   						double curbytercvData = ((Double)curDataList.get(2)).doubleValue();
   						double curpktbackData = ((Double)curDataList.get(3)).doubleValue();
   						double curpktrcvData = ((Double)curDataList.get(4)).doubleValue();
   						double curbadframeData = ((Double)curDataList.get(5)).doubleValue();
   						double curauthData = ((Double)curDataList.get(6)).doubleValue();
   						double curauthOKData = ((Double)curDataList.get(7)).doubleValue();
   						double curassocData = ((Double)curDataList.get(8)).doubleValue();
   						double curassocOKData = ((Double)curDataList.get(9)).doubleValue();


   						ArrayList preDataList = (ArrayList)preHash.get(wName);
   						double prebytebackData = ((Double)preDataList.get(1)).doubleValue();
   						double prebytercvData = ((Double)preDataList.get(2)).doubleValue();
   						double prepktbackData = ((Double)preDataList.get(3)).doubleValue();
   						double prepktrcvData = ((Double)preDataList.get(4)).doubleValue();
   						double prebadframeData = ((Double)preDataList.get(5)).doubleValue();
   						double preauthData = ((Double)preDataList.get(6)).doubleValue();
   						double preauthOKData = ((Double)preDataList.get(7)).doubleValue();
   						double preassocData = ((Double)preDataList.get(8)).doubleValue();
   						double preassocOKData = ((Double)preDataList.get(9)).doubleValue();
   						

   						double bytebackdelta = -5.0;
   						double bytebacktime  = -5.0;
   						double bytercvdelta  = -5.0;
   						double bytercvtime   = -5.0;
   						double pktbacktime   = -5.0;
   						double pktrcvtime    = -5.0;
   						double badframedelta = -5.0;
   						double badframetime  = -5.0;
   						double authdelta     = -5.0;
   						double authtime      = -5.0;
   						double authOKtime    = -5.0;
   						double assoctime     = -5.0;
   						double assOKtime     = -5.0;
   						
   						double authCovPer    = -5.0;
   						


   						// Example: current 3145728 and previous 1048576 give v1 = 2097152, which
   						// is 2.0 MB; with timeSinceLastTest of 60 the rate is about 0.0333.
   						double v1 = curbytebackData-prebytebackData;
   						if(v1 < 0) bytebackdelta = -5.0;
   						else bytebackdelta = v1/BYTES_TO_MB ;
   						bytebacktime = bytebackdelta/timeSinceLastTest;
   						


   						double v2 = curbytercvData-prebytercvData;
   						if(v2 < 0) bytercvdelta = -5.0;
   						else bytercvdelta = v2/BYTES_TO_MB ;
   						bytercvtime = bytercvdelta/timeSinceLastTest;
   						

   						// Packet counts are divided by the interval without MB scaling, and a
   						// counter that went down reports -5.0 directly.
   						double v3 = curpktbackData-prepktbackData;
   						if(v3 <0)  pktbacktime = -5.0;
   						else pktbacktime = v3/timeSinceLastTest;
   						

   						 double v4 = curpktrcvData-prepktrcvData;
   						 if(v4 <0)	pktrcvtime = -5.0;
   						 else pktrcvtime = v4/timeSinceLastTest;
   						

   						double v5 = curbadframeData-prebadframeData;
   						// This counter is an event count and is not scaled to MB.
   						if(v5 <0)  badframedelta = -5.0;
   						else badframedelta = v5;
   						badframetime = badframedelta/timeSinceLastTest;
   						

   						double v6 = curauthData-preauthData;
   						// This counter is an event count and is not scaled to MB.
   						if(v6 <0)	authdelta = -5.0;
   						else authdelta = v6;
   						authtime = authdelta/timeSinceLastTest;
   						

   						double v7 = curauthOKData-preauthOKData;
   						if(v7 <0)	authOKtime = -5.0;
   						else authOKtime = v7/timeSinceLastTest;
   						

   						double v8 = curassocData-preassocData;
   						if(v8 <0)	assoctime = -5.0;
   						else assoctime = v8/timeSinceLastTest;
   						

   						double v9 = curassocOKData-preassocOKData;
   						if(v9 <0)	assOKtime = -5.0;
   						else assOKtime = v9/timeSinceLastTest;
   						
   						  // Coverage is the successful association rate as a percentage of the
   						  // successful authentication rate, so 3 and 4 give 75.0; it stays -5.0
   						  // when either rate is zero or -5.0.
   						  if(assOKtime > 0 && authOKtime > 0) 
   						  {
   						   	authCovPer = (assOKtime/authOKtime)*100;
   	
   						  }
   						  else authCovPer = -5.0;
   						
   						// Same eleven-slot order as the raw list, with slot 10 now carrying the
   						// coverage percentage.
   						ArrayList pList = new ArrayList();
   						pList.add(new Double(wlaniddata));
   						pList.add(new Double(bytebacktime));
   						pList.add(new Double(bytercvtime));
   						pList.add(new Double(pktbacktime));
   						pList.add(new Double(pktrcvtime));
   						pList.add(new Double(badframetime));
   						pList.add(new Double(authtime));
   						pList.add(new Double(authOKtime));
   						pList.add(new Double(assoctime));
   						pList.add(new Double(assOKtime));
   						pList.add(new Double(authCovPer));


   						addNewMeasure(wName,pList);
   					}
   				// Reached only when this call read at least one row, so an empty poll keeps the
   				// older sample for the next call.
   				preHash = curHash;
   				// keep the saved values apart from the next run's readings
   				curHash = new Hashtable();
   			}
    }catch(Exception e){
    	logToErrorFile("Error :",entity+"error occured in computeMeasure",e.toString());
    	e.printStackTrace();
    }
    
    
    }

    /**
     * Returns the parsed number, or -5.0 for null, blank or unparseable text; a parse error is
     * printed, not thrown.
     */
    private double getValue(String cValue){
		double deltaValue = -5.0;
		try{
			if(cValue == null || cValue.trim().length() <= 0) return deltaValue;
			else return Double.parseDouble(cValue);
        }catch(Exception e){
        	e.printStackTrace();
        	return deltaValue;
        }
    }
    
    
    /**
     * Walks one column through the inherited runSnmpCmdForOid and copies the inherited lhs and rhs
     * arrays pairwise into a new table; if the walk reports failure the table stays empty.
     */
    public Hashtable getMeasure(String oid){
		boolean success = runSnmpCmdForOid(oid);
		String lh = "";
		String rh = "";
		Hashtable measureHash = new Hashtable();
		try{
			if(success){
				lh = "";
				rh = "";
				for(int i=0; i < lhs.length;i++){
					lh = lhs[i];
					rh = rhs[i];
					// Entries whose left side starts with "." are left out, so only the remaining
					// left-hand strings become row keys.
					if(!lh.startsWith(".")){
						measureHash.put(lh, rh);
					}
				}
			}
		}catch(Exception e){
			logToErrorFile("Error :",entity+"error occured in getMeasure",e.toString());
			e.printStackTrace();
		}
		return measureHash;
	}
    
 }
