/*
 * Collects per-member SNMP values for space, controllers, disks, connections, temperature and
 * temperature status, and reports nine values per member under a member label. computeMeasures
 * fills the instance tables through getMeasure, trying a second OID for three of them when the
 * first returns nothing, then joins all tables on the OID key. Labels come from the member-name
 * table when it has rows; otherwise Member_<last segment> labels are built from the
 * available-space keys. Both branches apply the same defaults, status mapping and size scaling
 * before addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class EqlMemberStTest extends EgSnmpGenericTest
{
	/**
	 * Each table maps a returned OID to its raw text value and is replaced on every
	 * computeMeasures run. All of them are read with the same key, so they must share OID keys for
	 * a member's values to line up.
	 */
	Hashtable memberName_ht = new Hashtable();
	Hashtable spaceAvaliable_ht = new Hashtable();
	Hashtable spaceUsed_ht = new Hashtable();
	Hashtable controllers_ht = new Hashtable();
	Hashtable disks_ht = new Hashtable();
	Hashtable connections_ht = new Hashtable();
	Hashtable avgTemperature_ht = new Hashtable();
	Hashtable tempStatus_ht = new Hashtable();

    public EqlMemberStTest(String args[])
    {
        super(args);
        isNewDynamicInfoTest = true;

        // Get values for command line parameters
        snmpPortNo    = getValueForParam("snmpPort");
        snmpVersion   = getValueForParam("snmpVersion");
        community     = getValueForParam("snmpCommunity");

        String debugText = getValueForParam("debug");

        if (debugText == null)
            debug = false;

        if (debugText != null &&
            (debugText.equalsIgnoreCase("true") || debugText.equalsIgnoreCase("yes")))
            debug = true;

        // Nine values, in the order computeMeasures adds them: available, used, controllers,
        // disks, connections, average temperature, temperature status, free and free percentage.
        setMeasureCount(9);
    }

    public void computeMeasures(Hashtable params)
    {
        
        String spaceAvaliableOid = ".1.3.6.1.4.1.12740.2.1.3.1.1";  // oid for available space
        String spaceUsedOid = ".1.3.6.1.4.1.12740.2.1.3.1.2";  // oid for used space
        String controllersOid = ".1.3.6.1.4.1.12740.2.1.3.1.5";  // oid for controllers 
        String disksOid = ".1.3.6.1.4.1.12740.2.1.3.1.6";  // oid for disks
        String connectionsOid = ".1.3.6.1.4.1.12740.2.1.3.1.11";  // oid for total connections
        String avgTemperatureOid = ".1.3.6.1.4.1.12740.2.1.3.1.12";  // oid for average temperature
        String tempStatusOid = ".1.3.6.1.4.1.12740.2.1.3.1.13";  // oid for temperature status
        String memberNameOid  = ".1.3.6.1.4.1.12740.2.1.1.1.9"; // oid for member name 
		String spaceAvaliableAltOid = ".1.3.6.1.4.1.12740.2.1.10.1.1";  // alt oid for available space
        String spaceUsedAltOid = ".1.3.6.1.4.1.12740.2.1.10.1.2";  // alt oid for used space
        String controllersAltOid = ".1.3.6.1.4.1.12740.2.1.11.1.3";  // alt oid for controllers 
		String info = "";
		String memberId = "";
		String key = "";
		// Chooses the branch: it stays true while the member-name table has rows.
		boolean dynInfo = true;
		ArrayList keyList = new ArrayList();
		Enumeration enumr = null;
		
		// An empty result, from a failed command or from no rows, triggers the alternate OID;
		// getMeasure never returns null.
		spaceAvaliable_ht = getMeasure(spaceAvaliableOid);
		if(spaceAvaliable_ht == null || spaceAvaliable_ht.size() == 0){
			spaceAvaliable_ht = getMeasure(spaceAvaliableAltOid);
		}
		spaceUsed_ht = getMeasure(spaceUsedOid);
		if(spaceUsed_ht == null || spaceUsed_ht.size() == 0){
			spaceUsed_ht = getMeasure(spaceUsedAltOid);
		}
		controllers_ht = getMeasure(controllersOid);
		if(controllers_ht == null || controllers_ht.size() == 0){
			controllers_ht = getMeasure(controllersAltOid);
		}
		disks_ht = getMeasure(disksOid);
		connections_ht = getMeasure(connectionsOid);
		avgTemperature_ht = getMeasure(avgTemperatureOid);
		tempStatus_ht = getMeasure(tempStatusOid);
		memberName_ht = getMeasure(memberNameOid);
		if(memberName_ht == null || memberName_ht.size() == 0)
			dynInfo = false;
		if(dynInfo)
		{
			// Each member-name key is also used to look up every other table.
			enumr = memberName_ht.keys();
			while(enumr.hasMoreElements())
			{
				key = (String) enumr.nextElement();
				info = (String)memberName_ht.get(key);
				// Make repeated member names unique by prefixing the key
				if(keyList.contains(info))
				{
					info = key + "_" + info;
				}
				keyList.add(info);
				String spaceAvail = (String) spaceAvaliable_ht.get(key);
				String spaceUse = (String) spaceUsed_ht.get(key);
				String controllers = (String) controllers_ht.get(key);
				String disks = (String) disks_ht.get(key);
				String connections = (String) connections_ht.get(key);
				String avgTemp = (String) avgTemperature_ht.get(key);
				String tmpStatus = (String) tempStatus_ht.get(key);
				// A value that is missing from its table or empty becomes -5, so it still parses
				// as a number below.
				if(spaceAvail == null || spaceAvail.length() ==0)
				{
					spaceAvail = "-5";
				}
				if(spaceUse == null || spaceUse.length() ==0)
				{
					spaceUse = "-5";
				}
				if(controllers == null || controllers.length() ==0)
				{
					controllers = "-5";
				}
				if(disks == null || disks.length() ==0)
				{
					disks = "-5";
				}
				if(connections == null || connections.length() ==0)
				{
					connections = "-5";
				}
				if(avgTemp == null || avgTemp.length() ==0)
				{
					avgTemp = "-5";
				}
				if(tmpStatus == null || tmpStatus.length() ==0)
				{
					tmpStatus = "-5";
				}
	            if (debug)
		    	{
		    		System.out.println("[EqlMemberStTest] key---->"+key);
		    		System.out.println("[EqlMemberStTest] infoName---->"+info);
		    		System.out.println("[EqlMemberStTest] spaceAvail---->"+spaceAvail);
		    		System.out.println("[EqlMemberStTest] spaceUse---->"+spaceUse);
		    		System.out.println("[EqlMemberStTest] controller---->"+controllers);
		    		System.out.println("[EqlMemberStTest] disk---->"+disks);
		    		System.out.println("[EqlMemberStTest] connection---->"+connections);
		    		System.out.println("[EqlMemberStTest] avgTemp---->"+avgTemp);
		    		System.out.println("[EqlMemberStTest] tmpStatus---->"+tmpStatus);
		    	}
	            // Status 1 is reported as 100 and status 2 as 0; any other value, including -5,
	            // passes through unchanged.
	            if(tmpStatus.equals("1"))
	            {
	            	tmpStatus = "100";
	            }else if (tmpStatus.equals("2"))
	            {
	            	tmpStatus = "0";
	            }
	            double spaceBytesAvail = Double.parseDouble(spaceAvail);
	            double spaceBytesUsed = Double.parseDouble(spaceUse);
	            double spaceMbytesAvail = -5;
	            double spaceMbytesUsed = -5;
	            // Non-negative sizes are divided by 1024, while negatives such as -5 are kept.
	            // Example: 2048 available and 512 used give 2.0 and 0.5, so free is 1.5 and the
	            // free percentage is 75.0.
	            if(spaceBytesAvail >= 0)
	            {
	            	spaceMbytesAvail = spaceBytesAvail/1024;
	            }else{
	            	spaceMbytesAvail = spaceBytesAvail;
	            }
	            if(spaceBytesUsed >= 0)
	            {
	            	spaceMbytesUsed = spaceBytesUsed/1024;
	            }else{
	            	spaceMbytesUsed = spaceBytesUsed;
	            }
	            double freeSpaceInMb = spaceMbytesAvail - spaceMbytesUsed;
	            // An available size of 0 makes this double division give NaN or infinity instead
	            // of throwing.
	            double freeSpacePer = freeSpaceInMb / spaceMbytesAvail * 100;
	            ArrayList values = new ArrayList();
	            values.add(new Double(spaceMbytesAvail)); 
	            values.add(new Double(spaceMbytesUsed));
	            // new Double on non-numeric text throws NumberFormatException, which leaves
	            // computeMeasures before the remaining members are reported.
	            values.add(new Double(controllers));
	            values.add(new Double(disks));
	            values.add(new Double(connections));
	            values.add(new Double(avgTemp));
	            values.add(new Double(tmpStatus));
	            values.add(new Double(freeSpaceInMb));
	            values.add(new Double(freeSpacePer));
	            // Printed for every member, whatever the debug flag.
	            System.out.println("[EqlMemberStTest]"+"InfoName=====>"+info+" "+"MeasureList:"+values);
	            addNewMeasure(info,values);
	        }
			
		}else
		{
			enumr = spaceAvaliable_ht.keys();
			while(enumr.hasMoreElements())
			{
				key = (String) enumr.nextElement();
				// Takes the text after the last dot, so key a.b.3 gives the label Member_3; a key
				// with no dot yields the whole key.
				memberId = key.substring(key.lastIndexOf(".") + 1, key.length());
				
				// Writes the label into the inherited info field, not the local info, and passes
				// that field to addNewMeasure.
				this.info = "Member_" + memberId;
		        String spaceAvail = (String) spaceAvaliable_ht.get(key);
				String spaceUse = (String) spaceUsed_ht.get(key);
				String controllers = (String) controllers_ht.get(key);
				String disks = (String) disks_ht.get(key);
				String connections = (String) connections_ht.get(key);
				String avgTemp = (String) avgTemperature_ht.get(key);
				String tmpStatus = (String) tempStatus_ht.get(key);
				// Same -5 defaults as the named branch, keyed by the available-space OID.
				if(spaceAvail == null || spaceAvail.length() ==0)
				{
					spaceAvail = "-5";
				}
				if(spaceUse == null || spaceUse.length() ==0)
				{
					spaceUse = "-5";
				}
				if(controllers == null || controllers.length() ==0)
				{
					controllers = "-5";
				}
				if(disks == null || disks.length() ==0)
				{
					disks = "-5";
				}
				if(connections == null || connections.length() ==0)
				{
					connections = "-5";
				}
				if(avgTemp == null || avgTemp.length() ==0)
				{
					avgTemp = "-5";
				}
				if(tmpStatus == null || tmpStatus.length() ==0)
				{
					tmpStatus = "-5";
				}
	            if (debug)
		    	{
		    		System.out.println("[EqlMemberStTest] spaceAvail---->"+spaceAvail);
		    		System.out.println("[EqlMemberStTest] spaceUse---->"+spaceUse);
		    		System.out.println("[EqlMemberStTest] controller---->"+controllers);
		    		System.out.println("[EqlMemberStTest] disk---->"+disks);
		    		System.out.println("[EqlMemberStTest] connection---->"+connections);
		    		System.out.println("[EqlMemberStTest] avgTemp---->"+avgTemp);
		    		System.out.println("[EqlMemberStTest] tmpStatus---->"+tmpStatus);
		    	}
	            // Same status mapping: 1 becomes 100 and 2 becomes 0.
	            if(tmpStatus.equals("1"))
	            {
	            	tmpStatus = "100";
	            }else if (tmpStatus.equals("2"))
	            {
	            	tmpStatus = "0";
	            }
	            double spaceBytesAvail = Double.parseDouble(spaceAvail);
	            double spaceBytesUsed = Double.parseDouble(spaceUse);
	            double spaceMbytesAvail = -5;
	            double spaceMbytesUsed = -5;
	            // Same 1024 scaling with negatives kept, so -5 available with 1024 used gives a
	            // free value of -6.
	            if(spaceBytesAvail >= 0)
	            {
	            	spaceMbytesAvail = spaceBytesAvail/1024;
	            }else{
	            	spaceMbytesAvail = spaceBytesAvail;
	            }
	            if(spaceBytesUsed >= 0)
	            {
	            	spaceMbytesUsed = spaceBytesUsed/1024;
	            }else{
	            	spaceMbytesUsed = spaceBytesUsed;
	            }
	            double freeSpaceInMb = spaceMbytesAvail - spaceMbytesUsed;
	            double freeSpacePer = freeSpaceInMb / spaceMbytesAvail * 100;
	            ArrayList values = new ArrayList();
	            values.add(new Double(spaceMbytesAvail)); 
	            values.add(new Double(spaceMbytesUsed));
	            values.add(new Double(controllers));
	            values.add(new Double(disks));
	            values.add(new Double(connections));
	            values.add(new Double(avgTemp));
	            values.add(new Double(tmpStatus));
	            values.add(new Double(freeSpaceInMb));
	            values.add(new Double(freeSpacePer));
	            System.out.println("[EqlMemberStTest]"+"info  :" + this.info+" "+"MeasureList:"+values);
	            addNewMeasure(this.info,values);
	        }
		}
    }

    public Hashtable getMeasure(String oid)
    {
        // Fills a table from the inherited lhs/rhs arrays after runSnmpCmdForOid, skipping rows
        // whose OID starts with a dot. A failed command gives an empty table, and a repeated OID
        // keeps its last value.
        boolean s;
        String info = "";
        String label = "";
        
        Hashtable values = new Hashtable();

        s = runSnmpCmdForOid(oid);
        if (s)
        {
            for (int i = 0; i < lhs.length; i++)
            {
                // Skip OIDs that start with a dot
                if (lhs[i].startsWith("."))
                    continue;

                	values.put(lhs[i], rhs[i]);
            }
	}
        return values;
    }
    
    public static void main(String args[])
    {
        // main ignores its own arguments and runs one pass with this fixed flag/value list.
        String parameters[]={
"-host","192.168.8.57",
"-port","NULL",
"-snmpPort","161",
"-snmpversion","v1",
"-snmpCommunity","public"};

        Hashtable infoTable = new Hashtable();
        EqlMemberStTest Eqltest = new EqlMemberStTest(parameters);
        Eqltest.computeMeasures(infoTable);
    }
}
