/*
 * Runs "sar -v 1 1" and reads only the last line of its standard output. The fourth, sixth and
 * eighth whitespace tokens of that line are "used/max" pairs. Each pair becomes three values: the
 * used count, the maximum and the percent used. These nine values plus three fixed -5 values are
 * reported together as one group of 12 measures.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class UnixTablesTest extends GenericTest {
	public EgUtilities egutil = null;
	private static String cmd = "sar -v 1 1";
	public UnixTablesTest(String[] args) {
		super(args);
		egutil = EgUtilities.createInstance();
        // Three parsed fields times three values is 9, plus 3 placeholders makes the 12 measures
        // that computeMeasures adds.
        setMeasureCount(12); // there are 12 measures
	}
	public static void main(String[] args) {
		UnixTablesTest unix=new UnixTablesTest(args);
		Hashtable params=new Hashtable();
		unix.computeMeasures(params);
	}
    /**
     * make an array
     * arr[0] = recorded values
     * arr[1] = maximum possible value
     * arr[2] = percent of maximum value
     */
    private double[] parse( String s ) {
        // Example: "120/400" gives [120, 400, 30], and "5/0" gives [5, 0, 0]. With no slash all
        // three stay -5. An unparsable side stays -5, and then the percent is -5 as well.
        int i = s.indexOf("/");
        double arr[] = new double[3];
        arr[0] = -5;
        arr[1] = -5;
        arr[2] = -5;
        if( i < 0 ) return arr;
        String s1 = s.substring(0,i);
        String s2 = s.substring(i+1);
        try {
            arr[0] = Double.parseDouble(s1);
        } catch( Exception e ) {
        }
        try {
            arr[1] = Double.parseDouble(s2);
        } catch( Exception e ) {
        }
        if( arr[1] > 0 ) {
            if( arr[0] >= 0 ) {
                arr[2] = arr[0] * 100 / arr[1];
            } else {
                arr[2] = -5;
            }
        } else {
            if( arr[1] == 0 ) {
                arr[2] = 0;
            } else {
                arr[2] = -5;
            }
        }
        return arr;
    }
	public void computeMeasures(Hashtable params) {
		ArrayList output = egutil.getExecOutputLines(cmd);
		// Index 0 of the result is treated as the stdout lines. Fewer than two entries counts as a
		// failed run and sets an error message.
		if( output == null || output.size() < 2 ) {
			System.out.println("Failed to run"+cmd);
            setErrorMessage("UnixTablesTest: Failed to run "+cmd);
			return;
		}
		ArrayList stdout = (ArrayList)output.get(0);
		if( stdout == null || stdout.size() == 0 ) return;
		String last = (String)(stdout.get(stdout.size()-1));
		StringTokenizer st = new StringTokenizer(last);
		// At least 8 tokens are needed so that tokens four, six and eight exist. The first three
		// tokens are skipped.
		if( st.countTokens() < 8 ) return;
		st.nextToken();
		st.nextToken();
		st.nextToken();
		String temp = st.nextToken();
        double stuff[];
        stuff = parse(temp);
		ArrayList measures = new ArrayList();
        measures.add(new Double(stuff[0]));
        measures.add(new Double(stuff[1]));
        measures.add(new Double(stuff[2]));
		// Skips token five, then parses token six.
		st.nextToken();
		temp = st.nextToken();
        stuff = parse(temp);
        measures.add(new Double(stuff[0]));
        measures.add(new Double(stuff[1]));
        measures.add(new Double(stuff[2]));
		// Skips token seven, then parses token eight.
		st.nextToken();
		temp = st.nextToken();
        stuff = parse(temp);
		measures.add(new Double(stuff[0]));
		measures.add(new Double(stuff[1]));
		measures.add(new Double(stuff[2]));
        // the last three measures are always unavailable
        for( int i = 0; i <3 ; ++i ) {
            measures.add(new Double(-5));
        }
		// Reported in a fixed order: used, max and percent for each of the three fields, then the
		// three placeholders.
		addNewMeasure(measures);
	}
}
