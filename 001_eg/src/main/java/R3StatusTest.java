/*
 * Gives each status key except "Entire System" one measure: 100 when every entry ends with "Ok",
 * else 0. computeMeasures loads data with setData, reads getStatus and adds nothing when it is
 * null or empty.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Change the class name of R3StatusTest to <env>R3StatusTest
 */
public class R3StatusTest extends EgSapGenericTest {
	public R3StatusTest(String args[]){
		super(args);
		this.setMeasureCount(1);
	}
		public Hashtable ht_StatusValues = null;

		public void computeMeasures(Hashtable ht) {
			setData();
			try {
				ht_StatusValues = getStatus();
				if (ht_StatusValues == null || ht_StatusValues.size() <= 0) {
				return;
				}
				Enumeration en = ht_StatusValues.keys();
				while (en.hasMoreElements()) {
					boolean value = true;
					String key = (String) en.nextElement();
					if(key.equalsIgnoreCase("Entire System"))
						continue;
					ArrayList altemp = (ArrayList) ht_StatusValues.get(key);
					// A key with no list is skipped and gets no measure.
					if(altemp == null)
						continue;
					ArrayList alMeas = new ArrayList();
					// The first entry not ending in "Ok" gives 0 and stops the scan; an empty list
					// gives 100.
					for (int i = 0; i < altemp.size(); i++) {
						String values = (String) altemp.get(i);
						System.out.println("status:"+values);
						if (!values.endsWith("Ok")) {
							System.out.println("in not ok status");
							alMeas.add(new Double(0));
							value = false;
							break;
						}
					}
					if (value == true) {
						alMeas.add(new Double(100));
					}
					this.addNewMeasure(key, alMeas);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

}
