/*
 * Polls a storage array's indicator LEDs through a CIM server and records one numeric measure per
 * LED, its Color code. Each computeMeasures call opens a client, locates the array once and
 * follows indicatorLEDPathArrayList1 from the array to its LEDs. For each LED it adds the color
 * under the LED's DeviceID and stores the text of its indicated conditions in
 * genericSMISILEDDDHashtable. That table outlives the call and keeps its entries until freeTest
 * replaces it. main repeats the poll every five minutes for standalone use.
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

public class SANRAIDILEDTest extends SANRAIDBase
	{
/**
 * Only the color is a measure; the indicated conditions go to the text table instead.
 */
private static final int GENERIC_I_LED_MEASURE_COUNT                     = 1; // color
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");

	private static ArrayList indicatorLEDPathArrayList1= new ArrayList();
  /**
   * Public table from DeviceID to a one-element list holding that LED's condition text;
   * computeMeasures adds to it on every cycle and never clears it, and only freeTest resets it.
   */
  public Hashtable genericSMISILEDDDHashtable = new Hashtable();

static {
	  // Association path given to processPathNode; it is static, so all instances share it.
	  indicatorLEDPathArrayList1.add("CIM_SystemDevice");
	  indicatorLEDPathArrayList1.add("CIM_IndicatorLED");
	  indicatorLEDPathArrayList1.add("GroupComponent");
	  indicatorLEDPathArrayList1.add("PartComponent");
	  indicatorLEDPathArrayList1.add(Boolean.FALSE);
	  indicatorLEDPathArrayList1.add(Boolean.FALSE);
	  indicatorLEDPathArrayList1.add(null);
	}
	private CIMInstance arrayInstance = null;
	private boolean isFirstTime = true;
	private CIMClient client =null;

	private UserPrincipal principal = null;
	private PasswordCredential credential = null;
	private CIMNameSpace ns = null;

	public SANRAIDILEDTest(String[] argv)
	{
		super(argv);
		setMeasureCount(GENERIC_I_LED_MEASURE_COUNT);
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
      double color = 0.0;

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

			// Built until the storage system is found; later cycles reconnect with the saved ns and
			// credentials.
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

			// isFirstTime stays set while this returns null, so a failed lookup is retried on
			// the next cycle.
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
     ArrayList indicatedcondArrayList = null;

         // No LED data is gathered while the array is unknown, but the debug dump below still
         // prints what earlier cycles stored.
         if(arrayInstance != null)
			{
				printOut("Storage System Unique name  : "+replaceAll(arrayInstance.getProperty("Name").getValue().toString(),"\"",""));
          CIMObjectPath parentPath = arrayInstance.getObjectPath();
          if(debug)
					printOut("CIM Objectpath :"+parentPath);
				Enumeration enumeratedDisks = processPathNode(client,parentPath,indicatorLEDPathArrayList1);
				while(enumeratedDisks!=null && enumeratedDisks.hasMoreElements())
				{
               ArrayList dataList = new ArrayList();
               // A fresh list for each LED, because the table keeps a reference to it under that
               // LED's DeviceID.
               indicatedcondArrayList = new ArrayList();
               CIMInstance disk = (CIMInstance)enumeratedDisks.nextElement();
               if(deepDebug)
					printOut("statistic1  :" +disk);
					// DeviceID names both the measure row and the table key; a blank one is only
					// reported.
					String batteryName = getPropertyValue(disk,"DeviceID");

					if(debug)
                printOut("Element Name: "+batteryName);

        if(batteryName==null || batteryName.trim().length()==0)
        {
         printOut("Element Name  is null ");

        }
        String indicatedcond = null;
        try
        {
         // Each raw entry is turned into text by getIndicatedConditions, and the results are
         // passed to convertVectorToString with a comma separator.
         Vector indicatedConditionVector =getVectorValue(disk,"IndicatedConditions");
        	Vector vectorOfIndicatedCondition = new Vector();
        	for(int i=0; i<indicatedConditionVector.size();i++)
        	vectorOfIndicatedCondition.add(getIndicatedConditions(indicatedConditionVector.get(i).toString()));
        	indicatedcond = convertVectorToString(vectorOfIndicatedCondition,",");
        }catch(Exception e)
        {
         printOut("Exception while processing  indicated condition");
         logToErrorFile("[ERROR]",reportingName,entity+" Exception while processing  indicated conditions");
        }
        // A failed read leaves indicatedcond null; a null or blank result is stored as "-", so
        // each stored list holds exactly one entry.
        if(indicatedcond==null || indicatedcond.trim().length()==0)
					indicatedcondArrayList.add("-");
				else
					indicatedcondArrayList.add(indicatedcond);

			if(debug)
		      printOut("Indicated Conditions:"+indicatedcond);

        // Color is the single measure; it is read as a double and added as read, with no index
        // mapping.
        color = getPropertyValue(disk,"Color",true ); // nth element is double
					if(debug)
					{
						printOut("Element Name  :"+batteryName);
						printOut("Color   :"+color);
					}//endif debug
            dataList.add(new Double(color));
             // Hashtable rejects a null key, so an LED without a DeviceID throws here and the
             // outer catch ends the loop for the remaining LEDs; a repeated DeviceID replaces the
             // earlier list.
             genericSMISILEDDDHashtable.put(batteryName,indicatedcondArrayList);
             printOut("Element name :"+batteryName+"  Measure List :"+dataList);
					addNewMeasure(batteryName,dataList);

				}
			}//end if array instance not null
         // Dumps the whole table, including entries left from earlier cycles.
         if(debug)
			{
			   printOut("DD Datas are   :");
			   for (Enumeration e2 = genericSMISILEDDDHashtable.keys(); e2!=null && e2.hasMoreElements();)
		      {
		       String key = (String) e2.nextElement();
		       ArrayList value = (ArrayList) genericSMISILEDDDHashtable.get(key);
		       printOut("Key   :"+key);
		       printOut("Value :"+value);
			   }//end for
			}

		}// end try
		catch (Exception e)
		{
			printOut("Exception : "+e);
					logToErrorFile("[ERROR]",reportingName,entity+"  Exception : "+e);
         e.printStackTrace();
		}
		finally
		{
			// Runs after every cycle, including failed ones, because a new client is opened on
			// each call.
			try
			{
				if(client != null)
					client.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Replaces the table with an empty one, dropping all condition lists gathered so far.
	 */
	public void freeTest()
	{
     genericSMISILEDDDHashtable = new Hashtable();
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

		SANRAIDILEDTest bt = new SANRAIDILEDTest(args);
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
}
