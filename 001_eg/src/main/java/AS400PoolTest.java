/*
 * Collects per-pool memory figures from an IBM i system and reports one row of measures per named
 * system pool. The constructor reads the server name and credentials from the test parameters.
 * computeMeasures opens a connection through AS400Helper, walks the pools from SystemStatus, and
 * passes each pool's values to addNewMeasure keyed by its trimmed name. The command service is
 * disconnected on both the normal and the failure path.
 */
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SystemPool;
import com.ibm.as400.access.SystemStatus;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class AS400PoolTest extends GenericTest {
	private String system = null;
	private String userID = null;
	private String password = null;
	
	public AS400PoolTest(String[] args) {
		super(args);
		isNewDynamicInfoTest = true;
		system = getValueForParam("ServerName");
		userID = getValueForParam("UserID");
		password = getValueForParam("Password");
		setMeasureCount(measureCount);
	}

	public static void main(String[] args) {
		AS400PoolTest test = new AS400PoolTest(args);
		Hashtable dummy = new Hashtable();
		test.computeMeasures(dummy);
	}

	public void computeMeasures(Hashtable params) {
		AS400 system_connect = null;
		try {
			system_connect = AS400Helper.getAS400Instance(system, userID, password, this);
			// A null connection ends the run with no measures and nothing to disconnect.
			if (system_connect == null)
				return;
			SystemStatus status = new SystemStatus(system_connect);
			status.setCaching(true);
			if (status.isCaching()) {
				Enumeration pools = status.getSystemPools();
				double size, reservedSize;
				double dbFaults, dbPages, nonDbFaults, nonDbPages;
				SystemPool pool;
				while (pools.hasMoreElements()) {
					pool = (SystemPool) pools.nextElement();
					// Information is loaded for each pool before any getter is called; pools with
					// a blank name are skipped.
					pool.loadInformation();
					String bufPoolName = pool.getName();
					if (bufPoolName == null || bufPoolName.trim().length() == 0)
						continue;
					bufPoolName = bufPoolName.trim();
					// Each figure has its own try, so one failing getter reports 0 for that figure
					// rather than dropping the pool; a size of 2048 is reported as 2.
					try {
						size = pool.getSize() / 1024;
					} catch (Exception e) {
						size = 0;
					}
					try {
						reservedSize = pool.getReservedSize() / 1024;
					} catch (Exception e) {
						reservedSize = 0;
					}
					try {
						// The int cast drops any fractional part, so 12.7 becomes 12.
						dbPages = (int) pool.getDatabasePages();
					} catch (Exception e) {
						dbPages = 0;
					}
					try {
						dbFaults = (int) pool.getDatabaseFaults();
					} catch (Exception e) {
						dbFaults = 0;
					}
					try {
						nonDbPages = (int) pool.getNonDatabasePages();
					} catch (Exception e) {
						nonDbPages = 0;
					}
					try {
						nonDbFaults = (int) pool.getNonDatabaseFaults();
					} catch (Exception e) {
						nonDbFaults = 0;
					}
					ArrayList measureList = new ArrayList();
					measureList.add(new Double(size));
					measureList.add(new Double(reservedSize));
					measureList.add(new Double(-5));

					// The first three values are always sent; the four page and fault figures
					// follow only when measureCount is above 3, giving seven values.
					if(measureCount > 3){
						measureList.add(new Double(dbPages));
						measureList.add(new Double(dbFaults));
						measureList.add(new Double(nonDbPages));
						measureList.add(new Double(nonDbFaults));
					}
					if (debug)
						System.out.println(" measures  =>" + measureList + " for poolName =>" + bufPoolName);
					addNewMeasure(bufPoolName, measureList);
				}
			}
			system_connect.disconnectService(com.ibm.as400.access.AS400.COMMAND);
		} catch (Exception e) {
			e.printStackTrace();
			if (system_connect != null)
				system_connect.disconnectService(com.ibm.as400.access.AS400.COMMAND);
		}
	}
}
