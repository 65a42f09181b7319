/*
 * Reports, per user name, how fast seven I/O counters from PUB."_UserIO" change. Each run sums the
 * counters of rows that share a user name, compares each user's totals with those kept from the
 * previous run and reports the difference divided by the seconds since the last test. prevHash
 * carries totals between runs, so a user first seen in one run is reported from the next run
 * onward.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ProUserIOTest extends ProgressBase {
	
	
	/**
	 * User name to the seven summed counters from the last run that returned any rows.
	 */
	Hashtable prevHash = new Hashtable();
		  
	
	
        public ProUserIOTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        
    }
      
    @SuppressWarnings({ "unchecked", "rawtypes" })
	public  void computeMeasures(Hashtable hashtable) {
    
    Connection dbConn = null;						
	Statement stmt = null;					
	ResultSet rs = null;	
		
	
	 try{
    	String query = "select \"_UserIO-Name\" user_name,"
    			+ " \"_UserIO-TenantId\" user_tenant_id,"
    			+ "\"_UserIO-DbAccess\" db_access ,"
    			+ "\"_UserIO-DbRead\" db_read_operation,"
    			+ "\"_UserIO-DbWrite\" db_write_operation,"
    			+ "\"_UserIO-BiRead\" bi_read_operation,"
    			+ "\"_UserIO-BiWrite\" bi_write_operation,"
    			+ "\"_UserIO-AiRead\" ai_read_operation,"
    			+ "\"_UserIO-AiWrite\"ai_write_operation "
    			+ "from PUB.\"_UserIO\" where"
    			+ " \"_UserIO-Name\" IS NOT NULL";
    	
    	
    	dbConn = getConnection();
    	System.out.println(connMonitoring);
    	try {
    		stmt = dbConn.createStatement();
    	}catch (Exception e) {
    		logToErrorFile("Error : ", entity,
    				" Failed to create Statment" + targetHost);
    		e.printStackTrace();
    		closeStatement(stmt);
    		closeConnnection(dbConn);
    		return;
    	}
    	
    	 rs = stmt.executeQuery( query );
    	 String userName = "";
    	
    	 double user_tenant_id = 5;
    	 double db_read = -5;
    	 double db_write = -5;
    	 double bi_read = -5;
    	 double bi_write = -5;
    	 double ai_read = -5;
    	 double ai_write = -5;
    	 double db_access = -5;
    	 
    	
		
    	 
		Hashtable currHash = new Hashtable();
		while (rs.next()) {
			
			userName = rs.getString("user_name");               
			user_tenant_id = rs.getDouble("user_tenant_id");
			db_access  = rs.getDouble("db_access");
			db_read  = rs.getDouble("db_read_operation");
			db_write = rs.getDouble("db_write_operation");
			bi_read = rs.getDouble("bi_read_operation");
			bi_write = rs.getDouble("bi_write_operation");
			ai_read = rs.getDouble("ai_read_operation");
			ai_write = rs.getDouble("ai_write_operation");
			 
			// This order sets the measure order: access, DB read and write, BI read and write, AI
			// read and write; the tenant id is read but not reported.
			ArrayList measureList = new ArrayList();
			
			measureList.add(new Double(db_access));
			measureList.add(new Double(db_read));
			measureList.add(new Double(db_write));
			measureList.add(new Double(bi_read));
			measureList.add(new Double(bi_write));
			measureList.add(new Double(ai_read));
			measureList.add(new Double(ai_write));
			
			
			
			// rows of the same user are summed up
			if (currHash.containsKey(userName)) {
				ArrayList prevMeasureList = (ArrayList) currHash.get(userName);
				ArrayList currentMeasureList = getAddedList(measureList,
						prevMeasureList);
				currHash.put(userName, currentMeasureList);
			} else {
				currHash.put(userName, measureList);
			}
			
		}
	
		// A run with no rows reports nothing and keeps prevHash, so the next run compares against
		// the last non-empty run.
		if (currHash != null && currHash.size() > 0) {
		    for (Enumeration allUsers = currHash.keys(); allUsers.hasMoreElements();) {
			String userName_str = (String) allUsers.nextElement();
			ArrayList currMeasureList = (ArrayList) currHash.get(userName_str);
			ArrayList prevMeasureList = (ArrayList) prevHash.get(userName_str);
			
			if (prevMeasureList  == null) {
				continue;
			}
			ArrayList measureList = getDiffMeasureList(currMeasureList, prevMeasureList);
			System.out.println(userName_str + " : " + measureList);
			addNewMeasure(userName_str, measureList);
		    }
		    // The clone copies the table but shares its lists; currHash is built fresh each run,
		    // so those lists are not changed later.
		    prevHash = (Hashtable) currHash.clone();
		}
    } catch (Exception ex) {
    	ex.printStackTrace();
    } 
	finally {
	closeResultSet( rs );	
	closeStatement(stmt);
	closeConnnection(dbConn);	
	// Closes in reverse order of opening and drops this entity from connMonitoring, also after a
	// failed query.
	connMonitoring.remove(entity);	
    	}
       
    }
      
    
    /**
     * Adds the two lists index by index over the first list's length, so the second must be at
     * least as long. A negative first value pulls the sum below the second value, so the second is
     * kept: 3 and 7 give 10, -5 and 7 give 7.
     */
    private ArrayList getAddedList(ArrayList prevList, ArrayList currList) {
		double currVal = 0;
		double prevVal = 0;
		ArrayList measureList = new ArrayList();
		for (int i = 0; i < prevList.size(); i++) {
			currVal = ((Double) prevList.get(i)).doubleValue();
			prevVal = ((Double) currList.get(i)).doubleValue();
			double val = prevVal + currVal;
			if (val < prevVal) {
				val = prevVal;
			}
			measureList.add(new Double(val));
		}
		return measureList;
	}

    // per-second rate of change; -5 when a value is unavailable
    private ArrayList getDiffMeasureList(ArrayList currList, ArrayList prevList) {
		double presentVal = 0;
		double previousVal = 0;
		double diff = -5;
		ArrayList measureList = new ArrayList();
		for (int i = 0; i < currList.size(); i++) {
			// For example 150 now and 100 before, with 50 seconds since the last test, gives 50 /
			// 50 = 1.0.
			presentVal = ((Double) currList.get(i)).doubleValue();
			previousVal = ((Double) prevList.get(i)).doubleValue();
			if ((presentVal >= 0) && (previousVal >= 0)) {
				diff = presentVal - previousVal;
			}
			// A timeSinceLastTest of zero or less leaves the raw difference.
			if (timeSinceLastTest > 0){
				diff = diff / timeSinceLastTest;
			}
			measureList.add(new Double(diff));
		}
		return measureList;
	}

	/**
	 * Parses a number and returns -5 for text that does not parse, null included.
	 */
	private double getDoubleValue(String ddValue) {
		double tempDouble = -5;
        try {
                tempDouble = Double.parseDouble(ddValue);
        }catch (Exception e){ }
        return tempDouble;
	}

        /**
         * Runs the test every five seconds forever with a sample argument set.
         */
        public static void main( String args[] ) throws InterruptedException {
        String[] a={ "-host", "192.168.9.27","-port","9000","-database_name","sampledb","-username","root","-password","<password>" };

        ProUserIOTest p=new ProUserIOTest(a);
        		
        while(true){
         p.computeMeasures(new Hashtable());
         Thread.sleep(5000);}
         }
}
