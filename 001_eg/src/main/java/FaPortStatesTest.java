/*
 * Polls the same two SNMP tables as FaPortLinkStateTest and reports ten measures. The first five
 * are the count of ports in each of five status codes; the other five count ports that were not in
 * that state on the previous good poll. computeMeasures rebuilds the info lists, sorts each port
 * by status code and records its index in a per-state list. It compares those indexes with the
 * prev*Ports lists and then replaces those lists with copies. On the first successful poll,
 * firstTime suppresses the comparison, so every new-state count is zero.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class FaPortStatesTest extends EgSnmpGenericTest{
	
	//Oids for SNMP Query.
	private static String portIndexOid = ".1.3.6.1.4.1.1588.2.1.1.1.6.2.1.1";
    /**
     * Its replies are parsed by getFromSnmp and matched against the text "0.0" through "4.0".
     */
    private static String FCPortOperStatusOid = ".1.3.6.1.4.1.1588.2.1.1.1.6.2.1.4";
	
	//DD Variables...
	ArrayList onlinePort_infoDD = new ArrayList();
	/**
	 * This list and the four around it hold flat index/label pairs for the current poll;
	 * computeMeasures rebuilds all of them on every call.
	 */
	ArrayList offlinePort_infoDD = new ArrayList();
    ArrayList faultyPort_infoDD = new ArrayList();
    ArrayList testingPort_infoDD = new ArrayList();
    ArrayList unknownPort_infoDD = new ArrayList();
    
    /**
     * Pairs for ports that entered a state since the previous good poll; for example, a port
     * online last time and offline now is added to newOfflinePort_infoDD.
     */
    ArrayList newOnlinePort_infoDD = new ArrayList();
	ArrayList newOfflinePort_infoDD = new ArrayList();
    ArrayList newFaultyPort_infoDD = new ArrayList();
    ArrayList newTestingPort_infoDD = new ArrayList();
    ArrayList newUnknownPort_infoDD = new ArrayList();


	// Ports seen in each state on the previous poll
    ArrayList prevOfflinePorts = new ArrayList();
    ArrayList prevFaultyPorts = new ArrayList();
    ArrayList prevTestingPorts = new ArrayList();
    ArrayList prevUnknownPorts = new ArrayList();
    /**
     * These lists change only after addNewMeasure returns, so after a failed poll the next poll is
     * compared with the last good one.
     */
    ArrayList prevOnlinePorts = new ArrayList();
    
    /**
     * Stays true until the first poll finishes; while it is true, no port counts as new.
     */
    private boolean firstTime = true;

	/**
	 * When true, offline ports are neither counted normally nor listed in offlinePort_infoDD.
	 */
	private boolean showOnlyOnlinePort = true;
    
    public FaPortStatesTest(String args[]){
        super(args);
        // Ten matches the five state counts plus the five new-state counts built in
        // computeMeasures.
        setMeasureCount(10);


		String only_online_port = getValueForParam("only_online_ports");
		// A missing or blank parameter, or "No" in any case, turns the option off; any other
		// value, such as "Yes", leaves it on.
		if(only_online_port == null || only_online_port.trim().length() == 0 || only_online_port.trim().equalsIgnoreCase("No")){
			showOnlyOnlinePort=false;
		}

    }
    
    /**
     * computeMeasures already rebuilds these lists. The prev lists and firstTime are left alone,
     * so change tracking carries on past this call.
     */
    public void freeTest(){
    	
    	onlinePort_infoDD = new ArrayList();
    	offlinePort_infoDD = new ArrayList();
        faultyPort_infoDD = new ArrayList();
        testingPort_infoDD = new ArrayList();
        unknownPort_infoDD = new ArrayList();
        
        newOnlinePort_infoDD = new ArrayList();
        newOfflinePort_infoDD = new ArrayList();
        newFaultyPort_infoDD = new ArrayList();
        newTestingPort_infoDD = new ArrayList();
        newUnknownPort_infoDD = new ArrayList();
    }
    
	public void computeMeasures(Hashtable h) {
		
		Hashtable names = new Hashtable();
        Hashtable portLinkStatus =  new Hashtable();
        
        int unknownPortStates = 0;
        int onlinePorts = 0;
        int offlinePorts = 0;
        int testPorts = 0;
        int faultyPorts = 0;
        
        int newUnknownPortStates = 0;
        int newOnlinePorts = 0;
        int newOfflinePorts = 0;
        int newTestPorts = 0;
        int newFaultyPorts = 0;
        
        ArrayList offlineList=new ArrayList();
        ArrayList faultyList=new ArrayList();
        ArrayList testingList=new ArrayList();
        ArrayList unknownList=new ArrayList();
        ArrayList onlineList=new ArrayList();
        
        // These lists are reset on every poll, so pairs never build up across polls the way they
        // do in FaPortLinkStateTest.
        onlinePort_infoDD = new ArrayList();
        offlinePort_infoDD = new ArrayList();
        faultyPort_infoDD = new ArrayList();
        testingPort_infoDD = new ArrayList();
        unknownPort_infoDD = new ArrayList();

        newOnlinePort_infoDD = new ArrayList();
        newOfflinePort_infoDD = new ArrayList();
        newFaultyPort_infoDD = new ArrayList();
        newTestingPort_infoDD = new ArrayList();
        newUnknownPort_infoDD = new ArrayList();

        //getting the oid names
		boolean result = runSnmpCmdForOid(portIndexOid);
		
		// An early return here leaves firstTime and the prev lists untouched.
		if(!result || lhs==null || lhs.length==0)
				return;
		
		try {
			// Names are copied out of lhs/rhs before getFromSnmp runs its own query and reads lhs
			// and rhs again.
			for(int i=0;i<lhs.length;i++){
				names.put(lhs[i],rhs[i]);
			}
			
			//getting linkStatus
			portLinkStatus = getFromSnmp(FCPortOperStatusOid);
			
						//getting port names
			Enumeration iter = names.keys();
			
			//walk through all ports
			while(iter.hasMoreElements()){
				
				String index = (String)iter.nextElement();
				String portName = (String)names.get(index);
				
				// As in FaPortLinkStateTest, a reply of "1" becomes "1.0" and the -5 placeholder
				// matches no branch. A missing index throws, and the catch below skips the whole
				// poll.
				String linkst = ((Double)portLinkStatus.get(index)).toString().trim();
				
				if(linkst.equals("1.0")){
					
					 onlinePorts++;
					 onlinePort_infoDD.add(index);
					 onlinePort_infoDD.add("Online");
					 
					 onlineList.add(index);
					 
					 // A port is new online when its index was absent from the online list of the
					 // last good poll; a null previous list makes every online port new.
					 if(!this.firstTime){
						 if(this.prevOnlinePorts==null){
							 newOnlinePorts++;	
							 newOnlinePort_infoDD.add(index);
							 newOnlinePort_infoDD.add("Online");
						 }
						 else if(!this.prevOnlinePorts.contains(index)){
							 newOnlinePorts++;
							 newOnlinePort_infoDD.add(index);
							 newOnlinePort_infoDD.add("Online");
						 }
					 }		
					 
				}else if(linkst.equals("2.0")){
						if (!this.showOnlyOnlinePort) {
							offlinePorts++;
							offlinePort_infoDD.add(index);
							offlinePort_infoDD.add("Offline");
						}else {
							// The offline count is assigned, not incremented. It reads -5 when at
							// least one port is offline and 0 when none is; for example, three
							// offline ports still report -5.
							offlinePorts=-5;
						}
					 // The index is tracked, and can count as newly offline, whatever the option
					 // says.
					 offlineList.add(index);
					 
					 if(!this.firstTime){
						 if(this.prevOfflinePorts==null){
							 newOfflinePorts++;
							 newOfflinePort_infoDD.add(index);
							 newOfflinePort_infoDD.add("Offline");
						 }
						 else if(!this.prevOfflinePorts.contains(index)){
							 newOfflinePorts++;
							 newOfflinePort_infoDD.add(index);
							 newOfflinePort_infoDD.add("Offline");
						 }
					 }					 
				
				}else if(linkst.equals("3.0")){
					
					 testPorts++;
					 testingPort_infoDD.add(index);
					 testingPort_infoDD.add("Testing");
					 
					 testingList.add(index);
					 
					 if(!this.firstTime){
						 if(this.prevTestingPorts==null){
							 newTestPorts++;
							 newTestingPort_infoDD.add(index);
							 newTestingPort_infoDD.add("Testing");
						 }
						 else if(!this.prevTestingPorts.contains(index)){
							 newTestPorts++;
							 newTestingPort_infoDD.add(index);
							 newTestingPort_infoDD.add("Testing");
						 }
					 }
						
				}else if(linkst.equals("4.0")){
					
					 faultyPorts++;
					 faultyPort_infoDD.add(index);
					 faultyPort_infoDD.add("Faulty");
					 
					 faultyList.add(index);
					 
					 if(!this.firstTime){
						 if(this.prevFaultyPorts==null){
							 newFaultyPorts++;
							 newFaultyPort_infoDD.add(index);
							 newFaultyPort_infoDD.add("Faulty");
					 	}
						else if(!this.prevFaultyPorts.contains(index)){
							 newFaultyPorts++;
							 newFaultyPort_infoDD.add(index);
							 newFaultyPort_infoDD.add("Faulty");
						}
					 }
	
				}else if(linkst.equals("0.0")){
					 
				 	unknownPortStates++;	
				 	unknownPort_infoDD.add(index);
				 	unknownPort_infoDD.add("Unknown");
				 	
				 	unknownList.add(index);
				 	
					 if(!this.firstTime){
						 if(this.prevUnknownPorts==null){
							 newUnknownPortStates++;
							 newUnknownPort_infoDD.add(index);
							 newUnknownPort_infoDD.add("Unknown");
						 }
						 else if(!this.prevUnknownPorts.contains(index)){
							 newUnknownPortStates++;
							 newUnknownPort_infoDD.add(index);
							 newUnknownPort_infoDD.add("Unknown");
						 }
					 }
				 }
			}

			// Values go in the order online, offline, faulty, testing, unknown, then the new
			// counts in that same order.
			ArrayList numList = new ArrayList();
			numList.add(new Double(onlinePorts));
	        numList.add(new Double(offlinePorts));
	        numList.add(new Double(faultyPorts));
	        numList.add(new Double(testPorts));
	        numList.add(new Double(unknownPortStates));
			numList.add(new Double(newOnlinePorts));
			numList.add(new Double(newOfflinePorts));
			numList.add(new Double(newFaultyPorts));
			numList.add(new Double(newTestPorts));
			numList.add(new Double(newUnknownPortStates));

			addNewMeasure(numList);
			// State moves forward only after the measures are added. The clones are shallow copies
			// of this poll's index lists.
			this.firstTime=false;
			this.prevOfflinePorts=(ArrayList)offlineList.clone();
			this.prevFaultyPorts=(ArrayList)faultyList.clone();
			this.prevTestingPorts=(ArrayList)testingList.clone();
			this.prevUnknownPorts=(ArrayList)unknownList.clone();
			this.prevOnlinePorts=(ArrayList)onlineList.clone();
						
		}catch (Exception ee) {
				// After an exception, no measures are added, firstTime is unchanged and the prev
				// lists keep the last good poll.
				System.out.println("The ERROR in FaPortLinkStTest_ex is :::" +ee);
		}
	}
	
    
    /**
     * Maps each row key of one query to its reply parsed as a double; a failed or empty query
     * returns an empty table.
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
				// Keeps the key with -5, so an unparsable reply such as "abc" is stored as -5.0
				// and counted in no state.
				result.put(lhs[i],new Double(-5));
			}
		}
		
		return result;
		
	}
    /**
     * Runs one poll; with firstTime still true, every new-state count is zero.
     */
    public static void  main(String args[]){
 		FaPortStatesTest dd = new FaPortStatesTest(args);
 		dd.computeMeasures(new Hashtable());
 	}
    
    
    
}
