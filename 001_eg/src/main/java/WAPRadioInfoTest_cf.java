import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/*
 *  The Class WAPRadioInfoTest_cf.java is responsible for fetching
 *  the properies of WAP Radio.
**/

public class  WAPRadioInfoTest_cf extends EgSnmpGenericTest {

    //To avoid repeated error message at ErrorLog
    boolean isFirst = true;

    /**
     * The Constructor to Decide :-
     * >Availablity of snmp-object to fetch the values
     * >Measure count
     * >Whether it is configuration Test or Dynamic Info test(Default value is for Dynamic Info Test flag=false)
     * >Snmp-Port number to establish the SNMP connection
     * >SNMP version to establish the SNMP connection
     * >Snmp community text to establish the SNMP connection
     */
    public WAPRadioInfoTest_cf(String args[]) {

        // The superclass is built first so that the parameters can be read below.
        super(args);
        // measure count, to count no. of measures
        setMeasureCount(8);
        setConfigInfoTestFlag(true);

    // Read all the parms
        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");

        // One measure row is produced per radio.
        isNewDynamicInfoTest = true;

    }

    /**
     * This function is responsible to get the measures &amp;
     * add them as new measures per radio.
     * @param hashParams Hashtable containing prerequisite parameters
     */
    public void computeMeasures(Hashtable hashParams) {

        try
        {


            Hashtable wapRadioDetails1 = null;
            Hashtable wapRadioDetails2 = null;
            Hashtable wapRadioDetails3 = null;
            Hashtable wapRadioDetails4 = null;
            Hashtable wapRadioDetails5 = null;
            Hashtable wapRadioDetails6 = null;
            Hashtable wapRadioDetails7 = null;
            Hashtable wapRadioDetails8 = null;


            //walk through the various radio information

            final String wapOid1 = ".1.3.6.1.4.1.9.6.1.104.1.6.1.1.3";
            // The eight walks share keys, so each radio is assembled by looking up the same key in
            // every table. A missing key yields null.
            wapRadioDetails1 = getMeasures(wapOid1);

            final String wapOid2 = ".1.3.6.1.4.1.9.6.1.104.1.6.1.1.4";
            wapRadioDetails2 = getMeasures(wapOid2);

            final String wapOid3 = ".1.3.6.1.4.1.9.6.1.104.1.6.1.1.5";
            wapRadioDetails3 = getMeasures(wapOid3);

            final String wapOid4 = ".1.3.6.1.4.1.9.6.1.104.1.6.1.1.6";
            wapRadioDetails4 = getMeasures(wapOid4);

            final String wapOid5 = ".1.3.6.1.4.1.9.6.1.104.1.6.1.1.7";
            wapRadioDetails5 = getMeasures(wapOid5);

            final String wapOid6 = ".1.3.6.1.4.1.9.6.1.104.1.6.1.1.10";
            wapRadioDetails6 = getMeasures(wapOid6);

            final String wapOid7 = ".1.3.6.1.4.1.9.6.1.104.1.6.1.1.17";
            wapRadioDetails7 = getMeasures(wapOid7);

            final String wapOid8 = ".1.3.6.1.4.1.9.6.1.104.1.6.1.1.32";
            wapRadioDetails8 = getMeasures(wapOid8);

             //if we do not get any interface information from wireless access point
            if (wapRadioDetails1 == null || wapRadioDetails1.size() == 0) {

                // isFirst is never reset, so the "no interface" message is logged only once per
                // instance.
                if ( isFirst) {

                     logToErrorFile("Info :","WAPRadioInfoTest_cf No Interface available for targetHost:",targetHost);
                                    isFirst = false;
                }

                // When the description column is empty, nothing is reported in this run.
                return;

            }
            else
            {

            // parse all the interface

            Enumeration wapRadioKeys = wapRadioDetails1.keys();

            // The order of the Hashtable enumeration is unspecified, so the order of the radio
            // rows can vary.
            while (wapRadioKeys.hasMoreElements())
            {
                String interfaceName = (String) wapRadioKeys.nextElement();

                // get the descriptive information about Radio
                String radioDescription = (String) wapRadioDetails1.get(interfaceName);
                //get the list of mac address corresponding to Radio
                String macAddress1  = (String) wapRadioDetails2.get(interfaceName);
                //get the access mode code of Radio
                String accessModeStr = (String) wapRadioDetails5.get(interfaceName);
                //get the list of Physical RF Interface Policy (A 'policy' could also be configured to have monitor mode on) assosiated with Radio
                String phRFIntPolicy = (String) wapRadioDetails4.get(interfaceName);
                //get the transmitting power level associated with Radio
                String tranPwrLev = (String) wapRadioDetails6.get(interfaceName);
                //get the preferred 802.11 protocol to use for auto-RF calculations.
                String preferred802 = (String) wapRadioDetails7.get(interfaceName);
                //get the indication that the radio has been placed into configuration mode
                String indConfigMode = (String) wapRadioDetails3.get(interfaceName);
                //It is an optional field to get the '+' (plus) if allow-dot11h-setting for this radio is enabled
                String dotllhType = (String) wapRadioDetails8.get(interfaceName);

                String phRFPolicyStr = "-";
                String accessModeDesc = "-";
                String strMacAdd = "-";

                System.out.println(entity+" Before conversion of MAC :"+macAddress1);

                // Conversion runs only on a real value. Otherwise the MAC measure stays "-".
                if (macAddress1 != null && !macAddress1.equals("-")) {

                    strMacAdd = convertMACAddress(macAddress1);
                }

                System.out.println(entity+" After conversion of MAC :"+strMacAdd);

                if (phRFIntPolicy != null && !phRFIntPolicy.equals("-")) {

                    phRFPolicyStr = getPolicy(phRFIntPolicy);
                }

                if (accessModeStr != null && !accessModeStr.equals("-")) {

                    accessModeDesc = getMode(accessModeStr);
                }

                // Seven values are added in this fixed order. Configuration mode, power level,
                // protocol and dot11h are added as fetched and may be null or "-".
                List listOfValues = new ArrayList();
                listOfValues.add(strMacAdd);
                listOfValues.add(indConfigMode);
                listOfValues.add(phRFPolicyStr);
                listOfValues.add(accessModeDesc);
                listOfValues.add(tranPwrLev);
                listOfValues.add(preferred802);
                listOfValues.add(dotllhType);

                System.out.println("[WAPRadioInfoTest_cf]Measurelist===>"+listOfValues);

                // Each row is keyed by the radio description from the first column.
                addNewMeasure(radioDescription, listOfValues);
                }

            }

        }
        catch (Exception ex)
        {
            logToErrorFile(
                "Error :",
                "WAPRadioInfoTest_cf error occured in getMeasure for targetHost:",
                targetHost);
            ex.printStackTrace();
        }

    }


    /**
     * Splits the text on whitespace and decodes each token with Integer.decode, so "26", "0x1A"
     * and "#1A" all work. A leading 0 is read as octal. Each octet is written as lowercase hex
     * without zero padding, so "0x00 0x1A 0x2B" becomes "0:1a:2b". Input with no tokens returns
     * null. A malformed token throws NumberFormatException.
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
     * Maps 1 to "Static" and 2 to "Best". Any other number maps to "Unknown".
     */
    private String getPolicy(String policy)
    {
        String policyStr = "";

        switch(Integer.parseInt(policy))
        {

            case 1:     policyStr = "Static";
                        break;
            case 2:     policyStr = "Best";
                        break;
            default:    policyStr = "Unknown";
                        break;
        }

       return policyStr;
    }


    /**
     * Codes 1 to 6 are radio mode names. Any other number maps to "Unknown".
     */
    private String getMode(String mode)
    {
        String modeStr = "";

        switch(Integer.parseInt(mode))
        {

            case  1:     modeStr = "a";
                         break;
            case  2:     modeStr = "bg";
                         break;
            case  3:     modeStr = "an";
                         break;
            case  4:     modeStr = "bgn";
                         break;
            case  5:     modeStr = "nonlya";
                         break;
            case  6:     modeStr = "nonlyg";
                         break;
            default:     modeStr = "Unknown";
                         break;
        }

       return modeStr;
    }


    /**
     * This function is responsible to get the measures &amp;
     * put it into Hashtable.
     * @param strOID OID
     * @return Hashtable
     */
    public Hashtable getMeasures(String strOID) {


        boolean flag = runSnmpCmdForOid(strOID);

        // HashTable to store interface name vs. snmp Info on that porticular interface
        Hashtable ethers = new Hashtable();

        String serialNo = "";
        String ifNameStr = "";

        try {
            // A failed walk returns an empty table, which the caller treats as "no radio found".
            if (flag == false) {

                // Do nothing

            } else {
                for (int ii = 0; ii < lhs.length; ii++) {

                    String oidVal = lhs[ii];
                    String currVal = rhs[ii];

                    // Empty values become "-" because a Hashtable cannot hold null values.
                    if (currVal == null || currVal.length() <= 0) {

                        ethers.put(oidVal,"-");

                    } else {

                        ethers.put(oidVal,currVal);
                    }



                }
            }

        } catch (Exception ex) {
            logToErrorFile(
                "Error :",
                "WAPRadioInfoTest_cf error occured in getMeasure for targetHost:",
                targetHost);
            ex.printStackTrace();
        }
        return ethers;

    }

    /**
     * To Test execution use <b>java WAPRadioInfoTest_cf</b> with valid
     * arguments
     */
    public static void main(String[] args) {

        WAPRadioInfoTest_cf obj=new WAPRadioInfoTest_cf(args);

        obj.computeMeasures(new Hashtable());

    }


}
