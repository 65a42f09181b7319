/*
 * Collects two SNMP values for each storage member, a RAID status and a spares count, and reports
 * them as one measure row per member. computeMeasures first walks a member table. When that table
 * has rows, both value tables are fetched with getMeasure1 and joined to it by index key;
 * otherwise getMeasure reads each value as a single number and one unkeyed row is added. Missing
 * or blank values become -5, and a RAID status of 5 is reported as 0.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class EqlRaidStTest extends EgSnmpGenericTest {

    public EqlRaidStTest(final String[] args) {
        super(args);
        // Connection settings come from the test's parameters. debug turns on only for "true" or
        // "yes" in any case; any other non-null value leaves the field as it was.
        this.snmpPortNo = this.getValueForParam("snmpPort");
        this.snmpVersion = this.getValueForParam("snmpVersion");
        this.community = this.getValueForParam("snmpCommunity");
        final String debugStr = this.getValueForParam("debug");
        if (debugStr == null) {
            this.debug = false;
        }
        if (debugStr != null && (debugStr.equalsIgnoreCase("true") || debugStr.equalsIgnoreCase("yes"))) {
            this.debug = true;
        }
        // Two measures per row, matching the two values added in computeMeasures.
        this.setMeasureCount(2);
    }
    
    public void computeMeasures(final Hashtable input) {
        final Hashtable disksInfo = this.getMeasure1(".1.3.6.1.4.1.12740.2.1.1.1.9");
        ArrayList measureList = new ArrayList();
        // A non-empty member table selects the keyed path. An empty table, or a failed walk, falls
        // back to single values.
        if (disksInfo != null && disksInfo.size() > 0) {
        	
        	final Hashtable raidStatus = this.getMeasure1(".1.3.6.1.4.1.12740.2.1.13.1.1");
        	final Hashtable spares1 = this.getMeasure1(".1.3.6.1.4.1.12740.2.1.13.1.4");
        		final Enumeration enume = disksInfo.keys();
        		while(enume.hasMoreElements()){
	        		final String mId = (String)enume.nextElement();
	        		final String disksInfoValue = (String)disksInfo.get(mId);
	        		// Both lookups use the member table's index as the key, so a member that is
	        		// absent from a table gets -5 below.
	        		String raidStValue = (String)raidStatus.get(mId);
	        		String sparesValue = (String)spares1.get(mId);
	        		
	        		if(raidStValue == null || raidStValue.trim().length()<= 0)
	        			raidStValue = "-5";
	        		if(sparesValue == null || sparesValue.trim().length()<= 0)
	        			sparesValue = "-5";
	        		// Only the exact string "5" is remapped; for example, "5.0" passes through
	        		// unchanged.
	        		if("5".equals(raidStValue))
	        			raidStValue = "0";
		            measureList = new ArrayList();
		            measureList.add(new Double(raidStValue));
		            measureList.add(new Double(sparesValue));
		            if (this.debug) {
		                System.out.println("[EqlRaidStTest]raidStatus=======>" + raidStatus);
		                System.out.println("[EqlRaidStTest]spares=======>" + spares1);
		                System.out.println("[EqlRaidStTest]measureList=======>" + measureList);
		            }
		            // Rows are keyed by the member table's value for this index, not by the index
		            // itself.
		            this.addNewMeasure(disksInfoValue, measureList);
		        }
        	}
        else {
            double raidStatusData = this.getMeasure(".1.3.6.1.4.1.12740.2.1.13.1.1");
            if (raidStatusData == 5.0) {
                raidStatusData = 0.0;
            }
            final double sparesD = this.getMeasure(".1.3.6.1.4.1.12740.2.1.13.1.4");
            measureList.add(new Double(raidStatusData));
            measureList.add(new Double(sparesD));
            this.addNewMeasure(measureList);
        }
    }
    
    /**
     * Returns index-to-value pairs from one walk and skips rows whose left side begins with a dot.
     * A failed command yields an empty table, never null.
     */
    public Hashtable getMeasure1(final String oidStr) {
        final boolean suc = this.runSnmpCmdForOid(oidStr);
        final Hashtable result = new Hashtable();
        final String key = "";
        final String value = "";
        if (suc) {
            for (int i = 0; i < this.lhs.length; ++i) {
                if (!this.lhs[i].startsWith(".")) {
                    result.put(this.lhs[i], this.rhs[i]);
                }
            }
        }
        return result;
    }
    
    public double getMeasure(final String oidStr) {
        final boolean suc = this.runSnmpCmdForOid(oidStr);
        final String value = "";
        double measureValue = -5.0;
        if (suc) {
            // Each row overwrites measureValue, so the last row decides. An unparseable last row
            // gives -5, and so does a failed command.
            for (int i = 0; i < this.lhs.length; ++i) {
                final String rhsEntry = this.rhs[i];
                try {
                    measureValue = Double.parseDouble(rhsEntry);
                }
                catch (final Exception e) {
                    measureValue = -5.0;
                }
            }
        }
        return measureValue;
    }
    
    public static void main(final String[] args) {
        final EqlRaidStTest eqlRaidStTest = new EqlRaidStTest(args);
        // The input table is not read by computeMeasures, so an empty one is enough for a single
        // run.
        eqlRaidStTest.computeMeasures(new Hashtable());
    }
}
