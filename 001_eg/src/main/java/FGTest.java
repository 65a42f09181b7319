/**
 * Adds nothing to FGenericTest beyond a constructor that passes the arguments up.
 */
public class FGTest extends  FGenericTest{
    public FGTest(String[] args) {
        super(args);
    }

}
