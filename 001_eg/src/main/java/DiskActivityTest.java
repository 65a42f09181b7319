/*
 * Runs iostat and sar, each taking two 5-second samples, and reports one list of doubles per disk
 * device, using -5 for any figure not obtained. Throughput and service time come from iostat's
 * second sample; sar's Average lines supply read/write figures when more than eleven measures are
 * configured. When caching is on, a static table guarded by a static lock holds the last
 * per-device lists. These are replayed instead of running the commands while they are younger than
 * a third of the minimum measure period, and stopTest empties the table.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DiskActivityTest extends GenericTest {

	/**
	 * Static, so every instance locks the same object; new String gives an object distinct from
	 * any other literal.
	 */
	private static String dsync = new String("trr");
	EgUtilities egutil = null;

	/**
	 * Static, so the cached time and results are shared by all instances of this test.
	 */
	private static long			lastCacheTime = 0;
	private static Hashtable	lastResults = new Hashtable();

	public DiskActivityTest(String [] fromClient) {

		super(fromClient);

		setMeasureCount(measureCount);
		System.out.println("diskactivity measurecount: " + measureCount);
		egutil = EgUtilities.createInstance();

	}

	public void stopTest() {
		if (cacheTestResults) {
			synchronized (dsync) {
				lastResults.clear();
				lastCacheTime = 0;
			}
		}
	}

	public void computeMeasures(Hashtable params) {
		if (cacheTestResults) {
			synchronized (dsync) {
				if (lastResults != null && lastResults.size() > 0 &&
						(System.currentTimeMillis() - lastCacheTime) < (minMeasurePeriod/3) ) {
					ArrayList a1 = null;
					Enumeration enumm = lastResults.keys();
					String dname;

					while (enumm.hasMoreElements()) {
						dname = ((String)enumm.nextElement()).trim();

						if (dname != null && dname.length() != 0) {
							a1 = (ArrayList)lastResults.get(dname);

							if (a1 != null && a1.size() > 0)
								addNewMeasure(dname, a1);
						}
					}
					return;
				}
			}
		}

		ArrayList al_output = null;

		String line;

		String s;
		double bpsOut = -5.0d;
		String iostatCmd = "iostat 5 2";
		String sarCmd = "sar -d 5 2";

		double r_out = -5.0d;
		double w_out = -5.0d;
		double bT_out = -5.0d;
		double bR_out = -5.0d;
		double bW_out = -5.0d;
		double avsvctm_out = -5.0d;

		double r_out_sar = -5.0d;
		double w_out_sar = -5.0d;
		double bT_out_sar = -5.0d;
		double bR_out_sar = -5.0d;
		double bW_out_sar = -5.0d;

		boolean outputBegins = false;

		ArrayList a_output = new ArrayList();
		ArrayList a_tokens = new ArrayList();
		ArrayList a_unique = new ArrayList();

		String spsString = "sps";
		String bpsString = "bps";
		String msString = "msps";
		int spsIndex = -1;
		int bpsIndex = -1;
		int msIndex = -1;

		al_output = egutil.getExecOutputLines(iostatCmd);
		ArrayList al_outputsar = egutil.getExecOutputLines(sarCmd);

		// A failure of either command also clears the cache through stopTest, so the next run
		// measures afresh.
		if (al_output == null || al_output.size() == 0) {
			System.err.println("Error in executing the command ...");
			stopTest();
			return;
		}

		if (al_outputsar == null || al_outputsar.size() == 0) {
			System.err.println("Error in executing the command ...");
			stopTest();
			return;
		}

		// The first element of each command result is taken as its list of output lines.
		a_output = (ArrayList) al_output.get(0);
		ArrayList a_outputsar = (ArrayList) al_outputsar.get(0);

		if (a_output == null) {
			System.err.println("output is null....");
			return;
		}

		String device = "";
		Hashtable newdata = new Hashtable();

		for (int i = 0; i < a_output.size(); i++) {
			line = (String) a_output.get(i);
			StringTokenizer st_temp = new StringTokenizer (line);
			// a line with a single token is continued on the next line
        		if (st_temp.countTokens() == 1) {
				// A device name printed alone has its figures on the next line; the two are joined
				// and the next line is skipped, e.g. "c0t6d0" and "12 34 5.0" become one line.
				String t = (String) a_output.get(i+1);
				line = line + " " + t.trim();
				i++;
			}

			if (line.indexOf("device") >= 0) {
				// Only the first header fixes column positions; data tokens are later read by
				// these header token positions, and a missing column name gives -1.
				if (!outputBegins) {
					StringTokenizer st = new StringTokenizer (line);
					while (st.hasMoreTokens())
						a_tokens.add(new String(st.nextToken()));
					spsIndex = a_tokens.indexOf(spsString);
					bpsIndex = a_tokens.indexOf(bpsString);
					msIndex = a_tokens.indexOf(msString);
        			}

				outputBegins = true;
				continue;
			} else if (outputBegins && (line.length() != 0)) {

				StringTokenizer t_st = new StringTokenizer(line);;
				ArrayList temp_a_tokens = new ArrayList();

				while (t_st.hasMoreTokens())
					temp_a_tokens.add(t_st.nextToken());

				if (temp_a_tokens.size() == 0) continue;


				String item = (String) temp_a_tokens.get(0);

				// the first report of each device is skipped; only the second interval is used
				if (!a_unique.contains(item)) {
					a_unique.add(item);
					continue;
				} else if (item.indexOf(":") >= 0) {
					continue;
				} else {
					device = item;
				}

				bT_out = getValue(temp_a_tokens, spsIndex);

				bR_out = getValue(temp_a_tokens, bpsIndex);

				avsvctm_out = getValue(temp_a_tokens, msIndex);

				// Milliseconds to seconds, e.g. 12.5 becomes 0.0125; the negative markers -5 and
				// -1 are kept as they are.
				if (avsvctm_out > 0) {
					//convert it into seconds
					avsvctm_out = avsvctm_out / 1000;
				}

				// List layout: 0 and 5 are overwritten below with sar values, 3 and 4 both hold
				// service time, 7 and 9 hold the sps column, 8 and 10 the bps column, and 1, 2 and
				// 6 stay -5.
				ArrayList a = new ArrayList();
				a.add ( new Double(r_out) );
				a.add ( new Double(w_out) );
				a.add ( new Double(bW_out) );
				a.add ( new Double(avsvctm_out) );
				a.add ( new Double(avsvctm_out) );
				a.add ( new Double(r_out_sar) );
				a.add ( new Double(w_out_sar) );
				a.add ( new Double(bT_out) );
				a.add ( new Double(bR_out) );
				a.add ( new Double(bT_out) );
				a.add ( new Double(bR_out) );

				// Only above eleven measures are sar figures appended as indices 11 to 13.
				if (measureCount > 11) {

					if (a_outputsar != null) {

						boolean foundAverage = false;
						// Scans from the fourth line onward for an "Average" line whose second
						// token is this device.
						for (int zz = 3; zz < a_outputsar.size(); zz++) {
							s = "";
							String temp= (String) a_outputsar.get(zz);
							if(temp!= null) {
							StringTokenizer t1_st = new StringTokenizer (temp);
							if(t1_st.countTokens() >= 7) {
								s = t1_st.nextToken();
								if (s.indexOf("Average") != -1) {
									s = t1_st.nextToken();
									s = s.trim();
									if (s.equals(device)) {
										foundAverage = true;
										bpsOut = Double.parseDouble ( t1_st.nextToken() );
										r_out_sar = Double.parseDouble ( t1_st.nextToken() );
										t1_st.nextToken();
										t1_st.nextToken();
										// The fifth and sixth figures after the device are divided
										// by 1000 and summed, e.g. 20 and 30 give 0.02, 0.03 and a
										// total of 0.05.
										bR_out_sar = Double.parseDouble ( t1_st.nextToken() );
										bW_out_sar = Double.parseDouble ( t1_st.nextToken() );
										if ( bR_out_sar > 0 ) {
											bR_out_sar = bR_out_sar/1000;
										}
										if ( bW_out_sar > 0 ) {
											bW_out_sar = bW_out_sar/1000;
										}
										bT_out_sar = bR_out_sar + bW_out_sar;
										break;
									}
								}
							}
							}
						}

						// The sar values are declared outside the device loop, so they are reset
						// here to keep one device's figures from reaching the next.
						if ( ! foundAverage ) {
							bW_out_sar = -5;
							bR_out_sar = -5;
							bT_out_sar = -5;
							bpsOut = -5;
							r_out_sar = -5;
						}

					} else {
						bW_out_sar = -5;
						bR_out_sar = -5;
						bT_out_sar = -5;
						bpsOut = -5;
						r_out_sar = -5;
					}

					a.add (new Double(bW_out_sar) );
					a.add (new Double(bR_out_sar) );
					a.add (new Double(bT_out_sar) );
				}

				// At eleven or fewer measures bpsOut is never set, so index 0 stays -5.
				a.set(0, new Double(bpsOut) );
				a.set(5, new Double(r_out_sar) );

				// Above fourteen measures, three -5 placeholders make the list 17 long.
				if (measureCount > 14) {
					a.add ( new Double(-5.0d) );
					a.add ( new Double(-5.0d) ); 
					a.add ( new Double(-5.0d) );
				}

				if (cacheTestResults) {
					// A clone is stored, so the cached list is a separate list object from the one
					// passed to addNewMeasure.
					newdata.put (device, a.clone());
					lastCacheTime = System.currentTimeMillis();
				}

				System.out.println("diskactivity info: " + device + " : " + a);
				addNewMeasure(device, a);

                        } // if outputbegins

		}	// for loop
 
		if (cacheTestResults) {
			synchronized (dsync) {
				// Replaced as a whole, so devices missing from this run drop out of the cache.
				lastResults = newdata;
			}
		}

	} // compute measures

	/**
	 * Returns -5 for a column that is not present (key negative or past the end of the line), and
	 * -1 for a null list or a value that does not parse.
	 */
	private double getValue(ArrayList al, int key) {

		if (key < 0) return -5.0d;
		if (al == null) return -1.0d;
		if (key >= al.size()) return -5.0d;
		String val = (String) al.get(key);

		double retVal;

		try {
			retVal = Double.parseDouble(val);
		} catch (Exception e) {
			retVal = -1.0d;
		}

		return retVal;
	}	

	public static void main (String args[]) {
		DiskActivityTest dt = new DiskActivityTest(args);
	}

}
