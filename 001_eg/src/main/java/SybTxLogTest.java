/*
 * Transaction log test with 8 measures: each computeMeasures call fetches transaction log
 * statistics and adds them as one measure when any are returned.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SybTxLogTest extends EgSybaseTest {
	private static final int measureCount = 8;
	private static final String testName = "TransactionLogTest";

	public SybTxLogTest(String args[]) {
		super(args, testName);
		setMeasureCount(measureCount);
	}

	public void computeMeasures(Hashtable params) {
		ArrayList stats = getTransactionLogStats();
		if (stats != null)
			addNewMeasure(stats);
	}
}
