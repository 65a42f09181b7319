/*
 * Turns the AppFlow action table of one entity into rows of four text columns. After
 * collectMetrics, computeMeasures reads the inner Hashtable under reportingName in the inherited
 * appFlowActionsHash. For each list of at least four entries, it joins a String array into a
 * comma-separated first column, formats a Long count as text, and defaults the two String columns
 * to "-". Unlike the responder classes, an empty table or an exception produces no message; the
 * exception only sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsAppFlowActions_cf extends CtxNsConfigTestBase
{


    /**
     * Passes the arguments up, sets the measure count from measureCount and marks this as a
     * configuration-info test.
     */
    public CtxNsAppFlowActions_cf (String[] args)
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

            String aFActionName = "";
            Hashtable actionsHash = null;

            if (appFlowActionsHash != null && appFlowActionsHash.containsKey(reportingName))
            {
                actionsHash = (Hashtable) appFlowActionsHash.get(reportingName);
            }

            if (actionsHash == null || actionsHash.size() == 0)
            {
                return;
            }

            Enumeration ruleNames = actionsHash.keys();

            String actionName  = null;
            Long totalPolicies  = null;
            String comment = null;
            String polLabelNames = null;

            while (ruleNames.hasMoreElements())
            {
                aFActionName = (String) ruleNames.nextElement();
                ArrayList policyElements = (ArrayList) actionsHash.get(aFActionName);

                if (policyElements != null && policyElements.size() >= 4)
                {

                    // Element zero must be a String array and element one a Long; any other type
                    // throws ClassCastException and ends the pass.
                    String[] tempPriArry = (String[]) policyElements.get(0);
                    totalPolicies  = (Long) policyElements.get(1);
                    comment  = (String) policyElements.get(2);
                    polLabelNames = (String) policyElements.get(3);

                    // Defaults to "-" for a null array; an empty array also leaves "-" because the
                    // loop never runs.
                    actionName = "-"; 
                    if (tempPriArry != null && tempPriArry.length >= 0)
                    {
                        // Joins with commas and no spaces; for example, {"a1", "a2"} gives
                        // "a1,a2".
                        for(int i = 0, len = tempPriArry.length; i < len; i++) {
                            if(i == 0) {
                                actionName = tempPriArry[i];
                            } else {
                                actionName = actionName + "," + tempPriArry[i];
                            }
                        }
                    }

                    String totPolicies = "-";
                    // A null count maps to -5, so it and any negative count are shown as "-"; a
                    // count of 12 is shown as "12".
                    long lPrio = (totalPolicies != null) ? totalPolicies.longValue() : -5;
                    if (lPrio >= 0)
                    {
                        totPolicies = lPrio + "";
                    }

                    comment  = (comment != null && comment.length() > 0) ? comment : "-";
                    polLabelNames = (polLabelNames != null && polLabelNames.length() > 0) ? polLabelNames : "-";

                    ArrayList temp = new ArrayList();

                    temp.add(actionName);
                    temp.add(totPolicies);
                    temp.add(comment);
                    temp.add(polLabelNames);

                    addNewMeasure(aFActionName, temp);
                }
            }

        } catch (Exception ex)
        {
            configError = true;
        }
    }


    static public void main(String[] args)
    {
        (new CtxNsAppFlowActions_cf(args)).computeMeasures(new Hashtable());
    }

}
