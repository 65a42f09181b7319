/*
 * Polls a device's port table over SNMP, counts ports by status code and reports five measures for
 * each poll. computeMeasures runs one query for port names and, through getFromSnmp, a second
 * query for status codes, then joins the two on the index string. For each offline, testing,
 * faulty or unknown port it appends the index and a label to one of four lists that
 * FaPortLinkStateTest_DD reads. computeMeasures never resets those lists, so they keep growing
 * until freeTest replaces them.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class FaPortLinkStateTest extends EgSnmpGenericTest{
    /**
     * Queried first: each returned row key becomes the join index for the status query, and its
     * value is kept as the port name.
     */
    private static String portIndexOid = ".1.3.6.1.4.1.1588.2.1.1.1.6.2.1.1";
    private static String FCPortOperStatusOid = ".1.3.6.1.4.1.1588.2.1.1.1.6.2.1.4";

    /**
     * Each list holds flat pairs, index then label, so entry 2k is an index and entry 2k+1 is its
     * label; the DD methods read the lists two entries at a time.
     */
    ArrayList offlinePort_infoDD = new ArrayList();
    ArrayList faultyPort_infoDD = new ArrayList();
    ArrayList testingPort_infoDD = new ArrayList();
    ArrayList unknownPort_infoDD = new ArrayList();

    public FaPortLinkStateTest(String args[]){
        super(args);
        // Five matches the five values that computeMeasures passes to addNewMeasure.
        setMeasureCount(5);
    }

    /**
     * Fresh lists are assigned rather than the old ones cleared, so a list a DD method already
     * holds keeps its contents.
     */
    public void freeTest(){
        offlinePort_infoDD = new ArrayList();
        faultyPort_infoDD = new ArrayList();
        testingPort_infoDD = new ArrayList();
        unknownPort_infoDD = new ArrayList();
    }


    public void computeMeasures(Hashtable h) {

        Hashtable names = new Hashtable();
        Hashtable portLinkStatus =  new Hashtable();
        int unknownPortState = 0;
        int onlinePort = 0;
        int portStatus = 0;
        int offlinePort = 0;
        int testPort = 0;
        int faultyPort = 0;

        //getting the oid names
        boolean result = runSnmpCmdForOid(portIndexOid);
        System.out.println("Result " + result);
        // A failed or empty name query ends the poll with no measures added.
        if(!result || lhs==null || lhs.length==0)
            return;

        try {
            // Names are copied out of lhs/rhs here because getFromSnmp runs another query and then
            // reads lhs and rhs again.
            for(int i=0;i<lhs.length;i++){
                names.put(lhs[i],rhs[i]);
            }
            portLinkStatus = getFromSnmp(FCPortOperStatusOid);
            
                      //getting port names
            System.out.println("Names : "+names);
            System.out.println("portLinkStatus : "+portLinkStatus);
            
            // Hashtable key order is unspecified, so ports are visited, and info pairs appended,
            // in no particular index order.
            Enumeration iter = names.keys();
            System.out.println("Enumeration :"+iter);

            //walk through all ports
            while(iter.hasMoreElements()){

                String index = (String)iter.nextElement();
                String portName = (String)names.get(index);

                // Double.toString produces the text compared below, so a reply of "2" becomes 2.0
                // and then "2.0". The -5 that getFromSnmp stores for an unparsable reply matches
                // no branch, so that port is counted nowhere. If an index is missing from
                // portLinkStatus, get returns null and the call throws; the catch then skips
                // addNewMeasure for the whole poll.
                String linkst = ((Double)portLinkStatus.get(index)).toString().trim();
                System.out.println("linkst\t\t:"+linkst);

	            if(linkst.equals("1.0")){
                    // portStatus is always 1, so each branch adds exactly one to its counter;
                    // online ports get no info entry.
                    portStatus = 1;
                    onlinePort = onlinePort + portStatus;

                }else if(linkst.equals("2.0")){
                    portStatus = 1;
                    offlinePort = offlinePort + portStatus;
                    offlinePort_infoDD.add(index);
                    offlinePort_infoDD.add("Offline");

                }else if(linkst.equals("3.0")){
                    portStatus = 1;
                    testPort = testPort + portStatus;
                    testingPort_infoDD.add(index);
                    testingPort_infoDD.add("Testing");
			
                }else if(linkst.equals("4.0")){
                    portStatus = 1;
                    faultyPort = faultyPort + portStatus;
                    faultyPort_infoDD.add(index);
                    faultyPort_infoDD.add("Faulty");
		
                }else if(linkst.equals("0.0")){
                    portStatus = 1;
                    unknownPortState = unknownPortState + portStatus;
                    unknownPort_infoDD.add(index);
                    unknownPort_infoDD.add("Unknown");

                }
		
	        }
	        //adding to measures

            ArrayList numList = new ArrayList();
            // Values go in the order online, offline, faulty, testing, unknown, so any reader of
            // the measures must use those positions; the printouts below list testing before
            // faulty.
            numList.add(new Double(onlinePort));
            numList.add(new Double(offlinePort));
            numList.add(new Double(faultyPort));
            numList.add(new Double(testPort));
            numList.add(new Double(unknownPortState));
            System.out.println("No of onlinePort : "+onlinePort);
            System.out.println("No of off line Port: "+offlinePort);
            System.out.println("No of Testing Port : "+testPort);
            System.out.println("No of Faulty Port : "+faultyPort);
	        System.out.println("No of Unknown Ports : "+unknownPortState);

            System.out.println("Details of Offline Ports "+offlinePort_infoDD);
            System.out.println("Details of testing Ports : "+testingPort_infoDD);
            System.out.println("Details of faulty Ports : "+faultyPort_infoDD);
	        System.out.println("Details of unknown Ports : "+unknownPort_infoDD);

            System.out.println("Measures  : "+numList);
            addNewMeasure(numList);

	    }catch (Exception ee) {
            // Counts gathered before an exception are dropped, but pairs already appended to the
            // info lists stay.
            System.out.println("The ERROR in FaPortLinkStateTest is :::" +ee);
	    }
    }
    
    /**
     * Runs one query and maps each row key to its reply parsed as a double. A failed or empty
     * query yields an empty table, so every status lookup in computeMeasures then returns null.
     */
    private Hashtable getFromSnmp(String oidName) {
		
        Hashtable result = new Hashtable();
        boolean flag = runSnmpCmdForOid(oidName);   
        if(!flag || lhs==null || lhs.length==0)
	        return result;

	    for(int i=0;i<lhs.length;i++){
	        try{
                double d = Double.parseDouble(rhs[i]);
                result.put(lhs[i],new Double(d));
	        }
	        catch(Exception e){
                // The key is kept with -5 so it still appears in the table; for example, a reply
                // of "abc" is stored as -5.0.
                result.put(lhs[i],new Double(-5));
	        }
        }
	    return result;

    }
    /**
     * Runs a single poll; computeMeasures ignores the table it is given.
     */
    public static void  main(String args[]){
        FaPortLinkStateTest dd = new FaPortLinkStateTest(args);
        dd.computeMeasures(new Hashtable());
    }

}
