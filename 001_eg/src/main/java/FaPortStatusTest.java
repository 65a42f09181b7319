/*
 * Walks the port index column over SNMP, then the link-status and operational-status columns, and
 * joins the three by instance key. Ports whose link status is 1, 2 or 3 are counted as Enabled,
 * Disabled or Loopback, and each counted port adds its key and a state word to one of three lists.
 * portStatusDD publishes those lists for FaPortStatusTest_DD, and the counts go out through
 * addNewMeasure. computeMeasures only appends to the lists; freeTest resets them.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Counts ports by link status (enabled, disabled, loopback) over SNMP and
 * keeps each port's operational state for the detailed diagnosis.
 */

public class FaPortStatusTest extends EgSnmpGenericTest {

    private  static String portIndexOid = ".1.3.6.1.4.1.1588.2.1.1.1.6.2.1.1";
    private  static String FaPortLinkStatusOid = ".1.3.6.1.4.1.1588.2.1.1.1.6.2.1.6";
    private  static String FaPortOperStatusOid = ".1.3.6.1.4.1.1588.2.1.1.1.6.2.1.4";

    /**
     * Each list holds pairs: the port key from the walk, then its state word. Since
     * computeMeasures never clears them, a second pass without freeTest adds its pairs after the
     * first pass's.
     */
    ArrayList enabledPort_infoDD = new ArrayList();
    ArrayList disabledPort_infoDD = new ArrayList();
    ArrayList loopbackPort_infoDD = new ArrayList();
    /**
     * After a completed pass this maps "Enabled", "Disabled" and "Loopback" to the three lists; if
     * the index walk fails or an exception ends the pass, it stays the empty table set at the
     * start.
     */
    public Hashtable portStatusDD;

    public FaPortStatusTest(String args[]) {
        super(args);
        setMeasureCount(1);
    }

    public void freeTest(){
        enabledPort_infoDD = new ArrayList();
        disabledPort_infoDD = new ArrayList();
        loopbackPort_infoDD = new ArrayList();
        portStatusDD = new Hashtable();
    }

    public void computeMeasures(Hashtable params)
    {
        Hashtable portNamesSlot = new Hashtable();
        Hashtable portStateSlot = new Hashtable();
        Hashtable portOperStateSlot = new Hashtable();
        Hashtable measureMap = new Hashtable();
        portStatusDD =  new Hashtable();
        Hashtable portLinkStatus = new Hashtable();
        Hashtable portOperStatus = new Hashtable();
        Hashtable portIndex = new Hashtable();
        Hashtable portOperStateIndex = new Hashtable();
        int m_active_links = 0,i = 0,enabled = 0,disabled = 0,loopback = 0,sl =0,operState;
        
        String portName = null,portLinkState = null,portOperstate = null;
        
        //  get the portName
        boolean result = runSnmpCmdForOid(portIndexOid);
        System.out.println("Result "+result);
        // lhs and rhs are read after the call as parallel arrays of keys and values. A failed or
        // empty walk returns before any measure is added.
        if (!result || lhs == null || lhs.length == 0){
            return;
        }

        try {

            for(int j = 0;j<lhs.length;j++)
            {
                portNamesSlot.put(lhs[j],rhs[j]);

            }

            portLinkStatus = getFromSnmp(FaPortLinkStatusOid);
            portOperStatus = getFromSnmp(FaPortOperStatusOid);

            System.out.println("Names : "+portNamesSlot);
            System.out.println("portLinkStatus : "+portLinkStatus);

            Enumeration portState = portNamesSlot.keys();
            System.out.println("Enumeration :"+portState);

            // Hashtable key order is unspecified, so the pairs in each list do not follow the walk
            // order.
            while (portState.hasMoreElements()) {
                portName = (String)portState.nextElement();
                portOperstate = (String)portNamesSlot.get(portName);
                portLinkState = (String)portLinkStatus.get(portName);
                portOperstate = (String)portOperStatus.get(portName);
                System.out.println("PortOperstate\t"+portOperstate);
                // A key missing from the operational table gives parseInt(null), and a missing
                // link state fails at equals; either exception jumps to the catch, skipping the
                // remaining ports, every measure and the portStatusDD entries.
                operState = Integer.parseInt(portOperstate);
                String operState_String = "";
                // Ports whose link status is anything but 1, 2 or 3 are neither counted nor
                // listed.
                if((portLinkState.equals("1")) || (portLinkState.equals("2")) || (portLinkState.equals("3")) )
                {
                    // Example: link "2" with operational 3 counts a Disabled port and adds its key
                    // with "OffLine"; an operational value outside 1 to 5 leaves the word empty.
                    switch(operState) {

                        case 1:
                        operState_String = "UnKnown";
                        break;

                        case 2:
                        operState_String = "OnLine";
                        break;

                        case 3:
                        operState_String = "OffLine";
                        break;

                        case 4:
                        operState_String = "Testing";
                        break;

                        case 5:
                        operState_String = "Faulty";
                        break;
                    }
                    if(portLinkState.equals("1")){
                        enabled++;
                        enabledPort_infoDD.add(portName);
                        enabledPort_infoDD.add(operState_String);
                        // The running count is written on every match, so the map ends with the
                        // total; a status with no ports never gets a key and so no measure.
                        measureMap.put("Enabled",new Double(enabled));
                    }else if(portLinkState.equals("2")){
                        disabled++;
                        disabledPort_infoDD.add(portName);
                        disabledPort_infoDD.add(operState_String);
                        measureMap.put("Disabled",new Double(disabled));
                    }else if(portLinkState.equals("3")){
                        loopback++;
                        loopbackPort_infoDD.add(portName);
                        loopbackPort_infoDD.add(operState_String);
                        measureMap.put("Loopback",new Double(loopback));
                    }
                }// if portLinkState = 1,2,3

            }// while

            System.out.println("No of Enabled Links : "+enabled);
            System.out.println("No of Ports which are with disabled links : "+disabled);
            System.out.println("No of Ports which are with Loopback Links : "+loopback);
            System.out.println("Details of Enabled Ports "+enabledPort_infoDD);
            System.out.println("Details of Disabled Ports : "+disabledPort_infoDD);
            System.out.println("Details of Loopback Ports : "+loopbackPort_infoDD);
            
            portStatusDD.put("Enabled",enabledPort_infoDD);
            portStatusDD.put("Disabled",disabledPort_infoDD);
            portStatusDD.put("Loopback",loopbackPort_infoDD);
            Enumeration  measures = measureMap.keys();
            while(measures.hasMoreElements()){
                String bytesInfo = (String)measures.nextElement();
                Double value = (Double)measureMap.get(bytesInfo);
                ArrayList l1 = new ArrayList();
                l1.add(value);
                System.out.println("info  : "+bytesInfo+""+" ArrayList "+""+ l1);
                // Each measure goes out as a one-element list holding its count.
                addNewMeasure(bytesInfo,l1);
            }
            return;
        }
        catch (Exception e) {
            System.out.println("The ERROR :::::::::::::"+e);
        }

    }

    /**
     * Walks one column and maps each key to its trimmed value; a failed or empty walk gives an
     * empty table, and an entry whose value cannot be read or trimmed is printed and skipped.
     */
    private Hashtable getFromSnmp(String oidString) {
        Hashtable hashTableOutput = new Hashtable();

        boolean result = runSnmpCmdForOid(oidString);
        if (!result || lhs == null || lhs.length == 0){
            return hashTableOutput;
        }
        for(int j = 0;j<lhs.length;j++)
        {

            try{
                String output_op = rhs[j];
                output_op = output_op.trim();
                hashTableOutput.put(lhs[j],output_op);

            }catch(Exception e1){
                e1.printStackTrace();
            }
        }
        return hashTableOutput;
    }


    /**
     * Runs one pass with the command-line arguments and an empty parameter table.
     */
    public static void main(String args[]){
        FaPortStatusTest FaPortStates = new FaPortStatusTest(args);
        Hashtable results = new Hashtable();
        FaPortStates.computeMeasures(results);
    }
}
