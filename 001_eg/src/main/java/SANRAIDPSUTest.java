/*
 * Polls a storage array over CIM for its power supplies and reports three values per supply:
 * health state, operational status and detailed operational status. Each computeMeasures call
 * opens a CIM client and follows one association hop from the storage system that
 * findStorageSystem returns to its power-supply devices. It reads each device's status properties,
 * maps them through the base-class index helpers and hands the three-value list to addNewMeasure,
 * keyed by DeviceID. The connection settings and the storage system instance are kept in fields
 * between calls, so main can call computeMeasures again and again on one instance.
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

public class SANRAIDPSUTest extends SANRAIDBase {
	private static String	fieldSep	= "";
	/**
	 * A new String object rather than a literal, so this lock is not the same object as any
	 * interned "x" elsewhere in the program.
	 */
	private static String syncLock = new String("x");
	/**
	 * Must match the number of values added to each measure list below: health state, operational
	 * status and detailed status.
	 */
	private static final int GENERIC_PSU_MEASURE_COUNT = 3;
	/**
	 * Holds the arguments for the one hop from the storage system to its power supplies, passed to
	 * processPathNode as a single list: an association class, a result class, the two role names,
	 * two false flags and a null, in that order.
	 */
	private static ArrayList powerSupplyPathArrayList1 = new ArrayList();
	private CIMInstance arrayInstance = null;
	private boolean isFirstTime = true; 
	private CIMClient client = null;
	private UserPrincipal principal = null;
	private PasswordCredential credential = null;
	private CIMNameSpace ns = null;
	
	static {
		powerSupplyPathArrayList1.add("CIM_SystemDevice");
		powerSupplyPathArrayList1.add("CIM_PowerSupply");
		powerSupplyPathArrayList1.add("GroupComponent");
		powerSupplyPathArrayList1.add("PartComponent");
		powerSupplyPathArrayList1.add(Boolean.FALSE);
		powerSupplyPathArrayList1.add(Boolean.FALSE);
		powerSupplyPathArrayList1.add(null);
	}

	public SANRAIDPSUTest(String[] args) {
		super(args);
		setMeasureCount(GENERIC_PSU_MEASURE_COUNT);
		// The detailed-diagnosis separator is loaded only once for all instances.
		if (fieldSep.length() == 0) {
			synchronized(syncLock) {
				if (fieldSep.length() == 0) {
					EgTesterInfo egt	= new EgTesterInfo("agent");
					fieldSep	= egt.getDDSeparator1();
				}
			}
		}
	}


	public void computeMeasures(Hashtable hArg) {
		Enumeration enumeration = null;
		int operationalStatusNum = 0 ;
		int operationalDetailStatusNum = 0;
		double healthState = 0;	
		ArrayList measureList = null ;
		

		
		// Without a storage name no system can be matched, so the poll ends before any connection
		// is made.
		if (storageUniqueName == null || storageUniqueName.trim().length() == 0)
		{
			printOut("Storage name does not match,please re-enter ");
			return;
		}
		
		// The first run builds the namespace and credentials and finds the storage system once;
		// later runs reuse them and only open a new client; a storage system not found is
		// looked up again on the next run.
		if (isFirstTime) {
		String url = protocol+"://"+targetHost+":"+port+"/"+namespace ;
		ns = new CIMNameSpace(url );
		// Nothing in this class switches debug off again, so the debug printouts below appear on
		// this poll and on every later one.
		debug = true;
		printOut("Host - "+ns.getHost()+"  || Port - "+ns.getPort()+" || Scheme - "+ns.getScheme()+" || NameSpace - "+ns.getNameSpace());

		principal = new UserPrincipal(userName);
		 credential = new PasswordCredential( password);
		
		try {
			client = new CIMClient(ns,principal,credential);
		} catch (CIMException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Find Storage 
		arrayInstance = findStorageSystem(client,namespace,isEmbedded,storageUniqueName);
		isFirstTime = (arrayInstance == null);		
		} else {
			try {
				client = new CIMClient(ns,principal,credential);
			} catch (CIMException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
			
		try {

			if (arrayInstance != null)
			{
				// The storage system's Name property is printed with its double quotes removed.
				printOut("Storage System Unique name  : " + replaceAll(arrayInstance.getProperty("Name").getValue().toString() ,"\"",""));
				CIMObjectPath arrayObjectPath = arrayInstance.getObjectPath();
				if(debug)printOut("CIM Objectpath :"+ arrayObjectPath);

				//System Devices
				
				enumeration = processPathNode(client,arrayObjectPath,powerSupplyPathArrayList1);
				String persistentIdentifier = null;

				// Each element returned by the power-supply hop produces one measure list; a null
				// enumeration reports nothing.
				while ((enumeration != null && (enumeration.hasMoreElements() == true) )) {
					
					measureList=  new ArrayList();					
					CIMInstance cimInstance = null;
					cimInstance = (CIMInstance) enumeration.nextElement();
					if (deepDebug)printOut("statistic1  :"+cimInstance);
					
					
					persistentIdentifier  = getPropertyValue(cimInstance,"DeviceID");
					if(debug)printOut("Element Name: "+persistentIdentifier);
					// A blank DeviceID is only logged; the supply is still reported under that
					// blank key.
					if (persistentIdentifier == null || persistentIdentifier.trim().length() == 0)
					{
						printOut("Element Name  is null ");
					}
		
					try {
					Vector operationalStatusVector = getVectorValue(cimInstance, "OperationalStatus");
					// -5 is preset so that a missing or unparsable OperationalStatus leaves both
					// values at -5, and a one-entry vector leaves only the detailed status at -5;
					// for example {2} gives 2 and -5.
					operationalStatusNum = -5;
					operationalDetailStatusNum = -5;
					operationalStatusNum = Integer.parseInt(operationalStatusVector.get(0).toString());
					if (operationalStatusVector.size() > 1)
					{
						operationalDetailStatusNum = Integer.parseInt(operationalStatusVector.get(1).toString());
					}
					
				} catch (Exception e) {
					printOut("Exception while processing  operational status");
					logToErrorFile("[ERROR]", reportingName, entity+"  Exception while processing  operational status");					
				}				healthState  = getPropertyValue(cimInstance,"HealthState",true);
			
					if(debug)printOut("Power supply HealthState   :"+healthState);
					if(debug)printOut("Power supply Operational Status :"+operationalStatusNum);
					if(debug)printOut("Power supply Detailed Status :"+operationalDetailStatusNum);
					
					// Raw CIM codes, including any -5, go through the base-class index helpers
					// before they are stored; the debug lines above show the raw codes.
					healthState = getHealthStatusIndex((int) healthState);
					operationalStatusNum = getOperationalStatusIndex(operationalStatusNum);
					operationalDetailStatusNum = getDetailedOperationalStatusIndex(operationalDetailStatusNum);
					// The fixed order is health, operational, detailed, and the three measures are
					// reported in that order.
					measureList.add(new Double(healthState));
					measureList.add(new Double(operationalStatusNum));
					measureList.add(new Double(operationalDetailStatusNum));
				
					printOut("Element name :"+ persistentIdentifier+"  Measure List :"+measureList);
					addNewMeasure(persistentIdentifier,measureList);				

				
				}
			
				
			}

			// Reached only when nothing above threw; otherwise the handler below closes the client.
			client.close();

		} catch (Exception e2) {
			printOut("Exception : "+e2);
			logToErrorFile("[ERROR]", reportingName, entity+"  Exception : "+e2);
			e2.printStackTrace();
			if (client != null) {
				try {
					client.close();
				} catch (Exception e3) {
					e3.printStackTrace();
				}
			}
		}
		

 
	}

	/**
	 * Stand-alone runner: it prints usage, builds one test from the arguments and polls every five
	 * minutes forever; an exception starts the next round at once, skipping the sleep.
	 */
	public static void main(String[] args) {

		System.out.println("Usage :<Test_name> -host <SMIS_agent_IP> " +
				"-user <SMIS_agent_CIM_Server_username> " +
				"-password <SMIS_agent_CIM_Server_password> " +
				"-ssl <ssl> " +
				"-CIM_Server_Port <CIM_Server_Port> " +
				"-isEmbedded <SMIS_agent_embeded> " +
				"-serialNumber <Storage_System_SerialNumber> " +
				"-nameSpace <Namespace>\n " +
				"e.g :<Test_name> -host 192.168.8.55 -user admin -password admin -ssl false -CIM_Server_Port 5988 -isEmbedded no -serialNumber FCNMM094900059 -nameSpace /root/emc ");
		SANRAIDPSUTest test = new SANRAIDPSUTest(args);
		while (true) {
			try {

				// computeMeasures never reads this table, so an empty one is enough.
				Hashtable h = new Hashtable();
				test.computeMeasures(h);

				Thread.sleep(5 * 60 * 1000);	// sleep for 5 minutes
			} catch (Exception e) {
				continue;
			}

		}
		
	}


}
