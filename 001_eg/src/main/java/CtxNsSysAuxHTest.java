/*
 * Reports sixteen hardware health readings for this component on each run: eight auxiliary
 * voltages, four fan speeds and four auxiliary temperatures. computeMeasures calls collectMetrics
 * and reads the reading table stored under reportingName in systemHash. It passes each value
 * through getValidValue and hands the list to addNewMeasure as a single row.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsSysAuxHTest extends CtxNsTestBase
{
    public CtxNsSysAuxHTest(String args[])
    {
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable params)
    {
        try
        {
            collectMetrics(); 
            // Table of named readings; each of the sixteen keys read below must be present as a
            // Double.
            Hashtable sysInfoHash = null;
            if ( systemHash != null && 
                 systemHash.containsKey(reportingName) )
            {
                  sysInfoHash = (Hashtable) systemHash.get(reportingName);
            }

            // Without a table, no row is reported for this run.
            if ( sysInfoHash == null || 
                 sysInfoHash.size() == 0 )
            {
               return;
            }

            // For a missing key, get returns null and doubleValue() throws NullPointerException,
            // which is caught below, so one absent reading drops the whole row.
            double auxVolt0   = ((Double)sysInfoHash.get("auxVolt0")).doubleValue();
            double auxVolt1   = ((Double)sysInfoHash.get("auxVolt1")).doubleValue();
            double auxVolt2   = ((Double)sysInfoHash.get("auxVolt2")).doubleValue();
            double auxVolt3   = ((Double)sysInfoHash.get("auxVolt3")).doubleValue();
            double auxVolt4   = ((Double)sysInfoHash.get("auxVolt4")).doubleValue();
            double auxVolt5   = ((Double)sysInfoHash.get("auxVolt5")).doubleValue();
            double auxVolt6   = ((Double)sysInfoHash.get("auxVolt6")).doubleValue();
            double auxVolt7   = ((Double)sysInfoHash.get("auxVolt7")).doubleValue();

            double fan2Speed  = ((Double)sysInfoHash.get("fan2Speed")).doubleValue();
            double fan3Speed  = ((Double)sysInfoHash.get("fan3Speed")).doubleValue();
            double fan4Speed  = ((Double)sysInfoHash.get("fan4Speed")).doubleValue();
            double fan5Speed  = ((Double)sysInfoHash.get("fan5Speed")).doubleValue();

            double auxTemp0   = ((Double)sysInfoHash.get("auxTemp0")).doubleValue();
            double auxTemp1   = ((Double)sysInfoHash.get("auxTemp1")).doubleValue();
            double auxTemp2   = ((Double)sysInfoHash.get("auxTemp2")).doubleValue();
            double auxTemp3   = ((Double)sysInfoHash.get("auxTemp3")).doubleValue();

           
            // The list order is the reporting order: voltages 0-7, then fans 2-5, then
            // temperatures 0-3.
            ArrayList sysHList = new ArrayList();
            sysHList.add( new Double( getValidValue(auxVolt0) ) );
            sysHList.add( new Double( getValidValue(auxVolt1) ) );
            sysHList.add( new Double( getValidValue(auxVolt2) ) );
            sysHList.add( new Double( getValidValue(auxVolt3) ) );
            sysHList.add( new Double( getValidValue(auxVolt4) ) );
            sysHList.add( new Double( getValidValue(auxVolt5) ) );
            sysHList.add( new Double( getValidValue(auxVolt6) ) );
            sysHList.add( new Double( getValidValue(auxVolt7) ) );

            sysHList.add( new Double( getValidValue(fan2Speed) ) );
            sysHList.add( new Double( getValidValue(fan3Speed) ) );
            sysHList.add( new Double( getValidValue(fan4Speed) ) );
            sysHList.add( new Double( getValidValue(fan5Speed) ) );
           
            sysHList.add( new Double( getValidValue(auxTemp0) ) );
            sysHList.add( new Double( getValidValue(auxTemp1) ) );
            sysHList.add( new Double( getValidValue(auxTemp2) ) );
            sysHList.add( new Double( getValidValue(auxTemp3) ) );

            addNewMeasure(sysHList);
            return;
        }
        catch(Exception parseExp)
        {
                // The exception text goes to standard output and the error log, and the stack
                // trace is printed; the run then ends without a row.
                System.out.println("[CtxNsSysAuxHTest] Exception occured while calling the computeMeasures method " + parseExp);
                logToErrorFile("ERROR","CtxNsSysAuxHTest",EgInstallInfo.getStackTraceAsString(parseExp));
                parseExp.printStackTrace();
        }
    }

    // Non-positive readings are reported as unavailable
    private double getValidValue (double val)
    {
       // For example, a fan reading of 0 or -1 becomes -5.0, while 3200 passes unchanged.
       if ( val <= 0 )
           return -5.0;
 
       return val;
    }

}
