/*
 * Builds one row per responder action for the reported entity. After collectMetrics,
 * computeMeasures looks up the inner Hashtable under reportingName in the inherited
 * responderActionsHash. Each value list holding at least four entries becomes a four-column row
 * added under its key. Null or empty strings are replaced by "-", and any exception ends the pass
 * with configError set.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsAERespActions_cf extends CtxNsConfigTestBase
{


    /**
     * Hands the arguments to the base class, sets the measure count from the inherited
     * measureCount and flags this as a configuration-info test.
     */
    public CtxNsAERespActions_cf (String[] args)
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

            String resActionName = "";
            Hashtable resActionsHash = null;

            if (responderActionsHash != null && responderActionsHash.containsKey(reportingName))
            {
                resActionsHash = (Hashtable) responderActionsHash.get(reportingName);
            }

            // A missing or empty inner table prints a message tagged with the entity and adds no
            // rows.
            if (resActionsHash == null || resActionsHash.size() == 0)
            {
                System.out.println("[" + entity + "] resActionsHash is null or resActionsHash Size is zero, So return!");
                return;
            }

            Enumeration ruleNames = resActionsHash.keys();

            String name  = null;
            String type  = null;
            String tarVserver = null;
            String comments  = null;

            while (ruleNames.hasMoreElements())
            {
                resActionName = (String) ruleNames.nextElement();
                ArrayList policyElements = (ArrayList) resActionsHash.get(resActionName);

                // Lists with fewer than four entries produce no row, and entries beyond index
                // three are not read.
                if (policyElements != null && policyElements.size() >= 4)
                {

                    // A non-String element throws ClassCastException, which is caught below; rows
                    // added earlier in the loop stay in place.
                    name  = (String) policyElements.get(0);
                    type  = (String) policyElements.get(1);
                    tarVserver  = (String) policyElements.get(2);
                    comments  = (String) policyElements.get(3);
                    
                    name  = (name != null && name.length() > 0) ? name : "-";
                    type  = (type != null && type.length() > 0) ? type : "-";
                    tarVserver  = (tarVserver != null && tarVserver.length() > 0) ? tarVserver : "-";
                    comments  = (comments != null && comments.length() > 0) ? comments : "-";

                    ArrayList temp = new ArrayList();
                    temp.add(name);
                    temp.add(type);
                    temp.add(tarVserver);
                    temp.add(comments);

                    addNewMeasure(resActionName, temp);
                }
            }

        } catch (Exception ex)
        {
            System.out.println ("[" + entity + "] Exception occur at computeMeasures() method runnning time " + ex);
            configError = true;
        }
    }


    static public void main(String[] args)
    {
        (new CtxNsAERespActions_cf(args)).computeMeasures(new Hashtable());
    }

}
