/*
 * Picks six values by key suffix from one resource subtree walk, scaling free memory and free
 * buffer to megabytes. It then walks the failed-session counter and reports its increase since the
 * previous call, kept in prev. All seven values go out as one unnamed row, with -5 for any value
 * not found or not parsed.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NscResourceTest extends EgSnmpGenericTest {

	private static String nscResOid = ".1.3.6.1.4.1.3224.16"; //resource object
private static String nscSessAlltd = ".1.3.6.1.4.1.3224.16.3.2";
	private static String nscSessFailed = ".1.3.6.1.4.1.3224.16.3.4";
	private double prev= -5;
	
	private static final double MB = 1024 * 1024;

	private static int numMeasures = 7;	
			
	public NscResourceTest(String[] args) {
		super(args);
		setMeasureCount(numMeasures);
	}
	
	private double getValue(int i) {
		double val =-5;
		try {
			val = Double.parseDouble(rhs[i]);
		} catch (Exception e) {
		}
		return val;
	}

	public void computeMeasures(Hashtable values) {
		double memTotal = -5;
		double memStatic = -5;
		double memFree = -5;
		double bufFree = -5;	
		double sessMax = -5;
		double sessAlt = -5;
		double sessFail = -5;
		if (runSnmpCmdForOid(nscResOid)) {
			for(int i = 0; i < lhs.length; i++) {
				// Keys are compared as suffixes under the walked OID; keys not listed here are
				// ignored.
				if (lhs[i].equals("1.2.0")) {
					memTotal = getValue(i);
				} else if (lhs[i].equals("1.3.0")) {
					memStatic = getValue(i);
				} else if (lhs[i].equals("2.1.0")) {
					memFree = getValue(i)/MB;
				} else if (lhs[i].equals("2.2.0")) {
					bufFree = getValue(i)/MB;
				} else if (lhs[i].equals("3.1.0")) {
					sessMax = getValue(i);
				} else if (lhs[i].equals("3.2.0")) {
					sessAlt = getValue(i);
				} 
			}//for
		} //if

		if (runSnmpCmdForOid(nscSessFailed)) {
			// Only the first returned value is used; prev 40 and current 46 give 6, a drop gives
			// -5, and a failed walk clears prev so the next delta is -5.
			double val = getValue(0);
			double valDiff = -5;
			if (val >=0 && prev >= 0) {
				valDiff = val - prev;
				if (!( valDiff >= 0)) {
					valDiff = -5;
				}
			}
			if ( val >= 0) {
				prev = val;
			}
			sessFail = valDiff;
		} else {
			prev = -5;
		}
		ArrayList measureList = new ArrayList();
		measureList.add(new Double(memTotal));
		measureList.add(new Double(memStatic));
		measureList.add(new Double(memFree));
		measureList.add(new Double(bufFree));
		measureList.add(new Double(sessMax));
		measureList.add(new Double(sessAlt));
		measureList.add(new Double(sessFail));
		
		addNewMeasure(measureList);
	}//comp
	

}//class
