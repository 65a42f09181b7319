/**
* Aggregate test reporting under the OraProcessTest name.
*/

public class OraProcessAggTest extends EgAggregateTest {
public OraProcessAggTest(String argv[]) {	
	super(argv);
	// Measures are reported under OraProcessTest rather than this class's own name.
	this.testName		    = "OraProcessTest";
    needToStoreMeasuresForDD    = true;
	measureList = null;
}

public static void main(String args[])	{
}
}
