/*
 * Reports one value per user entry read over SNMP. A count is read first. For each non-zero count
 * row, three tables are fetched and joined on row key: the second table supplies the measure name
 * and the third the value. There is no try/catch in computeMeasures, so a parse failure propagates
 * out of it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class FgFnUsersTest extends EgSnmpGenericTest
{


/*************************************************************************************
* FgFnUsersTest
*
* @param parameters String array of number of test parameters in name value pair
***************************************************************************************/

    public FgFnUsersTest(String[] parameters)

    {

        super(parameters);
         setMeasureCount(1);
		snmpPortNo 	= getValueForParam("snmpPort");
		snmpVersion 	= getValueForParam("snmpVersion");
		community 	= getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;

    }

    /**
     * Reports one measure per user entry.
     * @param params Hashtable
     */
    public void computeMeasures(Hashtable params)
    {

        Hashtable SnmpResults = getMeasure(".1.3.6.1.4.1.12356.101.5.2.1.1.0");
        if( SnmpResults != null && SnmpResults.size()>0 )
        {
            Enumeration enuSnmpResults=SnmpResults.keys();
            while(enuSnmpResults.hasMoreElements())
            {
                String countKey=null;
                int usersVal=0;
                countKey=(String)enuSnmpResults.nextElement();
                usersVal=Integer.parseInt((String)SnmpResults.get(countKey));
                // A zero count row is skipped rather than ending the poll, so other count rows are
                // still processed.
                if(usersVal==0)
                    continue;
                // Fetched anew for every non-zero count row; the first table only supplies the row
                // keys to iterate.
                Hashtable   SnmpResults1 = getMeasure(".1.3.6.1.4.1.12356.101.5.2.2.1.1.1");
                Hashtable   SnmpResults2 = getMeasure(".1.3.6.1.4.1.12356.101.5.2.2.1.1.2");
                Hashtable    SnmpResults3 = getMeasure(".1.3.6.1.4.1.12356.101.5.2.2.1.1.4");
                String infoName = "";
                String measureName = "";
                String measureValue = "";
                Enumeration enuSnmpResults1=SnmpResults1.keys();
                while(enuSnmpResults1.hasMoreElements())
                {
                    ArrayList  measureList = new ArrayList();
                    String keys=null;
                    keys=(String)enuSnmpResults1.nextElement();
                    infoName=(String)SnmpResults2.get(keys);
                    measureName = infoName;
                    // A key missing from the third table gives a null value, and new Double(null)
                    // throws. With no catch here, the exception leaves computeMeasures with the
                    // earlier measures already added.
                    measureValue=(String)SnmpResults3.get(keys);
                    measureList.add(new Double(measureValue));
                    System.out.println("[FgFnUserTest]InfoName====>"+infoName+"\t"+"measureList=========>"+measureList);
		            addNewMeasure(measureName, measureList);
                }
            }
        }
    }

    /**
     * Keeps every row, including lhs entries that start with '.'; a false SNMP result gives an
     * empty table.
     */
    public Hashtable getMeasure(String Oid)
    {
	boolean isSnmpCmdError = runSnmpCmdForOid(Oid);
	Hashtable measure = new Hashtable();
	if(isSnmpCmdError)
	{
		for(int i=0;i<lhs.length;i++)
		{
			measure.put(lhs[i], rhs[i]);
		}
	}
	return measure;
    }

}
