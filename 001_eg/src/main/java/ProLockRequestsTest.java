/*
 * Reads per-user lock request counters and reports how each user's counters changed since the
 * previous call. computeMeasures sums six counters over the rows that share a user name, then, for
 * each user also present in prevHash, turns the totals into per-element differences divided by
 * timeSinceLastTest with getDiffMeasureList and hands them to addNewMeasure keyed by the name.
 * prevHash is replaced with the current totals at the end, so the first call only records a
 * baseline.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ProLockRequestsTest extends ProgressBase{
	
	/**
	 * User name to the six-element totals list from the last call that returned rows and finished
	 * without an exception.
	 */
	Hashtable prevHash = new Hashtable();
	
public ProLockRequestsTest(String args[]){
		
		super(args);
		setMeasureCount(measureCount);
	
	}
	
	public void computeMeasures(Hashtable ht) {
		
		Connection conn=null;
		Statement stmt=null;
		ResultSet rs=null;
	
	try{
		
		String sql1 = "selec _LockReq from PUB._LockReq"; 
			String sql =  "select \"_LockReq-Name\" user_name, \"_LockReq-Num\" user_number, " +
					" \"_LockReq-ExclFind\" exclusive_lock, \"_LockReq-RecLock\" record_lock, \"_LockReq-RecWait\" record_lock_wait," +
					" \"_LockReq-SchLock\" schema_lock, "+ 
					" \"_LockReq-SchWait\" schema_lock_wait, \"_LockReq-ShrFind\" shared_lock, \"_LockReq-TrnLock\" trans_lock, "+
					" \"_LockReq-TrnWait\" trans_lock_wait, \"_LockReq-TenantId\" tenant_id "+
					"from PUB.\"_LockReq\" WHERE \"_LockReq-Name\" IS NOT NULL ";
			
			conn = getConnection();
		
		System.out.println(connMonitoring);
		
				try{
				stmt = conn.createStatement();
				}catch(Exception e){
				logToErrorFile("Error : ",entity," Failed to create Statment" + targetHost);
				e.printStackTrace();
				closeStatement(stmt);
				closeConnnection(conn);
				
				return;
				}
		
		rs =stmt.executeQuery(sql);
		String user_name = "";
		double user_number = 5.0;
		double exclusive_lock = -5.0;
		double record_lock = -5.0;
		double record_lock_wait = -5.0;
		double schema_lock = -5.0;
		double schema_lock_wait = -5.0;
		double shared_lock = -5.0;
		double trans_lock = -5.0;
		double trans_lock_wait = -5.0;
		
			
		// User name to six values, in the order exclusive finds, record locks, record waits,
		// shared finds, transaction locks, transaction waits. The query's IS NOT NULL filter
		// matters here, because Hashtable rejects a null key.
		Hashtable UserHash = new Hashtable();
			
		while(rs.next()){
			
			// getDouble below yields 0 for a SQL NULL column.
			user_name = rs.getString("user_name");
			exclusive_lock = rs.getDouble("exclusive_lock");
			record_lock = rs.getDouble("record_lock");
			record_lock_wait = rs.getDouble("record_lock_wait");
			schema_lock = rs.getDouble("schema_lock");
			schema_lock_wait = rs.getDouble("schema_lock_wait");
			shared_lock = rs.getDouble("shared_lock");
			trans_lock = rs.getDouble("trans_lock");
			trans_lock_wait = rs.getDouble("trans_lock_wait");
			
			ArrayList curMeasureList =new ArrayList();
			curMeasureList.add(new Double(exclusive_lock));
			curMeasureList.add(new Double(record_lock));
			curMeasureList.add(new Double(record_lock_wait));
			curMeasureList.add(new Double(shared_lock));
			curMeasureList.add(new Double(trans_lock));
			curMeasureList.add(new Double(trans_lock_wait));
			
			// Rows with the same name are summed, e.g. record locks 7 and 3 for one user give 10.
			if(UserHash.containsKey(user_name)){
				
				ArrayList preAggregateList = (ArrayList)UserHash.get(user_name);
				ArrayList aggregateList = getAddedList(curMeasureList,preAggregateList);
				UserHash.put(user_name,aggregateList);
				
			}else{
				
				UserHash.put(user_name,curMeasureList);
			}
			
		}
		
		// With no rows, the method returns before prevHash is replaced, keeping the older baseline
		// for the next call.
		if(UserHash==null || UserHash.size()<=0)
			return;
		
		Enumeration eNum = UserHash.keys();
		
		while(eNum.hasMoreElements()){
			
			String nameStr = (String)eNum.nextElement();
			ArrayList newMeasureList = (ArrayList)UserHash.get(nameStr);
			// A user not seen in the previous call is only recorded now as a baseline.
			ArrayList prevMeasureList = (ArrayList)prevHash.get(nameStr);
			if(prevMeasureList == null) 
				continue;
			
			ArrayList diffMeasureList = getDiffMeasureList(newMeasureList,prevMeasureList);
			addNewMeasure(nameStr,diffMeasureList);
			
		}
		
		
		// UserHash is rebuilt on each call, so the shallow clone's shared lists stay unchanged
		// afterwards.
		prevHash=(Hashtable)UserHash.clone();
		
	}catch(Exception e){
		
		e.printStackTrace();
		
	}finally {
		
		closeResultSet(rs);
		closeStatement(stmt);
		closeConnnection(conn);
		connMonitoring.remove(entity);
	
	}
	}
	
	/**
	 * Element-wise sum over aList's size. A negative element in aList leaves aList1's value
	 * unchanged, e.g. 10 plus -2 keeps 10.
	 */
	private ArrayList getAddedList(ArrayList aList, ArrayList aList1){
        
		ArrayList list = new ArrayList();
        double add = 0;
        for(int i = 0; i < aList.size(); i++)
        {
            double obj = ((Double)aList.get(i)).doubleValue();
            double obj1 = ((Double)aList1.get(i)).doubleValue();
            add = obj1 + obj;
            if(add < obj1)
                add = obj1;
            list.add(new Double(add));
        }
        return list;
    }
	
	/**
	 * Returns one value per element, in the input order. When both readings are non-negative the
	 * value is new minus previous, divided by timeSinceLastTest when that is positive: 130 after
	 * 100 with 5 gives 6.
	 */
	private ArrayList getDiffMeasureList(ArrayList newList,ArrayList prevList){
		double diff = -5d;
		
		ArrayList diffList = new ArrayList();
		
		for(int a=0;a< newList.size();a++){
		
			double newMeasure = ((Double)newList.get(a)).doubleValue();
			double prevMeasure = ((Double)prevList.get(a)).doubleValue();
					
			if( newMeasure >= 0 && prevMeasure >= 0 )
				diff = newMeasure - prevMeasure;
		
			if(timeSinceLastTest > 0)
			diff /= timeSinceLastTest;
			
			diffList.add(new Double(diff));
		}
		
		
		
		
		return diffList;
	}
	
	/**
	 * Calls computeMeasures every five seconds without end, so every call after the first reports
	 * deltas.
	 */
	public static void main(String args[]) throws InterruptedException{
		
		
		
		String arg[] = {"-host","192.168.9.27","-port","9001","-database_name","egtest", "-username" ,"root", "-password" ,"<password>"};
		ProLockRequestsTest obj = new ProLockRequestsTest(arg);
		
		while(true){
		
			Hashtable th = new Hashtable();
			
			obj.computeMeasures(th); 
		
			Thread.sleep(5000);
			
		}
	}

}
