/*
 * Reads one SNMP value and reports it as a single measure. A failed query adds nothing. An empty
 * result or an unparsable value reports -5.0.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class FnSessionTest extends EgSnmpGenericTest
{
	private static String    sesoid = ".1.3.6.1.4.1.12356.1.10";
	private static int numMeasures = 1;

    public FnSessionTest(String args[])
    {
		super(args);
		setMeasureCount(numMeasures);
    }

    private double getValue(String rhs)
    {
		double val = -5.0;
		try
		{
	    	val = Double.parseDouble(rhs);
		}
		catch(Exception e){}
		return val;
    }

    public void computeMeasures(Hashtable ht)
    {
		double connections = -5.0;
		if(runSnmpCmdForOid(sesoid))
		{
	    	if(lhs!=null && lhs.length > 0)
			{
                // Only the first returned row is used.
                connections = getValue(rhs[0]);
	    	}
            ArrayList arr = new ArrayList();
            arr.add(new Double(connections));
            addNewMeasure(arr);
		}
    }
}
