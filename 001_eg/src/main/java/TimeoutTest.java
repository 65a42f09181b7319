/*
 * Fetches values for the single key TIMEOUT_FREQ through the SapWasGenericTest helpers. Both
 * computeMeasures and displayMeasures call storeMeasures, fetch a table with getMeasures for
 * keysList, pass it through procHash, then walk its keys. Only computeMeasures hands each
 * descriptor's list to addNewMeasure; displayMeasures just prints it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TimeoutTest extends SapWasGenericTest {

    /**
     * The surrounding double quotes are part of the key string placed in keysList.
     */
    private static final String TIMEOUT_FREQ = "\"/Services/Timeout/EstimatedFrequencyPerMinute\"";
    ArrayList keysList;

    public TimeoutTest(String[] args_) {
		
        super(args_);
        setMeasureCount(1);
        isDynamicInfoTest=true;

        // keysList has no initializer, so this builds the one-key list that both fetch methods
        // read.
        if ( keysList == null ) {
	        keysList = new ArrayList();
	        keysList.add( TIMEOUT_FREQ );
        }

    }

    /** This method is called by its Native Route to populate the Hashtable.
     *  If the test fails, the error is logged to the error file.
     */

    public void computeMeasures( Hashtable params ) {
		
        Hashtable info = new Hashtable();

        try {

            storeMeasures();
            // The table maps each descriptor name to its ArrayList of values, and procHash runs on
            // it before the keys are read.
            Hashtable mHash = getMeasures( keysList, 0 );
            procHash( mHash );
            Enumeration enume = mHash.keys();
            String elementName = "";
            ArrayList measures;
            double freq = 0;

            while ( enume.hasMoreElements() )
            {
               measures = new ArrayList();
               elementName = (String)enume.nextElement();
                measures = (ArrayList)mHash.get( elementName );
                addNewMeasure( elementName, measures );
                printOut( "Added new measure for descriptor " + elementName + " measures : " + measures );
            }

        }
        catch( Exception e )
        {
             logToErrorFile( "ERROR", entity, "Error in computeMeasures() : " + e.toString() );
             e.printStackTrace();
        }
	}

    /**
     * Performs the same fetch as computeMeasures but only prints each descriptor's values and adds
     * no measures.
     */
    public void displayMeasures() {

        Hashtable info = new Hashtable();

        try {

            storeMeasures();
            Hashtable mHash = getMeasures( keysList, 0 );
            procHash( mHash );
            Enumeration enume = mHash.keys();
            String elementName = "";
            ArrayList measures;
            double freq = 0;

            while ( enume.hasMoreElements() )
            {
               measures = new ArrayList();
               elementName = (String)enume.nextElement();
                measures = (ArrayList)mHash.get( elementName );
                printOut( "Got new measure for descriptor " + elementName + " measures : " + measures );
            }

        }
        catch( Exception e )
        {
             logToErrorFile( "ERROR", entity, "Error in computeMeasures() : " + e.toString() );
             e.printStackTrace();
        }
    }

    
	public static void main( String args[] ) {

		TimeoutTest test = new TimeoutTest( args );
                test.decryptPassword();
                int noOfMeasures  = 0;
                String strDNSName = "false";
		// Boolean.valueOf(null) is false, so debug stays off when the parameter is absent.
		// decryptPassword has already run before either path.
		boolean debug = Boolean.valueOf(test.getValueForParam( "debug" )).booleanValue();
                test.printOut( "debug value is " + debug );
                // With debug true the run only displays the values and the key list; otherwise
                // measures are computed and added.
                if ( debug )
                {
     		        test.displayMeasures();
                        test.printOut( "Keys : " + test.keysList );
      	        }
                else
                {
                    test.computeMeasures( new Hashtable() );
                }
    }
}
