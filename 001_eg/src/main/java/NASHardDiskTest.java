/*
 * Reports three numbers for each hard disk found over SNMP. First it reads the scalar count at
 * .1.2.10.0, and for each count entry above zero it walks four column tables under .1.2.11.
 * getMeasure turns each walk into a Hashtable keyed by row index, and computeMeasures joins the
 * tables on the name table's keys. Each row holds the .11.1.4 value, a capacity in TB and a
 * temperature, and getDoubleValue turns any unreadable value into -5.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class  NASHardDiskTest extends EgSnmpGenericTest
{
    public NASHardDiskTest(String[] args)
    {
	super(args);
	// Three values are added for each disk below, so this count must stay in step with
	// measureList.
	setMeasureCount(3);
	snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
	isNewDynamicInfoTest = true;

    }
    
    public void computeMeasures(Hashtable params)
    {
   
   Hashtable	diskCountList                      = null;
   Hashtable	diskNameList         = null;
   Hashtable	diskCapacityList     = null;
   Hashtable	diskVendorList		= null;
   Hashtable	diskStatesList		= null;


   String        diskVendor         = "";
   double        diskCount          = -5;
   
   //get total disk count in the target host
   diskCountList = getMeasure(".1.3.6.1.4.1.24681.1.2.10.0");

   if(diskCountList !=null && diskCountList.size() > 0) 
   {

     Enumeration ID2 = diskCountList.keys();

     while(ID2.hasMoreElements())
     {
       String diskLabel = (String)ID2.nextElement();
       // A non-numeric count makes parseInt throw and ends the run.
       diskCount = Integer.parseInt((String)diskCountList.get(diskLabel));
 		
	// if diskCount is zero then skip the test for the target host
       if (diskCount <= 0)
       {
         continue;
       }
       
     //get the details for hard disk
     diskNameList     =getMeasure(".1.3.6.1.4.1.24681.1.2.11.1.2");
     // If the name walk fails, its table is empty and no rows are added; a failed walk of another
     // column gives nulls, which are reported as -5.
     diskVendorList   =getMeasure(".1.3.6.1.4.1.24681.1.2.11.1.4");
     diskCapacityList =getMeasure(".1.3.6.1.4.1.24681.1.2.11.1.6");
     diskStatesList   =getMeasure(".1.3.6.1.4.1.24681.1.2.11.1.3");



     double actualdiskCount = -5;
     // diskcapacity is declared outside the row loop, so a capacity with no TB, GB or MB unit and
     // no dash keeps the previous disk's value, or -5 for the first disk.
     double diskcapacity = -5;
     double diskTemperature = -5;

     // All four tables are looked up by the name table's index keys; a key missing from another
     // table yields null and is reported as unavailable.
     Enumeration ID1 = diskNameList.keys();

     while(ID1.hasMoreElements())
     {
       ArrayList measureList = new ArrayList();
       String id = (String)ID1.nextElement();
       String infoName = (String) diskNameList.get(id);
       String diskName =(String)diskVendorList.get(id);
       String diskCapacity = (String) diskCapacityList.get(id); 
       String diskState = (String) diskStatesList.get(id);

       actualdiskCount = getDoubleValue(diskName);
 
       //strip the size unit and convert the capacity to TB
       if(diskCapacity != null && diskCapacity.indexOf("TB") > -1)
       {
	    diskCapacity = diskCapacity.substring(0,diskCapacity.indexOf("TB")).trim();
	    diskcapacity = getDoubleValue(diskCapacity);
       } 

      // The TB branch has already cut its unit away, so at most one conversion applies; "512 GB"
      // gives 512 / 1024 = 0.5 TB.
      if(diskCapacity != null && diskCapacity.indexOf("GB")>-1) 
      {
          diskCapacity =diskCapacity.substring(0,diskCapacity.indexOf("GB")).trim();
	  diskcapacity = (getDoubleValue(diskCapacity)/1024);
      }

      if(diskCapacity != null && diskCapacity.indexOf("MB")>-1) 
      {
          diskCapacity =diskCapacity.substring(0,diskCapacity.indexOf("MB")).trim();
	  // Dividing by 1024*1024 turns MB into TB, so "500 MB" gives about 0.00048.
	  diskcapacity = (getDoubleValue(diskCapacity)/(1024*1024));
      }
      // A missing capacity, or any dash left in the text, forces -5 whatever a unit branch
      // produced.
      if(diskCapacity==null||diskCapacity.indexOf("-")>-1)
      {
	    diskcapacity = -5;
      }
      if(diskState != null && diskState.indexOf("C")>-1) 
      {
          // Only the text before the first "C" is kept, so "38 C" becomes 38; a value without "C"
          // is parsed whole.
          diskState =diskState.substring(0,diskState.indexOf("C")).trim();
      }	  
	   
        //collect the measure value from Snmp response
        diskTemperature =  getDoubleValue(diskState);

	//storing measureValue in the array list
	measureList.add(new Double(actualdiskCount));
	measureList.add(new Double(diskcapacity));
	measureList.add(new Double(diskTemperature));

        System.out.println("[NASHardDiskTest]InfoName====>" +infoName+"\t"+"measureList=========>"+measureList);
        addNewMeasure(infoName,measureList); 
     }
     }
     
   }    

   
    }

    public Hashtable getMeasure(String measureName)

    {

      // After a successful command, the loop pairs the inherited lhs and rhs arrays by position as
      // keys and values; a repeated key keeps the later value, and a failed command returns an
      // empty table.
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
     * Returns -5 for null, blank or non-numeric text, and otherwise the trimmed text as a double,
     * so " 12.5 " gives 12.5.
     */
    private double getDoubleValue(String strdiskCount)
    {
      double x = -5;
      double diskCount = -5;
      try
      {
         if (strdiskCount!= null && strdiskCount.trim().length() > 0)
            diskCount = Double.parseDouble( strdiskCount.trim() );
       
         return diskCount;
      }
      catch (Exception e)
      {
         return x;
      }
   }

}
