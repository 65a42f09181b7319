/*
 * Polls the database's latch table and reports, for each latch type, how its counters changed
 * since the previous call. computeMeasures reads every row, sums the six numeric counters of rows
 * that share a type with getAddedList, then pairs each type with its totals from prevHash. Each
 * pair goes through getDiffMeasure, two averages are derived, three deltas are divided by
 * timeSinceLastTest, and a five-value list goes to addNewMeasure keyed by the type. prevHash is
 * replaced with this call's totals at the end, so the first call only records a baseline and
 * reports nothing.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ProLatchTest extends ProgressBase{
	
	/**
	 * Latch type to its six-element totals list from the last call that returned rows and finished
	 * without an exception; the baseline for the deltas.
	 */
	Hashtable prevHash = new Hashtable();
	
public ProLatchTest(String args[]){
		
		super(args);
		setMeasureCount(measureCount);
	
	}
	
	public void computeMeasures(Hashtable ht) {
		
		Connection conn=null;
		Statement stmt=null;
		ResultSet rs=null;
	
	try{
			String sql =  "select \"_Latch-Type\" Latch_type, \"_Latch-Name\" Latch_name, \"_Latch-Busy\" Latch_busy, \"_Latch-Lock\" Latch_lock_count, \"_Latch-Spin\" Latch_spin_count," +
			"\"_Latch-Wait\" Latch_wait_count, \"_Latch-LockT\" Latch_lock_time, \"_Latch-WaitT\" Latch_wait_time, \"_Latch-Hold\" Latch_holder,"+
			"\"_Latch-HoldTenantId\" Latch_holdTenantId, \"_Latch-Qhold\" Latch_Qhold "+ 
			"from PUB.\"_Latch\"";
			
			conn = getConnection();
		
		System.out.println(connMonitoring);
		
				// On failure the statement and connection are closed here and the method returns,
				// and the outer finally block still runs after this return.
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
		String Latch_type = "";
		String Latch_name = "";
		double Latch_busy = 5.0;
		double Latch_lock_count = -5.0;
		double Latch_spin_count = -5.0;
		double Latch_wait_count = -5.0;
		double Latch_lock_time = -5.0;
		double Latch_wait_time = -5.0;
			
		// Latch type to six totals, in the order busy, lock count, spin count, wait count, lock
		// time, wait time; the index reads below depend on this order.
		Hashtable latchTypeTable = new Hashtable();
			
		while(rs.next()){
			
			Latch_type = rs.getString("Latch_type");
			Latch_name = rs.getString("Latch_name");
			// getDouble yields 0 for a SQL NULL, so a missing counter counts as zero, not as the
			// -5 marker.
			Latch_busy = rs.getDouble("Latch_busy");
			Latch_lock_count = rs.getDouble("Latch_lock_count");
			Latch_spin_count = rs.getDouble("Latch_spin_count");
			Latch_wait_count = rs.getDouble("Latch_wait_count");
			Latch_lock_time = rs.getDouble("Latch_lock_time");
			Latch_wait_time = rs.getDouble("Latch_wait_time");
			
			ArrayList curMeasureList =new ArrayList();
			curMeasureList.add(new Double(Latch_busy));
			curMeasureList.add(new Double(Latch_lock_count));
			curMeasureList.add(new Double(Latch_spin_count));
			curMeasureList.add(new Double(Latch_wait_count));
			curMeasureList.add(new Double(Latch_lock_time));
			curMeasureList.add(new Double(Latch_wait_time));
			
			// Rows of the same type are summed, e.g. lock counts 10 and 4 for one type give 14.
			if(latchTypeTable.containsKey(Latch_type)){
				
				ArrayList preAggregateList = (ArrayList)latchTypeTable.get(Latch_type);
				ArrayList aggregateList = getAddedList(curMeasureList,preAggregateList);
				latchTypeTable.put(Latch_type,aggregateList);
				
			}else{
				
				latchTypeTable.put(Latch_type,curMeasureList);
			}
			
		}
		
		// With no rows, the method returns before prevHash is replaced, so the next call is still
		// compared against the older totals.
		if(latchTypeTable==null || latchTypeTable.size()<=0)
			return;
		
		Enumeration eNum = latchTypeTable.keys();
		
		while(eNum.hasMoreElements()){
			
			String nameStr = (String)eNum.nextElement();
			ArrayList newMeasureList = (ArrayList)latchTypeTable.get(nameStr);
			// A type absent from the previous call is skipped now and only becomes a baseline for
			// the next call.
			ArrayList prevMeasureList = (ArrayList)prevHash.get(nameStr);
			if(prevMeasureList == null) 
				continue;
			
			double newLatch_busy = ((Double)newMeasureList.get(0)).doubleValue();
			double newLatch_lock_count = ((Double)newMeasureList.get(1)).doubleValue();
			double newLatch_spin_count = ((Double)newMeasureList.get(2)).doubleValue();
			double newLatch_wait_count = ((Double)newMeasureList.get(3)).doubleValue();
			double newLatch_lock_time = ((Double)newMeasureList.get(4)).doubleValue();
			double newLatch_wait_time = ((Double)newMeasureList.get(5)).doubleValue();
			
			
			double prevLatch_busy = ((Double)prevMeasureList.get(0)).doubleValue();
			double prevLatch_lock_count = ((Double)prevMeasureList.get(1)).doubleValue();
			double prevLatch_spin_count = ((Double)prevMeasureList.get(2)).doubleValue();
			double prevLatch_wait_count = ((Double)prevMeasureList.get(3)).doubleValue();
			double prevLatch_lock_time = ((Double)prevMeasureList.get(4)).doubleValue();
			double prevLatch_wait_time = ((Double)prevMeasureList.get(5)).doubleValue();
			
		
			// Each delta is new minus previous, e.g. lock count 150 after 100 gives 50, or -5 when
			// either side is negative.
			double diffLatch_busy =  getDiffMeasure(newLatch_busy,prevLatch_busy);
			double diffLatch_lock_count =  getDiffMeasure(newLatch_lock_count,prevLatch_lock_count);
			double diffLatch_spin_count =  getDiffMeasure(newLatch_spin_count,prevLatch_spin_count);
			double diffLatch_wait_count =  getDiffMeasure(newLatch_wait_count,prevLatch_wait_count);
			double diffLatch_lock_time =  getDiffMeasure(newLatch_lock_time,prevLatch_lock_time);
			double diffLatch_wait_time =  getDiffMeasure(newLatch_wait_time,prevLatch_wait_time);
			
			
			double avg_lock_time_per_lock = -5.0;
			double avg_spin_per_wait = -5.0;
			// Both averages use raw deltas, before the per-second division below. A zero delta
			// count that is not positive leaves the average at -5. The spin average divides wait time by
			// spin count.
			if(diffLatch_lock_count > 0)
				avg_lock_time_per_lock = diffLatch_lock_time/diffLatch_lock_count;
			if(diffLatch_spin_count > 0)
				avg_spin_per_wait = diffLatch_wait_time/diffLatch_spin_count;
			// Only busy, lock count and spin count become rates, e.g. a lock delta of 50 with
			// timeSinceLastTest 5 gives 10; the averages above stay unscaled.
			if(timeSinceLastTest > 0){
				diffLatch_busy = diffLatch_busy / timeSinceLastTest  ;
				diffLatch_lock_count = diffLatch_lock_count / timeSinceLastTest;
				diffLatch_spin_count= diffLatch_spin_count / timeSinceLastTest;
			}
			
			// Reported order: busy rate, lock rate, spin rate, average lock time per lock, then
			// the spin average.
			ArrayList measureList = new ArrayList();
		
			measureList.add(new Double(diffLatch_busy));
			measureList.add(new Double(diffLatch_lock_count));
			measureList.add(new Double(diffLatch_spin_count));
			measureList.add(new Double(avg_lock_time_per_lock));
			measureList.add(new Double(avg_spin_per_wait));
			
			System.out.println(nameStr + " : "+ measureList);
			addNewMeasure(nameStr,measureList);
		}
		
		// latchTypeTable and its lists are created fresh on each call, so the shallow clone's
		// shared lists are not changed by later calls.
		prevHash=(Hashtable)latchTypeTable.clone();
		
	}catch(Exception e){
		
		e.printStackTrace();
		
	}finally {
		
		closeResultSet(rs);
		closeStatement(stmt);
		closeConnnection(conn);
		// Runs on every exit path, including both early returns.
		connMonitoring.remove(entity);
	
	}
	}
	
	/**
	 * Adds two lists element by element up to aList's size, so aList1 must be at least that long.
	 * A sum below aList1's element, which happens only when the aList element is negative, keeps
	 * aList1's value: 10 plus -5 stays 10, so negative readings never lower a total.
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
        System.out.println("aggregateList::" + list);
        return list;
    }
	
	/**
	 * Returns -5 when either input is negative; otherwise returns the plain difference, which is
	 * itself negative when a counter went down, e.g. 40 after 100 gives -60.
	 */
	private double getDiffMeasure(double newMeasure,double prevMeasure){
		double diff = -5d;
		
		if(newMeasure < 0 || prevMeasure < 0 )
			return diff;
		
		
		diff = newMeasure - prevMeasure;
		
		return diff;
	}
	
	/**
	 * Runs computeMeasures endlessly with a five-second pause, so every call after the first has a
	 * baseline to compare against.
	 */
	public static void main(String args[]) throws InterruptedException{
		
		
		
		String arg[] = {"-host","192.168.9.27","-port","8003","-database_name","sampledb", "-username" ,"root", "-password" ,"<password>"};
		ProLatchTest obj = new ProLatchTest(arg);
		
		while(true){
		
			Hashtable th = new Hashtable();
			
			obj.computeMeasures(th); 
		
			Thread.sleep(5000);
			
		}
	}

}
