/*
 * Reports, for each entry with a description, two measures: a numeric status value and a numeric
 * state. computeMeasures walks the description, status and state tables and joins them on the SNMP
 * index. An entry lacking any of the three is skipped. A failed or empty walk ends the computation
 * with no measures at all. Values that can't be parsed, and state 5, are reported as -5.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CiscoVoltageTest extends EgSnmpGenericTest
{
    private static String descrOid = ".1.3.6.1.4.1.9.9.13.1.2.1.2";

    private static String statusOid = ".1.3.6.1.4.1.9.9.13.1.2.1.3";

    private static String stateOid = ".1.3.6.1.4.1.9.9.13.1.2.1.7";

    private static int numMeasures = 2;
    
    public CiscoVoltageTest(String[] args)
    {
	super(args);
	setMeasureCount(numMeasures);
	isDynamicInfoTest = true;
    }

    private double getDouble(String input)
    {
	// Null, empty or non-numeric text gives -5, the value used for an unavailable measure.
	if ((input == null) || (input.length() == 0)) return -5;
	double returnValue = -5;

	try {
	    returnValue = Double.parseDouble(input);
	} catch (Exception e) {
	    // unable to parse double
	}
	

	return returnValue;
    }

    public void computeMeasures(Hashtable params)
    {
	Hashtable lhsDescrHash = new Hashtable();
	Hashtable lhsStatHash = new Hashtable();
	Hashtable lhsStateHash = new Hashtable();

	// Each walk overwrites lhs and rhs, so its rows are copied into a table before the next walk.
	if (!runSnmpCmdForOid(descrOid)) return;

	if ((lhs == null) || (lhs.length == 0)) return;

	for (int i = 0, il = lhs.length; i < il; i++) 
	    lhsDescrHash.put(lhs[i], rhs[i]);

	if (!runSnmpCmdForOid(statusOid)) return;

	if ((lhs == null) || (lhs.length == 0)) return;

	for (int i = 0, il = lhs.length; i < il; i++) 
	    lhsStatHash.put(lhs[i], rhs[i]);

	if (!runSnmpCmdForOid(stateOid)) return;

	if ((lhs == null) || (lhs.length == 0)) return;

	for (int i = 0, il = lhs.length; i < il; i++) 
	    lhsStateHash.put(lhs[i], rhs[i]);

	// Descriptions drive the loop, so an index present only in the status or state table is
	// ignored.
	Enumeration keys = lhsDescrHash.keys();
	while (keys.hasMoreElements()) {
	    String key = (String)keys.nextElement();
	    String name = (String)lhsDescrHash.get(key);
	    String currentStatus = (String)lhsStatHash.get(key);
	    String currentState = (String)lhsStateHash.get(key);

	    if ((name == null) || (currentStatus == null) || 
		(currentState == null))
		continue;
    
	    double currentVolValue = getDouble(currentStatus);
	    double currentStateValue = getDouble(currentState);
	    // state 5 is reported as unavailable
	    if (currentStateValue == 5) currentStateValue = -5;

	    ArrayList measure = new ArrayList();
	    measure.add(new Double(currentVolValue));
	    measure.add(new Double(currentStateValue));
	    
	    // The description becomes the measure name, and the list order fixes the two columns:
	    // status first, then state.
	    addNewMeasure(name, measure);
	}

    }
}
