/*
 * Reports, per user name, how the number of locks listed in PUB."_UserLock" changes between runs.
 * Each run counts the rows with a non-null lock type for each user, compares each count with the
 * previous run's and reports the change and the change per second. A user gets no measures until
 * two successive non-empty runs have both seen it.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ProUsersLockTest extends ProgressBase {
	
	/**
	 * User name to lock count from the last run that returned rows.
	 */
	Hashtable prevHash = new Hashtable();
	
        public ProUsersLockTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        
    }
            
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public  void computeMeasures(Hashtable hashtable){
    
    Connection dbConn = null;						
	Statement stmt = null;					
	ResultSet rs = null;	
		

	try{
    	String query="select \"_UserLock-Name\" user_name," 
    		    +"\"_UserLock-Recid\" record_id,"
    			+" \"_UserLock-Table\" table_no," 
    		    +"\"_UserLock-TenantId\" tenant_id," 
    		    +"\"_UserLock-Type\" lock_type," 
    		    +"\"_UserLock-Usr\" user_number " 
    		    +"from PUB.\"_UserLock\" " 
    		    +"WHERE " 
    		    +"\"_UserLock-Name\" IS NOT NULL ";
    	
    	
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
    	 String lock_type_name = "";
    	 Double temp = null;  
		double valuetoput = 0.0; 
		
    	 Hashtable currHash = new Hashtable(); 
		
		// count the locks held per user
		while (rs.next()) {
			lock_type_name = rs.getString("user_name");
			String lock_type = rs.getString("lock_type");
			
			// A row with a null lock type leaves the user's count as it is; that row is skipped.
			if (currHash.containsKey(lock_type_name)) {
				Double temp1 = (Double)currHash.get(lock_type_name);
				if (lock_type == null){
					valuetoput = temp1.doubleValue();
				} else {
					valuetoput = temp1.doubleValue()+1;
				}
				currHash.put(lock_type_name,new Double(valuetoput));

				
			} else {
				// A user whose first row has a null lock type starts at 0, so users holding no
				// locks still appear with a count.
				if (lock_type == null){
					valuetoput = 0.0;
				} else {
					valuetoput = 1.0;
				}
				currHash.put(lock_type_name,new Double(valuetoput));
			}
			
		}
		if (currHash != null && currHash.size() > 0) {
			for (Enumeration allLockedTypeNames = currHash.keys(); allLockedTypeNames.hasMoreElements();) {
				String lockedTypeName = (String) allLockedTypeNames.nextElement();
				double currVal = ((Double)currHash.get(lockedTypeName)).doubleValue();
				// An empty prevHash marks the first run, which only records counts.
				if ((prevHash == null) || (prevHash.size() == 0)) {
 					continue;
 				} 
				Double prevValue = (Double)prevHash.get(lockedTypeName);
				if (prevValue == null) {
					continue;
				}
				double prevVal = prevValue.doubleValue();
				double diff = currVal - prevVal;
				double diffPerSec = 0.0;
 				if ((currVal < 0) || (prevVal <0 )) {
 					diff = -5;
 				}
 				// For example 3 locks before and 5 now over 10 seconds give a change of 2 and 0.2
 				// per second; a timeSinceLastTest of zero or less leaves the rate at 0.
 				if (timeSinceLastTest > 0){
 					diffPerSec = diff / timeSinceLastTest;
 				}
				ArrayList measureList = new ArrayList();
				measureList.add(new Double(diff));
				measureList.add(new Double(diffPerSec));
				System.err.println("lock_type_name::"+lockedTypeName+" measureList:"+measureList);
				addNewMeasure(lockedTypeName,measureList);
			} 
 			// Replaced only after a non-empty run, so an empty result keeps the older counts for
 			// the next comparison.
 			prevHash = (Hashtable) currHash.clone();

		}
    } catch (Exception ex) {
    	ex.printStackTrace();
    } 
	finally {
	closeResultSet( rs );	
	closeStatement(stmt);
	closeConnnection(dbConn);	
	// Closes resources and drops this entity from connMonitoring on every path, a failed query
	// included.
	connMonitoring.remove(entity);	
    	}
       
    }
            
                  
        /**
         * Polls every five seconds forever with a sample argument set.
         */
        public static void main( String args[] ) throws InterruptedException {
        String[] a={ "-host", "192.168.8.247","-port","8910","-database_name","oebps","-username","dbadmin","-password","<password>" };

        ProUsersLockTest p=new ProUsersLockTest(a);
        		
        while(true){
         p.computeMeasures(new Hashtable());
         Thread.sleep(5000);}
         }
}
