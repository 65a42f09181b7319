/**
 * Adds nothing of its own; its one constructor passes the input straight to MsSqlNetTest.
 */
public class MsSqlTest extends MsSqlNetTest {

	public MsSqlTest(String[] input) {
		super(input);
	}

}
