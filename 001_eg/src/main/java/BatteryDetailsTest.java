import java.util.ArrayList;
import java.util.Hashtable;

/** This class implements the tests that are used to get the ups status.
 *
 */
public class BatteryDetailsTest extends EgSnmpGenericTest {

    private static String totalNoOfExternalBatteriesOid = ".1.3.6.1.4.1.318.1.1.1.2.2.5" ;
    private static String noOfBadExternalBatteriesOid   = ".1.3.6.1.4.1.318.1.1.1.2.2.6" ;
    private static String batteryNominalVoltageOid      = ".1.3.6.1.4.1.318.1.1.1.2.2.7" ;
    private static String batteryActualVoltageOid       = ".1.3.6.1.4.1.318.1.1.1.2.2.8" ;
    private static String batteryCurrentOid             = ".1.3.6.1.4.1.318.1.1.1.2.2.9" ;
    private static String batteryDcCurrentOid           = ".1.3.6.1.4.1.318.1.1.1.2.2.10" ;

    private static int    numMeasures = 6 ;
    // Constructor
    public BatteryDetailsTest (String[] args) {
        super(args) ;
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
            dd = Double.parseDouble ( rhs[index] ) ;
        } catch (Exception exc) {}

        return dd;
    }



    /**
     * This method is the starting point for the measures.
     */
    public void computeMeasures ( Hashtable params) {
		double totBat     = -5;
		double badBat     = -5;
		double nomVol     = -5;
		double actVol     = -5;
		double current    = -5;
		double dcCurrent  = -5;
      	  // query sub tree for the perf stats
           if (runSnmpCmdForOid (totalNoOfExternalBatteriesOid) == true)  {
                totBat = getValue(0);
           }
           if (runSnmpCmdForOid (noOfBadExternalBatteriesOid) == true)  {
                badBat = getValue(0);
           }
          if (runSnmpCmdForOid (batteryNominalVoltageOid) == true)  {
                nomVol = getValue(0);
           }
          if (runSnmpCmdForOid (batteryActualVoltageOid) == true)  {
                actVol = getValue(0);
           }
          if (runSnmpCmdForOid (batteryCurrentOid) == true)  {
                current = getValue(0);
           }
          if (runSnmpCmdForOid (batteryDcCurrentOid) == true)  {
                dcCurrent = getValue(0);
           }

			// The list order must match the six declared measures: total, bad, nominal voltage,
			// actual voltage, current, DC current.
			ArrayList al = new ArrayList();

			al.add(new Double(totBat));
			al.add(new Double(badBat));
			al.add(new Double(nomVol));
			al.add(new Double(actVol));
			al.add(new Double(current));
			al.add(new Double(dcCurrent));

			System.out.println ("MeasureList :  "  + al);
            addNewMeasure (al);


	}

}
