/*
 * Checks that the database answers a simple query and reports two measures: availability (100 or
 * 0) and query response time in seconds, which is -5.0 when the connect fails.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class DbConnectionTest extends DbBaseTest {

	public DbConnectionTest(String []args) {
	
		super(args);
		setMeasureCount(2);
	}

	public void computeMeasures(Hashtable params) {

		ArrayList baseQueryList = getOutput("select node, onlinestatedate from instance");

		ArrayList mList = new ArrayList();
		
		// Only a failed connect yields null; a query error still counts as available.
		if(baseQueryList == null) {		

			mList.add(new Double(0));
			mList.add(new Double(-5.0));	

		} else {
			
			mList.add(new Double(100));
			mList.add(new Double(respTime));
		}
		addNewMeasure(mList);
	}
	
	public static void main (String []args) {
		
		DbConnectionTest conTest = new DbConnectionTest(args); 
		
		conTest.computeMeasures(new Hashtable());
	}
}
