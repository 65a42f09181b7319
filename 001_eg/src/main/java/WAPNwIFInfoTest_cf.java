import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/*
 *  The Class WAPNwIFInfoTest_cf.java is responsible for fetching
 *	the properies of WAP.
 */


public class WAPNwIFInfoTest_cf extends EgSnmpGenericTest {

    // To avoid repeated error message at ErrorLog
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
    public WAPNwIFInfoTest_cf(String args[]) {

        // The superclass is built first so that getValueForParam works below.
        super(args);

        // measure count, to count no. of measures
        setMeasureCount(5);

        //setConfigInfoTestFlag(true)-> Configuration test
        //setConfigInfoTestFlag(false)->Dynamic test
        setConfigInfoTestFlag(true);

        // Read all the parms
        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");

        //for dynamic measure
        isNewDynamicInfoTest=true;

    }

    /**
     * This function is responsible to get the measures &amp;
     * add them as new measures per interface.
     * @param hashParams Hashtable containing prerequisite parameters
     */
    public void computeMeasures(Hashtable hashParams) {

        // Any exception during the pass is logged once, and the interfaces not yet handled in this
        // run are skipped.
        try
        {

            Hashtable wapNwIntDetails1 = null;
            Hashtable wapNwIntDetails2 = null;
            Hashtable wapNwIntDetails3 = null;
            Hashtable wapNwIntDetails4 = null;
            Hashtable wapNwIntDetails5 = null;

            //get the list of interface supported on the wireless access point
            final String wapOid1 = ".1.3.6.1.4.1.9.6.1.104.1.5.1.1.2";
            // All five tables are keyed the same way, by the left-hand values of their walks. A
            // key that is missing from a table yields null for that measure.
            wapNwIntDetails1 = getMeasures(wapOid1);
            //get the type of IP configured on interfaces
            final String wapOid2 = ".1.3.6.1.4.1.9.6.1.104.1.5.1.1.5";
            wapNwIntDetails2 = getMeasures(wapOid2);
            //get the netmask or prefix length associated with IPv6 addresses configured on interfaces
            final String wapOid3 = ".1.3.6.1.4.1.9.6.1.104.1.5.1.1.7";
            wapNwIntDetails3 = getMeasures(wapOid3);
            //It is an optional field to get the maximum core Ethernet assigned to the static mobile wireless network interface
            final String wapOid4 = ".1.3.6.1.4.1.9.6.1.104.1.5.1.1.11";
            wapNwIntDetails4 = getMeasures(wapOid4);
            //It is an optional field to get the amount of Mb/s assigned to the static mobile wireless network interface
            final String wapOid5 = ".1.3.6.1.4.1.9.6.1.104.1.5.1.1.12";
            wapNwIntDetails5 = getMeasures(wapOid5);

           //if we do not get any interface information from wireless access point
            if (wapNwIntDetails1 == null || wapNwIntDetails1.size() == 0) {

                // isFirst is never reset. The "no interface" message is therefore logged only on
                // the first empty poll of this instance.
                if ( isFirst) {

                logToErrorFile("Info :","WAPNwIFInfoTest_cf No Interface available for targetHost:",targetHost);
                            isFirst = false;
                }

                // When the first column is empty, no measures are added in this run.
                return;

            }
            else
            {

            // parse all the interface

            Enumeration wapIntKeys = wapNwIntDetails1.keys();

                // The order of a Hashtable enumeration is unspecified, so the order of the
                // interface rows can vary between runs.
                while (wapIntKeys.hasMoreElements())
                {
                String interfaceName = (String) wapIntKeys.nextElement();

                // get the IP address list
                String ipAddressList = (String) wapNwIntDetails1.get(interfaceName);
                //get the list of type of ip configured on windows wireless access point interfaces
                String ipType1 = (String) wapNwIntDetails2.get(interfaceName);
                //get the list of Netmask type assosiated with IP address
                String netMaskType1 = (String) wapNwIntDetails3.get(interfaceName);
                //get the maximum available capacity to assign on interface
                String maxAvailCap1 = (String) wapNwIntDetails4.get(interfaceName);
                //get the maximum available bandwidth to assign on interface
                String maxAvailBandwidth1 = (String) wapNwIntDetails5.get(interfaceName);

                  String ipTypeStr = "";
                  String netMaskTypeStr = "";


                // A "-" placeholder or a missing value leaves the measure as an empty string.
                if (ipType1 != null && !ipType1.equals("-")) {

                    // Return the proper type of ip add present on interface

                    ipTypeStr = getIPType(ipType1);
                }


                if (netMaskType1 != null && !netMaskType1.equals("-")) {

                    // Return the proper concept of netmask assosiated with ip

                    netMaskTypeStr = getMaskType(netMaskType1);
                }

                // The capacity and bandwidth values are added as they were fetched, so they may be
                // "-" or null.
                List listOfValues = new ArrayList();
                listOfValues.add(ipTypeStr);
                listOfValues.add(netMaskTypeStr);
                listOfValues.add(maxAvailCap1);
                listOfValues.add(maxAvailBandwidth1);

                System.out.println("[WAPNwIFInfoTest_cf]Measurelist===>"+listOfValues);

                    // Each row is keyed by the value of the first column for that interface.
                    addNewMeasure(ipAddressList, listOfValues);
                }

            }

        }
        catch (Exception ex)
        {
            logToErrorFile(
                "Error :",
                "WAPNwIFInfoTest_cf error occured in getMeasure for targetHost:",
                targetHost);
            ex.printStackTrace();
        }

    }
    /**
     * The codes here are the same as in getIPType: 0 to 4 and 16 are named, and any other number
     * maps to "None".
     */
    private String getMaskType(String maskType)
    {
       String cpuStr = "";

       switch(Integer.parseInt(maskType))
       {

       case 0  :    cpuStr = "Unknown";
                    break;
       case 1  :    cpuStr = "IPV4";
                    break;
       case 2  :    cpuStr = "IPV6";
                    break;
       case 3  :    cpuStr = "IPV4Z";
                    break;
       case 4  :    cpuStr = "IPV6Z";
                    break;
       case 16  :   cpuStr = "DNS";
                    break;

       default :    cpuStr = "None";
                    break;
    }

       return cpuStr;
    }

    private String getIPType(String ipType)
    {
        String cpuStr = "";

        switch(Integer.parseInt(ipType))
        {


        case 0  :   cpuStr = "Unknown";
                    break;
        case 1  :   cpuStr = "IPV4";
                    break;
        case 2  :   cpuStr = "IPV6";
                    break;
        case 3  :   cpuStr = "IPV4Z";
                    break;
        case 4  :   cpuStr = "IPV6Z";
                    break;
        case 16 :   cpuStr = "DNS";
                    break;
        default :   cpuStr = "None";
                    break;
        }

        return cpuStr;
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
            // A failed walk returns an empty table, which makes the caller's size()==0 check take
            // the "no interface" branch.
            if (flag == false) {

                // Do nothing

            } else {
                for (int ii = 0; ii < lhs.length; ii++) {

                    String oidVal = lhs[ii];
                    String currVal = rhs[ii];

                    // Empty values are stored as "-" because Hashtable.put throws on a null value.
                    // The placeholder also tells callers to skip decoding.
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
                "WAPNwIFInfoTest_cf error occured in getMeasure for targetHost:",
                targetHost);
            ex.printStackTrace();
        }
        return ethers;

    }


    /**
     * To Test execution use <b>java WAPNwIFInfoTest_cf</b> with valid arguments
     */
    public static void main(String[] args) {

        WAPNwIFInfoTest_cf obj=new WAPNwIFInfoTest_cf(args);

        obj.computeMeasures(new Hashtable());

    }


}
