/*
 * Reads a sensor table over SNMP and reports, for each sensor whose state is "5", the values from
 * columns .7 and .5 in that order. Column .9 gives the sensor name and column .3 the state. Rows
 * in any other state, or with no state, are skipped. Blank or missing values become -5. An empty
 * name table is logged only on the first run where it happens.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class BSGTempSensorTest extends EgSnmpGenericTest
{

	/**
	 * Cleared after the first empty run, so the error is logged once.
	 */
	boolean isFirst = true;

	public BSGTempSensorTest(String[] args) {
		super(args);

		snmpPortNo  = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community   = getValueForParam("snmpCommunity");
			
		setMeasureCount(measureCount);

	}
	public void computeMeasures(Hashtable params)
	{
		Hashtable info = getMeasure(".1.3.6.1.4.1.3417.2.1.1.1.1.1.9");
		Hashtable state= getMeasure(".1.3.6.1.4.1.3417.2.1.1.1.1.1.3");
		Hashtable totalCounter1 = getMeasure(".1.3.6.1.4.1.3417.2.1.1.1.1.1.5");
		Hashtable totalCounter2 = getMeasure(".1.3.6.1.4.1.3417.2.1.1.1.1.1.7");

		// getMeasure never returns null, so an empty table just means the loop below reports
		// nothing.
		if((info == null) || (info.size() == 0)) {
			if(isFirst){
				logToErrorFile("Error :", "BSGTempSensorTest error occured in Compute Measures for " , targetHost);
			}
			isFirst = false;
		} 

		Enumeration e = info.keys();
		while(e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			String stateId =(String) state.get(key);
			// The state is trimmed and compared with "5", so " 5" matches.
			if(stateId != null && stateId.trim().equalsIgnoreCase("5")){
				
				String infoName =(String) info.get(key);
				String counter1 =(String) totalCounter1.get(key);
				String counter2 =(String) totalCounter2.get(key);
				// Missing or blank text becomes "-5", so new Double gives -5.0. Non-numeric text
				// would throw out of computeMeasures uncaught.
				if(counter1 == null || counter1.trim().length() == 0) {
					counter1 = "-5";
				}
				if(counter2 == null || counter2.trim().length() == 0) {
					counter2 = "-5";
				}
				ArrayList measureVal12 = new ArrayList();
				// Column .7 is reported before column .5.
				measureVal12.add(new Double(counter2));
				measureVal12.add(new Double(counter1));
			
				System.out.println("[BSGTempSensorTest]info====      >"+infoName + "  measure::      "+measureVal12);
				addNewMeasure(infoName,measureVal12);
			}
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
				// Indexes that start with "." are dropped. The rest key the table, so the four
				// columns line up by row.
				for(int index = 0; index < lhs.length; index++)
				{
					if(!lhs[index].startsWith("."))
						measure.put(lhs[index], rhs[index]);
				}
			}
		}catch(Exception e){
			logToErrorFile("Error :", "BSGTempSensorTest error occured in getMeasure", e.toString());
			e.printStackTrace();
		}

		return measure;
	}

	public static void main(String[] args)
	{
		// Hard-coded arguments for one manual run with an empty parameter table.
		String[] argss = new String[] { "-host", "192.168.8.247", "-port", "NULL","-snmpPort","161","-snmpversion","v1","-snmpCommunity","public" };
		BSGTempSensorTest residentObj = new BSGTempSensorTest(argss);
		Hashtable measure = new Hashtable();
		residentObj.computeMeasures(measure);

	}
}
