/*
 * Reports an enabled-state code and a runtime-state score for each service group of this
 * component. computeMeasures calls collectMetrics, reads the group table for reportingName from
 * serviceGroupHash and passes one row per group to addNewMeasure. Each group's service type is
 * kept in ddHash for CtxNsSvcGroupTest_DD to read.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsSvcGroupTest extends CtxNsTestBase
{
    /**
     * Group key to service type (index 1 of the group's list). It is rebuilt on each run and
     * cleared by freeTest.
     */
    public Hashtable ddHash = new Hashtable();

    public CtxNsSvcGroupTest(String args[])
    {
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    public void freeTest()
    {
         ddHash  = new Hashtable(); 
    }

    public void computeMeasures(Hashtable params)
    {
        try
        {
            collectMetrics();

            Hashtable groupHash = null;
            if ( serviceGroupHash != null &&
                 serviceGroupHash.containsKey(reportingName) )
            {
                  groupHash = (Hashtable)serviceGroupHash.get(reportingName);
            }

            // When there are no groups, the detail data is cleared so the DD class adds no lines.
            if ( groupHash == null || groupHash.size() == 0 )
            {
                ddHash = new Hashtable();
                return;
            }

            ddHash = new Hashtable();

            Enumeration grpEnum = groupHash.keys();
            while( grpEnum.hasMoreElements() )
            {
                String grpKey = (String)grpEnum.nextElement();
                ArrayList valueList = (ArrayList)groupHash.get(grpKey);
                // A list needs the enabled state, service type and runtime state at indexes 0 to
                // 2; shorter lists are skipped.
                if ( valueList == null || valueList.size() < 3 )
                    continue;

                String grpEnabledState = (String)valueList.get(0);
                String serviceType     = (String)valueList.get(1); 
                // A null service type leaves the group out of ddHash, though its measures are
                // still reported.
                if ( serviceType != null )
                    ddHash.put(grpKey,serviceType);

                String grpState        = (String)valueList.get(2);

                double grpEffState = -5.0;
                double grpRTstate  = -5.0;
                
                if( grpEnabledState != null )
                {
                    // ENABLED maps to 0 and DISABLED to 1; anything else, or null, keeps -5.0.
                    if ( grpEnabledState.equalsIgnoreCase("ENABLED") )
                        grpEffState = 0.0;
                    else if ( grpEnabledState.equalsIgnoreCase("DISABLED") )
                        grpEffState = 1.0;
                }

                if( grpState != null )
                {
                    // Runtime scores run from UP 100 down to DOWN 10; unmatched text keeps -5.0.
                    if ( grpState.equalsIgnoreCase("UP") )
                        grpRTstate = 100.0;
                    else if ( grpState.equalsIgnoreCase("PARTIAL-UP") )
                        grpRTstate = 75.0;
                    else if ( grpState.equalsIgnoreCase("OUT OF SERVICE") )
                        grpRTstate = 50.0;
                    else if ( grpState.equalsIgnoreCase("PARTIAL-DOWN") )
                        grpRTstate = 25.0;
                    else if ( grpState.equalsIgnoreCase("DOWN") )
                        grpRTstate = 10.0;
                }

                ArrayList grpValueList = new ArrayList();
                grpValueList.add( new Double(grpEffState) );
                // The runtime score is added only when more than one measure is configured.
                if (measureCount > 1)
                {
                    grpValueList.add( new Double(grpRTstate) );
                }

                addNewMeasure( grpKey, grpValueList );
            }
        }
        catch(Exception parseExp)
        {
                System.out.println("[CtxNsSvcGroupTest] Exception occured while calling the computeMeasures method " + parseExp);
                logToErrorFile("ERROR","CtxNsSvcGroupTest",EgInstallInfo.getStackTraceAsString(parseExp));
                parseExp.printStackTrace();
        }
    }
}
