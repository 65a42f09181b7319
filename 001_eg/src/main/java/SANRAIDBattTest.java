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

/**
 * Battery monitor: each cycle reports four measures per battery found under the storage system, in
 * the order health, operational, detailed and battery status.
 */
public class SANRAIDBattTest extends SANRAIDBase
{

	/**
	 * Must stay equal to the number of values added to each dataList in computeMeasures, since
	 * addNewMeasure receives exactly that many values per battery.
	 */
	private static final int GENERIC_BATTERY_MEASURE_COUNT = 4; // health status, operational status, detailed status, battery status
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");

	private static ArrayList batteryPathArrayList1= new ArrayList();

static {

	  // Path description passed to processPathNode: association class, target class, the two key
	  // names (null here), two flags and a final null entry. The order of entries is what
	  // processPathNode reads.
	  batteryPathArrayList1.add("CIM_SystemDevice");//Parent
	  batteryPathArrayList1.add("CIM_Battery");//Child
	  batteryPathArrayList1.add(null);//key name of parent
	  batteryPathArrayList1.add(null);//keyname of child
	  batteryPathArrayList1.add(Boolean.FALSE);
	  batteryPathArrayList1.add(false);
	  batteryPathArrayList1.add(null);
	}
	private CIMInstance arrayInstance = null;
	private boolean isFirstTime = true;
	private CIMClient client =null;

	private UserPrincipal principal = null;
	private PasswordCredential credential = null;
	private CIMNameSpace ns = null;

   ArrayList statusKeyArrayList = new ArrayList();
	public SANRAIDBattTest(String[] argv)
	{
		super(argv);
		setMeasureCount(GENERIC_BATTERY_MEASURE_COUNT);
		// Double-checked under sync0 so the separator is read once per class, not once per
		// instance; an empty string means it has not been read yet.
		if (fieldSep.equals(""))
		{
			synchronized (sync0)
			{
				if (fieldSep.equals(""))
					fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
			}

		}

		// The order matters: healthArrayList.get(0) is read as HealthState and get(1) as
		// BatteryStatus.
		statusKeyArrayList.add("HealthState");// index 0
		statusKeyArrayList.add("BatteryStatus");//index 1

	}

	public void computeMeasures(Hashtable hashtable)
	{
      int key= 0;
      int detailedKey = 0;


		// Without a storage name no array can be located, so the cycle stops before any connection
		// is opened.
		if((storageUniqueName==null) || (storageUniqueName.trim().length()==0))
		{
			printOut("Storage name does not match,please re-enter ");
			return;
		}

		//create client conection object
		if(isFirstTime)
		{

			// Calls resolve the array until it is found; later calls reuse ns, principal,
			// credential and arrayInstance and just open a new client.
			String cimNameSpace = protocol + "://" + targetHost+":"+ port+ "/"+ namespace;
			ns = new CIMNameSpace(cimNameSpace);
         printOut("Host - "+ns.getHost()+"  || Port - "+ns.getPort() + " || Scheme - " + ns.getScheme() +" || NameSpace - "+ns.getNameSpace());
			principal = new UserPrincipal(userName);
			credential = new PasswordCredential(password);

			try
			{
				 client = new CIMClient(ns,principal,credential);
			} 
			catch (CIMException cimEx)
			{
				cimEx.printStackTrace();
				return;
			}catch(Exception e)
			{
				e.printStackTrace();
				return;
			}

			// Skipped if the client constructor threw; isFirstTime stays set until the array is
			// found, so the connection and lookup are retried on the next cycle.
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

         if(arrayInstance != null)
			{
				printOut("Storage System Unique name  : "+replaceAll(arrayInstance.getProperty("Name").getValue().toString(),"\"",""));
          CIMObjectPath parentPath = arrayInstance.getObjectPath();
          if(debug)
				printOut("CIM Objectpath :"+parentPath);
				Enumeration enumeratedDisks = processPathNode(client,parentPath,batteryPathArrayList1);

				while(enumeratedDisks!=null && enumeratedDisks.hasMoreElements())
				{
               ArrayList dataList = new ArrayList();
               CIMInstance disk = (CIMInstance)enumeratedDisks.nextElement();
               if(deepDebug)
					printOut("statistic1  :" +disk);
					String batteryName = getPropertyValue(disk,"DeviceID");
					if(debug)
                printOut("Element Name: "+batteryName);

        // An empty DeviceID is only logged; the measure is still added under that name.
        if(batteryName==null || batteryName.trim().length()==0)
        {
         printOut("Element Name  is null ");

        }
        try
        {
        Vector operationalVect =getVectorValue(disk,"OperationalStatus");

			// first entry is the operational status, the optional second entry the detailed status
				key=-5; /* this value is used for undefined status*/
        detailedKey=-5;
				// Index 0 is always the operational status; index 1 is read only when present,
				// otherwise detailedKey stays -5.
				key = Integer.parseInt(operationalVect.get(0).toString());

				if(operationalVect.size()>1)// the second entry is not always present
              detailedKey=Integer.parseInt(operationalVect.get(1).toString());


        }catch(Exception e)
        {
         printOut("Exception while processing  operational status");
         logToErrorFile("[ERROR]",reportingName,entity+"  Exception while processing  operational status");
        }
					// The true flag makes the values come back as Double, so the casts below
					// depend on it.
					ArrayList healthArrayList = getPropertyValueArrayList(disk,statusKeyArrayList,true); // nth element is double
				 double healthStatus = ((Double)healthArrayList.get(0)).doubleValue();
             double batteryStatus = ((Double)healthArrayList.get(1)).doubleValue();
					if(debug)
					{
						printOut("Battery health  Status :"+healthStatus);
						printOut("Battery Operational Status :"+key);
						printOut("Battery Detailed  Status :"+detailedKey);
						printOut("Battery State   :"+batteryStatus);
					}//endif debug
               // Raw CIM codes are mapped to the index values that are reported; the debug output
               // above shows the raw codes.
               healthStatus = getHealthStatusIndex((int)healthStatus);
               key =  getOperationalStatusIndex(key);
               detailedKey = getDetailedOperationalStatusIndex(detailedKey);
              batteryStatus = getbatteryStatusIndex((int)batteryStatus);

					 dataList.add(new Double(healthStatus));
               dataList.add(new Double(key));
               dataList.add(new Double(detailedKey));
               dataList.add(new Double(batteryStatus));
               printOut("Element name :"+batteryName+"  Measure List :"+dataList);
					addNewMeasure(batteryName,dataList);

				}
			}//end if array instance not null
         // A new client is opened on every cycle, so it is closed in the finally block below,
         // also when an exception happens earlier.



		}// end try
		catch (Exception e)
		{
			printOut("Exception : "+e);
					logToErrorFile("[ERROR]",reportingName,entity+"  Exception : "+e);
         e.printStackTrace();
		}
		finally
		{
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





	public static void main(String[] args)
	{

		System.out.println("Usage :<Test_name> -host <SMIS_agent_IP> -user <SMIS_agent_CIM_Server_username>" +
			 " -password <SMIS_agent_CIM_Server_password> -ssl <ssl> -CIM_Server_Port <CIM_Server_Port>" +
			 " -isEmbedded <SMIS_agent_embeded> -serialNumber <Storage_System_SerialNumber> -nameSpace <Namespace>\n" +
			 " e.g :<Test_name> -host 192.168.8.55 -user admin -password admin -ssl false -CIM_Server_Port 5988" +
			 " -isEmbedded no -serialNumber FCNMM094900059 -nameSpace /root/emc ");

		// Standalone run: polls every 10 seconds forever, and every exception from a cycle is
		// swallowed.
		SANRAIDBattTest bt = new SANRAIDBattTest(args);
		while (true)
		{

			try
			{
				//Get test measures
				bt.computeMeasures(new Hashtable());

				//Thread sleep  for specified interval
				Thread.sleep(10000);

			}
			catch (Exception e)
			{}
		}
	}
}
