import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/*
 *  The Class WAPSysInfoTest_cf.java is responsible for fetching
 *	the system properties of AP.
 */

public class  WAPSysInfoTest_cf extends EgSnmpGenericTest {

    /**
     * The Constructor to Decide :-
     * >Availablity of snmp-object to fetch the values
     * >Measure count
     * >Whether it is configuration Test or Dynamic Info test(Default value is for Dynamic Info Test flag=false)
     * >Snmp-Port number to establish the SNMP connection
     * >SNMP version to establish the SNMP connection
     * >Snmp community text to establish the SNMP connection
     */
    public WAPSysInfoTest_cf(String args[]) {

        // The superclass is built first so that getValueForParam works below.
        super(args);

        // setting no. of measure for this test
        setMeasureCount(7);

    // Some Default Values
        setConfigInfoTestFlag(false);

    // Read all the parms

        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");

    }

    /**
     * This function is responsible to get the measures &amp;
     * add them as a new measure.
     * @param hashParams Hashtable containing prerequisite parameters
     */
    public void computeMeasures(Hashtable hashParams) {

        String vals1Str=null;
        String vals2Str=null;
        String vals3Str=null;
        String vals4Str=null;
        String vals5Str=null;
        String vals6Str=null;
        String vals7Str=null;

        // Each call keeps only the last value of its walk. A failed walk gives "" and an empty
        // value gives "-".
        vals1Str = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.1.1.2");
        vals2Str = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.1.1.3");
        vals3Str = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.1.1.4");
        vals4Str = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.1.1.5");
        vals5Str = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.1.1.6");
        vals6Str = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.1.1.7");
        vals7Str = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.1.1.23");

        // Only the fifth value is treated as a MAC address and reformatted. A "-" passes through
        // unchanged.
        if (vals5Str!= null && !vals5Str.equals("-"))
        {

            vals5Str = convertMACAddress(vals5Str);
        }



        // Seven values are added in fetch order, and that order must match the test's measures.
        List listOfValues = new ArrayList();
        listOfValues.add(vals1Str);
        listOfValues.add(vals2Str);
        listOfValues.add(vals3Str);
        listOfValues.add(vals4Str);
        listOfValues.add(vals5Str);
        listOfValues.add(vals6Str);
        listOfValues.add(vals7Str);

        addNewMeasure(listOfValues);

    }
    // Returns the last value of the walk, "-" for an empty value, "" if the walk failed
    private String getMeasures(String strOID)
    {

    String tmpStr = "";
    boolean flag = false;
    flag = runSnmpCmdForOid(strOID);
    try
    {
        if (flag == true)
        {

                // tmpStr is overwritten on each row, so only the last row of the walk is returned.
                for (int ii=0;ii<lhs.length;ii++)
                    if (rhs[ii] == null || rhs[ii].trim().length() <= 0)
                    {
                        tmpStr = "-";

                    }
                    else
                    {
                        tmpStr = rhs[ii].trim();
                    }

            }

        }
        catch(Exception ex)
        {
            logToErrorFile("Error:","WAPSysInfoTest_cf Error occured in getMeasures for targetHost :",targetHost);
          ex.printStackTrace();
        }
    return tmpStr;

    }
    /**
     * Each whitespace-separated token is decoded with Integer.decode and written as unpadded
     * lowercase hex joined by ":". For example, "0x0A 0x01" becomes "a:1". Input with no tokens
     * returns null.
     */
    private String convertMACAddress(String macAdd)
    {

      String returnAdd=null;
      StringTokenizer st=new StringTokenizer(macAdd);
      int i=0;

      while(st.hasMoreTokens())
      {
         String temp=st.nextToken();
         Integer integerObj = Integer.decode(temp);
         int x =integerObj.intValue();

         if(i==0)
            returnAdd=""+Integer.toHexString(x);
         else
            returnAdd+=":"+Integer.toHexString(x);

         i++;
      }
         return returnAdd;


    }

    /**
     * To Test execution use <b>java WAPSysInfoTest_cf</b> with valid
     * arguments
     */
    public static void main(String[] args) {

        WAPSysInfoTest_cf obj=new WAPSysInfoTest_cf(args);
        obj.computeMeasures(new Hashtable());
    }
}
