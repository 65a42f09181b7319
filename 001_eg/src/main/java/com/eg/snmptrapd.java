/*
 * Runs an SNMP trap receiver that prints each received trap as a single text line. main parses the
 * command line through the inherited parseOptions, then trapd opens a trap session on the chosen
 * port and, for SNMPv3, registers the user credentials under both engine IDs. Every message the
 * session delivers goes to handleMsg and then to printTrap, which sends v1 traps, v2 traps and
 * informs down one formatting path. That path builds "|"-separated "key~value" fields, joins the
 * variable bindings with "^", and either prints the line or hands it to splitTrapSenderData.
 */
package com.eg;

import com.ireasoning.protocol.snmp.MibUtil;

//////////////////////////////////////////////////////////////////////////
//		    USAGE DETAILS					                      
//-------------------------------------------------------------------------
/*
java com.eg.snmptrapd 

java com.eg.snmptrapd -v 3  -u newUser -A abc12345 -X abc12345  -l 12345 -e 456789
*/
//////////////////////////////////////////////////////////////////////////
    
public class snmptrapd extends com.eg.snmp implements com.ireasoning.protocol.Listener {

    /**
     * Engine IDs decoded by getHexString from the -l (sender) and -e (receiver) options; each
     * stays null when its option is absent or "none".
     */
    byte _trapSenderEngineID[];
    byte _trapdEngineID[];

    public static void main(String args[]) {
        snmptrapd test = new snmptrapd();
        test.parseOptions(args, "snmptrapd", false, true);
        if (args.length > 0) {
        }
        test.trapd();
    }

    void trapd() {
        try {
            com.ireasoning.protocol.snmp.SnmpTrapdSession trapd = new com.ireasoning.protocol.snmp.SnmpTrapdSession(_port);
            if (_isSnmpV3) {
                // The same credentials are added once per engine ID, so the session holds entries
                // for both the sender's and the receiver's engine.
                trapd.addV3Params(_user, _authProtocol, _authPassword, _privProtocol, _privPassword, _trapSenderEngineID);
                trapd.addV3Params(_user, _authProtocol, _authPassword, _privProtocol, _privPassword, _trapdEngineID);
                trapd.setEngineID(_trapdEngineID);
            }
            System.out.println("Trap receiver listening on port: " + _port);
            // The listener is registered before waitForTrap, so traps that arrive once waiting
            // starts are routed to handleMsg.
            trapd.addListener(this);
            trapd.waitForTrap();
        }
        catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    public void handleMsg(Object rcvrSession, com.ireasoning.protocol.Msg msg) {
        try {
            // The cast assumes every message is an SNMP data type; a failing cast is caught below
            // and only its stack trace is printed.
            printTrap( (com.ireasoning.protocol.snmp.SnmpDataType) msg);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void printTrap(com.ireasoning.protocol.snmp.SnmpDataType pdu) {
        try{
	        java.util.Date now = new java.util.Date();
    	    java.util.GregorianCalendar cal = new java.util.GregorianCalendar();
        	if (pdu.getType() == -92) { // SNMPv1 trap PDU
            	com.ireasoning.protocol.snmp.SnmpV1Trap v1Trap = (com.ireasoning.protocol.snmp.SnmpV1Trap) pdu;
            	now.setTime(now.getTime() - v1Trap.getTimestamp());
            	int year = cal.get(cal.YEAR); 
		 		int month = cal.get(cal.MONTH) + 1;
		 		int day_of_month = cal.get(cal.DAY_OF_MONTH);
		 		int hour = cal.get(cal.HOUR_OF_DAY);
		 		int minute= cal.get(cal.MINUTE);
		 		int second = cal.get(cal.SECOND);
		 		String sender = "Sender~[" + v1Trap.getIpAddress() + "]|";
		 		String dummy = "";
		 		String trap_sent_Time = "Trap_sent_Time~" + year + "-" + month + "-" + day_of_month + "-" + hour + "-" + minute + "-" + second + "|";
		 		String trapId = ""; 
		 		String trapOid = v1Trap.toV2Trap().getSnmpTrapOID().toString();
		 		String trapOid_monitor = "Trap_oid~" + trapOid + "|";
		 		String  variables= printVarBinds(v1Trap.getVarBinds());
		 		// Every line starts with "Sender~", so a later "Sender~" can only come from the
		 		// variable text; that case is passed to splitTrapSenderData.
		 		String data = sender + dummy + trap_sent_Time + dummy + trapOid_monitor + "Variables~" + variables; 				    
		 		if(data.lastIndexOf("Sender~") ==0){
	            	System.out.println(data);
		 		}else{
			 		splitTrapSenderData(data);
		 		}				
        	}
        	else if (pdu.getType() == -89) { // SNMPv2 trap PDU
            	printV2Notification((com.ireasoning.protocol.snmp.SnmpV2Notification) pdu);
        	}
        	else if (pdu.getType() == -90) { // inform PDU
            	printV2Notification((com.ireasoning.protocol.snmp.SnmpV2Notification) pdu);
        	}
        }catch(Exception e){
        	e.printStackTrace();
        	System.out.print("\n");
        }
    }
    
    private void printV2Notification(com.ireasoning.protocol.snmp.SnmpV2Notification pdu) {
    	try{
	        java.util.Date now = new java.util.Date();
    	    java.util.GregorianCalendar cal = new java.util.GregorianCalendar();
        	// The received value is subtracted from the current time in "now", while the printed
        	// fields below are read from a separate calendar.
        	now.setTime(now.getTime() - pdu.getSysUpTime());
        	int year = cal.get(cal.YEAR); 
	 		int month = cal.get(cal.MONTH) + 1;
	 		int day_of_month = cal.get(cal.DAY_OF_MONTH);
	 		int hour = cal.get(cal.HOUR_OF_DAY);
	 		int minute= cal.get(cal.MINUTE);
	 		int second = cal.get(cal.SECOND);
	 		int version = pdu.getVersion();
	 		String trapData = "";
	 		trapData += "";
	 		if (version == 1) {
	    	    version++;
	 		}
	 		trapData += version;
	 		String sender = "Sender~[" + pdu.getIpAddress() + "]|";
	 		String dummy = "";
	 		String trap_sent_Time = "Trap_sent_Time~" + year + "-" + month + "-" + day_of_month + "-" + hour + "-" + minute + "-" + second + "|";
	 		String trapId = ""; 
	 		String trapOid = pdu.getSnmpTrapOID().toString();
		 	String trapOid_monitor = "Trap_oid~" + trapOid + "|";
		 	if (MibUtil.translateOID(trapId+pdu.getSnmpTrapOID(), false) == null) {
				trapId += pdu.getSnmpTrapOID();
	 		}	
	 		String  variables= printVarBinds(pdu.getObjects());
	 		String data = sender + dummy + trap_sent_Time + dummy + trapOid_monitor + "Variables~" + variables; 		
	 		if(data.lastIndexOf("Sender~") ==0){
	            	System.out.println(data);
	 		}else{
					splitTrapSenderData(data);
	 		}				
        }catch(Exception e){
        	e.printStackTrace();
        	System.out.print("\n");
        }
	}
    
    
    /**
     * Called only when the last "Sender~" lies past index 0. The tail from that point is printed
     * first, and then the head is printed or split again. Sections therefore come out
     * last-to-first: "Sender~[a]|x Sender~[b]|y" prints "Sender~[b]|y" and then "Sender~[a]|x ".
     */
    private void splitTrapSenderData(String data){
    	int index1 = data.lastIndexOf("Sender~");
 		String getTrap = data.substring(0,index1);
 		String skip = data.substring(index1,data.length());
 		System.out.println(skip);
 		if(getTrap.lastIndexOf("Sender~")==0){
 			System.out.println(getTrap);
 		}else{
		 	splitTrapSenderData(getTrap);
 		}
    }

    private String printVarBinds(com.ireasoning.protocol.snmp.SnmpVarBind o[]) {
    	String data = "";  
		String variable = "";
		try{
            for (int i = 0; i < o.length; i++) {
	            com.ireasoning.protocol.snmp.SnmpVarBind vb = o[i];
    	        // MibUtil.translate tries to turn the OID and value into MIB names; when it
    	        // returns null, the raw name and value are used instead.
    	        com.ireasoning.protocol.snmp.NameValue nv = com.ireasoning.protocol.snmp.MibUtil.
        	        translate(vb.getName(), vb.getValue().toString(), false);
            	if (nv != null) {
                	variable = nv.getName() + " " + nv.getValue();
            	}else{
                	variable = vb.getName() + " " + vb.getValue();
            	}
            	if(i > (o.length - 1)){
	            	data = data;
            	}else{
            		// The first entry is stored without a separator, so bindings "a 1" and "b 2"
            		// give "a 1^b 2", and an empty array gives "".
            		if(data!= null && data.length()> 0 ){
	            		data = data + "^" + variable;
    	        	}else{
        	        	data = variable;
            	    }
            	}
        	}   
       }catch(Exception e){
        	// When an exception occurs, the loop stops and the bindings joined so far are still
        	// returned.
        	e.printStackTrace();
        	System.out.print("\n");
       }     	
        return data;
    }

    /**
     * Help text for the two engine-ID options this receiver adds.
     */
    protected void moreOptions() {
        System.out.println("-e <e>\ttrap receiver's engine ID");
        System.out.println("-l <l>\ttrap sender's engine ID");
    }

    protected void printExample(String classPrefix) {
        System.out.println("java " + classPrefix + "");
        System.out.println("java " + classPrefix + " -v 3  -u newUser -A abc12345 -X abc12345  -l 12345 -e 456789");
    }

    protected void parseOptions(String[] arg, String scripter, boolean printHelp, boolean exit) {
        // The base class parses the common SNMP options first; this override then reads the extra
        // -e and -l options from the same _parseArgs.
        super.parseOptions(arg, scripter, printHelp, exit);
        // An empty argument array ends the process with exit code -1, so main's later length check
        // is reached only when arguments exist.
        if(arg.length == 0){
        	System.out.println("Wrong arguments entered");
			System.out.println("Usage:" + "snmptrapd -v <ver> -c <community> -u <user> -l <engineid> -e <engineid> -a <authtype> -A <authpass> -x <encrypttype> -X <encryptpass> -out <outputfile>");
        	System.exit(-1);
        }
        String temp = _parseArgs.getOptionValue('e');
        if (temp != null && !temp.equalsIgnoreCase("none")) {
            _trapdEngineID = getHexString(temp);
        }
        temp = _parseArgs.getOptionValue('l');
        if (temp != null && !temp.equalsIgnoreCase("none")) {
            _trapSenderEngineID = getHexString(temp);
        }
        // The port comes from -p and defaults to 162 when that option is missing.
        _port = Integer.parseInt(_parseArgs.getOptionValue('p', "162"));
    }

    protected void printMoreOptions() {
        System.out.println("Trap Sender's engine ID =\t" + _parseArgs.getOptionValue('l'));
        System.out.println("Trap Receiver's engine ID =\t" + _parseArgs.getOptionValue('e'));
    }

    protected com.ireasoning.util.ParseArguments newParseArgumentsInstance(String arg[]) {
        // 'e' and 'l' are included in the second option string so that parseOptions can read them
        // through getOptionValue.
        return new com.ireasoning.util.ParseArguments(arg, "?ho", "uvaAXxcpmle");
    }

}
