/*
 * Reads three scalar values over SNMP, one getMeasures call each, and reports them together as a
 * single unkeyed row of three Doubles.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class WAPEmailAlertStTest extends EgSnmpGenericTest {

       public WAPEmailAlertStTest(String[] configuration)
	{
		super(configuration);
		// Three matches the size of the list passed to addNewMeasure.
		setMeasureCount(3);
		snmpPortNo=getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
	}

	public void computeMeasures(Hashtable params)
	{
		
		String oid= ".1.3.6.1.4.1.9.6.1.104.1.16.2.1";
		double eventThresoldNo = getMeasures(oid);

		String oid1 = ".1.3.6.1.4.1.9.6.1.104.1.16.2.2";
                double eventThresoldTimeMin = getMeasures(oid1);

		String oid2 = ".1.3.6.1.4.1.9.6.1.104.1.16.2.3";
                double eventSMTPServerport = getMeasures(oid2);

		ArrayList finalList = new ArrayList();
		finalList.add(new Double(eventThresoldNo)); 
		finalList.add(new Double(eventThresoldTimeMin));
		finalList.add(new Double(eventSMTPServerport));
		addNewMeasure(finalList);
	}

		/**
		 * Returns the parsed value of the last pair the walk produced, and a blank value counts as
		 * 0. A failed call or a walk with no pairs also gives 0. So does any parse failure, even
		 * after an earlier pair parsed, because the catch resets the result.
		 */
		private double getMeasures(String oid)
		{
			String key = "";
			String value = "";
			double doubleValue = 0;
			boolean result=runSnmpCmdForOid(oid);
			try
			{
				if(result)
				{
					for(int i =0; i<lhs.length; i++)
						{
							key = lhs[i];
							if (rhs[i] == null || rhs[i].trim().length() <= 0)
								value = "0";
							else
								value = rhs[i].trim();	
                                                doubleValue = Double.parseDouble(value);
						}
				}
			}
			catch (Exception e)
			{
				doubleValue = 0;
				e.printStackTrace();
			}
			return doubleValue;		
		}

		public static void main(String args[])
		{
			// Runs one poll with the arguments as configuration.
			new WAPEmailAlertStTest(args).computeMeasures(new Hashtable());
		}

}
