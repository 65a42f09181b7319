/*
 * Collects SSL VPN figures over SNMP: six scalar values read as strings, plus a table of login
 * names. A probe of versionoid selects one of two OID sets. computeMeasures derives three values
 * from the scalars, substitutes -5 for anything missing, and reports nine values in a fixed order
 * matching setMeasureCount(9). It also rebuilds userList with the distinct login names, which
 * FgFnSslVpnTest_DD reads to add one line per name.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class FgFnSslVpnTest extends EgSnmpGenericTest
{
    /**
     * Replaced on every poll, and left empty when the sixth scalar (Hashtable5) is not above zero.
     */
    ArrayList userList=new ArrayList();
    private static String versionoid    = ".1.3.6.1.4.1.12356.1.1.0";      
    boolean b_result = false;
/**
 * Constructor FgFnSslVpnTest
 * @param parameters
 */
    public FgFnSslVpnTest(String[] parameters)
    {
        super(parameters);
	snmpPortNo 	= getValueForParam("snmpPort");
	snmpVersion 	= getValueForParam("snmpVersion");
	community 	= getValueForParam("snmpCommunity");
	setMeasureCount(9);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable params)
    {
	String Hashtable = "";
	String Hashtable1 = "";
	String Hashtable2 = "";
	String Hashtable3 = "";
	String Hashtable4 = "";
	String Hashtable5 = "";

	Hashtable SnmpResults = new Hashtable();
        try
	{

          b_result = runSnmpCmdForOid(versionoid);
	  System.err.println("[FgFnSslVpnTest:] b_result::"+b_result);

          if (b_result) {
	  Hashtable  = getMeasure(".1.3.6.1.4.1.12356.9.5.1.2");
	  Hashtable1 = getMeasure(".1.3.6.1.4.1.12356.9.5.1.3");
	  Hashtable2 = getMeasure(".1.3.6.1.4.1.12356.9.5.1.4");
	  Hashtable3 = getMeasure(".1.3.6.1.4.1.12356.9.5.1.5");
	  Hashtable4 = getMeasure(".1.3.6.1.4.1.12356.9.5.1.6");
	  Hashtable5 = getMeasure(".1.3.6.1.4.1.12356.9.5.1.7");
	  getMeasure(".1.3.6.1.4.1.12356.9.5.1.8");
	  SnmpResults=getMeasure1(".1.3.6.1.4.1.12356.9.6.1.3");
	 } else {
	  Hashtable  = getMeasure(".1.3.6.1.4.1.12356.101.12.2.3.1.1");
	  Hashtable1 = getMeasure(".1.3.6.1.4.1.12356.101.12.2.3.1.2");
	  Hashtable2 = getMeasure(".1.3.6.1.4.1.12356.101.12.2.3.1.3");
	  Hashtable3 = getMeasure(".1.3.6.1.4.1.12356.101.12.2.3.1.4");
	  Hashtable4 = getMeasure(".1.3.6.1.4.1.12356.101.12.2.3.1.5");
	  Hashtable5 = getMeasure(".1.3.6.1.4.1.12356.101.12.2.3.1.6");
	  getMeasure(".1.3.6.1.4.1.12356.101.12.2.3.1.7");
	  SnmpResults = getMeasure1(".1.3.6.1.4.1.12356.101.12.2.4.1.3");
         }

	  String measure="";
	  Hashtable CurrSSLSnmpInfoHash = new Hashtable();
	  Enumeration enuSnmpResults=SnmpResults.keys();
	  while(enuSnmpResults.hasMoreElements())
	  {
              String sessiOid=null;
              sessiOid=(String)enuSnmpResults.nextElement();
              measure=(String)SnmpResults.get(sessiOid);
              // Keeps only the first row key seen for each distinct name, so a name on several
              // rows is listed once; which key survives depends on Hashtable enumeration order.
              if(CurrSSLSnmpInfoHash !=null && (CurrSSLSnmpInfoHash.containsValue(measure)))
              	continue;
              CurrSSLSnmpInfoHash.put(sessiOid,measure);
          }
          System.out.println(entity+" Info Hash ==>"+CurrSSLSnmpInfoHash);
          userList=new ArrayList();
          // A missing or unparseable Hashtable5 becomes -5 through getDoubleValue, which also
          // leaves the list empty.
          if(Hashtable5 !=null&&getDoubleValue(Hashtable5)>0)
          {
          	Enumeration enuUsers=CurrSSLSnmpInfoHash.keys();
          	while(enuUsers.hasMoreElements())
          	{
              	  String listUsers=(String)enuUsers.nextElement();
              	  listUsers=(String)CurrSSLSnmpInfoHash.get(listUsers);
              	  userList.add(listUsers);
        	}
	  }
        		  // The differences use getDoubleValue, so missing inputs count as -5 in the
        		  // subtraction before the clamps below.
        		  double d_Hashtable = getDoubleValue(Hashtable1) - getDoubleValue(Hashtable5);
        		  double d_Hashtable2 = getDoubleValue(Hashtable3) - getDoubleValue(Hashtable5);
        		  // Uses d_Hashtable2 before it is clamped. Hashtable3=8 and Hashtable5=3 give 5,
        		  // then 3. Hashtable3=2 and Hashtable5=3 give -1, then 3, after which
        		  // d_Hashtable2 becomes -5.
        		  double d_Hashtable3 = getDoubleValue(Hashtable3) - d_Hashtable2;
        		  if(d_Hashtable<0) d_Hashtable = -5;
        		  if(d_Hashtable2<0) d_Hashtable2 = -5;
        		  if(d_Hashtable3<0) d_Hashtable3 = -5;
			  // Blank strings become "-5" so new Double does not throw on them; non-numeric text
			  // still throws, and the outer catch skips reporting for that poll.
			  if(Hashtable  == null || Hashtable.length() == 0) Hashtable = "-5";
			  if(Hashtable1  == null || Hashtable1.trim().length() == 0) Hashtable1 = "-5";
			  if(Hashtable5  == null || Hashtable5.trim().length() == 0) Hashtable5 = "-5";
			  if(Hashtable2  == null || Hashtable2.trim().length() == 0) Hashtable2 = "-5";
			  if(Hashtable3  == null || Hashtable3.trim().length() == 0) Hashtable3 = "-5";
			  if(Hashtable4  == null || Hashtable4.trim().length() == 0) Hashtable4 = "-5";

			  // Nine values matching setMeasureCount(9); the derived values sit at the fourth,
			  // seventh and eighth positions.
			  ArrayList  measureList = new ArrayList();
			  measureList.add(new Double(Hashtable));
			  measureList.add(new Double(Hashtable1));
			  measureList.add(new Double(Hashtable5));
			  measureList.add(new Double(d_Hashtable));
			  measureList.add(new Double(Hashtable2));
			  measureList.add(new Double(Hashtable3));
			  measureList.add(new Double(d_Hashtable3));
			  measureList.add(new Double(d_Hashtable2));
			  measureList.add(new Double(Hashtable4));

			  System.out.println("[FgFnSslVpnTest]:Non Info====================>"+measureList);
			  addNewMeasure(measureList);
        				
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
    }
    /**
     * Returns the rhs of the last reply row, or "" when the SNMP call returns false or yields no
     * rows; the code below treats "" as missing.
     */
    public String getMeasure(String Oid)
    {
		boolean isSnmpCmdError = runSnmpCmdForOid(Oid);
		String measureValue = "";
		if(isSnmpCmdError)
		{
			for(int i=0;i<lhs.length;i++)
			{
				measureValue = rhs[i];
			}
		}
		return measureValue;
    }
	/**
	 * Maps null, blank or unparseable text to -5, so arithmetic on missing values never throws.
	 */
	private double getDoubleValue(String infoValue)
	{
		if(infoValue == null || infoValue.trim().length() == 0)
			return -5;
                double doubleValue = -5;
                try
                {
                        doubleValue = Double.parseDouble(infoValue);
                }
                catch (Exception e)
                {
                        e.printStackTrace();
                        doubleValue = -5;
                }

                return doubleValue;
        }
    /**
     * Returns row key to value for lhs entries not starting with '.', and an empty table on a
     * false SNMP result.
     */
    public Hashtable getMeasure1(String Oid)
    {
	boolean isSnmpCmdError = runSnmpCmdForOid(Oid);
	Hashtable measure = new Hashtable();
	try
       	{

	if(isSnmpCmdError)
       	{
		for(int i=0;i<lhs.length;i++)
       		{	
			if(!lhs[i].startsWith("."))
			{	
				measure.put(lhs[i], rhs[i]);
			}
		}
      	}
	}
	catch( Exception e)
	{
		logToErrorFile("Error :","FgFnSslVpnTest error occured in getMeasure",e.toString());
		e.printStackTrace();
	}
	return measure;
	
    }
	/**
	 * Runs computeMeasures once per second with fixed arguments until an exception escapes the
	 * loop.
	 */
	public static void main(String[] args)
	{
		String[] envs={
			"-host", "192.168.10.254",
			"-port","NULL",
			"-snmpPort","161",
			"-snmpversion","v1",
			"-snmpCommunity","<snmp-community>",
			};
		FgFnSslVpnTest obj = new FgFnSslVpnTest(envs);
		try {
			while(true) {

			Hashtable result = new Hashtable();
			obj.computeMeasures(result);
			Thread.sleep(1000);
			}
		} 
		catch (Exception e	) {
			e.printStackTrace();
		}
	}
}
