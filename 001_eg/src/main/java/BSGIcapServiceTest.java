/*
 * Polls an SNMP table of service entries and, for each row, reports ten rates under the label
 * "Services#name" or "Service Groups#name". computeMeasures fetches each column with getMeasure,
 * which yields a table keyed by row index. getDiff then subtracts the table kept from the previous
 * run, scales byte columns to MB and divides by timeSinceLastTest. getValue fills -5 wherever a
 * row has no result. The ten prev* tables are state carried between calls, so they are replaced
 * with the current tables only after every row has been reported.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

//FN Initialised the class variables
class BSGIcapServiceTest extends EgSnmpGenericTest{
	
	/**
	 * Raw values from the previous run, one table per column, keyed by row index. Each starts
	 * empty, so on the first run every row has no previous value and getDiff yields -5 for it.
	 */
	private Hashtable prevPlainConns=new Hashtable();
	private Hashtable prevsecureConns=new Hashtable();
	private Hashtable prevPlainRequest =new Hashtable();
	private Hashtable prevSecureRequest =new Hashtable();
	private Hashtable prevqueuedRequest =new Hashtable();
	private Hashtable prevDefferedReq =new Hashtable();
	private Hashtable prevDataReceived =new Hashtable();
	private Hashtable prevDataTransmitted =new Hashtable();
	private Hashtable prevFailedReq =new Hashtable();
	private Hashtable prevSuccessReq =new Hashtable();
	/**
	 * Bytes in one megabyte (1024 * 1024), used by getDiff when toMB is true.
	 */
	private static final double BYTE_TO_MB=1048576.0;
	
	//FN Calling the base class constructor
	public BSGIcapServiceTest(String[] args)
	{
		super(args);
		
		// These inherited fields are read from the named test parameters after the base
		// constructor has handled args.
		snmpPortNo  = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community   = getValueForParam("snmpCommunity");
			
		setMeasureCount(measureCount);
		this.isDynamicInfoTest =  true;
	}
	
	//FN Computing Measures
	public void computeMeasures(Hashtable params)
	{
		try{
			
			// Every call walks one column of the same table, so all twelve tables share the same
			// row-index keys; column .2 gives the name and .3 the type.
			Hashtable serviceNames = getMeasure(".1.3.6.1.4.1.3417.2.14.1.1.1.1.1.2");
			Hashtable serviceTypes = getMeasure(".1.3.6.1.4.1.3417.2.14.1.1.1.1.1.3");
			Hashtable plainConns   =getMeasure(".1.3.6.1.4.1.3417.2.14.1.1.1.1.1.4");
			Hashtable secureConns  = getMeasure(".1.3.6.1.4.1.3417.2.14.1.1.1.1.1.5");
			Hashtable plainRequests= getMeasure(".1.3.6.1.4.1.3417.2.14.1.1.1.1.1.6");
			Hashtable secureRequests=	getMeasure(".1.3.6.1.4.1.3417.2.14.1.1.1.1.1.7");
			Hashtable queuedRequests=	getMeasure(".1.3.6.1.4.1.3417.2.14.1.1.1.1.1.8");
			Hashtable deferredRequests=	getMeasure(".1.3.6.1.4.1.3417.2.14.1.1.1.1.1.9");
			Hashtable dataReceived   = getMeasure(".1.3.6.1.4.1.3417.2.14.1.1.1.1.1.10");
			Hashtable dataTransmitted= getMeasure(".1.3.6.1.4.1.3417.2.14.1.1.1.1.1.11");
			Hashtable failedRequests=	getMeasure(".1.3.6.1.4.1.3417.2.14.1.1.1.1.1.12");
			Hashtable successRequests=	getMeasure(".1.3.6.1.4.1.3417.2.14.1.1.1.1.1.13");
	
			// An empty name table is only logged. The loop below then runs zero times, but the
			// previous tables are still replaced further down.
			if((serviceNames == null) || (serviceNames.size() == 0)) {
				logToErrorFile("Error :", "BSGIcapServiceTest error occured in Compute Measures for " , targetHost);
			}
			// Only the two data columns pass toMB as true, so they come out in MB per unit of
			// timeSinceLastTest; the others stay in raw units per unit of time.
			Hashtable prevPlainConnections    = getDiff(plainConns,prevPlainConns,false,false);
			Hashtable prevSecureConnections   =getDiff(secureConns,prevsecureConns,false,false);
			Hashtable  prevPlainRequests      =getDiff(plainRequests,prevPlainRequest,true,false);
			Hashtable  prevSecureRequests     =getDiff(secureRequests,prevSecureRequest,true,false);
			Hashtable prevQueuedRequests      =getDiff(queuedRequests,prevqueuedRequest,true,false);
			Hashtable prevDefferedRequests    =getDiff(deferredRequests ,prevDefferedReq ,true,false);
			Hashtable prevDataReceivedDiff    =getDiff(dataReceived,prevDataReceived,true,true);
			Hashtable prevDataTransmittedDiff =getDiff(dataTransmitted,prevDataTransmitted,true,true);
			Hashtable prevFailedRequests      =getDiff(failedRequests,prevFailedReq,true,false);
			Hashtable prevSuccessRequests    =getDiff(successRequests,prevSuccessReq,true,false);
			
			// Rows are driven by the name table, so a row index present only in other columns is
			// never reported.
			Enumeration e = serviceNames.keys();
			while(e.hasMoreElements())
			{
				
				String key = (String)e.nextElement();
				String name =(String) serviceNames.get(key);
				String serviceType =(String) serviceTypes.get(key);
				// A type of "1" in any case gives "Services#"; any other type, including a missing
				// one, gives "Service Groups#". For example, name "web" with type "2" becomes
				// "Service Groups#web".
				String info =((serviceType != null) &&serviceType.equalsIgnoreCase("1"))? "Services#"+name:"Service Groups#"+name;
				ArrayList measures=new ArrayList();
				// The reported order puts transmitted before received and success before failed,
				// which is the reverse of the OID order above; keep this order in step with the
				// measure definitions.
				measures.add(getValue(prevPlainConnections, key));
				measures.add(getValue(prevSecureConnections, key));
				measures.add(getValue(prevPlainRequests, key));
				measures.add(getValue(prevSecureRequests, key));
				measures.add(getValue(prevQueuedRequests, key));
				measures.add(getValue(prevDefferedRequests, key));
				measures.add(getValue(prevDataTransmittedDiff, key));
				measures.add(getValue(prevDataReceivedDiff, key));
				measures.add(getValue(prevSuccessRequests, key));
				measures.add(getValue(prevFailedRequests, key));
				System.out.println("[BSGIcapServiceTest]info===>"+info + "  measure===>"+measures);
				addNewMeasure(info, measures);
			}
			
			// Saving the current tables only after the diffs are taken makes the next run measure
			// exactly one interval. If this were moved above the getDiff calls, every diff would
			// be zero.
			prevPlainConns=plainConns;
			prevsecureConns=secureConns;
			prevPlainRequest =plainRequests;
			prevSecureRequest =secureRequests;
			prevqueuedRequest =queuedRequests;
			prevDefferedReq =deferredRequests;
			prevDataReceived =dataReceived;
			prevDataTransmitted =dataTransmitted;
			prevFailedReq =failedRequests;
			prevSuccessReq =successRequests;

			
		}catch(Exception e){e.printStackTrace();}
	}
	
	
	//FN Calculating the measures
	private Hashtable getDiff(Hashtable connNew,Hashtable connPrev,boolean checkPositive,boolean toMB)
	{
		
		Hashtable connDiff = new Hashtable();
		
		// Returning an empty table makes getValue report -5 for every row of that column.
		if((connNew==null)||(connPrev ==null))
			return connDiff;
		
		Enumeration e = connNew.keys();
		while(e.hasMoreElements())
		{
			// -5 is the marker for "no usable value"; it stays so unless both readings parse to
			// non-negative numbers.
			double retDoublVal =-5;
			String key = (String)e.nextElement();
			String newVal =(String) connNew.get(key);
			String prevVal =(String) connPrev.get(key);
			// A row missing from the previous run, such as a new one or any row on the first run,
			// reports -5.
			if(prevVal == null)
			{
				connDiff.put(key,new Double(retDoublVal));
			} else if(newVal == null)
			{
				continue;
			} else
			{
				try
				{
					// getDoubleValue gives -5 for text that does not parse, so the check below
					// then keeps the -5 marker.
					double doubNewVal=getDoubleValue(newVal);
					double doubPrevVal=getDoubleValue(prevVal);
					if(doubNewVal>=0 && doubPrevVal>=0)
					{
						// Example: new "3145728", previous "1048576", toMB true, timeSinceLastTest
						// 2 gives 2097152 bytes, then 2.0 MB, then 1.0.
						retDoublVal=doubNewVal-doubPrevVal;
					
						if(toMB)
							retDoublVal/=BYTE_TO_MB;
						if(this.timeSinceLastTest > 0 )
						{
							if(retDoublVal>=0)
								retDoublVal/=this.timeSinceLastTest;
						}
					}
					// A drop between runs, such as a counter reset, gives a negative difference
					// that is reported as -5.
					if(retDoublVal<0)
					{
						retDoublVal=-5;
					}
					connDiff.put(key, new Double(retDoublVal));
				}
				catch(Exception excp){
					excp.printStackTrace();
				}
			}
			
		}
		return connDiff;
	}
	
	//FN Fetching the values of an snmp oid
	public Hashtable getMeasure(String oid)
	{
		
		// On success, the inherited lhs and rhs arrays are read as parallel lists of row index and
		// value. Entries whose index starts with "." are skipped. A failed command gives an empty
		// table.
		boolean success = runSnmpCmdForOid(oid);
		Hashtable measure=new Hashtable();
		String key="";
		String value="";
		try{
			if (success) {
				for(int index = 0; index < lhs.length; index++)
				{
					if(!lhs[index].startsWith("."))
						measure.put(lhs[index], rhs[index]);
				}
			}
		}catch(Exception e){
			logToErrorFile("Error :", "BSGIcapServiceTest error occured in getMeasure", e.toString());
			e.printStackTrace();
		}
	
		return measure;
		
	}
	
	//FN Getting the double values of the measures
	private double getDoubleValue(String val)
	{
		double retDoubleVal=-5L;
		try
		{
			retDoubleVal = Double.parseDouble(val);
		}
		catch(Exception e)
		{
			System.out.println("Exception in getDoubleValueMethod:"+e);
		}
		return retDoubleVal;
	}
	
	//FN Getting the value stored for a key, -5 if there is none
	private Double getValue(Hashtable table,String key)
	{
		// The result is -5 both for a missing table and for a key with no entry.
		Double value=new Double(-5);
		if(table == null){
			return value;
		}
		try{
			value=(Double)table.get(key);
			if(value ==null)
				return value=new Double(-5);
		}catch(Exception e){e.printStackTrace();}
		return value;
	}
	
	//FN Main method
	public static void main(String args[]){
		BSGIcapServiceTest obj=new BSGIcapServiceTest(args);
		// The params table is not read by computeMeasures, so an empty one is enough.
		obj.computeMeasures(new Hashtable());
	}
}
