/*
 * Transaction test with 5 measures: each computeMeasures call fetches transaction statistics and
 * adds them as one measure when any are returned.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SybTxTest extends EgSybaseTest {
	private static final int measureCount = 5;
	private static final String testName = "TransactionTest";

	public SybTxTest(String args[]) {
		super(args, testName);
		setMeasureCount(measureCount);
	}

	public void computeMeasures(Hashtable params) {
		ArrayList stats = getTransactionStats();
		if (stats != null)
			addNewMeasure(stats);
	}
}
