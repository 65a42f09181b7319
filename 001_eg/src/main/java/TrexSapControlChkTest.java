/*
 * Calls the GetAlertTree operation over SOAP against wsdlUrl, checks the reply for the Name,
 * ActualValue, Description and Time elements, and prints each parsed alert row. The static element
 * list and the field separator are shared by every instance, and the separator is loaded once,
 * from the constructor. computeMeasures resets measureHash and sends the request. It stops with a
 * printed error on an empty or fault response, and parses rows only when the element check reports
 * 1. freeTest just clears measureHash.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TrexSapControlChkTest extends SapControlBase
{
	/**
	 * Tag names to extract, in order; each parsed row is later read back as four tokens in this
	 * same order.
	 */
	private static ArrayList elemList = new ArrayList();
	private static Hashtable requestTypes = new Hashtable();
	private static String operation = "GetAlertTree";
	Hashtable measureHash = new Hashtable();

	static
	{
		elemList.add("Name");
		elemList.add("ActualValue");
		elemList.add("Description");
		elemList.add("Time");
	}

	/**
	 * Shared by all instances; an empty string marks the separator as not yet loaded, and syncLock
	 * guards that one-time load.
	 */
	private static String fieldSep = new String(""), syncLock = new String("x");

    public TrexSapControlChkTest(String args[])
    {
		super(args);

		// Double-checked, so only a constructor that sees an empty separator takes the lock; the
		// inner check stops a thread that waited on the lock from loading it a second time.
		if (fieldSep.length() == 0)
		{
			synchronized(syncLock)
			{
				if (fieldSep.length() == 0)
				{
					EgTesterInfo info = new EgTesterInfo("agent");
					fieldSep = info.getDDSeparator1();
				}
			}
		}
	}

    public void computeMeasures(Hashtable params)
	{
		int status = -1;

		ArrayList timeSliceList = new ArrayList();
		Hashtable messageList = new Hashtable();
		ArrayList dynMeasList = new ArrayList();

		measureHash = new Hashtable();

		try
		{
			String soapResponse = invokeOperation(getSoapRequest(operation),
											operation, wsdlUrl, null, null);

			// The branches below read 1 as rows found, 0 as no output and -1 as tags missing; any
			// other value falls to the unknown-error branch.
			status = checkForExactSoapResponse(elemList, soapResponse, "<tree/>");
			if ((soapResponse == null) || (soapResponse.trim().length() == 0))
			{
			   printOut("Error " + entity + " : cannot get soap response from invokeOperation()");
			   return;
			}
			else if ((soapResponse.indexOf("faultcode") >= 0) || (soapResponse.indexOf("faultstring") >= 0))
			{
			   errMsg = getFaultMessage(soapResponse);
			   printOut("Error " + entity + " : " + errMsg);
			   return ;
			}

			if (status == 1)
			{
				// Rows come back as strings whose fields are joined by delimiter, which the loop
				// below splits again.
				ArrayList parsedList = parseXML(elemList, soapResponse,delimiter);
				if (parsedList.size() == 0)
				{
					printOut("Error " + entity + " : in parsedList " + parsedList);
					return;
				}
				
				String timeStamp = "";	
				Object allMeasures = null;

				for (int i = 0; i < parsedList.size(); i++)
				{
					printOut(" >> " + (String)parsedList.get(i));
				
					// StringTokenizer skips empty fields, so a row with an empty column shifts the
					// later values; a row with fewer than four tokens throws
					// NoSuchElementException, which the catch below prints, logs and ends the run
					// on.
					StringTokenizer st = new StringTokenizer(parsedList.get(i).toString(), delimiter);
					
				    String alertName = st.nextToken();
					String state = st.nextToken();
					String desc = st.nextToken();				
					String timeStampStr = st.nextToken();	
								
					printOut( " >> state = " + state + ",name = " + alertName + ", desc = " + desc + ", time = " + timeStampStr);
				}																			
			}
			else if (status == 0)
			{
				printOut("No output for: " + entity);
				return;
			}
			else if (status == -1)
			{
            	printOut("Error : Specified tags are not available in SoapResponse : " + entity +
            	                           " : Elements List = " + elemList + "and SoapResponse = " + soapResponse);
                return;
			}
			else
			{
				printOut("Unknown Error occured. Please debug.");
				return;
			}
		}
		catch (Exception e)
		{
			printOut("ERROR : " + entity + " Exception in computeMeasures :: " + e);        
			logToErrorFile("ERROR : ", entity, "Exception in computeMeasures :: " + e);
			e.printStackTrace();
			return;
		}
	}

	public void freeTest()
	{
        measureHash = new Hashtable();
	}

	public static void main (String args[])
	{
		TrexSapControlChkTest test = new TrexSapControlChkTest(args);

		test.computeMeasures(null);
	}
}
