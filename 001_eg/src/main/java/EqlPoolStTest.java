/*
 * Reads four pool-wide SNMP values, scales them, and reports them together with a derived
 * free-space percentage as one five-value measure without a label. getMeasure returns one parsed
 * number per OID. computeMeasures scales each number, then builds the list in the order
 * addNewMeasure receives it.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class EqlPoolStTest extends EgSnmpGenericTest
{


    public EqlPoolStTest(String args[])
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

        // Five values in this order: total, used, reserved, free and free percentage.
        setMeasureCount(5);
    }

    public void computeMeasures(Hashtable params)
    {
        // Declarations for local variables that receive each measure.
        
        
        double totalSpace;
        double spaceUsed;
        double spaceReserved;
        double freeSpace;
        // Stays -5 unless free is not negative and total is positive.
        double freeSpacePercentage = -5;

        
        // First step: Run snmp utilities and retrieve output.
        totalSpace = getMeasure(".1.3.6.1.4.1.12740.1.1.2.1.1");
        // Only positive values are divided by 1024; 0 and the -5 default pass through. Example: a
        // total of 4096 and free of 1024 become 4.0 and 1.0, giving a 25.0 percentage.
        if(totalSpace > 0)
    		totalSpace = totalSpace/1024;
        spaceUsed = getMeasure(".1.3.6.1.4.1.12740.1.1.2.1.2");
        if(spaceUsed > 0)
        	spaceUsed = spaceUsed/1024;
        spaceReserved = getMeasure(".1.3.6.1.4.1.12740.1.1.2.1.4");
        if(spaceReserved > 0)
        	spaceReserved = spaceReserved/1024;
        freeSpace = getMeasure(".1.3.6.1.4.1.12740.1.1.2.1.15");
        if(freeSpace > 0)
        	freeSpace = freeSpace/1024;
        if(freeSpace >= 0 && totalSpace > 0)
        	freeSpacePercentage = (freeSpace/totalSpace)*100;
        
        ArrayList values = new ArrayList();
        values.add(new Double(totalSpace));
        values.add(new Double(spaceUsed));
        values.add(new Double(spaceReserved));
        values.add(new Double(freeSpace));
        values.add(new Double(freeSpacePercentage));
    
	    if (debug)
		{
    		System.err.println("[EqlPoolStTest]"+"totalSpace=======>"+totalSpace);
    		System.err.println("[EqlPoolStTest]"+"spaceUsed=======>"+spaceUsed);
    		System.err.println("[EqlPoolStTest]"+"spaceReserved=======>"+spaceReserved);
    		System.err.println("[EqlPoolStTest]"+"freeSpace=======>"+freeSpace);
    		System.err.println("[EqlPoolStTest]"+"freePercentage=======>"+freeSpacePercentage);
		}
        // This addNewMeasure call takes only the value list, with no label.
        addNewMeasure(values);
    }

    public double getMeasure(String oid)
    {
        boolean s;
        double value = -5;
        String fetc = "";
        s = runSnmpCmdForOid(oid);
        if (s)
        {
            // Every row not starting with a dot overwrites value, so with several rows the last
            // one wins and a non-numeric last row gives -5. A failed command or no rows also
            // leaves -5.
            for (int i = 0; i < lhs.length; i++)
            {
                // Skip OIDs that start with a dot
                if (lhs[i].startsWith("."))
                    continue;

                    fetc = rhs[i];
                    try{
                    	value = Double.parseDouble(fetc);
                    }catch(Exception ex){
                    	value = -5;
                    }
            }
	}
        return value;
    }

    public static void main(String args[])
    {
        // Runs one pass with the command-line arguments; computeMeasures does not read the empty
        // table.
        EqlPoolStTest test = new EqlPoolStTest(args);
    	Hashtable infoTable = new Hashtable();
        test.computeMeasures(infoTable);
    }
}
