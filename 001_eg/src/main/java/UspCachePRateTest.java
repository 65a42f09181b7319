/*
 * Each run first refreshes the helper through setData and then reads its pending-rate table. It
 * reports one measure per table key, descriptor first. A value that is null or not numeric is
 * reported as -5. If the table is null, the run logs the problem and reports nothing.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UspCachePRateTest extends GenericTest {
	HitachiUSPHelper usphelp = null;

	public UspCachePRateTest(String args[]) {
		super(args);
		usphelp = new HitachiUSPHelper(args);
		setMeasureCount(1);
	}

	public void computeMeasures(Hashtable params) {
		usphelp.setData();

		Hashtable ucpartdata = null;
		try {
			ucpartdata = usphelp.getUspCachePRateData();
			if(ucpartdata==null){
				logToErrorFile("Error", "UspCachePRate.computeMeasures", "USP Cache Pending rate Information not available");
				return;
			}
		} catch(NullPointerException e) {
			logToErrorFile("Error", "UspCachePRate.computeMeasures", e.toString());
			return;
		}

		String val = "";
		String type = "";
		Enumeration e = ucpartdata.keys();
		while(e.hasMoreElements()) {
			ArrayList a = new ArrayList();
			String name= (String)e.nextElement();
			try{
				val = (String)ucpartdata.get(name);
				// new Double(String) throws on null or non-numeric text; the catch then reports -5
				// for that key only.
				a.add(new Double(val));
			}catch(Exception ee){
				a.add(new Double("-5"));
			}
System.out.println("["+this.getClass().getName()+"]"+"=USP Cache pending rate FINAL=> "+name+"==>"+a);
			addNewMeasure(name, a);
		}
	}

	public static void main (String args[]) {
		UspCachePRateTest u = new UspCachePRateTest(args);
		u.computeMeasures(new Hashtable());
	}
}
