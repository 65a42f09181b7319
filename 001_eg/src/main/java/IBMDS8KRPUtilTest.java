/*
 * Reads storage pool records over a CIM/WBEM connection and reports nine values per pool, keyed by
 * the pool's ElementName. The constructor builds the namespace URI and credentials from settings
 * held by the base class, and fills the shared field separator once. computeMeasures opens a
 * client, enumerates every IBMTSDS_RankPool instance, and reads health, status, RAID level and
 * space figures. It turns those figures into sizes in GB and percentages, and hands each pool's
 * list to addNewMeasure. main prints a usage line and runs a single pass.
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

public class IBMDS8KRPUtilTest extends SANRAIDBase {

	/**
	 * Length of each pool's measure list, which holds the nine Double values added in the order
	 * below.
	 */
	private static final int IBM_DS_8K_ARRAY_POOL_MEASURE_COUNT = 9; 
	
	/**
	 * Shared by all instances and stays empty until the first constructor fills it.
	 */
	private  static String fieldSep = new String("");   // field separator
	/**
	 * Its only job is to serve as the monitor that guards the one-time fill of fieldSep.
	 */
	private  static String lock = new String("x");
	
	private  CIMClient client = null;
	private  UserPrincipal principal = null;
	private  PasswordCredential credential = null;
	private  CIMNameSpace ns = null;
	
	public IBMDS8KRPUtilTest(String[] args) {
		super(args);
		
		setMeasureCount(IBM_DS_8K_ARRAY_POOL_MEASURE_COUNT);
		
		// Every part of the URI (protocol, host, port and namespace) comes from fields of the base
		// class.
		String uri = protocol + "://" + targetHost + ":" + port + "/" + namespace;
		ns = new CIMNameSpace(uri);
		printOut("Host - "+ns.getHost()+"  || Port - "+ns.getPort()+" || Scheme - "+ns.getScheme()+ " || NameSpace - " +ns.getNameSpace());
		principal = new UserPrincipal(userName);
		credential = new PasswordCredential(password);
		
		// The outer check skips locking once the separator is set. The inner check stops a thread
		// that waited on the lock from fetching the separator a second time.
		if (fieldSep.length() == 0) {
			synchronized (lock) {
				if (fieldSep.length() == 0) {
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				}
			}
		}
		
		
	}
	
	public void computeMeasures(Hashtable params) {
		Enumeration enm = null;
		Hashtable measureByKey = null;
		
	
		CIMInstance currInst = null;
		
		int opStatus = 0;
		int detailStatus = 0;
		
		double remainSpaceDob = 0.0;
		double totalSpaceDob = 0.0;
		double usedSpaceDob = 0.0;
		double usedPercentDob = 0.0;
		double freePercentDob = 0.0;
		double raidLevelDoub = -5.0;
		
		Vector raidLevelVec = null;
		Vector opStatVec = null;
		
			
		// A null or blank storage name skips all CIM work and only prints a message.
		if(storageUniqueName!=null && storageUniqueName.trim().length()!=0)
		{
			
			// If the client cannot be created, only a stack trace is printed. With client still
			// null, the enumeration below throws into its catch, enm stays null and no measures
			// are reported.
			try {
				client = new CIMClient(ns, principal, credential);
			} catch (CIMException e) {
				e.printStackTrace();
			}
			
			String className = "IBMTSDS_RankPool";
			
			try {
				  enm = client.enumerateInstances(new CIMObjectPath(className), true, false);
			} catch(Exception e) 
			{
				  printOut("Exception : "+ e);
				  e.printStackTrace();
			}
			
			try {
				measureByKey = new Hashtable();
				// The null check on enm keeps this loop from running when the enumeration failed.
				while (enm!= null && enm.hasMoreElements()) {
					currInst = (CIMInstance) enm.nextElement();
					
					if (debug) printOut("statistic1  :"+currInst);
					if (currInst != null) {
						
						ArrayList arrList = new ArrayList();
					
						//Element name
						String elementName = null;
						
						//Health state
						double hStateDoub  = getPropertyValue(currInst, "HealthState", true);
						
						try 
						{
							//Operational status
							opStatVec = getVectorValue(currInst, "OperationalStatus");
							//Default values kept when the status cannot be parsed
							opStatus   = -5;
							// Both codes are set to -5 before parsing, so a failed parse keeps -5.
							// If the vector is empty, get(0) throws and both stay -5. If only the
							// second parse fails, opStatus keeps its parsed value.
							detailStatus=-5;
							
							opStatus = Integer.parseInt(opStatVec.get(0).toString());
							if (opStatVec.size() > 1)
								detailStatus = Integer.parseInt(opStatVec.get(1).toString());
						}catch(Exception e)
						{
							printOut("Exception while processing  operational status"+e);
							logToErrorFile("[ERROR]", reportingName, entity + "  Exception while processing  operational status");
						}
						
						//RAID Level
						raidLevelDoub=0;
						try {
							raidLevelVec = getVectorValue(currInst, "RAIDLevel");
							//Default value kept when the level cannot be parsed
							raidLevelDoub = -5.0;
							// Set to -5 just before parsing, so a missing or non-numeric level
							// leaves -5.
							raidLevelDoub = Integer.parseInt(raidLevelVec.get(0).toString());
						}catch(Exception e)
						{
							printOut("Exception while processing  RAID Level"+e);
							logToErrorFile("[ERROR]", reportingName, entity + "  Exception while processing  RAID Level");
						}
						
						
						totalSpaceDob 		= getPropertyValue(currInst, "TotalManagedSpace",true);
						remainSpaceDob 		= getPropertyValue(currInst, "RemainingManagedSpace",true);
						// Percentages use the raw byte values before the GB rounding. Example:
						// total 200 and remaining 50 give used 150, 75% used and 25% free. A zero
						// total gives NaN or infinity rather than an exception.
						usedSpaceDob   		= totalSpaceDob-remainSpaceDob;
						usedPercentDob 		= (usedSpaceDob/totalSpaceDob)*100;
						freePercentDob      = (remainSpaceDob/totalSpaceDob)*100;
						
						//converting bytes to Gb
						totalSpaceDob 		= roundDouble((totalSpaceDob/(1024*1024*1024.00)),2);
						remainSpaceDob      = roundDouble((remainSpaceDob/(1024*1024*1024.00)),2);
						usedSpaceDob 		= roundDouble((usedSpaceDob/(1024*1024*1024.00)),2); 
						
						
						elementName = getPropertyValue(currInst, "ElementName");

						
						if (debug){
							printOut("Rank Pool Element name :"+ elementName);
							printOut("Rank Pool HealthState   :"+ hStateDoub);
							printOut("Rank Pool Operational Status :"+ opStatus);
							printOut("Rank Pool Detailed Status :"+ detailStatus);
							printOut("Rank Pool totalManagedSpace   :"+ totalSpaceDob);
							printOut("Rank Pool remainingManagedSpace   :"+ remainSpaceDob);
							printOut("Rank Pool usedSpace :"+ usedSpaceDob);
							printOut("Rank Pool usedPCT :"+ usedPercentDob);
							printOut("Rank Pool freePCT :"+ freePercentDob);
							printOut("Rank Pool raidLevel :"+ raidLevelDoub);
						}
							
						
						// The index mapping runs after the debug print, so the debug output shows
						// the raw codes while the reported list carries the mapped values.
						hStateDoub = getHealthStatusIndex((int) hStateDoub);
						opStatus = getOperationalStatusIndex(opStatus);
						detailStatus = getDetailedOperationalStatusIndex(detailStatus);
						
						// add measures for current pool
						arrList.add(new Double(hStateDoub));
						arrList.add(new Double(opStatus));
						arrList.add(new Double(detailStatus));
						arrList.add(new Double(totalSpaceDob));
						arrList.add(new Double(remainSpaceDob));
						arrList.add(new Double(usedSpaceDob));
						arrList.add(new Double(usedPercentDob));
						arrList.add(new Double(freePercentDob));
						arrList.add(new Double(raidLevelDoub));
						
						// Pools with a null or blank name are dropped, and a later pool with the
						// same name replaces an earlier one.
						if(elementName!=null && elementName.trim().length()>0)
							measureByKey.put(elementName, arrList);
							
					}
				}
				
				if (debug) printOut("Measure datas are :");
				// Hashtable keys come back in no set order, so pools are reported in an arbitrary
				// sequence.
				enm = measureByKey.keys();
				while (enm != null && enm.hasMoreElements()) {
					String key = (String) enm.nextElement();
					ArrayList tmp = (ArrayList)measureByKey.get(key);
					if (debug){
						printOut("Key   :"+ key);
						printOut("Value :"+ tmp);
					}

					addNewMeasure(key, tmp);
				}

			}catch(Exception e)
			{
				printOut("Exception : "+ e);
				logToErrorFile("[ERROR]", reportingName, entity + "  Exception : "+ e);
				e.printStackTrace();
			}
			finally
			{
				// close any open connection, also after an exception
				if (client != null) client.close();
			}

		
		}

		else printOut("Storage name does not match,please re-enter ");
	
		return;
		
		}
	
	
	/**
	 * The params table passed in is never read by computeMeasures.
	 */
	public static void main(String args[]) {
		System.out.println("Usage :<Test_name> -host <SMIS_agent_IP> -user <SMIS_agent_CIM_Server_username> -password <SMIS_agent_CIM_Server_password> -ssl <ssl> -CIM_Server_Port <CIM_Server_Port> -isEmbedded <SMIS_agent_embeded> -serialNumber <Storage_System_SerialNumber> -nameSpace <Namespace>"
				 +"\n"+ " e.g :<Test_name> -host 192.168.8.55 -user admin -password admin -ssl false -CIM_Server_Port 5988 -isEmbedded no -serialNumber FCNMM094900059 -nameSpace /root/emc ");
		
		IBMDS8KRPUtilTest test = new IBMDS8KRPUtilTest(args);
		test.computeMeasures(new Hashtable());
	}
}
