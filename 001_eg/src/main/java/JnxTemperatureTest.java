import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Over Temperature Alarm
 */
public class JnxTemperatureTest extends EgLogSnmpTrapd
{

    /**
     * constructor
     *
     * @param args
     */
    public JnxTemperatureTest(String args[])
    {
        super(args);

        this.setMeasureCount(1);
        
        isNewDynamicInfoTest = true;

    } // end constructor

    /**
     * Compute Measures
     *
     * @param hash
     */
    public void computeMeasures(Hashtable hash)
    {

        // read store output...
        ArrayList measureList[] = new ArrayList[ oValue.length ];

        // count is not reset inside the loop, so a null entry reuses the previous entry's count
        // instead of 0.
        double count = 0.0;

        // Stored output must be loaded before counting, or stale or null lists would be counted.
        this.storeOutputFromFile();

        for(int i=0 ; i<oValue.length ; i++) {

            measureList[ i ] = new ArrayList();

            if(al_StoreOutput != null && al_StoreOutput[ i ] != null) {
                count = (double) al_StoreOutput[ i ].size();
            }

            measureList[ i ].add( new Double(count) );

            addNewMeasure(callName[ i ], measureList[ i ]);
        }

    } // end method computeMeasures

} // end class JnxTemperatureTest
