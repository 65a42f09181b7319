/**
 * Its constructor only forwards the arguments to GenericTest.
 */
public class GTest extends GenericTest {
	public GTest(String args[]){
		super(args);
	}
}
