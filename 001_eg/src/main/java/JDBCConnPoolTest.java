import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JDBCConnPoolTest extends SapWasGenericTest {
	private static final String STANDALONE = "StandAlone";
	private static final String PORTAL = "Application_portal";
	
	// Measures for the Portal instance
	private static final String PORTAL_USED_MGD_CONNS =
		"\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/UsedManagedConnectionsCount\"";
	private static final String USED_MGD_CONNS =
		"SDK_JDBC/UsedManagedConnectionsCount";
	
	private static final String PORTAL_FREE_MGD_CONNS =
		"\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/FreeManagedConnectionsCount\"";
	private static final String FREE_MGD_CONNS =
		"SDK_JDBC/FreeManagedConnectionsCount";
	
	private static final String PORTAL_MAX_CONNS =
		"\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/MaxManagedConnectionsNumber\"";
	private static final String MAX_CONNS =
		"SDK_JDBC/MaxManagedConnectionsNumber";
	
	// Measures for the StandAlone instance
	private static final String OPENED_CONNS =
		"\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/Opened connections count\"";
		
	// Generic measures
	private static final String PORTAL_WAITING_FOR_CONN =
		"\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/WaitingForManagedConnectionCount\"";
	private static final String WAITING_FOR_CONN =
		"SDK_JDBC/WaitingForManagedConnectionCount";
	
	private static final String PORTAL_MGD_CONNS_USAGE =
		"\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/ManagedConnectionsUsageRate\"";
	
	private static final String PORTAL_TIMEDOUT_CONNS =
		"\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/TimedOutConnectionRequests\"";

	private ArrayList SKeysList, PKeysList;
	private Hashtable prevTimedoutByDescriptor = new Hashtable();

	public JDBCConnPoolTest(String[] args) {
		super(args);
		// Every row passed to addNewMeasure must hold seven values in this order.
		setMeasureCount(7);
		
		// This is a dynamic info test
		isDynamicInfoTest = true;
		
		// Measure keys for the StandAlone instance
		if(SKeysList == null) {
			SKeysList = new ArrayList();
			SKeysList.add(USED_MGD_CONNS);
			SKeysList.add(FREE_MGD_CONNS);
			SKeysList.add(MAX_CONNS);
			SKeysList.add(OPENED_CONNS);
			SKeysList.add(WAITING_FOR_CONN);
		}
		
		// Measure keys for the Portal instance
		if(PKeysList == null) {
			PKeysList = new ArrayList();
			PKeysList.add(PORTAL_USED_MGD_CONNS);
			PKeysList.add(PORTAL_FREE_MGD_CONNS);
			PKeysList.add(PORTAL_MAX_CONNS);
			PKeysList.add(PORTAL_WAITING_FOR_CONN);
			PKeysList.add(PORTAL_MGD_CONNS_USAGE);
			PKeysList.add(PORTAL_TIMEDOUT_CONNS);
		}
	}
	
	public void debugComputeMeasures(boolean addMeasures) {
		// Store all the measures
		storeMeasures();
		
		/* Process the measures for the StandAlone instance */
		Hashtable STESPmeasures = getMeasures(SKeysList, 2);
		Enumeration e = STESPmeasures.keys();
		String descriptor;
		ArrayList measures;
		while(e.hasMoreElements()) {
			descriptor = (String) e.nextElement();
			
			// Process all the ArrayList objects
			measures = (ArrayList) STESPmeasures.get(descriptor);
			procList(measures, false);
			
			// Now add two more measures, not available for this instance
			measures.add(NADbl);
			measures.add(NADbl);
			
			// Add the measure (the descriptor is just a String)
			if(addMeasures) {
				// The instance suffix keeps StandAlone and Portal rows for the same descriptor
				// under separate names.
				addNewMeasure((descriptor + "-" + STANDALONE), measures);
			}
			printOut("Added new measure for descriptor "+descriptor+"-"+STANDALONE+" measures : "+measures);
		}
		
		/* Process the measures for the Portal application */
		STESPmeasures = getMeasures(PKeysList, 2);
		e = STESPmeasures.keys();
		Double prevSucc = null;
		while(e.hasMoreElements()) {
			descriptor = (String) e.nextElement();
			
			// Process all the ArrayList objects
			measures = (ArrayList) STESPmeasures.get(descriptor);
			procList(measures, false);
			
			// Now add a new measure
			measures.add(3, NADbl);

			// Timed out requests are reported as the change since the previous run
			Double successful = (Double) measures.get(6);
			Double prevTimedout = (Double) prevTimedoutByDescriptor.get(descriptor);
			Double avgTimedout;
			// On the first pass there is no earlier count, so the change is reported as -5.0.
			if(prevTimedout == null) {
				avgTimedout = new Double(-5.0);
			} else if(successful.doubleValue() != -5.0 && prevTimedout.doubleValue() != -5.0) {
				avgTimedout = new Double(successful.doubleValue() - prevTimedout.doubleValue());
			} else {
				avgTimedout = new Double(-5.0);
			}
			measures.set(6, avgTimedout);
			// The previous count is kept per Portal descriptor, so each delta is taken against
			// the same descriptor's count from the previous run.
			prevTimedoutByDescriptor.put(descriptor, successful);
			
			// Add the measure (the descriptor is just a String)
			if(addMeasures) {
				addNewMeasure((descriptor + "-" + PORTAL), measures);
			}
			printOut("Added new measure for descriptor "+descriptor+"-"+PORTAL+" measures : "+measures);
		}
	}
	
	public void computeMeasures(Hashtable params) {
		debugComputeMeasures(true);
	}
	
	public static void main(String args[]) {
		JDBCConnPoolTest test = new JDBCConnPoolTest(args);
		test.decryptPassword();
		// Several rounds are run so the timed-out delta gets a previous value to work from after
		// the first pass.
		for(int i = 0; i < 3; i++) {
			test.printOut(">>> Round " + (i + 1));
			test.debugComputeMeasures(false);
			test.printOut("Standalone keys : " + test.SKeysList);
			test.printOut("Portal keys : " + test.PKeysList);
		}
	}
}
