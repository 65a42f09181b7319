/*
 * After collectMetrics, it looks up reportingName in the inherited rewriteActionsHash. The result
 * is a Hashtable that maps a key to an ArrayList whose first four String entries are the rule
 * name, method, section and rule action. Each usable entry is reported as a four-value measure
 * under its key, with null or empty strings shown as "-". A missing or empty table ends the call
 * with only a console message. An exception prints a message and sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The class gets the configured rewrite actions of the entity and sets them
 * in the MeasureInfo.
 */

public class CtxNsAERWActions_cf extends CtxNsConfigTestBase {

  public CtxNsAERWActions_cf(String [] args) {

    super(args);
    setMeasureCount(measureCount);
    // Marks this test as a configuration-information test.
    setConfigInfoTestFlag(true);
  }

  public void computeMeasures(Hashtable params) {
    try {
      collectMetrics();
      Hashtable tm = null;
      if (rewriteActionsHash != null &&
          rewriteActionsHash.containsKey(reportingName)) {
        tm = (Hashtable)rewriteActionsHash.get(reportingName);
      }

      // This early return leaves configError unset, unlike the exception path.
      if (tm == null || tm.size() == 0) {
        System.out.println("[" + entity +
            "] rwActionsHash is null or rwActionsHash Size is zero, So return!");
        return;
      }
      // Hashtable enumeration order is unspecified, so measures are added in no fixed order.
      Enumeration keys = tm.keys();
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        ArrayList values = (ArrayList)tm.get(key);

        // Entries with fewer than four values are skipped without notice; entries past the fourth
        // are ignored.
        if (values == null || values.size() < 4)
          continue;

        String ruleName = (String)values.get(0);
        String method = (String)values.get(1);
        String section = (String)values.get(2);

        String aerRuleAction = (String)values.get(3);
        // Example: an empty or null rule name is reported as "-".
        ruleName = (ruleName != null && ruleName.length() > 0)? ruleName : "-";
        method = (method != null && method.length() > 0)? method : "-";
        section = (section != null && section.length() > 0)? section : "-";
        aerRuleAction = (aerRuleAction != null && aerRuleAction.length() > 0)? aerRuleAction : "-";

        ArrayList measures_list = new ArrayList();
        measures_list.add(ruleName);
        measures_list.add(method);
        measures_list.add(section);
        measures_list.add(aerRuleAction);

        addNewMeasure(key, measures_list);
      }
    } catch (Exception ex) {
      System.out.println("[" + entity +
          "] Exception occur at computeMeasures() method runnning time " +
          ex);
      // Entries processed before the exception have already been added as measures.
      configError = true;
    }

  }

  public static void main(String args[]) {
    CtxNsAERWActions_cf aaaTest = new CtxNsAERWActions_cf(args);
    Hashtable ht = new Hashtable();
    aaaTest.computeMeasures(ht);
  }
}
