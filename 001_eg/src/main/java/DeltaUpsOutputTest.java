/*
 * Polls eleven UPS output values by SNMP and reports them together as one row of measures. The
 * constructor reads the SNMP port, version and community parameters. computeMeasures fetches each
 * OID through getMeasure, multiplies seven of the readings by 10 when they are positive, and
 * passes the list to addNewMeasure in a fixed order.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class DeltaUpsOutputTest extends EgSnmpGenericTest
{
	private static final String outVoltOid = ".1.3.6.1.4.1.2254.2.4.5.3";
	private static final String outCurrentOid = ".1.3.6.1.4.1.2254.2.4.5.2";
	private static final String outFreqOid = ".1.3.6.1.4.1.2254.2.4.5.4"; 
	private static final String kvaOid = ".1.3.6.1.4.1.2254.2.4.5.5"; 
	private static final String percentLoadOid = ".1.3.6.1.4.1.2254.2.4.5.6";	
	private static final String phaseVoltAOid = ".1.3.6.1.4.1.2254.2.4.5.8"; 
        private static final String phaseVoltBOid = ".1.3.6.1.4.1.2254.2.4.5.9";
	private static final String phaseVoltCOid = ".1.3.6.1.4.1.2254.2.4.5.10";
	private static final String phaseCurrAOid = ".1.3.6.1.4.1.2254.2.4.5.12";
	private static final String phaseCurrBOid = ".1.3.6.1.4.1.2254.2.4.5.13";
	private static final String phaseCurrCOid = ".1.3.6.1.4.1.2254.2.4.5.14";
 
	public DeltaUpsOutputTest(String[] args)	
	{
		super(args);
		// Must match the eleven values added to the list in computeMeasures.
		setMeasureCount(11);
		snmpPortNo    = getValueForParam("snmpPort");
		snmpVersion   = getValueForParam("snmpVersion");
		community     = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;
	} 
		
	public void computeMeasures(Hashtable h)	
	{  
		try
		{	
			double value1 = getMeasure(outVoltOid);
			double value2 = getMeasure(outCurrentOid);
			double value3 = getMeasure(outFreqOid);
			double value4 = getMeasure(kvaOid);
			double value5 = getMeasure(percentLoadOid);
			double value6 = getMeasure(phaseVoltAOid);
			double value7 = getMeasure(phaseVoltBOid);	
			double value8 = getMeasure(phaseVoltCOid);	
			double value9 = getMeasure(phaseCurrAOid);	
			double value10 = getMeasure(phaseCurrBOid);	
			double value11 = getMeasure(phaseCurrCOid);	
			
			// Only values above zero are scaled, so the -5.0 failure value and 0 pass through
			// unchanged; e.g. a reading of 23.4 becomes 234.0. Values 1, 5, 8 and 11 are not
			// scaled.
			if(value2> 0.0)
				value2 = value2 * 10;
			
			if(value3> 0.0)
				value3 = value3 * 10;

                        if(value4> 0.0)
                                value4 = value4 * 10;

                        if(value6> 0.0)
                                value6 = value6 * 10;

                        if(value7> 0.0)
                                value7 = value7 * 10;

                        if(value9> 0.0)
                                value9 = value9 * 10;

                        if(value10> 0.0)
                                value10 = value10 * 10;

                        // The order of the adds sets which measure each value fills, and it
                        // follows the order of the OID reads above.
                        ArrayList a = new ArrayList();
			a.add(new Double(value1));
			a.add(new Double(value2));
			a.add(new Double(value3));
			a.add(new Double(value4));
			a.add(new Double(value5));
			a.add(new Double(value6));
			a.add(new Double(value7));
			a.add(new Double(value8));
			a.add(new Double(value9));
			a.add(new Double(value10));	
			a.add(new Double(value11));	
			
			System.out.println("[DeltaUpsOutputTest]  value===>"+a);
			addNewMeasure(a);   
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns -5.0 when the SNMP command fails or yields no rows; otherwise it parses each
	 * returned rhs value, so the last row wins, and a row that fails to parse gives -5.0 unless a
	 * later row parses.
	 */
	public double getMeasure(String oid)
	{
		double finalValue = -5.0;
		String val = "";
		boolean successful = runSnmpCmdForOid(oid);
		if (successful) 
	   	{
			for (int i = 0; i < lhs.length; i++) 
			{
				val = rhs[i];
				try
				{
					finalValue = Double.parseDouble(val);
				}
				catch(Exception e)
				{
					finalValue = -5.0;
					e.printStackTrace();
				}
			}
		}
		return finalValue;
	}

}
