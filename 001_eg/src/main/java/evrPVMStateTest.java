/*
 * Reads two single status values over SNMP, remaps their codes and reports them as one unnamed
 * measure pair: the column-100 value first, then the column-104 value. getMeasure reduces each
 * column walk to one string.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class evrPVMStateTest extends EgSnmpGenericTest
{
    public evrPVMStateTest(String[] args)
    {
        super(args);
        setMeasureCount(2);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
    }    

    /*
     * Function: compute the BasicState Measure 
     */
    public void computeMeasures(Hashtable params)
    {
        String MAX = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.100"); 
        String MIN = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.104");
        
		  // Five-code map for the column-100 value: "1" to 91, "2" to 81, "3" to 13, "4" to 14 and
		  // "6" to 0. Any other value passes through unchanged.
		  if (MAX.trim().equalsIgnoreCase("1"))
			  MAX = "91";
		  else if (MAX.trim().equalsIgnoreCase("2"))
			  MAX = "81";
		  else if (MAX.trim().equalsIgnoreCase("3"))
			  MAX = "13";
		  else if (MAX.trim().equalsIgnoreCase("4"))
			  MAX = "14";
		  else if (MAX.trim().equalsIgnoreCase("6"))
			  MAX = "0";
		  
		  // Three-code map for the column-104 value: "1" to 91, "3" to 81 and "5" to 0.
		  if (MIN.trim().equalsIgnoreCase("1"))
			  MIN = "91";
		  else if (MIN.trim().equalsIgnoreCase("3"))
			  MIN = "81";
		  else if (MIN.trim().equalsIgnoreCase("5"))
			  MIN = "0";
		  
			ArrayList measureList = new ArrayList();
			measureList.add(new Double(MAX));
			measureList.add(new Double(MIN)); 

			System.out.println("[evrPVMStateTest]:MeasureList====================>"+measureList);
			// No descriptor is passed here, unlike the per-row tests, which name each row.
			addNewMeasure(measureList);
     }
    
    /*
     * Function: returns the value of the last row whose index does not start with a dot
     */
    public String getMeasure(String oid)
    {
  	  // On failure, or when no row qualifies, the empty string is returned and reaches new Double
  	  // unchanged.
  	  boolean wasValid = runSnmpCmdForOid(oid);
	  String mountPointInstance = "";
	  String value = "";
	
	  if (wasValid)
	  {
	   	 for (int i = 0; i < lhs.length; i++)
	   	 {
	  	  	   if (!lhs[i].startsWith("."))
	  	  	   {
	  	  		   String key = lhs[i];
	  	  		   value = rhs[i];
	  	  	   }
	    }
	  }
	  return value;
    }
}
