import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/** This class implements the tests that are used to get the ups status.
 *
 */
public class BattBackupTest extends EgSnmpGenericTest {

    private static String elapsedOid = ".1.3.6.1.4.1.318.1.1.1.2.1.2.0" ;
    private static String runTimeOid = ".1.3.6.1.4.1.318.1.1.1.2.2.3.0" ;

	private static int numMeasures = 2;

    // Constructor
    public BattBackupTest (String[] args) {
        super(args) ;

		// add number of meaures, which is same as number of measure lists.
        setMeasureCount(numMeasures);
    }



    /**
     * This method is the starting point for the measures.
     */
    public void computeMeasures ( Hashtable params) {
		try {
		   double v1 = -5 ; // the value of the elapsed time in mins
		   double v2 = -5 ; // the value of the runtime remaining in mins

           v1 = getTimeInMins (elapsedOid) ;
 		   v2 = getTimeInMins (runTimeOid) ;

		   ArrayList al = new ArrayList();
		   al.add(new Double(v1));
		   al.add(new Double(v2));
           addNewMeasure (al);
		   System.out.println ("[BattBackupTest].computeMeasures() ==>Measure List " + al);

		} catch(Exception exc) {
           exc.printStackTrace();
		}
	}


	/**
	 * Returns -5 when the SNMP query fails or returns nothing; with several rows, the last row's
	 * value wins.
	 */
	private double getTimeInMins(String oid) 
	{
		if( runSnmpCmdForOid (oid) == false)
			return -5 ;
		if ( lhs == null || lhs.length == 0)
			return -5;
		String val = "";
   		double min = -5 ; // the value of the elapsed time in mins

		for (int cntr = 0; (cntr < lhs.length); cntr++) 
		{
			try {
				val =  rhs[cntr] ;
				// Values with a parenthesised tick count are read as TimeTicks; the rest are
				// parsed as text durations.
				int ttIdx = val.indexOf("(");
				if (ttIdx > -1)
					min = getMinsFromTimeTicks(val) ;
				else
					min = getMinsValue(val);
 				
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		return min;
	}

   /**
    * Converts the tick count given in parentheses into minutes.
    *@param timeTicks
    */
  public double getMinsFromTimeTicks( String timeTicks ) {
      double min = -5 ;
      String val = timeTicks.substring (timeTicks.indexOf("(")+1, timeTicks.indexOf(")") );
      System.out.println("val ===>" + val);

        double v = 0 ;
        v = Double.parseDouble(val);

        if (v > 0) {
           // Ticks are hundredths of a second, e.g. 360000 gives 60 minutes; zero or negative
           // counts give 0.
           min = v / 6000 ; //hundredths of a second into mins
        } else min = 0;
     return min;
   }

   /**
    * Converts a text such as "2 days 3 hours 10 minutes" into minutes.
    */
  public double getMinsValue(String rawVal)
  {
      int number = 0 ;
      double total = 0 ;
    // c + da + dy + mi + ho + se + ms
    double calcData_c  = 0  ; // (century)
    double calcData_da = 0  ; // (day av)
    double calcData_dy = 0  ; // (day)
    double calcData_mi = 0  ; // (minute)
    double calcData_ho = 0  ; // (hour)
    double calcData_se = 0  ; // (second)
    double calcData_ms = 0  ; // (millisecond)
    double min = -5;

    String val = rawVal.trim();

    StringTokenizer st = new StringTokenizer( val, " ");
    boolean flag = false;
    String str = "";

    while ( st.hasMoreTokens()) {
        try {
            str = st.nextToken();
            number = Integer.parseInt(str);
        } catch (Exception e) { flag = true ;}
      if ( flag == true ) {
        double d = number ;
        if ((str.equalsIgnoreCase("day")) || (str.equalsIgnoreCase("days"))) {
                  calcData_dy = (  d * 24 * 60  ) ;
        } else if ((str.equalsIgnoreCase("hour")) || (str.equalsIgnoreCase("hours"))) {
                  calcData_ho = (  d * 60 ) ;
        } else if ((str.equalsIgnoreCase("minute")) || (str.equalsIgnoreCase("minutes"))) {
                  calcData_mi = d ;
        } else if ((str.equalsIgnoreCase("seconds")) || (str.equalsIgnoreCase("secs")) || (str.equalsIgnoreCase("sec")) || (str.equalsIgnoreCase("second"))) {
                    calcData_se = (  d * ((double) 1 / 60)  ) ;
        } else if ((str.equalsIgnoreCase("milliseconds")) || (str.equalsIgnoreCase("msec")) || (str.equalsIgnoreCase("msecs")) || (str.equalsIgnoreCase("millisecond"))) {
                    calcData_ms = (  d * ( (double) 1 / (1000 * 60) )  ) ;
        }
                flag = false;
            }
        }

        total = calcData_dy + calcData_ho + calcData_mi + calcData_se + calcData_ms;
        return total;
    }


  public static void main(String [] argv) {
     BattBackupTest bt = new BattBackupTest(argv);
     bt.computeMeasures(new Hashtable ());
  }


}
