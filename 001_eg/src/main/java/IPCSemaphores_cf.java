import java.util.ArrayList;
import java.util.Hashtable;

/**
  * This class gives the following configuration information
  * about all the Semaphore IPCs.
  * Specifically it gives the following parameters:
  * 1. Maximum number of semaphore identifiers
  * 2. Maximum number of semaphores (system wide) 
  * 3. Maximum number of semaphores in a set
  * 4. Maximum number of operations per call   
  * 5. Maximum number of values in any semaphores
  * 6. Maximum per-process undo entries
  * 7. Maximum per-process undo adjustments
  * 8. Maximum semaphore adjustment value
  */  
public class IPCSemaphores_cf extends GenericTest
{
    public static void main(String[] args)
    {
        System.out.println("Hello World!");
    }
    
    /**
     * @param arg arguments if any to instantiate this instance of the
     * test
     */
    public IPCSemaphores_cf(String arg[])
    {
        super(arg);

        // Specify the number of measures this class will be reporting
        // and disable Configuration information
        setMeasureCount(8);

        setConfigInfoTestFlag(false);
    }

    /**
     * Implemented by this class to provide resource specific measures
     */
    public void computeMeasures(Hashtable h)
    {
	// In agentless mode nothing is reported at all.
	if( meAgentless )
	    return;
	
        // Every one of the eight measures is reported as "##NA##", and the count must match
        // setMeasureCount(8).
        ArrayList measures = new ArrayList();
        for(int i=1; i <= 8; i++)
           measures.add("##NA##");

        addNewMeasure(measures);
    }
}
