import java.util.ArrayList;
import java.util.Hashtable;

/**
  * This class gives the following configuration information
  * about all the Shared Memory IPCs.
  * Specifically it gives the following parameters:
  * 1. Maximum number of shared memory identifiers 
  * 2. Maximum segment size (in megabytes)
  * 3. Maximum shared memory (system wide)
  * 4. Maximum attached segments per process 
  */  
public class IPCSharedMemory_cf extends GenericTest
{
    public static void main(String[] args)
    {
        System.out.println("Hello World!");
    }

    /**
     * @param arg arguments if any to instantiate this instance of the
     * test
     */
    public IPCSharedMemory_cf(String arg[])
    {
        super(arg);

        // Specify the number of measures this class will be reporting
        // and disable Configuration information
        setMeasureCount(4);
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
        // Every one of the four measures is reported as "##NA##", and the count must match
        // setMeasureCount(4).
        ArrayList measures = new ArrayList();
        for(int i=1; i <= 4; i++)
           measures.add("##NA##");
        addNewMeasure(measures);
    }
}
