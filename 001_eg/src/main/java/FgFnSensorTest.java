/*
 * Reports one value per hardware sensor read over SNMP. A probe of versionoid picks one of two OID
 * sets. The sensor count is read first, and only when it is non-zero are the name table and the
 * value table fetched and joined on their row keys. Each joined row becomes a measure named after
 * the sensor.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class FgFnSensorTest extends EgSnmpGenericTest
{
      private static String versionoid    = ".1.3.6.1.4.1.12356.1.1.0";      
      boolean b_result = false;
      /**
       * Keeps the no-sensors error from being logged more than once per instance.
       */
      boolean isFirst = true;
/*************************************************************************************
* FgFnSensorTest
*
* @param parameters String array of number of test parameters in name value pair
***************************************************************************************/

    public FgFnSensorTest(String[] parameters)

    {

        super(parameters);
        setMeasureCount(1);
	snmpPortNo 	= getValueForParam("snmpPort");
	snmpVersion 	= getValueForParam("snmpVersion");
	community 	= getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;

    }

    /**
     * Reports one measure per detected sensor.
     * @param params Hashtable
     */

     public void computeMeasures(Hashtable params)
     {
        try
        {
	Hashtable SnmpResults1 = new Hashtable();
        Hashtable SnmpResults2 = new Hashtable();
        Hashtable SnmpResults = new Hashtable();
	
          // True selects the first OID family for both the count and the per-sensor tables below.
          b_result = runSnmpCmdForOid(versionoid);
	  System.err.println("[FgFnSensorTest:] b_result::"+b_result);
	  if (b_result) 
          {
          SnmpResults = getMeasure(".1.3.6.1.4.1.12356.1.110.1.0");
          } else {
          SnmpResults = getMeasure(".1.3.6.1.4.1.12356.101.4.3.1.0");
          }

          if(  SnmpResults != null && SnmpResults.size()>0 )
          {
              Enumeration enuSnmpResults=SnmpResults.keys();
              while(enuSnmpResults.hasMoreElements())
              {
                  // Every row of the count reply that does not start with '.' is visited; a
                  // non-numeric count makes parseInt throw, and the outer catch drops the poll.
                  String countKey=(String)enuSnmpResults.nextElement();
                  int senorCount=Integer.parseInt((String)SnmpResults.get(countKey));
                  // A zero count ends the poll at once with nothing reported, even if other count
                  // rows remain.
                  if (senorCount==0)
                  {
			if(isFirst)
			{
                		errorMsg = "No sensors detected so skipping the test.";
                		logToErrorFile("ERROR", entity, errorMsg);
				isFirst = false;
			}
                	return ;
                  }
                  // Both tables are fetched again for each count row; with a single count row this
                  // happens once per poll.
                  if (b_result)
                  {
                     SnmpResults1 = getMeasure(".1.3.6.1.4.1.12356.1.110.2.1.2");
                     SnmpResults2 = getMeasure(".1.3.6.1.4.1.12356.1.110.2.1.4");
                  }
                  else
                  {
                     SnmpResults1 = getMeasure(".1.3.6.1.4.1.12356.101.4.3.2.1.2");
                     SnmpResults2 = getMeasure(".1.3.6.1.4.1.12356.101.4.3.2.1.4");
                  }
                  String infoName = "";
                  String measureName = "";
                  String measureValue = "";
                  Enumeration enuSnmpResults1=SnmpResults1.keys();
                  while(enuSnmpResults1.hasMoreElements())
                  {
                      ArrayList  measureList = new ArrayList();
                      String keys=null;
                      keys=(String)enuSnmpResults1.nextElement();
                      infoName=(String)SnmpResults1.get(keys);
                      measureName = infoName;
                      // The value is matched to the name by row key; a missing value throws in new
                      // Double and ends the poll through the outer catch, so measures already
                      // added stay but later sensors are not reported.
                      measureValue=(String)SnmpResults2.get(keys);
                      measureList.add(new Double(measureValue));
                          System.out.println("[fgHwSensorsTest]InfoName=====>"+infoName+"\t"+"measureList=====>"+measureList);
                          addNewMeasure(measureName, measureList);
                  }
              }
          }
        } 
        catch(Exception e)
        {
           e.printStackTrace();
        }
    }

    /**
     * Entries whose lhs starts with '.' are dropped, and a false SNMP result yields an empty
     * table.
     */
    public Hashtable getMeasure(String Oid)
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
		logToErrorFile("Error :","FgFnSensorTest error occured in getMeasure",e.toString());
		e.printStackTrace();
	}
	return measure;
    }

}
