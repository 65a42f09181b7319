/*
 * Polls per-radio client counters over SNMP and reports, for each radio, how much four values
 * changed since the previous poll. computeMeasures reads five OID columns through getMeasures,
 * turns each radio's four values into doubles with getDoubleValue, and stores them in currHash
 * under the radio's name. A radio already in prevHash gets differences from getDiff, with the
 * third and fourth scaled down by 1024*1024, while a radio not seen before gets four -5 values.
 * The instance must persist between calls, because prevHash carries one poll's values into the
 * next, and -5 marks any value that is missing or can't be computed.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class WAPTSpecClientTest extends EgSnmpGenericTest {
	/**
	 * Set to false after the first "no radio" message, so an access point with no radios is logged
	 * once per instance rather than on every poll.
	 */
	boolean isFirst=true;
		/**
		 * Values of the current poll, keyed by radio name; each entry is a four-element list of
		 * Doubles in the order the columns are read in computeMeasures.
		 */
		private Hashtable currHash=new Hashtable();
		/**
		 * Copy of currHash from the previous poll that found radios; each new value is subtracted
		 * from the matching entry here.
		 */
		private Hashtable prevHash=new Hashtable();
	
	public WAPTSpecClientTest(String[] args){
		super(args); 
		isNewDynamicInfoTest=true;
		setMeasureCount(4);
		snmpPortNo=getValueForParam("snmpPort");
		snmpVersion= getValueForParam("snmpVersion");
		community=getValueForParam("snmpCommunity");
	}

	
	public void computeMeasures(Hashtable hash) { 
		
		// Keys of this table are the row indexes used to look up the other four tables, and its
		// values become the radio names under which measures are reported.
		Hashtable rd_index=getMeasures(".1.3.6.1.4.1.9.6.1.104.1.12.6.1.1.3");
		
		Hashtable rdMacAddrTable=getMeasures(".1.3.6.1.4.1.9.6.1.104.1.12.6.2.1.1");
		Hashtable rdSSIDTable=getMeasures(".1.3.6.1.4.1.9.6.1.104.1.12.6.2.1.2");
		Hashtable rdClientPktInTable=getMeasures(".1.3.6.1.4.1.9.6.1.104.1.12.6.2.1.3");
		Hashtable rdClientPktOutTable=getMeasures(".1.3.6.1.4.1.9.6.1.104.1.12.6.2.1.4");
		double MeasureVal1=0.0,MeasureVal2=0.0,MeasureVal3=0.0,MeasureVal4=0.0;
		
		
		if(rd_index!=null && rd_index.size()!=0){
			currHash.clear();
			Enumeration enumer=rd_index.keys();
			while(enumer.hasMoreElements()){
				String radioIndex=(String)enumer.nextElement();
				String Radio_Name=(String)rd_index.get(radioIndex);
				
				// An index missing from any of these tables yields null here, which getDoubleValue
				// turns into -5.
				String rdMacAddr=(String)rdMacAddrTable.get(radioIndex);
				String rdSSID=(String)rdSSIDTable.get(radioIndex);
				String rdClientPktIn=(String)rdClientPktInTable.get(radioIndex);
				String rdClientPktOut=(String)rdClientPktOutTable.get(radioIndex);
				
				MeasureVal1=getDoubleValue(rdMacAddr);
				MeasureVal2=getDoubleValue(rdSSID);
				MeasureVal3=getDoubleValue(rdClientPktIn);
				MeasureVal4=getDoubleValue(rdClientPktOut);
				
				// Positions 0 to 3 hold the values from the second to fifth tables, and the
				// comparison loop below reads them back by position.
				ArrayList measureList = new ArrayList();
				measureList.add(new Double(MeasureVal1));
				measureList.add(new Double(MeasureVal2));
				measureList.add(new Double(MeasureVal3));
				measureList.add(new Double(MeasureVal4));
				System.out.println(entity+" MeasureList == >"+measureList);
				// currHash is cleared before each run's radios are stored, so a radio that
				// disappears is no longer reported.
				currHash.put(Radio_Name,measureList);
			}
			
			
			if(this.currHash!=null && this.currHash.size()>0)
			{
				Enumeration currHashEnum=this.currHash.keys();
				while(currHashEnum.hasMoreElements()){
					String RadioName = (String)currHashEnum.nextElement();
					ArrayList currVal = (ArrayList)currHash.get(RadioName);
					// A radio absent from prevHash, which includes every radio on the first poll,
					// goes to the else branch and gets four -5 values because there is nothing to
					// subtract from.
					if(this.prevHash!=null && this.prevHash.size()>0 && this.prevHash.containsKey(RadioName))
					{
						ArrayList prevDifflist = (ArrayList)this.prevHash.get(RadioName);
						double currPktIn = ((Double)currVal.get(0)).doubleValue();
						double currPktOut = ((Double)currVal.get(1)).doubleValue();
						double currBytesIn = ((Double)currVal.get(2)).doubleValue();
						double currBytesOut = ((Double)currVal.get(3)).doubleValue();
						double prevPktIn = ((Double)prevDifflist.get(0)).doubleValue();
						double prevPktOut = ((Double)prevDifflist.get(1)).doubleValue();
						double prevBytesIn = ((Double)prevDifflist.get(2)).doubleValue();
						double prevBytesOut = ((Double)prevDifflist.get(3)).doubleValue();
						// getDiff returns -5 if either side is negative, so a -5 placeholder in
						// either poll carries through; a drop such as 1000 now after 1200 before
						// gives -200, which the first two positions keep as is.
						double diffPktIn =  getDiff(currPktIn, prevPktIn);
						double diffPktOut = getDiff(currPktOut, prevPktOut);
						double diffBytesIn =getDiff(currBytesIn, prevBytesIn);
						double diffBytesOut =getDiff(currBytesOut, prevBytesOut);
						// Positions 2 and 3 are divided by 1048576, so a difference of 3145728
						// becomes 3.0, while any negative difference, including the -5 from
						// getDiff, is reported as -5.
						if(diffBytesIn>=0){
							diffBytesIn=((diffBytesIn)/(1024*1024));
						}else{
							diffBytesIn=(-5.0);
						}
						
						if(diffBytesOut>=0){
							diffBytesOut=((diffBytesOut)/(1024*1024));
						}else{
							diffBytesOut=(-5.0);
						}
						ArrayList displayList=new ArrayList();
						displayList.add(new Double(diffPktIn));
						displayList.add(new Double(diffPktOut));
						displayList.add(new Double(diffBytesIn));
						displayList.add(new Double(diffBytesOut));
						System.out.println(entity+" MeasureList1 == >"+displayList);
						addNewMeasure(RadioName,displayList);						
					}
					else{
						ArrayList displayList=new ArrayList();
						displayList.add(new Double(-5.0));
						displayList.add(new Double(-5.0));
						displayList.add(new Double(-5.0));
						displayList.add(new Double(-5.0));
						System.out.println(entity+" MeasureList2 == >"+displayList);
						addNewMeasure(RadioName,displayList);
					}
				}
				// A separate copy is needed because currHash is cleared at the start of the next
				// poll that finds radios, and sharing one table would empty the previous values
				// before they are compared; a poll with no radios leaves the older snapshot in
				// place.
				this.prevHash = (Hashtable)this.currHash.clone();
			}
		}		
			else {
			if(isFirst){
				logToErrorFile("Info","WAPTSpecClientTest No Radio found for this Accesspoint :",targetHost);
				isFirst=false;
			}
		}
	}	

	/**
	 * Runs one SNMP request for the column and maps each returned lhs entry to its trimmed rhs
	 * value, substituting the string "-5" for a null or blank value; if the request fails the
	 * table comes back empty.
	 */
	private Hashtable getMeasures(String oid)
	{
		String mib_Columnoid = "";
		String mib_Columnname = "";
		Hashtable valTable= new Hashtable();
		String val="";
		boolean status = runSnmpCmdForOid(oid);
		try 
		{
	        if(status)
	        {
	        	for(int j = 0;j<lhs.length;j++)
	        	{
	        		mib_Columnoid=lhs[j];
	        		if(rhs[j]!=null && rhs[j].trim().length()>0)
		        		val=rhs[j].trim();
		        	else
		        		val="-5";
		        	valTable.put(mib_Columnoid,val);
	        	}        	
	        }
		}
		catch (Exception e) {
			logToErrorFile("Error","WAPTSpecClientTest error occured in getMeasures for targetHost :",targetHost);
			e.printStackTrace();
		}
		return valTable;				
	}
	
	private double getDoubleValue(String val) // Parses the value, -5 when missing or invalid
	{
		double doubleval=-5.0;
		try{	
			// A null or blank string keeps -5 without logging; only a non-numeric value reaches
			// the catch, where it is logged against targetHost.
			if(val!=null && val.trim().length()>0)
					doubleval=Double.parseDouble(val);			
			}
		catch(Exception e){
			doubleval=-5.0;
			logToErrorFile("Exception","WAPTSpecClientTest Exception occured in Double value conversion for targetHost :",targetHost);
			e.printStackTrace();
		}
		return doubleval;	
	}
	// Difference between current and previous values, -5 when unavailable
	private double getDiff(double current, double previous)
	{
		double diff=-5.0;		
		try{			
		// Both inputs must be non-negative because -5 is the missing-value marker: 1500 now and
		// 1000 before gives 500, but -5 and 1000 leaves -5.
		if((current>=0) && (previous>=0))
			diff=current-previous;		
		}catch(Exception e)
		{
			diff=-5.0;
			e.printStackTrace();
		}
		System.out.println(entity+" Diff Value == >"+diff);		
		return diff;
	}
	
	public static void main(String arg[])
	{
		// A single run starts with an empty prevHash, so every radio it finds is printed with four
		// -5 values.
		new WAPTSpecClientTest(arg).computeMeasures(new Hashtable());
	
	}
	
}
