/*
 * Reports five numbers for each system volume, once the scalar count at .1.2.16.0 is above zero.
 * getMeasure turns each column walk under .1.2.17 into a Hashtable keyed by row index.
 * computeMeasures joins the name, capacity, used-space and status columns on the name table's
 * keys. Sizes are normalised to TB, the status text is mapped to a numeric code, and free space
 * and percent used are derived, with -5 marking any value that cannot be read or computed.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class NASSysVolumeTest extends EgSnmpGenericTest
{

    public NASSysVolumeTest(String[] args)
    {
        super(args);
        // Five values are added per volume in this order: status, total, available, used and
        // percent used; this count must match them.
        setMeasureCount(5);
	snmpPortNo = getValueForParam("snmpPort");
	snmpVersion = getValueForParam("snmpVersion");
	community = getValueForParam("snmpCommunity");
	isNewDynamicInfoTest=true;
    }

public void computeMeasures(Hashtable params)
   {
   
   Hashtable	systemCountList                      = null;
   Hashtable	systemName				  = null;
   Hashtable	sysVolumeCapacity                        = null;
   Hashtable	usedspaceList			  = null;
   Hashtable	statusList			  = null;


   String        systemVolume              = "";
   String        fDskCapacity            = "";
   String        status                   = "";

    double 	 systemSpace     = -5;   

   //get total system volume count in the target host
   systemCountList = getMeasure(".1.3.6.1.4.1.24681.1.2.16.0");

   if(systemCountList !=null && systemCountList.size() > 0) 
   {

     Enumeration ID2 = systemCountList.keys();

     while(ID2.hasMoreElements())
     {
       String fanLabel = (String)ID2.nextElement();
       // A non-numeric count makes parseInt throw and ends the run; a count at or below zero logs
       // an error and adds no rows for that entry.
       systemSpace = Integer.parseInt((String)systemCountList.get(fanLabel));

       // if systemSpace is zero then skip the test for the target host
       if (systemSpace <= 0)
       {
         errorMsg="No System volume are there so skipping the test"+targetHost;
	 logToErrorFile("ERROR",entity,errorMsg);
         continue;
       }
       
     //get the details
     systemName     =getMeasure(".1.3.6.1.4.1.24681.1.2.17.1.2");
     sysVolumeCapacity   =getMeasure(".1.3.6.1.4.1.24681.1.2.17.1.4");
     usedspaceList =getMeasure(".1.3.6.1.4.1.24681.1.2.17.1.5");
     statusList   =getMeasure(".1.3.6.1.4.1.24681.1.2.17.1.6");

 
     String measureValue = "";
     String measureValue1 = "";
     String measureValue2 = "";
     double fVolspaceReturned=-5;
     double fVolUsedSlotReturned =-5;
     double fVolAvailSlotCalculated=-5;
     double fPercentUsed =-5;
     double status1 = -5;

     
     Enumeration ID1 = systemName.keys();

    while(ID1.hasMoreElements())
    {
      ArrayList measureList = new ArrayList();
      String id = (String)ID1.nextElement();
      String infoName = (String) systemName.get(id);
      
      // A name wrapped in square brackets is unwrapped, so "[Vol1]" is reported as "Vol1".
      if(infoName.startsWith("[") && infoName.endsWith("]"))
      {
	infoName = infoName.substring(1, infoName.length() - 1);
      }
      
      measureValue2 = (String)sysVolumeCapacity.get(id);
      
      measureValue = (String)usedspaceList.get(id);
      
      measureValue1 = (String)statusList.get(id);
            
       // Capacity and used space are both normalised to TB; a value with no recognised unit keeps
       // its previous value, -5 on the first volume and the prior volume's value afterwards. A
       // value missing from its table is reported as -5.
       if (measureValue2 == null)
       {
        fVolspaceReturned = -5;
       }
       else if (measureValue2.indexOf("TB") > -1)
       {
        fVolspaceReturned = getDoubleValue(measureValue2.substring(0,measureValue2.indexOf("TB")).trim());
       }
       else if (measureValue2.indexOf("GB") > -1)
       {
        
	 fVolspaceReturned =getDoubleValue(measureValue2.substring(0,measureValue2.indexOf("GB")).trim());
	
	 // A failed parse leaves -5, which is kept rather than divided; "512 GB" gives 0.5 TB.
	 fVolspaceReturned = fVolspaceReturned>= 0 ? (fVolspaceReturned/1024) : -5;
       }
       else if (measureValue2.indexOf("MB") > -1)
       {
        fVolspaceReturned =getDoubleValue(measureValue2.substring(0,measureValue2.indexOf("MB")).trim());
	
	fVolspaceReturned =  fVolspaceReturned >=0 ? (fVolspaceReturned/(1024*1024)) : -5;
       }
       
           if (measureValue == null)
	{
        fVolUsedSlotReturned = -5;
	}
	else if (measureValue.indexOf("TB") > -1)
	{
        fVolUsedSlotReturned =getDoubleValue(measureValue.substring(0,measureValue.indexOf("TB")).trim());
      	  }
       	else if (measureValue.indexOf("GB") > -1)
      	{  
	  
	  fVolUsedSlotReturned =getDoubleValue(measureValue.substring(0,measureValue.indexOf("GB")).trim());
	   fVolUsedSlotReturned =  fVolUsedSlotReturned >= 0 ? (fVolUsedSlotReturned/1024):-5 ;
       	 }
       	else if (measureValue.indexOf("MB") > -1)
      	 {  
	
	 fVolUsedSlotReturned =getDoubleValue(measureValue.substring(0,measureValue.indexOf("MB")).trim());
	 // Dividing by 1024*1024 turns MB into TB; the sign check keeps a failed parse at -5.
	 fVolUsedSlotReturned =  fVolUsedSlotReturned >= 0 ? (fVolUsedSlotReturned/(1024*1024)):-5 ;
       	}
      	 
       	 // "Ready" maps to 1, "No Disk" to 2, and anything else, including a missing value, to 3,
       	 // because equalsIgnoreCase ignores case and returns false for null.
       	 if ("Ready".equalsIgnoreCase(measureValue1))
	{
		measureValue1="1";
	}
	else if ("No Disk".equalsIgnoreCase(measureValue1))
	{	
		measureValue1="2";
	}
	else
	{	
		measureValue1="3";
	}
	status1 = getDoubleValue(measureValue1);
	// Free space is derived only when the total is above zero and the used value is not negative,
	// so 2.0 TB total and 0.5 TB used give 1.5; otherwise it is -5.
	fVolAvailSlotCalculated =  (fVolspaceReturned >0 && fVolUsedSlotReturned >=0 ) ? (fVolspaceReturned - fVolUsedSlotReturned ) : -5;
	// With 0.5 of 2.0 TB used this gives 25; an unknown total or used value is reported as -5.
	fPercentUsed = (fVolspaceReturned >0 && fVolUsedSlotReturned >=0 ) ? (fVolUsedSlotReturned/fVolspaceReturned)*100 : -5;
	fPercentUsed = fPercentUsed < 0 ? -5 : fPercentUsed;
      	
	measureList.add(new Double(status1));
	measureList.add(new Double(fVolspaceReturned));
	measureList.add(new Double(fVolAvailSlotCalculated));
	measureList.add(new Double(fVolUsedSlotReturned));
	measureList.add(new Double(fPercentUsed));
	
      	System.out.println("[NASSysVolumeTest]InfoName====>" +infoName+"\t"+"measureList=========>"+measureList);
          addNewMeasure(infoName,measureList); 
	}
     }
     
   }    

   
    }

    public Hashtable getMeasure(String measureName)

    {

      // After a successful command, the loop pairs the inherited lhs and rhs arrays by position; a
      // repeated key keeps the later value, and a failed command returns an empty table.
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
     * Returns -5 for null, blank or non-numeric text, and otherwise the trimmed text parsed as a
     * double.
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
