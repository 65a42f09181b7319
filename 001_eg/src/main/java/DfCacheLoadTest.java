/*
 * Polls one SNMP OID and reports its numeric value as the single measure.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class DfCacheLoadTest extends EgSnmpGenericTest
{
	private static String dfWriteDataRateOid = ".1.3.6.1.4.1.116.5.11.1.2.4.1";

        public DfCacheLoadTest(String[] args)
        {
        	super (args);
        	setMeasureCount(1);
        }

        /**
         * Converts an SNMP value to a double, returning -5.0 for null or unparsable text.
         */
        private double getValue(String str)
        {
                if (str == null)
                    return -5.0;

                double temp = -5.0;
                try
                {
                        temp = Double.parseDouble(str);
                }
                catch(Exception e)
                {
                        return -5.0;
                }
                return temp;
        }

        public void computeMeasures(Hashtable h)
        {
                double val = -5.0;
		boolean successful;
		int i;
	
		try 
		{
		   	successful = runSnmpCmdForOid(dfWriteDataRateOid);
		        val = -5.0;

		        // A failed SNMP command returns without adding any measure, whereas a parse
		        // failure reports -5.0.
		        if (!successful)
			    return;

	
	   	   	if (successful) 
		   	{
                     		// With several returned rows the last one's value is reported; with
                     		// none, val stays -5.0.
                     		for (i = 0; i < lhs.length; i++) 
		     		{
					val = getValue(rhs[i]);
		     		}
		   	}
			ArrayList a = new ArrayList();
			a.add(new Double(val));
                     	addNewMeasure(a);	
		}
		catch (Exception e) 
		{
		    	// Exceptions are only logged to the error file, not rethrown.
		    	this.logToErrorFile("Error", "DfCacheLoadTest.computeMeasures", e.toString());
        	}
    	}

	public static void main(String[] args)
	{
		new DfCacheLoadTest(args).computeMeasures(new Hashtable());
	}
}
