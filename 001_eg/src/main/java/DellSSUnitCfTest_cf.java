/*
 * Reads two SNMP values, at the vendor-name and product-ID OIDs, and reports them together as a
 * single measure row; the constructor copies the SNMP port, version and community parameters into
 * the inherited fields used for the queries.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class DellSSUnitCfTest_cf extends EgSnmpGenericTest
{

	private static final int DELLSSUNITCFTEST_MEASURECOUNT = 2;

	public DellSSUnitCfTest_cf(String args[])
	{
		super(args);
		setConfigInfoTestFlag(false);
		snmpPortNo		= getValueForParam("snmpPort");
		snmpVersion	= getValueForParam("snmpVersion");
		community		= getValueForParam("snmpCommunity");
		setMeasureCount(DELLSSUNITCFTEST_MEASURECOUNT);

	}

	public static void main(String args[])
	{
		// Ignores the command-line arguments and runs with a fixed argument set.
		args = (new String[] { "-host", "192.168.8.247", "-port", "NULL", "-snmpPort", "161", "-snmpVersion", "v1", "-snmpCommunity", "public" });
		DellSSUnitCfTest_cf DellStackObj = new DellSSUnitCfTest_cf(args);
		DellStackObj.computeMeasures(new Hashtable());
		
	}

	public void computeMeasures(Hashtable params)
	{
		String	OID_VENDNAME = ".1.3.6.1.4.1.6027.3.26.1.3.1.0";  //vendor OID
		String	OID_PRODID = ".1.3.6.1.4.1.6027.3.26.1.3.2.0";  //product ID OID

		try
		{
		String	vendName = getMeasure(OID_VENDNAME);
		String	prodID = getMeasure(OID_PRODID);

		ArrayList	aL1 = new ArrayList();
		aL1.add(vendName);
		aL1.add(prodID);
		addNewMeasure(aL1);
		}
		catch(Exception localException)
		{
			logToErrorFile("Error:", entity+",error occur in the computeMeasure", localException.toString());
			localException.printStackTrace();
		}
	}

	private String getMeasure(String OID)
	{
		String outStr = null;
		// When the query succeeds, entries whose lhs starts with a dot are skipped and the last
		// remaining entry decides the result: its rhs, or "-" if that rhs is blank. A failed
		// query, or one with no usable entry, also gives "-".
		if(runSnmpCmdForOid(OID))
		{
			for(int i=0; i<lhs.length; i++)
			{
				if(lhs[i].startsWith("."))
					continue;
				if((rhs[i] == null) || (rhs[i].trim().length() <= 0))
				{
					outStr = "-";
					continue;
				}
				outStr = rhs[i];
			}

		}
		if((outStr == null) || (outStr.trim().length() == 0))
		{
			outStr = "-";
		}
		return outStr;
	}
	
}
