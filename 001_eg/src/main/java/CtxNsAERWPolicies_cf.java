/*
 * Turns the rewrite-policy table for one reported entity into one row per policy. After
 * collectMetrics runs, computeMeasures takes the inner Hashtable stored under reportingName in the
 * inherited rewritePoliciesHash and walks its keys. For each list of at least six values, it adds
 * a six-column row under that key through addNewMeasure. Empty or null values become "-" so every
 * column holds text. Any exception in the pass sets the inherited configError flag instead of
 * propagating, and main runs a single pass over the command-line arguments.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsAERWPolicies_cf extends CtxNsConfigTestBase
{


    /**
     * Passes the arguments to the base class, then sets the measure count from the inherited
     * measureCount and marks the test as a configuration-info test.
     */
    public CtxNsAERWPolicies_cf (String[] args)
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

            String rewritePolicyKey = "";
            Hashtable rwPoliciesHash = null;

            // An entity with no entry leaves rwPoliciesHash null, which the check below turns into
            // an early return with no rows added.
            if (rewritePoliciesHash != null && rewritePoliciesHash.containsKey(reportingName))
            {
                rwPoliciesHash = (Hashtable) rewritePoliciesHash.get(reportingName);
            }

            if (rwPoliciesHash == null || rwPoliciesHash.size() == 0)
            {
                System.out.println("[" + entity + "] rwPoliciesHash is null or rwPoliciesHash Size is zero, So return!");
                return;
            }

            Enumeration ruleNames = rwPoliciesHash.keys();

            String polName  = null;
            String polAction  = null;
            String polHits  = null;
            String polExpRule  = null;
            String polPolicyLabel = null;
            String polUndefAction = null;


            // Hashtable key order is unspecified, so rows are added in no fixed order.
            while (ruleNames.hasMoreElements())
            {
                rewritePolicyKey = (String) ruleNames.nextElement();
                ArrayList policyElements = (ArrayList) rwPoliciesHash.get(rewritePolicyKey);

                // Lists shorter than six are skipped without a message, and entries past index
                // five are ignored.
                if (policyElements != null && policyElements.size() >= 6)
                {

                    polName  = (String) policyElements.get(0);
                    polAction  = (String) policyElements.get(1);
                    polHits  = (String) policyElements.get(2);
                    polExpRule  = (String) policyElements.get(3);
                    polPolicyLabel = (String) policyElements.get(4);
                    polUndefAction = (String) policyElements.get(5);

                    // For example, a null or empty hit count becomes "-", while "0" is kept as it
                    // is.
                    polName  = (polName != null && polName.length() > 0) ? polName : "-";
                    polAction  = (polAction != null && polAction.length() > 0) ? polAction : "-";
                    polHits  = (polHits != null && polHits.length() > 0) ? polHits : "-";
                    polExpRule  = (polExpRule != null && polExpRule.length() > 0) ? polExpRule : "-";
                    polPolicyLabel = (polPolicyLabel != null && polPolicyLabel.length() > 0) ? polPolicyLabel : "-";
                    polUndefAction = (polUndefAction != null && polUndefAction.length() > 0) ? polUndefAction : "-";

                    ArrayList temp = new ArrayList();
                    temp.add(polName);
                    temp.add(polAction);
                    temp.add(polHits);
                    temp.add(polExpRule);
                    temp.add(polPolicyLabel);
                    temp.add(polUndefAction);

                    addNewMeasure(rewritePolicyKey, temp);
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
        (new CtxNsAERWPolicies_cf(args)).computeMeasures(new Hashtable());
    }

}
