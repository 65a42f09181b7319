import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Polls one fan-count value and then per-fan speeds over SNMP, reporting one measure per fan name.
 */
public class NASFanTest extends EgSnmpGenericTest
{

    public NASFanTest(String[] args)
    {
        // Only one measure is reported per fan: the speed.
        super(args);       
	setMeasureCount(1);
	snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
	isNewDynamicInfoTest = true;
    }

   public void computeMeasures(Hashtable params)
   {
   
   Hashtable	fanCountList      = null;
   Hashtable	statusList        = null;
   Hashtable	measureDetailsList = null;

   //get total fan count in the target host
   fanCountList = getMeasure(".1.3.6.1.4.1.24681.1.2.14.0");

   if(fanCountList !=null && fanCountList.size() > 0) 
   {

     // Each fan-count entry that is positive triggers a fresh fetch of the fan table, so the same
     // fans can be reported once per entry.
     Enumeration ID2 = fanCountList.keys();

     while(ID2.hasMoreElements())
     {
       String fanLabel = (String)ID2.nextElement();
       // A non-numeric count value throws NumberFormatException, which ends the whole run.
       int fanCount = Integer.parseInt((String)fanCountList.get(fanLabel));

       // if fancount is zero then skip the test for the target host
       if (fanCount <= 0)
       {
         errorMsg="No fans are detected so skipping the test"+targetHost;
	 logToErrorFile("ERROR",entity,errorMsg);
         continue;
       }
       
     //get the details for fan
     measureDetailsList =getMeasure(".1.3.6.1.4.1.24681.1.2.15.1.2");
     statusList         =getMeasure(".1.3.6.1.4.1.24681.1.2.15.1.3");

     String fanStatus = "";
     String fanName = "";
     double fanSpeed = -5;

     // Name and speed tables are joined on the same index key, so a speed for every name key is
     // expected; a missing one gives null and is reported as unavailable.
     Enumeration ID1 = measureDetailsList.keys();

     while(ID1.hasMoreElements())
     {
       ArrayList measureList = new ArrayList();
       String id = (String)ID1.nextElement();
       String infoName = (String) measureDetailsList.get(id);
       String measureValue = (String) statusList.get(id); 

       //strip the RPM unit from the value
       if(measureValue != null && measureValue.indexOf("RPM") > -1)
       {
	    // Only the part before the unit is kept, e.g. "3200 RPM" becomes "3200 " and is trimmed
	    // when parsed.
	    measureValue = measureValue.substring(0,measureValue.indexOf("RPM"));
       } 
       else if(measureValue != null && measureValue.indexOf("rpm")>-1) 
       {
          measureValue = measureValue.substring(0,measureValue.indexOf("rpm"));
       }
       
        //collect the measure value from Snmp response
        fanSpeed =  getDoubleValue(measureValue);

	//storing the fan speed in the array list
	measureList.add(new Double(fanSpeed));

        System.out.println("[NASFanTest]InfoName====>" +infoName+"\t"+"measureList=========>"+measureList);
        addNewMeasure(infoName,measureList); 
     }
     }
     
   }    


   }

    /**
     * Returns index-to-value pairs from the last SNMP walk; an empty table if the command did not
     * run.
     */
    public Hashtable getMeasure(String measureName)

    {

      boolean isOidPerfomed = runSnmpCmdForOid(measureName);
        Hashtable measureList = new Hashtable();
        String fault = "";
        String localizedCategory = "";
        if (isOidPerfomed)
        {
            for (int i=0;i<lhs.length;i++)
            {
                measureList.put(lhs[i], rhs[i]);
            }

        }
        return measureList;
    }

 /**
  * Returns -5 for null, blank or non-numeric input, so -5 marks an unavailable value.
  */
 private double getDoubleValue(String strSpeed)
    {
      double x = -5;
      double fanSpeed = -5;
      try
      {
         if (strSpeed!= null && strSpeed.trim().length() > 0)
            fanSpeed = Double.parseDouble( strSpeed.trim() );
       
         return fanSpeed;
      }
      catch (Exception e)
      {
         return x;
      }
   }

}
