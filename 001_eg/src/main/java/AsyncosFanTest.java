import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This Test is used to find the Speed of each fan on Async Os
 * 
 * The OIDS used are 1)fanname:. 1.3.6.1.4.1.15497.1.1.1.10.1.3 
 *					 2)fanspeed:. 1.3.6.1.4.1.15497.1.1.1.10.1.2
 * 
 * generic per instance OIDS - that gives multiple value are used
 * 
 * The Result that was fetched are: 
 * 1)fanspeed:The speed of each fan
 * 
 */

public class AsyncosFanTest extends EgSnmpGenericTest {

	/**
	 * The Constructor of this Test
	 * 
	 * @param args
	 *            The set of parameters for which the test has to be done
	 * 
	 */
	public AsyncosFanTest(String[] args) {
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
		ArrayList list=new ArrayList();
		Hashtable fanNames=getMeasure(".1.3.6.1.4.1.15497.1.1.1.10.1.3");
		Hashtable fanSpeeds=getMeasure(".1.3.6.1.4.1.15497.1.1.1.10.1.2");
		// Instances come from the fan name table. A fan with no speed row is skipped.
		Enumeration e=fanNames.keys();
		while(e.hasMoreElements()){
			ArrayList mList=new ArrayList();
			String inst=(String)e.nextElement();
			String fanName=(String)fanNames.get(inst);
			String fanSpeed=(String)fanSpeeds.get(inst);
			if(fanSpeed==null){
				continue;
			}
			// new Double(String) parses the text, so a speed that is not numeric throws instead of
			// giving 0.
			mList.add(new Double(fanSpeed));
			addNewMeasure(fanName,mList);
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
	boolean success=runSnmpCmdForOid(oidBase);
	String output="";
	String snmpdata="";
	Hashtable h=new Hashtable();
	if(success){
		// lhs[i] is the instance and rhs[i] its value. A failed query gives an empty table, so no
		// fan is reported.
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
	AsyncosFanTest test=new AsyncosFanTest(args);
			test.computeMeasures(hash);
		}
	}
