import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This Test is used to find the Actual Power Supply Measure
 * 
 * The OIDS used are .1.3.6.1.4.1.15497.1.1.1.8.1.1
 * .1.3.6.1.4.1.15497.1.1.1.8.1.4 .1.3.6.1.4.1.15497.1.1.1.8.1.2
 * 
 * generic per instance OIDS - that gives multiple value are used
 * 
 * The Result that was fetched are: 
 * 1)PowerMeasure: the value for each power supply
 * 
 */

public class AsyncosPowerTest extends EgSnmpGenericTest {

	/**
	 * The Constructor of this Test
	 * 
	 * @param args
	 *            The set of parameters for which the test has to be done
	 * 
	 */
	public AsyncosPowerTest(String[] args) {
		super(args);
		snmpPortNo=getValueForParam("snmpPort");
		snmpVersion=getValueForParam("snmpVersion");
		community=getValueForParam("snmpCommunity");
		setMeasureCount(1);
	}

	/**
	 * This method is the one that computes the measures and adds it to the
	 * framework
	 * 
	 * @param params
	 *            The results received as a param
	 */
	public void computeMeasures(Hashtable params) {
		// queried, but the result is not used
		getMeasure(".1.3.6.1.4.1.15497.1.1.1.8.1.1");
		//to get the description
		Hashtable powerH=getMeasure(".1.3.6.1.4.1.15497.1.1.1.8.1.4");
		//to get the values
		Hashtable actualH=getMeasure(".1.3.6.1.4.1.15497.1.1.1.8.1.2");
		//looping over powerHashtable that is the list of instances
		Enumeration e=powerH.keys();
		// Instances come from the description table. An instance without a value row is
		// skipped.
		while (e.hasMoreElements())
		{
			ArrayList list=new ArrayList();
			//the key
			String inst=(String)e.nextElement();
			String desc=(String)powerH.get(inst);
			String actualval=(String)actualH.get(inst);
			if(actualval==null){
				continue;
			}
			// The description becomes the instance name and the parsed value becomes its only
			// measure.
			list.add(new Double(actualval));
			addNewMeasure(desc,list);
		}
	}

	/**
	 * This method is the one that actually executes the snmptest and fetches
	 * the result
	 * 
	 * @return The computed Measure is returned.
	 * @param oidBase
	 *            The OID that has to be queried
	 */
	public Hashtable getMeasure(String oidBase){
		// lhs[i] is the instance and rhs[i] its value. A failed query gives an empty table.
		boolean success=runSnmpCmdForOid(oidBase);
		String output="";
		String snmpdata="";
		Hashtable h=new Hashtable();
		if(success){
			for(int i=0;i<lhs.length;i++){
				h.put(lhs[i],rhs[i]);
			}
		}
		return h;
	}

/**
 * This method is used to test this test
 * 
 */
public static void main(String[] args) {
	Hashtable hash=new Hashtable();
	AsyncosPowerTest test=new AsyncosPowerTest(args);
			test.computeMeasures(hash);
		}
}
