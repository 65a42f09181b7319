/*
 * Reports the target JVM's open file descriptor count, its maximum and the percentage in use, read
 * over JMX through a JvmHelperThread whose entity makes it call pullFileDescriptorStatistics.
 * computeMeasures polls the worker until it finishes or timeout passes, then adds three measures
 * in the order current, maximum, percentage. Targets whose OS name contains "win" are skipped
 * without adding any measure.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class JvmFileDescriptorTest extends JVMInstrumentation
{
    private int measureCount = 3;
    public JvmFileDescriptorTest( String[] argsTable )
    {
        super( argsTable );
        isNewDynamicInfoTest = true;
        setMeasureCount( measureCount );        
    }
    public void computeMeasures( Hashtable params )
    {
        if (targetJVMOsName != null && targetJVMOsName.indexOf("win") > -1) 
        {
            return;
        }
        
        ArrayList measures       = new ArrayList();
        // -5.0 is what gets reported for any value that could not be read; all three measures are
        // still added after a failure or timeout.
        Double currFileDescPool  = new Double( -5.0 );
        Double maxFileDescPool   = new Double( -5.0 );
        Double perFileDescPool   = new Double( -5.0 );
        Hashtable result         = null;
        
        JvmHelperThread jmxworker = new JvmHelperThread( entity, this, urlStr, userName, password );
        long intervalTime         = 0;
        long leftouttime          = timeout;	    
        long SLEEP_PERIOD         = 250;
        int interruptionCount     = 0;
        int statusCode            = 0;
        long starttime            = System.currentTimeMillis();
        boolean status            = false;
        
        // Sleeps 250 ms between polls, re-reads the wall clock every fifth poll, and shortens the
        // last sleep to the time left, closing the connection once timeout is reached.
        while( true )
        {
            suspendForPeriod(SLEEP_PERIOD);
            if( jmxworker.isDone() == true ) 
            {
                statusCode = jmxworker.getStatusCode();
                status     = jmxworker.isStatus();
                result     = jmxworker.getResult();       
                break;
            }
            interruptionCount++;
            if( interruptionCount >= 5) 
            {
                interruptionCount = 0;
                intervalTime      = System.currentTimeMillis() - starttime;
            } 
            else 
            {
                intervalTime += SLEEP_PERIOD;
            }
            if (intervalTime >= timeout) 
            {
                jmxworker.closeJVMconnectionWhenInterrupt();
                break;
            }
            if (SLEEP_PERIOD <= 0) 
            {
                jmxworker.closeJVMconnectionWhenInterrupt();
                break;
            }
            leftouttime = timeout - intervalTime;
            if (leftouttime < SLEEP_PERIOD) 
            {
                SLEEP_PERIOD = leftouttime;
            }
        }
        
        try 
        {
            if( statusCode == 100 && status ) 
            {
                if( result != null && result.size() > 0 ) 
                {
                    // String.valueOf turns a missing key into "null", which parseDouble rejects;
                    // the catch then leaves all three measures at -5.0.
                    String currFileDescriptorCount = String.valueOf( result.get("OpenFileDescriptorCount") );		        
                    String maxFileDescriptorCount  = String.valueOf( result.get("MaxFileDescriptorCount") );		        
                    double valueInBytes2 = Double.parseDouble(currFileDescriptorCount);
                    double valueInBytes1 = Double.parseDouble(maxFileDescriptorCount);
                    double percentileValue = -5.0;
                    
                    if( valueInBytes2 > -1.0 ) 
                    {
                        currFileDescPool = new Double( valueInBytes2 );
                    }
                    // The percentage needs a positive maximum, so 250 open of 1000 gives 25.0; a
                    // maximum of zero or less leaves both the maximum and the percentage at -5.0.
                    if( valueInBytes1 > 0 ) 
                    {
                        maxFileDescPool = new Double( valueInBytes1 );
                        if( valueInBytes2 > -1.0 ) 
                        {
                            percentileValue = ( valueInBytes2 / valueInBytes1 ) * 100;
                        }
                    }
                    perFileDescPool = new Double( percentileValue );
                }
            }
        }
        catch( Exception e ) 
        {
            System.out.println(e.toString() + " in " + entity);
        }
        
        measures.add( currFileDescPool );
        measures.add( maxFileDescPool );
        measures.add( perFileDescPool );
        
        addNewMeasure( measures );
    }
}
