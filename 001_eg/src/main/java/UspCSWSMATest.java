/*
 * Each run first refreshes the helper through setData and then reads its table of values. It
 * reports one measure per table key, descriptor first. A value that is null or not numeric is
 * reported as -5. If the table is null, the run logs the problem and reports nothing.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UspCSWSMATest extends GenericTest {
	HitachiUSPHelper usphelp = null;

	public UspCSWSMATest(String args[]) {
		super(args);
		usphelp = new HitachiUSPHelper(args);
		setMeasureCount(1);
	}

	public void computeMeasures(Hashtable params) {
		usphelp.setData();

		Hashtable ucswsmadata = null;
		try {
			ucswsmadata = usphelp.getUspCSWSMAData();
			if(ucswsmadata==null){
				logToErrorFile("Error", "UspCSWSMA.computeMeasures", "USP Cache Channel Switch Information not available");
				return;
			}
		} catch(NullPointerException e) {
			logToErrorFile("Error", "UspCSWSMA.computeMeasures", e.toString());
			return;
		}

		String val = "";
		String type = "";
		Enumeration e = ucswsmadata.keys();
		while(e.hasMoreElements()) {
			ArrayList a = new ArrayList();
			String name= (String)e.nextElement();
			try{
				val = (String)ucswsmadata.get(name);
				// new Double(String) throws on null or non-numeric text; the catch then reports -5
				// for that key only.
				a.add(new Double(val));
			}catch(Exception ee){
				a.add(new Double("-5"));
			}
System.out.println("["+this.getClass().getName()+"]"+"=USP Cache Channel Switch Information FINAL=> "+name+"==>"+a);
			addNewMeasure(name, a);
		}
	}

	public static void main (String args[]) {
		UspCSWSMATest u = new UspCSWSMATest(args);
		u.computeMeasures(new Hashtable());
	}
}
