import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Change the class name of R3StatusMsgsTest to <env>R3StatusMsgsTest
 */
public class R3StatusMsgsTest extends EgSapGenericTest {
	/**
	 * ht_prevStats keeps the messages seen per key across runs, so it is created once here.
	 */
	public R3StatusMsgsTest(String args[]) {
		super(args);
		this.setMeasureCount(2);
		ht_prevStats = new Hashtable();
		
	}
	public Hashtable ht_StatusValues = null;
	Hashtable ht_prevStats, ht_Stats;
	private double defValue = -5;
	
	static ArrayList dummyMeasList = new ArrayList();

	static {
		dummyMeasList.add(new Double(-5));
		dummyMeasList.add(new Double(-5));
	}

	public void computeMeasures(Hashtable ht) {
		setData();
		// Reset every run; R3StatusMsgsTest_DD reads it as this run's new messages per key.
		ht_Stats = new Hashtable();
		try {

			ht_StatusValues = getStatus();
			if (ht_StatusValues == null || ht_StatusValues.size() <= 0) {
				printOut("Adding dummy measures : "+dummyMeasList);
				addNewMeasure(dummyMeasList);
				return;
			}
			
			Enumeration en = ht_StatusValues.keys();
			while (en.hasMoreElements()) {
				int newMsgsNum = 0;
				int totalMsgsNum = 0;

				String key = (String) en.nextElement();
				// Only per-layer keys get measures; these two are skipped regardless of letter
				// case.
				if (key.equalsIgnoreCase("Entire System") || key.equalsIgnoreCase("Operating System") )		{	
					
				continue;	
				}	
	
				ArrayList altemp = (ArrayList) ht_StatusValues.get(key);
				ArrayList prevtemp=(ArrayList)ht_prevStats.get(key);
				ArrayList altemp_Local=new ArrayList();
				if(prevtemp==null){
					prevtemp=new ArrayList();
				}

				if (altemp != null) {
					ArrayList alMeas = new ArrayList();
					for (int i = 0; i < altemp.size(); i++) {
						String values = (String) altemp.get(i);
						// Any message not ending in "Ok" counts as a problem.
						if (!values.endsWith("Ok")) {
							// Each distinct message adds once to the total, including a message
							// seen in an earlier run.
							if (altemp.indexOf(values) == i) {
								totalMsgsNum++;
							}
							if (ht_prevStats != null) {
								
								if (!prevtemp.contains(values)) {
									newMsgsNum++;
									prevtemp.add(values);//remembered for later runs
									altemp_Local.add(values);//new in this run
									printOut("in not ok status");
								}//end of if
								
									
							}

						}// end of if
					}// end of for
					// The per-key lists are stored back so the next run and the detail upload can
					// see them.
					if(prevtemp !=null)
					ht_prevStats.put(key, prevtemp);
					if(altemp_Local != null)
					ht_Stats.put(key,altemp_Local);
					
					// The order total, new must match the two measures set in the constructor.
					alMeas.add(new Double(totalMsgsNum));
					alMeas.add(new Double(newMsgsNum));
					printOut("Adding measures for key :"+key+" : "+alMeas);
					
					addNewMeasure(key,alMeas);

				}// end of if						
				
			}// end of while

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
