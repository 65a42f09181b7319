/**
 * This is the aggregate test class (as against OraRedoLog-"Test" class)
 * exposed to EMr for implementing status redo log agent.
 *
 */
public class OraRedoLogAggTest extends EgAggregateTest {
	//main method for testing command
	//on a listener.
	public static void main(String args[])
	{
	}

	public OraRedoLogAggTest(String[] args) {
		super(args);
		// The aggregate runs the redo log test by this name and keeps its measures so the detailed
		// diagnosis classes can read them.
		testName = "OraRedoLogTest";
		needToStoreMeasuresForDD = true;
		measureList = null;
	}
}
