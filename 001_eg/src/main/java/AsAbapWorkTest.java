/*
 * Chooses one of three measurement backends from the parameters and forwards every call to it. The
 * constructor builds only the sapcontrol backend when use_sapcontrol is "true", else the JCo 2
 * backend when Jco_version is absent or starts with "2", else the JCo 3 backend when it starts
 * with "3". Every other method repeats that same test to reach the chosen object. computeMeasures
 * runs the backend, takes over its measure table and registers each entry, while the get…Table
 * methods hand the backend's detail tables to the detail class.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class AsAbapWorkTest extends GenericTest
{
	/**
	 * The constructor's if-else chain sets at most one of these three and leaves the others null,
	 * so each dispatch below must repeat its tests in the same order.
	 */
	AsAbapWorkJco2Test 		jco2Support 		= null;
	AsAbapWorkJco3Test		jco3Support 		= null;
	AsAbapGetWPTableTest 	sapcontrolWPTableTest 	= null;
	

	/**
	 * Keys are cast to String and values to ArrayList when read. It starts empty so the loop in
	 * computeMeasures finds nothing when no backend was chosen, for example with Jco_version "4".
	 */
	private Hashtable measureHashtable = new Hashtable();

	String jcoVersion = null;	
	String isSapcontrol = null;

	public AsAbapWorkTest(String args[])
	{
		super(args);
		jcoVersion = getValueForParam("Jco_version");
		isSapcontrol = getValueForParam("use_sapcontrol");
		if(isSapcontrol == null)
			isSapcontrol = "false";
		
		// The sapcontrol test comes first, so use_sapcontrol "true" wins over any Jco_version.
		// With use_sapcontrol unset, Jco_version "2.x" picks JCo 2, "3.0" picks JCo 3, and a value
		// starting with neither builds no backend.
		if(isSapcontrol != null && isSapcontrol.equalsIgnoreCase("true")){
			sapcontrolWPTableTest = new AsAbapGetWPTableTest(args);
		}
		else if(jcoVersion == null || jcoVersion.startsWith("2"))
			jco2Support = new AsAbapWorkJco2Test(args);	
		else if(jcoVersion.startsWith("3"))
			jco3Support = new AsAbapWorkJco3Test(args);
	}

	public void computeMeasures(Hashtable dummyTable)
	{
		String key = null;
		ArrayList measure = null;
		
		// isSapcontrol is read without a null check here; the constructor sets it to "false" when
		// use_sapcontrol is not supplied.
		if(isSapcontrol.equalsIgnoreCase("true")){
			sapcontrolWPTableTest.computeMeasures(dummyTable);
			// The backend fills its own table, and that table's reference replaces the initial
			// empty one here.
			measureHashtable= sapcontrolWPTableTest.getMeasureHashtable();
			System.out.println("measureHashtable in AsAbapWorkTest==> "+measureHashtable);
		}
		else if(jcoVersion == null || jcoVersion.startsWith("2")){
			jco2Support.computeMeasures(dummyTable);
			measureHashtable = jco2Support.getMeasureHashtable();
		}
		else if(jcoVersion.startsWith("3")){
			System.out.println("Compute measure Calling 3 support ");
			jco3Support.computeMeasures(dummyTable);
			measureHashtable = jco3Support.getMeasureHashtable();
		}
		
		// Hashtable keys come in no defined order, so the measures are registered through
		// addNewMeasure in no fixed order.
		Enumeration enumeration = measureHashtable.keys();
		while(enumeration != null && enumeration.hasMoreElements())
		{
			key = (String)enumeration.nextElement();
			measure = (ArrayList)measureHashtable.get(key);
			
			System.out.println("Info  :"+key+"  Measure ArrayList  :"+measure);
			addNewMeasure(key,measure);
		}
	}

	/**
	 * Each getter returns one detail table of the chosen backend, or null when no backend was
	 * chosen. The tests must stay in the constructor's order, or the call reaches a backend field
	 * that is still null.
	 */
	public Hashtable getOnHoldTable(){
		if(isSapcontrol.equalsIgnoreCase("true")){
			return sapcontrolWPTableTest.onHoldDDHashtable;
		}
		else if(jcoVersion == null || jcoVersion.startsWith("2")){
			return jco2Support.onHoldDDHashtable;
		}
		else if(jcoVersion.startsWith("3")){
			return jco3Support.onHoldDDHashtable;
		}
		else
			return null;
	}
	public Hashtable getLongRunningTable(){
		if(isSapcontrol.equalsIgnoreCase("true")){
			return sapcontrolWPTableTest.longRunningDDHashtable;
		}
		else if(jcoVersion == null || jcoVersion.startsWith("2")){
			return jco2Support.longRunningDDHashtable;
		}
		else if(jcoVersion.startsWith("3")){
			return jco3Support.longRunningDDHashtable;
		}
		else
			return null;
	}
		
	public Hashtable getStoppedTable(){
		if(isSapcontrol.equalsIgnoreCase("true")){
			return sapcontrolWPTableTest.stoppedDDHashtable;
		}
		else if(jcoVersion == null || jcoVersion.startsWith("2")){
			return jco2Support.stoppedDDHashtable;
		}
		else if(jcoVersion.startsWith("3")){
			return jco3Support.stoppedDDHashtable;
		}
		else
			return null;
	}
	public Hashtable getTotalDumpsTable(){
		if(isSapcontrol.equalsIgnoreCase("true")){
			return sapcontrolWPTableTest.totalDumpsDDHashtable;
		}
		else if(jcoVersion == null || jcoVersion.startsWith("2")){
			return jco2Support.totalDumpsDDHashtable;
		}
		else if(jcoVersion.startsWith("3")){
			return jco3Support.totalDumpsDDHashtable;
		}
		else
			return null;
	}
	public Hashtable getCPUTable(){
		if(isSapcontrol.equalsIgnoreCase("true")){
			return sapcontrolWPTableTest.cpuDDHashtable;
		}
		else if(jcoVersion == null || jcoVersion.startsWith("2")){
			return jco2Support.cpuDDHashtable;
		}
		else if(jcoVersion.startsWith("3")){
			return jco3Support.cpuDDHashtable;
		}
		else
			return null;
	}
	
	public Hashtable getRunningTable(){
		if(isSapcontrol.equalsIgnoreCase("true")){
			return sapcontrolWPTableTest.runningDDHashtable;
		}
		else if(jcoVersion == null || jcoVersion.startsWith("2")){
			return jco2Support.runningDDHashtable;
		}
		else if(jcoVersion.startsWith("3")){
			return jco3Support.runningDDHashtable;
		}
		else
			return null;
	}

	public Hashtable getPrivModeTable(){
		if(isSapcontrol.equalsIgnoreCase("true")){
			return sapcontrolWPTableTest.privmodeDDHashtable;
		}
		else if(jcoVersion == null || jcoVersion.startsWith("2")){
			return jco2Support.privmodeDDHashtable;
		}
		else if(jcoVersion.startsWith("3")){
			return jco3Support.privmodeDDHashtable;
		}
		else
			return null;
	}
	
	/**
	 * Forwards to the chosen backend's freeTest, using the same order of tests as the constructor.
	 */
	public void freeTest()
	{
		if(isSapcontrol.equalsIgnoreCase("true")){
			sapcontrolWPTableTest.freeTest();
		}
		else if(jcoVersion == null || jcoVersion.startsWith("2"))
			jco2Support.freeTest();	
		else if(jcoVersion.startsWith("3"))
			jco3Support.freeTest();
	}

	public static void main(String args[])
	{
		String param[] = {"-host","192.168.10.126","-port","3200","-use_sapcontrol","false","-timeout","120","-sapuser","monitor_user","-password","<password>","-sysno","00","-clientname","800","-router","none","-Jco_version","2.x","-instancename","none","-wsdl_port","50013","-ssl","false","-os_username","os_user","-os_password","<password>","-agentless","n","-ddFreq","1:1","-rptName","NspServer","-mCount","13"};
		
		// Replaces the value after "-password" with its EgCrypt.decrypt result before the test is
		// built, so the backend receives the decrypted value; only the first occurrence is
		// handled.
		for(int i=0;i<param.length;i++)
		{
			if(param[i].equalsIgnoreCase("-password"))
			{
				param[i+1] = EgCrypt.decrypt(param[i+1]);
				break;
			}
		}
		
		AsAbapWorkTest testObj = new AsAbapWorkTest(param);

		// The array holds use_sapcontrol "false" and Jco_version "2.x", so the constructor builds
		// the JCo 2 backend and this first branch is taken.
		if(testObj.jcoVersion == null || testObj.jcoVersion.startsWith("2")){
			testObj.jco2Support.main(param);
		}
		else if(testObj.jcoVersion.startsWith("3")){
			testObj.jco3Support.main(param);
		}
	}	
}
