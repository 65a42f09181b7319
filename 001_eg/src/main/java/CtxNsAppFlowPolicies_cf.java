/*
 * Lists the AppFlow policies of one entity as three text columns. After collectMetrics,
 * computeMeasures reads the inner Hashtable under reportingName in the inherited
 * appFlowPoliciesHash. It turns each list of at least three Strings into a row added under its
 * key, with blanks shown as "-" and any exception setting configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsAppFlowPolicies_cf extends CtxNsConfigTestBase
{


    /**
     * Passes the arguments on, sets the measure count from measureCount and marks the test as a
     * configuration-info test.
     */
    public CtxNsAppFlowPolicies_cf (String[] args)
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

            String aFPolicy = "";
            Hashtable aFPolicyHash = null;

            if (appFlowPoliciesHash != null && appFlowPoliciesHash.containsKey(reportingName))
            {
                aFPolicyHash = (Hashtable) appFlowPoliciesHash.get(reportingName);
            }

            if (aFPolicyHash == null || aFPolicyHash.size() == 0)
            {
                return;
            }

            Enumeration ruleNames = aFPolicyHash.keys();

            String aFPolicyName   = null;
            String priority = null;
            String aFAction = null;

            while (ruleNames.hasMoreElements())
            {
                aFPolicy = (String) ruleNames.nextElement();
                ArrayList policyElements = (ArrayList) aFPolicyHash.get(aFPolicy);

                if (policyElements != null && policyElements.size() >= 3)
                {
                    aFPolicyName   = (String) policyElements.get(0);    
                    // Priority arrives as a String here, not a number, so it is defaulted like the
                    // other text columns.
                    priority = (String) policyElements.get(1);
                    aFAction = (String) policyElements.get(2);

                    aFPolicyName = (aFPolicyName != null && aFPolicyName.length() > 0) ? aFPolicyName : "-";
                    priority = (priority != null && priority.length() > 0) ? priority : "-";
                    aFAction = (aFAction != null && aFAction.length() > 0) ? aFAction : "-";

                    ArrayList temp = new ArrayList();

                    // The row order differs from the list order: priority comes first, then the
                    // name, then the action.
                    temp.add(priority);
                    temp.add(aFPolicyName);
                    temp.add(aFAction);

                    addNewMeasure(aFPolicy, temp);
                }
            }

        } catch (Exception ex)
        {
            configError = true;
        }
    }


    static public void main(String[] args)
    {
        (new CtxNsAppFlowPolicies_cf(args)).computeMeasures(new Hashtable());
    }

}
