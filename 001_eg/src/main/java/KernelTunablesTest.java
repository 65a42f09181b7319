import com.eg.EgDbInfo;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * 
 * Reports usage, maximum and usage percentage of selected kernel tunables from the kcusage output.
 * KernelTunablesTest is a subclass of GenericTest.
 *
 */
public class KernelTunablesTest extends GenericTest {

  String command = "kcusage";

  public KernelTunablesTest(String[] args) {
    super(args);
    setMeasureCount(measureCount);
  }

  public void computeMeasures(Hashtable params) {
    ArrayList columnList = new ArrayList();
    columnList.add("maxdsiz");
    columnList.add("maxdsiz_64bit");
    columnList.add("maxtsiz");
    columnList.add("maxtsiz_64bit");
    columnList.add("maxfiles_lim");
    columnList.add("maxssiz");
    columnList.add("maxssiz_64bit");
    columnList.add("maxuprc");
    columnList.add("max_thread_proc");
    columnList.add("nflocks");
    columnList.add("nproc");
    columnList.add("shmmax");

    ArrayList out = new ArrayList();
    ArrayList valueList = new ArrayList();

    double perc = 0;

    // Agentless mode only sets the dynamic-info flag and reports no measures.
    if (meAgentless) {
      isNewDynamicInfoTest = true;
      return;
    }

    EgUtilities eutil = EgUtilities.createInstance();
    out = eutil.getCommandOutputLines(command);
    if (out == null || out.size() == 0)
      return;

    String key;

    for (int i = 0; i < columnList.size(); i++) {
      key = (String) columnList.get(i);
      int found = valueList.size();
      for (int s = 0; s < out.size(); s++) {
        String sin = (String) out.get(s);

        // Skips header and separator lines of the kcusage output.
        if (sin.startsWith("Tunable") || sin.startsWith("tunable") || sin.startsWith("==========="))
          continue;

        StringTokenizer it = new StringTokenizer(sin);
        // Any line with fewer than two tokens ends the scan for the current tunable, so lines
        // after it are not checked for that key.
        if (it.countTokens() < 2) {
          // fewer than two columns: stop scanning the output for this tunable
          break;
        }

        String k = it.nextToken();
        if ((k == null) || (k.length() == 0))
          continue;
        if (k.equalsIgnoreCase(key)) {
          // Columns read are name, usage, one skipped, then maximum; a line with fewer than four
          // tokens throws NoSuchElementException.
          String t = it.nextToken();
          it.nextToken();
          String maxi = it.nextToken();
          double t1, max;
          // count-based tunables are kept as is, size-based ones are converted to MB
          if (key.equalsIgnoreCase("maxfiles_lim") || key.equalsIgnoreCase("maxuprc") || key.equalsIgnoreCase("max_thread_proc")
              || key.equalsIgnoreCase("nflocks") || key.equalsIgnoreCase("nproc")) {
            t1 = Double.parseDouble(t);
            max = Double.parseDouble(maxi);
          } else {
            // Bytes to MB, e.g. 2147483648 becomes 2048.
            max = Double.parseDouble(maxi) / (1024 * 1024);
            t1 = Double.parseDouble(t) / (1024 * 1024);
          }

          // A max of 0 makes perc Infinity or NaN.
          perc = (t1 / max) * 100;
          String valu = EgDbInfo.formatValue(perc);
          // Three values per tunable found (usage, max, percent); a missing tunable adds -5 for
          // each, so later tunables keep their positions.
          valueList.add(new Double(t1));
          valueList.add(new Double(max));
          valueList.add(new Double(valu));
        }
      }
      if (valueList.size() == found) {
        valueList.add(new Double(-5));
        valueList.add(new Double(-5));
        valueList.add(new Double(-5));
      }
    }

    addNewMeasure(valueList);

  }
}
