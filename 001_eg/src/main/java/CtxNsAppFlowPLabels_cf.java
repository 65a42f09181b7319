/*
 * Converts the AppFlow policy-label table of one entity into five-column text rows. After
 * collectMetrics, computeMeasures reads the inner Hashtable under reportingName in the inherited
 * appFlowPolicyLabelsHash. For every list holding at least five entries, it keeps the list's order
 * while replacing blank text with "-" and rendering the Long at index two as a non-negative number
 * or "-". An empty or missing table, or any exception, yields no further rows, and the exception
 * also sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsAppFlowPLabels_cf extends CtxNsConfigTestBase
{


    /**
     * Sends the arguments to the base class, sets the measure count from measureCount and marks
     * this as a configuration-info test.
     */
    public CtxNsAppFlowPLabels_cf (String[] args)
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

            String aFPolicyLabelName = "";
            Hashtable policyLabelsHash = null;

            if (appFlowPolicyLabelsHash != null && appFlowPolicyLabelsHash.containsKey(reportingName))
            {
                policyLabelsHash = (Hashtable) appFlowPolicyLabelsHash.get(reportingName);
            }

            if (policyLabelsHash == null || policyLabelsHash.size() == 0)
            {
                return;
            }

            Enumeration ruleNames = policyLabelsHash.keys();

            String labelName  = null;
            String polType  = null;
            Long totalPolicies = null;
            String comment = null;
            String bindPol = null;

            while (ruleNames.hasMoreElements())
            {
                aFPolicyLabelName = (String) ruleNames.nextElement();
                ArrayList policyElements = (ArrayList) policyLabelsHash.get(aFPolicyLabelName);

                // Five is the count of entries read below; shorter lists are skipped without a
                // message.
                if (policyElements != null && policyElements.size() >= 5)
                {
                    labelName  = (String) policyElements.get(0);    
                    polType  = (String) policyElements.get(1);
                    // Index two must be a Long; an Integer here throws ClassCastException and
                    // stops the pass.
                    totalPolicies  = (Long) policyElements.get(2);
                    comment  = (String) policyElements.get(3);
                    bindPol = (String) policyElements.get(4);

                    labelName = (labelName != null && labelName.length() > 0) ? labelName : "-";
                    polType = (polType != null && polType.length() > 0) ? polType : "-";

                    String totPolicies = "-";
                    // Null becomes -5, which the check below shows as "-"; a count of 0 is kept
                    // and shown as "0".
                    long lPrio = (totalPolicies != null) ? totalPolicies.longValue() : -5;
                    if (lPrio >= 0)
                    {
                        totPolicies = lPrio + "";
                    }

                    comment  = (comment != null && comment.length() > 0) ? comment : "-";
                    bindPol = (bindPol != null && bindPol.length() > 0) ? bindPol : "-";

                    ArrayList temp = new ArrayList();

                    temp.add(labelName);
                    temp.add(polType);
                    temp.add(totPolicies);
                    temp.add(comment);
                    temp.add(bindPol);

                    addNewMeasure(aFPolicyLabelName, temp);
                }
            }

        } catch (Exception ex)
        {
            configError = true;
        }
    }


    static public void main(String[] args)
    {
        (new CtxNsAppFlowPLabels_cf(args)).computeMeasures(new Hashtable());
    }

}
