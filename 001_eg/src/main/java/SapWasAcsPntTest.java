/*
 * Counts the access points reported by one "GetAccessPointList" SOAP call and reports them as
 * measures. debugComputeMeasures builds and sends the request, then rejects empty or fault
 * responses. It splits each parsed row into five fields and groups rows by a process#protocol key,
 * keeping a total count and an inactive count for each key. For each inactive point it also
 * records an address/port detail line in measureHash. SapWasAcsPntTest_DD later reads that table
 * by measure key, so it must be filled before details are asked for.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SapWasAcsPntTest extends SapControlBase 
{

	/**
	 * The order here is the order in which the loop reads tokens from each row: address, port,
	 * protocol, processname, active. The same list is passed to checkForExactSoapResponse and
	 * parseXML.
	 */
	private static ArrayList elemList = new ArrayList();
	private static String operation = "GetAccessPointList";
	/**
	 * Maps each process#protocol key to the list of address+fieldSep+port strings for its inactive
	 * points. A new table replaces it at the start of every run and in freeTest.
	 */
	Hashtable measureHash = new Hashtable();
	/**
	 * Shared by all instances and filled once from the agent settings; sync0 only serves as the
	 * lock for that first fill.
	 */
	private static String fieldSep = new String(""); 
	private static String sync0 = new String("x");

	static 
	{
		elemList.add("address");
		elemList.add("port");
		elemList.add("protocol");
		elemList.add("processname");
		elemList.add("active");
	}
	
	public SapWasAcsPntTest(String[] args)
	{
		super(args);


		//to indicate that this is a dynamic info test
		isDynamicInfoTest = true;
		
		// The outer check skips locking once the separator is set. The inner check stops a thread
		// that waited on sync0 from fetching the separator a second time.
		if( fieldSep.length()==0 )
		{
			synchronized( sync0 )
			{
				if( fieldSep.length()==0 )
				{
					EgTesterInfo agentInfo = new EgTesterInfo("agent");
					fieldSep = agentInfo.getDDSeparator1();
				}
			}
		}
	}

	public void computeMeasures (Hashtable params)
	{
		boolean addMeasures=true;
		debugComputeMeasures(addMeasures);
	}

	/**
	 * When addMeasures is false, as it is from main, the results are only printed and nothing is
	 * reported.
	 */
	public void debugComputeMeasures (boolean addMeasures)
	{
		int args = -1;
		String soapInfoValue = null;
		ArrayList parsedList = new ArrayList();
		Hashtable hashAcsPnts = new Hashtable();
		ArrayList row = new ArrayList();
		/*
		 *format for hash value is as follows
		   hashAcsPnt Hash
			key		=		processname#protocol
			value		=		total,failedCount

		*/
		measureHash = new Hashtable();
		try
		{
			String SoapReq = getSoapRequest(operation);
		  // getting the o/p of soapRequest
		  soapInfoValue = invokeOperation(SoapReq,operation,wsdlUrl,os_user,os_pass);
		   args = checkForExactSoapResponse(elemList,soapInfoValue,"<accesspoint/>");			
		  if ((soapInfoValue == null) || (soapInfoValue.trim().length() == 0))
		  {
			printOut("Error " +  entity + " : cannot get soap response from invokeOperation()");
			return;
		  }

		  if (( soapInfoValue.indexOf("faultcode")>=0) || (soapInfoValue.indexOf("faultstring")>= 0))
		  {
			errMsg = getFaultMessage(soapInfoValue);
			printOut("Error " + entity + " : " + errMsg);
			return;
		  }
		  // The code from checkForExactSoapResponse picks the path: 1 parses rows, 0 means no
		  // output, and -1 means the expected tags are missing.
		  switch (args)
		  {
			case 1:	 // parse the El Names from elemList and value from SoapResponse.
				parsedList = parseXML(elemList,soapInfoValue,delimiter);
				if( parsedList.size()==0 )
				{
					printOut("Error " +  entity + " : in parsedList " + parsedList );
					return ;
				
				}
				String key = "";
				
				for( int a=0; a<parsedList.size(); a++)
				{
				System.out.println(parsedList.get(a));
					// token parsing
					ArrayList col = new ArrayList();
					StringTokenizer acsPntInfoToken = new StringTokenizer(parsedList.get(a).toString(), delimiter);
					// StringTokenizer merges adjacent delimiters, so a row with an empty field
					// yields fewer than five tokens and is skipped below.
					int tokensCount = acsPntInfoToken.countTokens();
					//we should get  tokens equal to the number elements in elemList
					//Now checking
					
					if  ( tokensCount != 5)
					{
						logToErrorFile("ERROR : " + entity,
							 "No of tokens are lessthan elements required at : ",
							parsedList.get(a).toString() );
						printOut("ERROR : " + entity + " No of tokens are lessthan elements required at : " + parsedList.get(a).toString());
						continue;
					}					
					//this order is the same as elemList
					String address = acsPntInfoToken.nextToken();
					String port = acsPntInfoToken.nextToken();
					String protocol = acsPntInfoToken.nextToken();
					String process = acsPntInfoToken.nextToken();
					String active = acsPntInfoToken.nextToken();
					
					// For example, processname "server0" and protocol "HTTP" give the key
					// "server0#HTTP". Rows with both values equal share one bucket.
					key = process + "#" + protocol;

					//check key for null and empty
					if ( key==null || key.trim().length()==0 ) 
					{
						printOut("ERROR : "+ entity + " Info is null or empty for row " + parsedList.get(a));
						logToErrorFile("ERROR : ",entity," Info is null or empty for row " + parsedList.get(a));
						continue;
					}
					//add the values into Hash
					
					ArrayList m = (ArrayList)hashAcsPnts.get(key);
					// m holds two Doubles, [total points, inactive points]. Both start at 0 when a
					// key is first seen.
					if (m == null) // first time creation?
					{
						m = new ArrayList();
						hashAcsPnts.put(key,m);
						m.add(new Double(0));
						m.add(new Double(0));
					}

					double a1= ((Double) m.get(0)).doubleValue();
					a1++;
					m.set(0, new Double(a1));

					double failed = ((Double) m.get(1)).doubleValue();
					
					// Only "no", compared ignoring case, counts as inactive; any other value
					// counts as active. For example, two rows for "server0#HTTP" with active "yes"
					// and "no" give [2.0, 1.0] and one detail line.
					if (active.equalsIgnoreCase("no"))
					{
						failed++;
						String obj = address + fieldSep + port;
						
						ArrayList alUniqueObjs = (ArrayList) measureHash.get(key);
						if( alUniqueObjs==null )
						{
							alUniqueObjs = new ArrayList();
							measureHash.put(key, alUniqueObjs);
						}
						alUniqueObjs.add( obj );
					}
					m.set(1, new Double(failed));

				}	   //for( int a=0; a<parsedList.size(); a++)
				//Iterate through the hash
				printOut("debug : acccess points Hash = " + hashAcsPnts);
				printOut("debug : measure Hash = " + measureHash);
				for (Enumeration e = hashAcsPnts.keys(); e.hasMoreElements();)
				{
					key = e.nextElement().toString();
					ArrayList v = (ArrayList) hashAcsPnts.get(key);
					if (addMeasures){
					// Reports the [total, inactive] pair for each key. The order follows Hashtable
					// enumeration, not the response order.
					addNewMeasure(key,v);
					}
				}	// for enumeration
				return;

			 case 0:
				printOut("No output for: " + entity  );
				return;
			 case -1:
				printOut("Error : Specified tags are not available in SoapResponse : " + entity + " : Elements List = " + elemList + "and SoapResponse = " + soapInfoValue);
				return;

			default :
				printOut("Unknown Error occured. Please debug.");    
			}// end of switch
	  }
	  catch(Exception et)
	  {
			printOut("ERROR : " + entity + " Exception in computeMeasures :: " + et );
			logToErrorFile("ERROR : " ,entity , "Exception in computeMeasures :: " + et);
	  } 
	} // end of method

	/**
	 * Drops the detail lines kept for the DD lookup.
	 */
	public void freeTest()
	{

		// clear DD Hash
		
		measureHash = new Hashtable();
	}
	
	
	

	
	/**
	 * Runs one collection from the command line without reporting measures.
	 */
	public static void main(String[] args) 
	{
	   SapWasAcsPntTest obj = new SapWasAcsPntTest(args);
	 
			//decrypt the password if necessary
			obj.decryptPassword();
	  
	  obj.debugComputeMeasures (false);
	}
}// end of class
