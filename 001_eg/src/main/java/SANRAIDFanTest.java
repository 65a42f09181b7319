/*
 * Polls a storage array's fans through a CIM server and records three status measures per fan.
 * Each computeMeasures call opens a client and locates the array once, keeping the namespace,
 * credentials and array instance in fields for later calls. It then follows fanPathArrayList1 from
 * the array to its fans and turns each fan's HealthState and OperationalStatus codes into indices,
 * which go to addNewMeasure under the fan's ElementName. main repeats the poll in an endless loop
 * for standalone use.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.wbem.cim.CIMException;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMNameSpace;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.client.CIMClient;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;

public class SANRAIDFanTest extends SANRAIDBase
{

	/**
	 * Must equal the number of values added to dataList for each fan below: health, operational
	 * and detailed indices, in that order.
	 */
	private static final int GENERIC_FAN_MEASURE_COUNT                     = 3; // health status ,operational status , optional detailed status  //
	/**
	 * Shared by every instance and filled once from EgTesterInfo while it is still empty; sync0 is
	 * the lock for that one-time fill.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");

	/**
	 * Static association path handed to processPathNode together with the array's object path;
	 * filled once in the static block below and read by every instance.
	 */
	private static ArrayList fanPathArrayList1= new ArrayList();

static {

	  fanPathArrayList1.add("CIM_SystemDevice");
	  fanPathArrayList1.add("CIM_Fan");
	  fanPathArrayList1.add("GroupComponent");
	  fanPathArrayList1.add("PartComponent");
	  fanPathArrayList1.add(Boolean.FALSE);
	  fanPathArrayList1.add(Boolean.FALSE);
	  fanPathArrayList1.add(null);
	}
	private CIMInstance arrayInstance = null;
	private boolean isFirstTime = true;
	private CIMClient client =null;

	private UserPrincipal principal = null;
	private PasswordCredential credential = null;
	private CIMNameSpace ns = null;

	public SANRAIDFanTest(String[] argv)
	{
		super(argv);
		setMeasureCount(GENERIC_FAN_MEASURE_COUNT);
		if (fieldSep.equals(""))
		{
			synchronized (sync0)
			{
				// Checked again inside the lock so that two constructors running at once do not
				// both fetch the separator.
				if (fieldSep.equals(""))
					fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
			}

		}
	}

	public void computeMeasures(Hashtable hashtable)
	{
      // Declared outside the loop; both are set to -5 for each fan once its OperationalStatus
      // vector has been read.
      int keyOperatinalstatus=0;
      int detailedOperationalStatus=0;
      double healthState = 0.0;

		// Without a unique name the array can't be looked up, so the cycle ends before any
		// connection is opened.
		if((storageUniqueName==null) || (storageUniqueName.trim().length()==0))
		{
			printOut("Storage name does not match,please re-enter ");
			return;
		}

		//create client conection object
		if(isFirstTime)
		{

			// The connection details and the array lookup are fixed once the lookup succeeds. Later calls
			// only reconnect with the saved ns and credentials.
			String cimNameSpace = protocol + "://" + targetHost+":"+ port+ "/"+ namespace;
			ns = new CIMNameSpace(cimNameSpace);
			printOut("Host - "+ns.getHost()+"  || Port - "+ns.getPort() + " || Scheme - " + ns.getScheme() +" || NameSpace - "+ns.getNameSpace());
			principal = new UserPrincipal(userName);
			credential = new PasswordCredential(password);

			try
			{
				 client = new CIMClient(ns,principal,credential);
			} catch (CIMException cimEx)
			{
				cimEx.printStackTrace();
			}catch(Exception e)
			{
				e.printStackTrace();
			}

			// isFirstTime is cleared only when the lookup finds the array, so a null result is
			// looked up again on the next cycle.
			arrayInstance  = findStorageSystem(client,namespace,isEmbedded,storageUniqueName);
         isFirstTime = (arrayInstance == null);
		}else
		{
		   try
			{
			   client = new CIMClient(ns,principal,credential);
			} catch (CIMException cimEx)
			{
				cimEx.printStackTrace();

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
    try
		{
         // Stays null until a lookup succeeds; until then the cycle adds no fan measures.
         if(arrayInstance != null)
			{
				printOut("Storage System Unique name  : "+replaceAll(arrayInstance.getProperty("Name").getValue().toString(),"\"",""));
          CIMObjectPath parentPath = arrayInstance.getObjectPath();
          if(debug)
					printOut("CIM Objectpath :"+parentPath);
				// The returned enumeration yields the fan instances reached from the array; a null
				// result skips the loop.
				Enumeration enumeratedDisks = processPathNode(client,parentPath,fanPathArrayList1);
				while(enumeratedDisks!=null && enumeratedDisks.hasMoreElements())
				{
               ArrayList dataList = new ArrayList();
               CIMInstance disk = (CIMInstance)enumeratedDisks.nextElement();
               if(deepDebug)
					printOut("statistic1  :" +disk);
					// Fans are keyed by ElementName; an empty name is only reported, and the fan
					// is still measured under it.
					String batteryName = getPropertyValue(disk,"ElementName");

					if(debug)
                printOut("Element Name: "+batteryName);

        if(batteryName==null || batteryName.trim().length()==0)
        {
         printOut("Element Name  is null ");

        }
        try
        {
        Vector operationalVect =getVectorValue(disk,"OperationalStatus");

				// -5 is stored before parsing, so a missing or unparsable first entry leaves -5
				// for the index lookups below. For example, OperationalStatus [2] gives 2 and
				// detailed -5, [2, 3] gives 2 and 3, and an empty vector throws on get(0) and
				// keeps both at -5.
				keyOperatinalstatus=-5; /*  this  value denotes no opertional status stored*/
        detailedOperationalStatus=-5;
				keyOperatinalstatus = Integer.parseInt(operationalVect.get(0).toString());
				if(operationalVect.size()>1)// the second entry is not always present
              detailedOperationalStatus = Integer.parseInt(operationalVect.get(1).toString());

        }catch(Exception e)
        {
         printOut("Exception while processing  operational status");
         logToErrorFile("[ERROR]",reportingName,entity+"  Exception while processing  operational status");
        }
				// Read as a double and cast back to int for the index lookup; an exception here
				// jumps to the outer catch and ends the loop for the remaining fans.
				healthState = getPropertyValue(disk,"HealthState",true ); // nth element is double

					if(debug)
					{
						printOut("HealthState   :"+healthState);
						printOut("Fan Operational Status :"+keyOperatinalstatus);
						printOut("Fan Operational detailed status :"+detailedOperationalStatus);

					}//endif debug
					// Raw codes are mapped to indices only after the debug print, so debug output
					// shows the server's values while the measures carry the mapped ones.
					healthState = getHealthStatusIndex((int)healthState);
					keyOperatinalstatus =  getOperationalStatusIndex(keyOperatinalstatus);
         detailedOperationalStatus = getDetailedOperationalStatusIndex(detailedOperationalStatus);
         dataList.add(new Double(healthState));
         dataList.add(new Double(keyOperatinalstatus));
         dataList.add(new Double(detailedOperationalStatus));
         printOut("Element name :"+batteryName+"  Measure List :"+dataList);
					// One row per fan, whose length must match GENERIC_FAN_MEASURE_COUNT.
					addNewMeasure(batteryName,dataList);

				}
			}//end if array instance not null

		}// end try
		catch (Exception e)
		{
			printOut("Exception : "+e);
					logToErrorFile("[ERROR]",reportingName,entity+"  Exception : "+e);
         e.printStackTrace();
		}
		finally
		{
			// A new client is opened on every cycle, so it is closed here, also after an exception.
			if(client != null)
			{
				try
				{
					client.close();
				}
				catch (Exception ce)
				{
					ce.printStackTrace();
				}
			}
		}
	}

	/**
	 * Standalone runner: prints usage, then polls every 300000 ms (five minutes); exceptions are
	 * swallowed, so the loop never ends on its own.
	 */
	public static void main(String[] args)
	{

		System.out.println("Usage :<Test_name> -host <SMIS_agent_IP> -user <SMIS_agent_CIM_Server_username>" +
			 " -password <SMIS_agent_CIM_Server_password> -ssl <ssl> -CIM_Server_Port <CIM_Server_Port>" +
			 " -isEmbedded <SMIS_agent_embeded> -serialNumber <Storage_System_SerialNumber> -nameSpace <Namespace>\n" +
			 " e.g :<Test_name> -host 192.168.8.55 -user admin -password admin -ssl false -CIM_Server_Port 5988" +
			 " -isEmbedded no -serialNumber FCNMM094900059 -nameSpace /root/emc ");

		SANRAIDFanTest bt = new SANRAIDFanTest(args);
		while (true)
		{
			try
			{
				//Get test measures
				bt.computeMeasures(new Hashtable());
				//Thread sleep  for specified interval
				Thread.sleep(300000);
			}
			catch (Exception e)
			{}
		}
	}
}//end class SANRAIDFanTest
