import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/*
 *  The Class WAPMailAlertTest_cf.java is responsible for fetching
 *	the mail alert properties of AP.
**/

public class  WAPMailAlertTest_cf extends EgSnmpGenericTest {

    /**
     * The Constructor to Decide :-
     * >Availablity of snmp-object to fetch the values
     * >Measure count
     * >Whether it is configuration Test or Dynamic Info test(Default value is for Dynamic Info Test flag=false)
     * >Snmp-Port number to establish the SNMP connection
     * >SNMP version to establish the SNMP connection
     * >Snmp community text to establish the SNMP connection
     */
    public WAPMailAlertTest_cf(String args[]) {

        // The superclass is built first so that getValueForParam can read the test's parameters
        // below.
        super(args);
        // set the measure count
        setMeasureCount(4);

    // Some Default Values
        setConfigInfoTestFlag(false);

    // Read all the parms
        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");

    }

    /*
     * This function is responsible to get the measures and
     * add them as a new measure.
     *
     */
    public void computeMeasures(Hashtable hashParams) {

        String vals1 = null;
        String vals2 = null;
        String vals3 = null;
        String vals4 = null;

        // Each call walks one OID and keeps only the last value of the walk. A failed walk gives
        // "" and an empty last value gives "-".
        vals1 = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.16.1.1");
        vals2 = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.16.1.2");
        vals3 = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.16.1.13");
        vals4 = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.16.1.5");

        String SeverityAndModeStr = "";
        String vals1Str = "-";
        String vals2Str = "-";

        // A "-" placeholder is reported as it is, not decoded.
        if (vals1 != null && !vals1.equals("-") && vals1.length() > 0) {

            vals1Str = getMode(vals1);
        }

        if (vals2 != null && !vals2.equals("-") && vals2.length() > 0) {

            vals2Str = getSeverity(vals2);
        }

        // The list holds four values, in the order mode, severity, then the two raw values. Keep
        // that order, because the measures are matched by position.
        List listOfValues = new ArrayList();
        listOfValues.add(vals1Str);
        listOfValues.add(vals2Str);
        listOfValues.add(vals3);
        listOfValues.add(vals4);

        addNewMeasure(listOfValues);

    }

    /**
     * Maps 1 to "Up" and 2 to "Down". Any other number maps to "Unknown". Integer.parseInt throws
     * NumberFormatException on non-numeric input.
     */
    private String getMode(String mode)
    {
    String modeStr = "";

    switch(Integer.parseInt(mode))
    {

    case 1  :   modeStr = "Up";
                break;
    case 2  :   modeStr = "Down";
                break;

    default :   modeStr = "Unknown";
                break;
    }

    return modeStr;
    }

    /**
     * Codes 0 to 7 follow the syslog severity order, Emergency through Debug. Any other number
     * maps to "None".
     */
    private String getSeverity (String severity)
    {
        String severityStr = "";

        switch (Integer.parseInt(severity))
        {
        case 0:     severityStr = "Emergency";
                    break;
        case 1:    severityStr = "Alert";
                    break;
        case 2:    severityStr = "Critical";
                    break;
        case 3:     severityStr = "Error";
                    break;
        case  4:    severityStr = "Warning";
                    break;
        case 5:     severityStr = "Notice";
                    break;
        case  6:    severityStr = "Info";
                    break;
        case 7:     severityStr = "Debug";
                    break;
        default : severityStr = "None";
                    break;

        }

        return severityStr;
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
                // tmpStr is overwritten on each pass, so a walk that returns several rows yields
                // only the last one.
                for (int i=0;i<lhs.length;i++)
                {
                    if (rhs[i] == null || rhs[i].trim().length() <= 0)
                    {
                        tmpStr = "-";

                    }
                    else
                    {
                        tmpStr = rhs[i].trim();
                    }
                }
            }
        }
        catch(Exception ex)
        {
            // After the failure is logged, the method still returns whatever tmpStr held at that
            // point.
            logToErrorFile("Error:","WAPMailAlertTest_cf Error occured in getMeasures for targetHost :",targetHost);
          ex.printStackTrace();
        }
    return tmpStr;

    }

    /**
     * To Test execution use <b>java WAPMailAlertTest_cf</b> with valid arguments
     */
    public static void main(String[] args) {

        WAPMailAlertTest_cf obj=new WAPMailAlertTest_cf(args);
        obj.computeMeasures(new Hashtable());
    }
}
