/*
 * Reads SNMP tables of names, two per-name values and member names, all keyed by returned OID, and
 * reports two values per name under a built label. getMeasure fills each table from the inherited
 * lhs/rhs arrays. computeMeasures first records in dflag whether names in infoTable repeat and in
 * duplicateMemFlag whether member names repeat. It then uses both flags and each OID's parent
 * prefix to build the label, and looks up the current and fan values under that same OID.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**********************************************************************
    A test for Dell Equallogic power status
 **********************************************************************/
class EqlPowerStTest extends EgSnmpGenericTest{

    /**
     * Ends true when a name in infoTable repeats and false when all names differ. If that table is
     * empty, it keeps its previous value, which starts as true.
     */
    boolean dflag = true;
    /**
     * Becomes true when two member rows share a name and is not cleared within this class.
     */
    boolean duplicateMemFlag = false;

    public EqlPowerStTest(String args[])
    {
        super(args);
        isDynamicInfoTest = true;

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

        // Two values per measure: current, then fan.
        setMeasureCount(2);
    }

    public void computeMeasures(Hashtable params)
    {
        // Declarations for local variables that receive each measure.
        Hashtable infoTable;
        Hashtable currentTable;
        Hashtable fanTable;
        Hashtable indexTable;
        
        String info;
        
        // First step: Run snmp utilities and retrieve output.
        infoTable = getMeasure(".1.3.6.1.4.1.12740.2.1.8.1.2");
        currentTable = getMeasure(".1.3.6.1.4.1.12740.2.1.8.1.3");
        fanTable = getMeasure(".1.3.6.1.4.1.12740.2.1.8.1.4");
        indexTable = getMeasure(".1.3.6.1.4.1.12740.2.1.1.1.9"); 

        if (debug)
    	{
    	    System.out.println("[EqlPowerStTest]"+ "infoTable" + "===>" + infoTable);
    	    System.out.println("[EqlPowerStTest]"+ "currentTable" + "===>" + currentTable);
    	    System.out.println("[EqlPowerStTest]"+ "fanTable" + "===>" + fanTable);
    	}
        
        // Collect member index OIDs and note whether member names repeat
        String ctrliname;
        String substr = "";
        // Member OIDs go into indxarrlst as candidate parents, and indxdupl tracks their names to
        // detect repeats.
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
        

        // Check whether any power supply names repeat
        ArrayList quicklst = new ArrayList();
        for (Iterator it = infoTable.keySet().iterator(); it.hasNext();) 
    	{
    	    ctrliname = (String) it.next();

    	    String ctrlLabel = (String) infoTable.get(ctrliname);
    	    if (quicklst.contains(ctrlLabel))
    	    {
    	    	dflag = true;
    	    	break;
    	    }
    	    dflag = false;
    	    quicklst.add(ctrlLabel);
    	}

        
        
        String entname = "";
        String instindxlabel = "";
        String suffix = "";
        String parentOid = "";
        String lbls = "";
        String curOid = "";        
        Enumeration enumr = infoTable.keys();
        while(enumr.hasMoreElements())
        {
        	ArrayList values = new ArrayList();
            curOid = (String)enumr.nextElement();

            // Each key must contain a dot. For key a.b.2, parentOid is a.b and suffix is .2, with
            // the dot kept.
            parentOid = curOid.substring(0, curOid.lastIndexOf("."));
            
            info = (String) infoTable.get(curOid);
            suffix = curOid.substring(curOid.lastIndexOf("."), curOid.length());                        
            // When member rows exist, the label is prefixed with a member name. When there are
            // none, and only when names repeat, the last segment without its dot is appended, so
            // two names p on a.b.1 and a.b.2 become p_1 and p_2.
            if(indxarrlst != null && !indxarrlst.isEmpty()){
            	if(indxarrlst != null && indxarrlst.size() > 0){
            		if(dflag == true){
            			// When names and member names both repeat, the raw suffix is prepended
            			// first, giving .2_p.
            			if(duplicateMemFlag){
            				info = suffix + "_" + info;
            			}
            		}
		            // Prefix the info with the name of the member it belongs to
		            for(int i = 0; i < indxarrlst.size(); i++){
		            	substr = (String)indxarrlst.get(i);
		            	// The first member OID equal to the parent or to the full OID supplies the
		            	// prefix, so member a.b named m2 gives m2:p. With no match the dotted
		            	// suffix stays, giving .2:p.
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
            		instindxlabel =  curOid.substring(curOid.lastIndexOf(".")+1,curOid.length());
            		info = info + "_" + instindxlabel;
            	}
            }
            
            
            // Both values are read with the name table's key. A missing or blank value becomes -5,
            // while other non-numeric text makes new Double throw NumberFormatException.
            String current = (String) currentTable.get(curOid);
            String fan = (String) fanTable.get(curOid);
            
            if (current == null || current.trim().length() <= 0)
            	current = "-5";
            if (fan == null || fan.trim().length() <= 0)
            	fan = "-5";

            values.add(new Double(current));
            values.add(new Double(fan));
	        if (debug)
	    	{
			    System.out.println("[EqlPowerStTest]"+"info===>" + info+"     value====>"+values);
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
            // runSnmpCmdForOid leaves rows in the inherited lhs/rhs arrays, which are read in
            // parallel. Dot-prefixed OIDs are skipped, a later duplicate key overwrites an earlier
            // one, and a failed command yields an empty table.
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
        EqlPowerStTest test = new EqlPowerStTest(args);
        test.computeMeasures(infoTable);
    }
}
