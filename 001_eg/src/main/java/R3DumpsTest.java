/*
 * Counts SAP short dumps for the "Entire System" node as two measures, total and new.
 * computeMeasures loads data with setData and reads getStatus, a table of message lists keyed by
 * node. al_prevDumps keeps every short dump seen since construction, while al_dumps and
 * ht_StatusValues are rebuilt each run and read afterwards by R3DumpsTest_DD.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class R3DumpsTest extends EgSapGenericTest {
	public Hashtable ht_StatusValues = null;

	ArrayList al_prevDumps, al_dumps;
	private double defValue = -5;
	
	/**
	 * Two -5 values added when getStatus yields nothing, matching the measure count of 2.
	 */
	static ArrayList dummyMeasList = new ArrayList();

	static {
		dummyMeasList.add(new Double(-5));
		dummyMeasList.add(new Double(-5));
	}

	public R3DumpsTest(String args[]) {
		super(args);
		this.setMeasureCount(2);
		al_prevDumps = new ArrayList();
	}

	/**
	 * Adds the total and new short dump counts of the entire system
	 */

	public void computeMeasures(Hashtable ht) {
		setData();
		al_dumps = new ArrayList();
		try {

			ht_StatusValues = getStatus();

			if (ht_StatusValues == null || ht_StatusValues.size() <= 0) {
				printOut("Adding dummy meas : "+dummyMeasList);
				addNewMeasure(dummyMeasList);
				return;
			}

			ArrayList alMeas = new ArrayList();
			
			String NodeName = "Entire System";
			// Without an "Entire System" entry no measure is added this run.
			if (ht_StatusValues.containsKey(NodeName)) {
				
				ArrayList altemp = (ArrayList) ht_StatusValues.get(NodeName);

				if (altemp != null) {
					int newDumps = 0;
					int totalDumps = 0;
					for (int i = 0; i < altemp.size(); i++) {
						String dump = (String) altemp.get(i);
						if (dump.indexOf("Short dump") >= 0) {
							// al_dumps holds only dumps new this run, so a new dump counts once
							// however often it appears, while a dump seen before counts at each
							// occurrence: [A, A, B] with A seen before gives total 3 and new 1.
							if (!al_dumps.contains(dump)) {
								totalDumps++;
							}// end of if

							System.out.println("prevdumps:"
									+ al_prevDumps);
							if (al_prevDumps != null) {
								if (!al_prevDumps.contains(dump)) {
									newDumps++;
									al_prevDumps.add(dump);
									al_dumps.add(dump);
								}
							}
						}
					}

					alMeas.add(new Double(totalDumps));
					alMeas.add(new Double(newDumps));
					printOut("Adding meas : total dumps : "+totalDumps);
					printOut("Adding meas : new dumps : "+newDumps);
					
					printOut("total DD : "+al_prevDumps);
					printOut("new DD : "+al_dumps);

					
					this.addNewMeasure(alMeas);
				}// end of if

			} // end of if

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-password")) {
				args[i + 1] = EgCrypt.decrypt(args[i + 1]);
				break;
			}
		}
		R3DumpsTest rt = new R3DumpsTest(args);
		Hashtable ht = new Hashtable();
		rt.computeMeasures(ht);
	}
}
