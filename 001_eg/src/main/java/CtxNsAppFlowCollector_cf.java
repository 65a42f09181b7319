/*
 * Lists the AppFlow collector entries of one entity as three-column text rows. After
 * collectMetrics, computeMeasures reads the inner Hashtable stored under reportingName in the
 * inherited appFlowCollectorsHash. It turns each list of at least three entries into a row added
 * under its key. Any exception only sets configError, with no message.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsAppFlowCollector_cf extends CtxNsConfigTestBase
{


    /**
     * Passes the arguments to the base class, sets the measure count from measureCount and marks
     * this as a configuration-info test.
     */
    public CtxNsAppFlowCollector_cf (String[] args)
    {
        super(args);

        //determine the # of measurements for a non-topN test
        this.setMeasureCount(measureCount);
        setConfigInfoTestFlag(true);

    }

    public void computeMeasures(Hashtable params)
    {
        try 
        {
            collectMetrics ();

            String aFCName = "";
            Hashtable afcHash = null;

            if (appFlowCollectorsHash != null && appFlowCollectorsHash.containsKey(reportingName))
            {
                afcHash = (Hashtable) appFlowCollectorsHash.get(reportingName);
            }

            if (afcHash == null || afcHash.size() == 0)
            {
                return;
            }

            Enumeration ruleNames = afcHash.keys();

            String afcName   = null;
            Integer afcPort = null;
            String afcNetProfile = null;

            while (ruleNames.hasMoreElements())
            {
                aFCName = (String) ruleNames.nextElement();
                ArrayList afcElements = (ArrayList) afcHash.get(aFCName);

                if (afcElements != null && afcElements.size() >= 3)
                {
                    afcName   = (String) afcElements.get(0);    
                    // Element one must be an Integer; a Long or String here throws
                    // ClassCastException, which ends the loop.
                    afcPort = (Integer) afcElements.get(1);
                    afcNetProfile = (String) afcElements.get(2);

                    afcName = (afcName != null && afcName.length() > 0) ? afcName : "-";
                    String tempAFCPort = "-";
                    // A null port becomes -5 and so, like any negative port, is shown as "-"; a
                    // port of 9000 becomes "9000".
                    int lPrio = (afcPort != null) ? afcPort.intValue() : -5;
                    if (lPrio >= 0)
                    {
                        tempAFCPort = lPrio + "";
                    }
                    afcNetProfile = (afcNetProfile != null && afcNetProfile.length() > 0) ? afcNetProfile : "-";

                    ArrayList temp = new ArrayList();

                    temp.add(afcName);
                    temp.add(tempAFCPort);
                    temp.add(afcNetProfile);

                    addNewMeasure(aFCName, temp);
                }
            }

        } catch (Exception ex)
        {
            configError = true;
        }
    }


    static public void main(String[] args)
    {
        (new CtxNsAppFlowCollector_cf(args)).computeMeasures(new Hashtable());
    }

}
