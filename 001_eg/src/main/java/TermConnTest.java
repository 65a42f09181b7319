/**
 * Reuses TcpConnectionTest unchanged except for setting the measure count to two.
 */
public class TermConnTest extends TcpConnectionTest {
	private int measureCount = 2;

	public TermConnTest(String[] testParams) {
            super(testParams);
            setMeasureCount(measureCount);
	}

}
