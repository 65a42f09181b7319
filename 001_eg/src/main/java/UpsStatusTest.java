/*
 * Reads a UPS over SNMP and reports seven values in a fixed order: a mapped status code, two input
 * readings and four output readings. Each runSnmpCmdForOid call refills the inherited lhs/rhs
 * arrays, so each query's rows are read before the next query is run. Any value that is not found
 * stays at -5. If the input or output query fails, the method returns before addNewMeasure and
 * nothing is reported for that run.
 */
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Hashtable;

public class UpsStatusTest extends EgSnmpGenericTest{
    IniFile fcOperStsIni = null;

	private static String upsStatusOID = ".1.3.6.1.4.1.318.1.1.1.4.1.1";
	private static String startInputOID = ".1.3.6.1.4.1.318.1.1.1.3.2";
	private static String startOutputOID = ".1.3.6.1.4.1.318.1.1.1.4.2";
    /**
     * Must match the seven values that computeMeasures adds to retVal, in the same order.
     */
    private static int numMeasures =7;

	public UpsStatusTest(String [] args)
	{
		super(args);	  
        setMeasureCount(numMeasures);		
	}

	/**
	 * Parses the value following the first ':' of an SNMP output value, e.g. "INTEGER: 230" */
	private double getValue(String oidBasedVar)
	{
		// Returns -5 for null, empty or unparseable text. For example, "INTEGER: 230" gives the
		// token "230" and returns 230.0. Text with no colon gives indexOf -1 + 1 = 0, so the whole
		// string is parsed.
		if ((oidBasedVar == null) || (oidBasedVar.length() == 0))
			return -5;

		double val = -5;

		try	{		
			String valToken = oidBasedVar.substring(oidBasedVar.indexOf(":")+1, oidBasedVar.length()).trim();
			System.out.println("[UpsStatusTest] value is ==>" + valToken);
			val = Double.parseDouble(valToken);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return val;
	}

	/**Derive various UPS status related statistics (if any present) and add each of them
	 * to an arraylist and then pass the arraylist onto addNewMeasure() for storing the values
	 */
	public void computeMeasures(Hashtable params)	{
        // -5 is the value reported for any reading whose row is absent from the SNMP output.
        double upsState = -5.0, outSrc_1 = -5.0, outSrc_4 = -5.0, outVolt_1 = -5.0, outVolt_2 = -5.0, outVolt_3 = -5.0, outVolt_4 = -5.0;
        int i = 0;

		String reason = "-5";
		try {
			if (runSnmpCmdForOid(upsStatusOID)) {
				// This value is parsed as a bare number, not through getValue. A non-numeric reply
				// throws to the outer catch, and no measures are added for the run.
				reason = rhs[0].trim();
				upsState = Double.parseDouble(reason);
				// A raw 2 becomes 100 and a raw 7 becomes 0; every other raw code passes through
				// unchanged.
				if (upsState == 2)
					upsState = 100;
				else if (upsState == 7)
					upsState = 0;
			}			

			if (!runSnmpCmdForOid(startInputOID))
				return;

			// Rows are matched on the lhs prefix including the dot, so "10.0" does not match "1.".
			// If two rows share a prefix, the later row overwrites the earlier one.
			for (i = 0; i < lhs.length; i++) {
				if (lhs[i].startsWith("1."))
					outSrc_1 = getValue(rhs[i]);

				else if (lhs[i].startsWith("4."))
					outSrc_4 = getValue(rhs[i]);
			}

			if (!runSnmpCmdForOid(startOutputOID))
				return;

            for (i = 0; i < lhs.length; i++) {
				if (lhs[i].startsWith("1."))
					outVolt_1 = getValue(rhs[i]);

				else if (lhs[i].startsWith("2."))
				    outVolt_2 = getValue(rhs[i]);
					 
				else if (lhs[i].startsWith("3."))
   					outVolt_3 = getValue(rhs[i]);
					 
				else if (lhs[i].startsWith("4."))
   					outVolt_4 = getValue(rhs[i]);
			}

			String testName = "UpsStatusTest";
			String variableSource = "state";
			// For example, a raw status of 2 gives the key "UpsStatusTest:state:2". A failed
			// status query gives "UpsStatusTest:state:-5".
			String keyForVal = testName+":"+variableSource+":"+reason;
			System.out.println ("Status variable ===> "+keyForVal);

			String statusValueVar = null;
            			
			//Look up the description for this status key
			if (fcOperStsIni != null)
				statusValueVar = fcOperStsIni.getValue("TestName_Measure_DD", keyForVal);

			if (statusValueVar == null)
				statusValueVar="-";

            ArrayList retVal = new ArrayList();

			retVal.add(new Double(upsState));
            retVal.add(new Double(outSrc_1));
            retVal.add(new Double(outSrc_4));
            retVal.add(new Double(outVolt_1));
            retVal.add(new Double(outVolt_2));
            retVal.add(new Double(outVolt_3));
            retVal.add(new Double(outVolt_4));
			            
			addNewMeasure(retVal);
            System.out.println("[UpsStatusTest].computeMeasures() ==>"+"Measures "+retVal);
            		
		} catch (Exception e)  {
			e.printStackTrace();
		}
	}

    public static void main (String args[])
	{
		UpsStatusTest fcopsts = new UpsStatusTest (args);
		fcopsts.computeMeasures(new Hashtable());
	}
}
