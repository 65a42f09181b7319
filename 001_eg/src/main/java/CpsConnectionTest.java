/*
 * Walks one OID and reports a single set of six measures from the rows whose suffix begins 4.1,
 * 4.2, 4.3, 7.1, 7.2 and 7.3, using -5 for any row that is absent or not numeric.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CpsConnectionTest extends EgSnmpGenericTest {

	private static String oid = ".1.3.6.1.4.1.24427.2.2.2.1.1.2.10";

	public CpsConnectionTest(String[] args) {

		super(args);
		setMeasureCount(6);
	}

	public void computeMeasures(Hashtable params) {

		ArrayList measures = new ArrayList();
		int count=0;
		
		boolean result = runSnmpCmdForOid(oid);
		if (!result) {
			return;
		}else if(result){
			// Each value starts as "-5", so a row missing from the walk still yields a measure.
			String v4_1="-5",
			v4_2="-5",
			v4_3="-5",
			v7_1="-5",
			v7_2="-5",
			v7_3="-5";

			for (int i = 0; i < lhs.length; i++){
				// startsWith also matches longer suffixes such as "4.10", so when several rows
				// match, the last one in walk order sets the value.
				if(lhs[i].startsWith("4.1")){
					v4_1=rhs[i];
				}else if(lhs[i].startsWith("4.2")){
					v4_2=rhs[i];
				}else if(lhs[i].startsWith("4.3")){
					v4_3=rhs[i];
				}else if(lhs[i].startsWith("7.1")){
					v7_1=rhs[i];
				}else if(lhs[i].startsWith("7.2")){
					v7_2=rhs[i];
				}else if(lhs[i].startsWith("7.3")){
					v7_3=rhs[i];
				}

			}

				try{
					measures.add(new Double(v4_1));
				}catch(Exception e){
					measures.add(new Double("-5"));
				}
				try{
					measures.add(new Double(v4_2));
				}catch(Exception e){
					measures.add(new Double("-5"));
				}
				try{
					measures.add(new Double(v4_3));
				}catch(Exception e){
					measures.add(new Double("-5"));
				}
				try{
					measures.add(new Double(v7_1));
				}catch(Exception e){
					measures.add(new Double("-5"));
				}
				try{
					measures.add(new Double(v7_2));
				}catch(Exception e){
					measures.add(new Double("-5"));
				}

				try{
					measures.add(new Double(v7_3));
				}catch(Exception e){
					measures.add(new Double("-5"));
				}
				System.out.println("[CpsConnectionTest]===>Measures Output===>"+measures);
				// Uses the overload without an info name, so the six values are reported as one
				// set for the host.
				addNewMeasure(measures);

		}//result

	}

	public static void main(String args[]){
		CpsConnectionTest test = new CpsConnectionTest(args);
		test.computeMeasures(new Hashtable());	
	}
}
