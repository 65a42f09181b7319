/*
 * Sums the second column of the bdf listing, with its header line removed, over all filesystems.
 * It reports the total divided by 1048576 and rounded to two places, as one string measure named
 * "Total". Any command failure, empty output or parse error sets configError and reports nothing.
 */
import com.eg.EgUtils;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

public class DiskCapacity_cf extends GenericTest {

	private static double kbtogb = 1024 * 1024;

	public DiskCapacity_cf ( String [] params ) {
		super(params);
		setMeasureCount(2);
		setConfigInfoTestFlag ( true );
	}

	public void computeMeasures ( Hashtable params ) {

		// Agentless runs report nothing.
		if (meAgentless) {
			return;
		}

		ArrayList a1 = null;

		try {
			// tr squeezes each run of spaces into one '#', so cut's second field is the second
			// column.
			ArrayList output = EgUtilities.createInstance().getCommandOutputLines("/usr/bin/bdf | grep -v 'Filesystem' | tr -s ' ' '#' | cut -d '#' -f2" );

                       	if (output == null || output.size() == 0) {
				configError = true;
				return;
			}

			int n = output.size();
			double value = 0;

			for (int i = 0; i < n; i++) {
				String v = ( (String) output.get(i) ).trim();
				value += Double.parseDouble(v);
			}
	
			// For example, a total of 3145728 gives 3.0.
			double mb1 = value / kbtogb;
			double mbWithSysV = EgUtils.round (mb1, 2);

			a1 = new ArrayList();
			a1.add ( mbWithSysV + "" );
			addNewMeasure ( "Total", a1 );

		} catch (Exception e) {
			e.printStackTrace();
			configError = true;
		}
	}

	public static void main (String args[]) throws Exception {
		Hashtable ht = new Hashtable();
		DiskCapacity_cf disC = new DiskCapacity_cf(args);
		disC.computeMeasures(ht);
	}
}
