import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/* A test to measure the paging activity of the system.
 * Relies on "sar -w <duration> 1" (duration defaults to 5).
 * Only the first measure is parsed from the output; the rest are reported as -5.
 */
public class PagingTest extends GenericTest {

  //Have a reference to the utility class
  public EgUtilities egutil = null;

  //The os command to run the test
  //First field - duration for sar command
  private String cmd = "sar -w ";
  private String duration = null; 

  public PagingTest(String[] args) {
    super(args); // Argument for constructor string, targethost etc...
    egutil = EgUtilities.createInstance();
    // Set the measurecount - no of measures sent by this test
    setMeasureCount(5);
    // If the parameter is missing or set to "none", a 5 second interval is used, so the command
    // becomes "sar -w 5 1".
    String durationParam = getValueForParam("duration");
    if(durationParam!=null && !durationParam.equalsIgnoreCase("none")) 
      cmd = cmd + durationParam + " 1";
    else 
      cmd += "5 1";
  }
  
  public static void main(String[] args) {
    PagingTest tst = new PagingTest(args);
    tst.computeMeasures(new Hashtable());
  }
 
  /**
   * Any token that does not parse, including null, gives -5.0 instead of an exception.
   */
  private Double parse(String str) {
    double d=-5.0;
    try {
      d = Double.parseDouble(str); 
    } catch(Exception e) {
      //Do nothing
    }
   
    Double dd = new Double(d);
    return dd;
  }
 
  //Implementation of interface method - ordering is important
  public void computeMeasures(Hashtable input) { // hashtable not used here

    ArrayList al = egutil.getExecOutputLines(cmd);
    // The first element of the exec result holds the output lines. Fewer than two elements is
    // treated as a failed run.
    if(al==null || al.size() < 2) {
      System.out.println("Failed to run"+cmd);
      setErrorMessage("PagingTest: Failed to run "+cmd);
      return;
    }
    ArrayList outLines = (ArrayList)al.get(0);
    if(outLines==null || outLines.size() == 0) {
      return;
    }
    int len = outLines.size();
    String line = null;
    // Take the last non-empty line that is not the "Average" summary
    for(int i=len-1;i>=0;--i) {
      line = (String)outLines.get(i);
      line = line.trim();
      // If every line is blank or an Average summary, the loop ends on the first line, and that
      // line is parsed.
      if(!line.startsWith("Average") && line.length()!=0) break; 
    }
    StringTokenizer st = new StringTokenizer(line);
    // Lines with fewer than six tokens are rejected, although only the fourth token is read.
    if(st.countTokens() < 6) return;
    // Skip the first three fields
    st.nextToken();
    st.nextToken();
    st.nextToken();

    ArrayList info = new ArrayList();
    // Only the fourth field is parsed. The other four measures are fixed at -5 so the list keeps
    // the declared count of five.
    info.add(parse(st.nextToken()));
    info.add(new Double(-5));
    info.add(new Double(-5));
    info.add(new Double(-5));
    info.add(new Double(-5));
    addNewMeasure(info);
 }

}
