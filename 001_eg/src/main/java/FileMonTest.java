/**
 * Adds no behaviour of its own; it passes its parameters to AlertLogTest.
 */
public class FileMonTest extends AlertLogTest {
	public FileMonTest(String[] params) {
		super(params);
	}
}
