/*
 * Reports the responder policies of one entity as rows. computeMeasures first calls
 * collectMetrics, then reads the inner Hashtable stored under reportingName in the inherited
 * responderPoliciesHash. Each key whose list has at least seven entries yields a seven-column row,
 * in the same order as the list, passed to addNewMeasure with the key as its row name. Blank or
 * null values are shown as "-". An exception anywhere in the pass is printed with the entity name
 * and sets configError, and main runs one pass.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsAERespPolicies_cf extends CtxNsConfigTestBase
{


    /**
     * Forwards the arguments to the base class, sets the measure count from the inherited
     * measureCount and turns on the configuration-info test flag.
     */
    public CtxNsAERespPolicies_cf (String[] args)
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

            String resPolicyKey = "";
            Hashtable resPoliciesHash = null;

            if (responderPoliciesHash != null && responderPoliciesHash.containsKey(reportingName))
            {
                resPoliciesHash = (Hashtable) responderPoliciesHash.get(reportingName);
            }

            // Returning here adds no rows at all for this entity, both when it has no entry and
            // when its table is empty.
            if (resPoliciesHash == null || resPoliciesHash.size() == 0)
            {
                System.out.println("[" + entity + "] resPoliciesHash is null or resPoliciesHash Size is zero, So return!");
                return;
            }

            Enumeration ruleNames = resPoliciesHash.keys();

            String name  = null;
            String rule  = null;
            String action  = null;
            String logAction  = null;
            String appflowAction = null;
            String polHits  = null;
            String undefAction  = null;

            while (ruleNames.hasMoreElements())
            {
                resPolicyKey = (String) ruleNames.nextElement();
                ArrayList policyElements = (ArrayList) resPoliciesHash.get(resPolicyKey);

                // Seven is the number of columns read below; shorter lists are passed over without
                // a message.
                if (policyElements != null && policyElements.size() >= 7)
                {

                    name  = (String) policyElements.get(0);
                    rule  = (String) policyElements.get(1);
                    action  = (String) policyElements.get(2);
                    logAction  = (String) policyElements.get(3);
                    appflowAction = (String) policyElements.get(4);
                    polHits = (String) policyElements.get(5);
                    undefAction = (String) policyElements.get(6);
                    
                    // Every column is text, so "-" is shown in place of null or empty; for
                    // example, a rule of "" is shown as "-".
                    name  = (name != null && name.length() > 0) ? name : "-";
                    rule  = (rule != null && rule.length() > 0) ? rule : "-";
                    action  = (action != null && action.length() > 0) ? action : "-";
                    logAction  = (logAction != null && logAction.length() > 0) ? logAction : "-";
                    appflowAction = (appflowAction != null && appflowAction.length() > 0) ? appflowAction : "-";
                    polHits = (polHits != null && polHits.length() > 0) ? polHits : "-";
                    undefAction = (undefAction != null && undefAction.length() > 0) ? undefAction : "-";

                    ArrayList temp = new ArrayList();

                    temp.add(name);
                    temp.add(rule);
                    temp.add(action);
                    temp.add(logAction);
                    temp.add(appflowAction);
                    temp.add(polHits);
                    temp.add(undefAction);

                    // Rows are keyed by the inner table's key, not by the name in column zero, so
                    // the two may differ.
                    addNewMeasure(resPolicyKey, temp);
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
        (new CtxNsAERespPolicies_cf(args)).computeMeasures(new Hashtable());
    }

}
