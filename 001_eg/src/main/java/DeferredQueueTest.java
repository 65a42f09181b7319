import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Test class for all deferred queue related metrics
 */
public class DeferredQueueTest extends GenericTest {
	public ArrayList queue_dd = new ArrayList();
	private boolean isUseSUDO = false;
	private String cmdToExec = "";
	EgUtilities egutil = null;

    /** constructor for this class */
    public DeferredQueueTest(String param[]) {
        super(param);
	    setMeasureCount(measureCount);
		
		this.isNewDynamicInfoTest = true;
		
		// Only "true" or "yes", in any case, turns `sudo` on; a missing or other value leaves it
		// off.
		String sudoValue = getValueForParam("useSUDO");
		
		if(sudoValue != null && (sudoValue.equalsIgnoreCase("true") || sudoValue.equalsIgnoreCase("yes"))) {
			isUseSUDO = true;
		}
		
		if(isUseSUDO) {
			this.cmdToExec = "sudo qshape -s deferred | head";
		} else {
			this.cmdToExec = "qshape -s deferred | head";
		}

		egutil = EgUtilities.createInstance();
    }

	public void freeTest() {
		queue_dd = new ArrayList();
	}

    /** Main method called from framework */
    public void computeMeasures(Hashtable ht) {
		ArrayList args = new ArrayList();
		// Starting a fresh list here keeps detail rows from an earlier run out of this one.
		queue_dd = new ArrayList();
		
		try {
			ArrayList aList = egutil.getExecOutputLines(cmdToExec);
			String iosessionsValue = "";
			
			// The result is used as a pair: element 0 holds the output lines and element 1 is
			// printed as the error output; if either is missing, no measure is added.
			if(aList == null || aList.size() < 2) {
				System.err.println("["+entity+"]" + " cmdToExec-->" + cmdToExec + " aList " + aList);
				return;
			}
			
			ArrayList aOut = (ArrayList)aList.get(0);
			
			if(aOut == null || aOut.size() == 0) {
				System.err.println("["+entity+"]" + " cmdToExec-->" + cmdToExec + " aOut " + aOut + " aErr" +aList.get(1));
				return;
			}
			
			// the first line is the header, the second one the totals
			for(int i =1;i< aOut.size();i++) {
				String line = (String)aOut.get(i);
				
				if(line == null || line.length() == 0) {
					continue;
				}
				
				line = line.trim();
				
				// Each character of the delimiter string is a separator, so runs of spaces count
				// as one gap; lines with fewer than 12 fields are skipped.
				StringTokenizer lineToker = new StringTokenizer(line,"  ");
				
				if(lineToker.countTokens() < 12) 
					continue;
				
				String s1 = lineToker.nextToken().trim();
				
				if( i == 1 ){
					iosessionsValue = lineToker.nextToken().trim();
					String s2 = lineToker.nextToken().trim();
					String s3 = lineToker.nextToken().trim();
					String s4 = lineToker.nextToken().trim();
					String s5 = lineToker.nextToken().trim();
					String s6 = lineToker.nextToken().trim();
					String s7 = lineToker.nextToken().trim();
					String s8 = lineToker.nextToken().trim();
					String s9 = lineToker.nextToken().trim();
					String s10 = lineToker.nextToken().trim();
					String s11 = lineToker.nextToken().trim();
					
					// `new Double` throws `NumberFormatException` on any non-numeric field; the
					// catch below then ends the whole parse, so no measure is added.
					Double dv1 = new Double(iosessionsValue);
					Double dv2 = new Double(s2);
					Double dv3 = new Double(s3);
					Double dv4 = new Double(s4);
					Double dv5 = new Double(s5);
					Double dv6 = new Double(s6);
					Double dv7 = new Double(s7);
					Double dv8 = new Double(s8);
					Double dv9 = new Double(s9);
					Double dv10 = new Double(s10);
					Double dv11 = new Double(s11);
					
					ArrayList aList1 = new ArrayList();
					
					aList1.add(dv1);
					aList1.add(dv2);
					aList1.add(dv3);
					aList1.add(dv4);
					aList1.add(dv5);
					aList1.add(dv6);
					aList1.add(dv7);
					aList1.add(dv8);
					aList1.add(dv9);
					aList1.add(dv10);
					aList1.add(dv11);
					
					addNewMeasure(aList1);
				} else {
					String s2,s3,s4,s5,s6,s7,s8,s9,s10,s11,s12;
					s2 = lineToker.nextToken().trim();
					s3 = lineToker.nextToken().trim();
					s4 = lineToker.nextToken().trim();
					s5 = lineToker.nextToken().trim();
					s6 = lineToker.nextToken().trim();
					s7 = lineToker.nextToken().trim();
					s8 = lineToker.nextToken().trim();
					s9 = lineToker.nextToken().trim();
					s10 = lineToker.nextToken().trim();
					s11 = lineToker.nextToken().trim();
					s12 = lineToker.nextToken().trim();
					
					// Rows are dropped when the first totals value reads "0"; if the totals line
					// was skipped, the value stays "" and rows are kept.
					if(iosessionsValue == null || iosessionsValue.equals("0"))
						continue;
					
					ArrayList aList2 = new ArrayList();
					
					aList2.add(s1);
					aList2.add(s2);
					aList2.add(s3);
					aList2.add(s4);
					aList2.add(s5);
					aList2.add(s6);
					aList2.add(s7);
					aList2.add(s8);
					aList2.add(s9);
					aList2.add(s10);
					aList2.add(s11);
					aList2.add(s12);
					
					queue_dd.add(aList2);
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}

	}
}
