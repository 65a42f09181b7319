import java.util.ArrayList;
import java.util.Hashtable;

/** This class implements the tests that are used to get the ups status.
 *
 */
public class BasicBattStatusTest extends EgSnmpGenericTest {

    private static String startOid    = ".1.3.6.1.4.1.318.1.1.1.2.1" ;
    private static int    numMeasures = 1 ;
    public String ddReplace = "";


    // Constructor
    public BasicBattStatusTest (String[] args) {
        super(args) ;

		// add number of meaures, which is same as number of measure lists.
        setMeasureCount(numMeasures);
    }

    /**
     * This method is a wrapper over the (types) array if it is not null.
     * It returns the double value of the type array element denoted by the
     * index parameter.
     * If the array is null return -5
     * If could not convert to double, return -5.
     * (-5 denotes NA values.)
     */
    private double getValue(int index) {
       if ( lhs == null || lhs.length == 0)
           return -5;

        double dd = -5;
        try {
            // Reads rhs although only lhs is checked, so an rhs shorter than lhs throws here and
            // is swallowed, leaving -5.
            dd = Double.parseDouble ( rhs[index] ) ;
        } catch (Exception exc) {}

        return dd;
    }

    /**
     * This method is the starting point for the measures.
     */
    public void computeMeasures ( Hashtable params) {
		// "-" is the value reported when the walk returns no row starting with "3".
		ddReplace = "-";
		double value     = -5;
		int epoch = 0;   // assuming epoch 0 for all cards.
		try {
      	  // query sub tree for the perf stats
           if (runSnmpCmdForOid (startOid) == false)  {
              return ;
           }

            // The walk over the subtree fills lhs with the OID suffixes and rhs with the values;
            // the prefix of lhs picks the field.
            for (int cntr = 0; (cntr < lhs.length); cntr++)
            {
				if ( lhs [cntr].startsWith ("1")) {
					 value     = getValue(cntr);
					 // Status 2 is reported as 100 and status 3 as 0; any other code passes
					 // through unchanged.
					 if (value == 2) value = 100; // basic battery status
					 if (value == 3) value = 0;
				} else
				if (lhs[cntr].startsWith ("3")) {
					ddReplace = rhs[cntr] ;
				}
			}

			ArrayList al = new ArrayList();
			al.add(new Double(value));
			System.out.println ("[BasicBattStatusTest] Measures  : " + al);
			System.out.println ("[BasicBattStatusTest] Measures DD : " + ddReplace);
            addNewMeasure (al);
         } catch(Exception exc) {
             exc.printStackTrace();
         }
	}

  public static void main(String [] argv) {
     BasicBattStatusTest bt = new BasicBattStatusTest(argv);
     bt.computeMeasures(new Hashtable ());
  }

}
