/**
 *  GenericTest categorizing logs based on the regular expression patterns
 */
public class WLLogRespTest  extends WLLogPatternTest {    

      /**
       * Adds no behaviour; everything comes from WLLogPatternTest.
       */
      public WLLogRespTest( String[] args ) { 
		super(args);
	}
}
