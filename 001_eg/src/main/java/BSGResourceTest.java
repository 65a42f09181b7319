/*
 * Reads a table of resources over SNMP and reports, for each resource name, the raw values of two
 * counter columns without differencing. Column .3 gives the name, and columns .6 and .4 give the
 * values, reported in that order. Blank or missing values become -5. isFirst makes sure that an
 * empty name table is logged only the first time it happens.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class BSGResourceTest extends EgSnmpGenericTest
{

	/**
	 * Cleared after the first empty run, so repeated failures do not log again.
	 */
	boolean isFirst = true;

	public BSGResourceTest(String[] args) {
		super(args);

		snmpPortNo  = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community   = getValueForParam("snmpCommunity");
			
		setMeasureCount(measureCount);

	}
	public void computeMeasures(Hashtable params)
	{
		Hashtable info = getMeasure(".1.3.6.1.4.1.3417.2.4.1.1.1.3");
		Hashtable totalCounter1 = getMeasure(".1.3.6.1.4.1.3417.2.4.1.1.1.6");
		Hashtable totalCounter2 = getMeasure(".1.3.6.1.4.1.3417.2.4.1.1.1.4");

		// getMeasure never returns null, so an empty table just makes the loop below run zero
		// times.
		if((info == null) || (info.size() == 0)) {
			if(isFirst){
				logToErrorFile("Error :", "BSGResourceTest error occured in Compute Measures for " , targetHost);
			}
			isFirst = false;
		} 

		Enumeration e = info.keys();
		while(e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			String resourceName =(String) info.get(key);
			String counter1 =(String) totalCounter1.get(key);
			String counter2 =(String) totalCounter2.get(key);
			// A missing or blank value becomes "-5", so new Double parses to -5.0. Text that is
			// not a number would throw out of computeMeasures, because nothing here catches it.
			if(counter1 == null || counter1.trim().length() == 0) {
				counter1 = "-5";
			}
			if(counter2 == null || counter2.trim().length() == 0) {
				counter2 = "-5";
			}
			ArrayList measureVal12 = new ArrayList();
			// Column .6 is reported first, then column .4.
			measureVal12.add(new Double(counter1));
			measureVal12.add(new Double(counter2));
			
			

			System.out.println("[BSGResourceTest]info====      >"+resourceName + "  measure::      "+measureVal12);
			addNewMeasure(resourceName,measureVal12);
		}

	}

	public Hashtable getMeasure(String oid) 
	{
		boolean success = runSnmpCmdForOid(oid);
		Hashtable measure=new Hashtable();
		String key="";
		String value="";
		try{
			if (success) {
				// Entries whose index starts with "." are skipped. The rest are keyed by index so
				// that the columns line up.
				for(int index = 0; index < lhs.length; index++)
				{
					if(!lhs[index].startsWith("."))
						measure.put(lhs[index], rhs[index]);
				}
			}
		}catch(Exception e){
			logToErrorFile("Error :", "BSGResourceTest error occured in getMeasure", e.toString());
			e.printStackTrace();
		}

		return measure;
	}

	public static void main(String[] args)
	{
		// Hard-coded arguments for a single manual run against one host, with an empty parameter
		// table.
		String[] argss = new String[] { "-host", "192.168.8.247", "-port", "NULL","-snmpPort","161","-snmpversion","v1","-snmpCommunity","public" };
		BSGResourceTest residentObj = new BSGResourceTest(argss);
		Hashtable measure = new Hashtable();
		residentObj.computeMeasures(measure);

	}
}
