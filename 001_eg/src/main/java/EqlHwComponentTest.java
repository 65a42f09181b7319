/*
 * Reads three SNMP tables keyed by returned OID (component names, component statuses and member
 * names) and reports one status value per component under a built label. getMeasure fills each
 * table from the inherited lhs/rhs arrays. computeMeasures first records in dflag and
 * duplicateMemFlag whether component names and member names repeat. It then uses those flags and
 * each OID's parent prefix to form the label before calling addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**********************************************************************
    A test for Dell Equallogic HW Component status
 **********************************************************************/
class EqlHwComponentTest extends EgSnmpGenericTest{

    /**
     * Ends true when a component name repeats and false when all names differ. If the name table
     * is empty, it keeps its earlier value, which starts as true.
     */
    boolean dflag = true;
    /**
     * Set true when two member rows share a name; nothing in this class clears it.
     */
    boolean duplicateMemFlag = false;

    public EqlHwComponentTest(String args[])
    {
        super(args);
        isDynamicInfoTest = true;

        // Get values for command line parameters
        snmpPortNo    = getValueForParam("snmpPort");
        snmpVersion   = getValueForParam("snmpVersion");
        community     = getValueForParam("snmpCommunity");
        
        String debugText = getValueForParam("debug");

        // Debug becomes true only for "true" or "yes" in any case; any other text leaves the
        // inherited value unchanged.
        if (debugText == null)
            debug = false;

        if (debugText != null &&
            (debugText.equalsIgnoreCase("true") || debugText.equalsIgnoreCase("yes")))
            debug = true;

        setMeasureCount(1);
    }

    public void computeMeasures(Hashtable params)
    {
        // Declarations for local variables that receive each measure.
        Hashtable nameTable;
        Hashtable statusTable;
        Hashtable indexTable;
        
        String info;
        
        // First step: Run snmp utilities and retrieve output.
        nameTable = getMeasure(".1.3.6.1.4.1.12740.2.1.20.1.2");
        statusTable = getMeasure(".1.3.6.1.4.1.12740.2.1.20.1.5");
        indexTable = getMeasure(".1.3.6.1.4.1.12740.2.1.1.1.9"); 
        
        if (debug)
    	{
    	    System.out.println("[EqlHwComponentTest]"+ "nameTable" + "===>" + nameTable);
    	    System.out.println("[EqlHwComponentTest]"+ "statusTable" + "===>" + statusTable);
    	}
        
        // Collect member index OIDs and note whether member names repeat
        String substr = "";
        // indxarrlst gathers member OIDs, later used as candidate parent prefixes; indxdupl
        // gathers their names so that a repeat sets duplicateMemFlag.
        Iterator indxit = indexTable.keySet().iterator();
        ArrayList indxarrlst = new ArrayList();
        ArrayList indxdupl = new ArrayList();
        while(indxit.hasNext()){
        	String tmpindx = (String)indxit.next();
        	String tmpindxlbl = (String)indexTable.get(tmpindx);
        	if(!indxarrlst.contains(tmpindx)){
        		indxarrlst.add(tmpindx);
        	}
        	if(indxdupl.contains(tmpindxlbl)){
        		duplicateMemFlag = true;
        	}
        	indxdupl.add(tmpindxlbl);
        }
        

        String conName;

        // Check whether any component names repeat
        ArrayList quicklst = new ArrayList();
        for (Iterator it = nameTable.keySet().iterator(); it.hasNext();) 
    	{
    	    conName = (String) it.next();

    	    String conLabel = (String) nameTable.get(conName);
    	    if (quicklst.contains(conLabel))
    	    {
    	    	dflag = true;
    	    	break;
    	    }
    	    dflag = false;
    	    quicklst.add(conLabel);
    	}

        
        
        String entname = "";
        String instindxlabel = "";
        String suffix = "";
        String parentOid = "";
        String lbls = "";
        String curOid = "";        
        Enumeration enumr = nameTable.keys();
        while(enumr.hasMoreElements())
        {
        	ArrayList values = new ArrayList();
            curOid = (String)enumr.nextElement();

            // Each key must contain a dot. For a.b.5, parentOid is a.b and suffix below is .5,
            // with the dot kept.
            parentOid = curOid.substring(0, curOid.lastIndexOf("."));
            
            info = (String) nameTable.get(curOid);
            suffix = curOid.substring(curOid.lastIndexOf("."), curOid.length());                        
            // With member rows, a member prefix is added. Without them, and only when names
            // repeat, the bare last segment is appended, so x on a.b.5 and a.b.6 gives x_5 and
            // x_6.
            if(indxarrlst != null && !indxarrlst.isEmpty()){
            	if(indxarrlst != null && indxarrlst.size() > 0){
            		if(dflag == true){
            			if(duplicateMemFlag){
            				// When component and member names both repeat, x on a.b.5 first
            				// becomes .5_x.
            				info = suffix + "_" + info;
            			}
            		}
		            // Prefix the info with the name of the member it belongs to
		            for(int i = 0; i < indxarrlst.size(); i++){
		            	substr = (String)indxarrlst.get(i);
		            	// The first member OID equal to the parent or to the full OID supplies the
		            	// prefix, so member a.b named m1 turns x into m1:x. With no match the
		            	// dotted suffix stays, giving .5:x.
		            	if(parentOid.equals(substr)){
		            		suffix = (String)indexTable.get(substr);
		            		break;
		            	}else if(curOid.equals(substr)){
		            		suffix = (String)indexTable.get(substr);
		            		break;
		            	}
		            }
		            info = suffix + ":" + info;            
            	}
            }else{
            	if(dflag == true){
            		instindxlabel = curOid.substring(curOid.lastIndexOf(".")+1,curOid.length());
            		info = info + "_" + instindxlabel;
            	}
            }
                        
            String status = (String) statusTable.get(curOid);
            
            // A missing or blank status becomes -5; other non-numeric text makes new Double throw
            // NumberFormatException.
            if(status == null || status.trim().length() <= 0)
            	status = "-5";

            values.add(new Double(status));
	        if (debug)
	    	{
			    System.out.println("[EqlHwComponentTest]"+"info===>" + info+"     value====>"+values);
	    	}
            addNewMeasure(info, values);
        }
        
    }

    /*
     This method runs the snmp utilities and retrieve the output.
     Input: String which containes the OID.
     Output: table of the returned OIDs and their values.
     */
    public Hashtable getMeasure(String oid)
    {
        boolean s;
        String info = "";
        String label = "";
        // Use the snmp commands to retrieve SNMP MIB variable.


        Hashtable values = new Hashtable();

        s = runSnmpCmdForOid(oid);
        if (s)
        {
            // runSnmpCmdForOid leaves results in the inherited lhs/rhs arrays, which are read in
            // parallel. A failed command returns an empty table, and a repeated OID keeps its last
            // value.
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
    	// Runs one pass with the command-line arguments; computeMeasures never reads this table.
    	Hashtable infoTable = new Hashtable();
        EqlHwComponentTest test = new EqlHwComponentTest(args);
        test.computeMeasures(infoTable);
    }
}
