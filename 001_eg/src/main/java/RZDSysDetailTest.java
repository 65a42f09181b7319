/*
 * Reads two numeric system values over SNMP and reports them together as a single measure row.
 * Each getMeasure call issues one request and parses the reply text, falling back to -5.0.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class  RZDSysDetailTest extends EgSnmpGenericTest
{
    /**
     * Matches the two values added in computeMeasures.
     */
    private static final int RUCKUS_SysDetails_MEASURE_COUNT = 2;

    public RZDSysDetailTest(String[] a)
    { 
       super(a);
	   setMeasureCount(RUCKUS_SysDetails_MEASURE_COUNT);
	   snmpPortNo = getValueForParam("snmpPort");
	   snmpVersion = getValueForParam("snmpVersion");
	   community = getValueForParam("snmpCommunity");
	   isNewDynamicInfoTest = true;
    }
	
	
	
	public static void main(String args[])
	{
		String arguments[] = {"-host","192.168.8.247","-port","NULL","-snmpPort","161", "-snmpversion","v1", "-snmpCommunity","public"};
	  RZDSysDetailTest s = new RZDSysDetailTest(arguments);
	  Hashtable params=new Hashtable();
	   s.computeMeasures(params);
	}
	
	
	
	
	public void computeMeasures(Hashtable params)
	{
	try
	{
	double Smem_value = -0;
	Smem_value =  getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.15.13.0");
	double Smem_free_value = -0;
	Smem_free_value =  getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.15.14.0");	
	
	ArrayList standbyMeasList = new ArrayList();
	standbyMeasList.add(new Double(Smem_value));
	standbyMeasList.add(new Double(Smem_free_value));
	addNewMeasure(standbyMeasList);
	
		
	}
	
	catch(Exception e)
	{
	logToErrorFile("Error :", entity+"error occured in computeMeasures", e.toString());
	e.printStackTrace();
	}
	}
	
	/**
	 * Loops over every returned row and keeps only the last one parsed, so in a multi-row reply
	 * only the final value counts. A failed request, an empty reply or an unparseable final row
	 * gives -5.0; e.g. rows "512" then "abc" give -5.0.
	 */
	public double getMeasure(String oid)
	{
	double secVal = -5.0;
	String Smem_total = null;
	boolean flag = runSnmpCmdForOid(oid);
	if(flag)
		{
		for(int i=0; i<lhs.length; i++)
			{
				String val = rhs[i];
			 try
					{
				    secVal = Double.parseDouble(val);
					}
			catch(Exception e)
					{
						secVal =-5.0;
						logToErrorFile("Error :", entity+"error occured in getMeasure", e.toString());
						e.printStackTrace();
					}
			}
		}
	return secVal;
	}
	
}
