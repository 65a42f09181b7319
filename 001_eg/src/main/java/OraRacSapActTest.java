/*
 * Samples Oracle RAC active session history and reports, for each instance and module, how many
 * foreground session samples fell into each of seven wait classes. The constructor reads the
 * connection parameters once, and each computeMeasures call opens a cluster connection, runs one
 * query and closes it again. The first call that finds a sample time only records the newest one
 * in the time field. Every later call reads the samples newer than that time, moves time forward,
 * and publishes a seven-value measure for each module plus a Summary holding the same seven
 * totals.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * This Test will get Session Details from RAC Instance
 */


public class OraRacSapActTest extends GenericTest {
	/**
	 * Blank values and the literal NULL or none are turned into empty strings by the constructor.
	 */
	private String oraSid="",userName="",userPasswd="";
	/**
	 * Set to false when servicename is missing, blank, NULL or none; it is passed with serviceName
	 * to the connection manager.
	 */
	private boolean service = true;
	private String serviceName = "";
	/**
	 * Counts the passes that ended with a start time; zero selects the baseline query.
	 */
	private int timeCount=0;
	/**
	 * Holds the last sample time seen, in the DD-MM-YYYY HH24.MI.SS.FF3 format. to_char and
	 * to_timestamp use the same format, so the value can be put back into the next query
	 * unchanged.
	 */
	private String time = "";
	public OraRacSapActTest(String args[]) {
		super(args);
		// Seven measures match the seven wait-class values added for each key below.
		setMeasureCount(7);
		isDynamicInfoTest = true;
		oraSid = getValueForParam("orasid");
		userName = getValueForParam("username");
		// The user name is read from username and falls back to user; the SID falls back from
		// orasid to sid in the same way.
		if(userName==null)
    			userName = getValueForParam("user");
    		userPasswd = getValueForParam("password");
    		serviceName = getValueForParam("servicename");
		String f =getValueForParam("debug");
    		boolean debug = false;
    		if(f!=null&&(f.equalsIgnoreCase("true")||f.equalsIgnoreCase("yes")))
    			debug = true;
		if(oraSid==null)
			oraSid = getValueForParam("sid");
		if(userName==null||userName.equalsIgnoreCase("NULL")||userName.equalsIgnoreCase("none")||userName.length()==0)
			userName="";
		if(oraSid==null||oraSid.equalsIgnoreCase("NULL")||oraSid.equalsIgnoreCase("none")||oraSid.length()==0)
			oraSid="";
		if(userPasswd==null||userPasswd.equalsIgnoreCase("NULL")||userPasswd.equalsIgnoreCase("none")||userPasswd.length()==0)
			userPasswd="";
		if(serviceName==null||serviceName.equalsIgnoreCase("NULL")||serviceName.equalsIgnoreCase("none")||serviceName.length()==0)
			service=false;
	}
	public void computeMeasures( Hashtable ht) {	
		Hashtable tempHash = new Hashtable();
		Connection con = null;
		StringBuffer strBuff = new StringBuffer();
		Statement st = null;
		ResultSet rs = null;
		ResultSet rs1= null;
		// The baseline pass only fetches the newest sample time, so later passes count only
		// samples taken after this point.
		if(timeCount==0){
			strBuff.append("SELECT to_char(max(sample_time), 'DD-MM-YYYY HH24.MI.SS.FF3') sample_time FROM gv$active_session_history");
		}else {
			// Groups the samples after time by sample time, instance and module, keyed as DB0,
			// then inst_id, an underscore and the module name. Each class column sums the sample
			// counts of that wait class, and cpu takes the class matching '', which Oracle treats
			// as null. Rows are ordered by time, so the last row carries the newest time.
			strBuff.append("select to_char(time, 'DD-MM-YYYY HH24.MI.SS.FF3') time,'DB0'||inst_id||'_'||module")
			       .append(" module_name,sum(decode(class, '', asl, 0)) ")
			       .append("cpu,sum(decode(class, 'User I/O', asl, 0)) userio,sum(decode(class, 'Cluster', asl, 0)) ")
			       .append("cluste,sum(decode(class, 'Commit', asl, 0)) commit, sum(decode(class, 'Application', ")
			       .append("asl, 0)) txlock, sum(decode(class, 'Concurrency', asl, 0)) ")
			       .append("latch, sum(decode(class, 'Other', asl, 0)) other, ")
			       .append("sum(asl) total from (select inst_id,sample_time time, module , wait_class ")
			       .append("class, count(*) asl from  gv$active_session_history where sample_time > to_timestamp('")
			       .append(time)
			       .append("', 'DD-MM-YYYY HH24.MI.SS.FF3') and session_type = 'FOREGROUND' and module > ' ' group by ")
			       .append("sample_time,module,wait_class,inst_id ) group by time,inst_id,module order by time");
	 	}
		String query = strBuff.toString();
		if(debug)
			System.out.println("OraRacSapActTest..............."+query);
		try{
			con = ConnectionManager.getOraClstrConn(entity, targetHost, portNo,
						   oraSid,service,serviceName, userName, userPasswd,
						   debug);
			if(con==null){ System.out.println("Connection is null ");return;}
			// These running totals cover every row of the pass and become the Summary measure.
			double nbrcpu=0,nbrio=0,nbrcluste=0,nbrcommit=0,nbrtxlock=0,nbrlatch=0,nbrother=0;
			if(timeCount!=0){
				st = con.createStatement();
				rs =  st.executeQuery(query);
				ArrayList tempAlist = null;
				ArrayList tempList = new ArrayList();
				while(rs.next()){
					tempAlist = new ArrayList();
					String date   = rs.getString(1).trim();
					String mod    = rs.getString(2).trim();
					String cpu    = rs.getString(3).trim();
					String userio = rs.getString(4).trim();
					String cluste = rs.getString(5).trim();
					String commit = rs.getString(6).trim();
					String txlock = rs.getString(7).trim();
					String latch  = rs.getString(8).trim();
					String other  = rs.getString(9).trim();
				    	nbrcpu+=Double.parseDouble(cpu);
					nbrio+=Double.parseDouble(userio);
					nbrcluste += Double.parseDouble(cluste);
					nbrcommit+=Double.parseDouble(commit);
					nbrtxlock+=Double.parseDouble(txlock);
					nbrlatch+=Double.parseDouble(latch);
					nbrother+=Double.parseDouble(other);
					// Because rows arrive in time order, time holds the newest sample after the
					// loop. When no rows come back, time stays the same and the next call reads
					// the same window again.
					time = date;
					if(tempHash.containsKey(mod)){
						// accumulate this row onto the module's earlier values in a fresh list
						ArrayList prevAlist = (ArrayList)tempHash.get(mod);
						// Indexes 0 to 6 hold the cpu, userio, cluste, commit, txlock, latch and
						// other sums in that order, whatever the local names say. For example, if
						// a module's rows show cpu 2 and then cpu 3, index 0 becomes 5.
						double preWait = (Double)prevAlist.get(0);
						double curWait = (Double)prevAlist.get(1);
						double preTime = (Double)prevAlist.get(2);
						double curTime = (Double)prevAlist.get(3); 
						double totWait = (Double)prevAlist.get(4); 
						double totTime = (Double)prevAlist.get(5);
						double average = (Double)prevAlist.get(6);
						double modCpu    = preWait+ Double.valueOf(cpu.trim());
						double modIo     = curWait+ Double.valueOf(userio.trim());
						double modCluste = preTime+ Double.valueOf(cluste.trim());
						double modCommit = curTime+ Double.valueOf(commit.trim());
						double modTxlock = totWait+ Double.valueOf(txlock.trim());
						double modLatch  = totTime+ Double.valueOf(latch.trim());
						double modOther  = average+ Double.valueOf(other.trim());
						tempAlist.add(new Double(modCpu));
						tempAlist.add(new Double(modIo));
						tempAlist.add(new Double(modCluste));
						tempAlist.add(new Double(modCommit));
						tempAlist.add(new Double(modTxlock));
						tempAlist.add(new Double(modLatch));
						tempAlist.add(new Double(modOther));
						if(debug){
							System.out.println("[OraRacSapActTest]:====>modName:=="+mod);
		    				System.out.println("[OraRacSapActTest]:====>prewait:=="+modCpu);
		    				System.out.println("[OraRacSapActTest]:====>curwait:=="+modIo);
		    				System.out.println("[OraRacSapActTest]:====>pretime:=="+modCluste);
		    				System.out.println("[OraRacSapActTest]:====>curtime:=="+modCommit); 
		    				System.out.println("[OraRacSapActTest]:====>totWait:=="+modTxlock); 
		    				System.out.println("[OraRacSapActTest]:====>totTime:=="+modLatch);
		    				System.out.println("[OraRacSapActTest]:====>average:=="+modOther);
		    				System.out.println();
						}
						tempHash.put(mod, tempAlist); 
					}else{
						tempAlist.add(new Double(cpu));
						tempAlist.add(new Double(userio));
						tempAlist.add(new Double(cluste));
						tempAlist.add(new Double(commit));
						tempAlist.add(new Double(txlock));
						tempAlist.add(new Double(latch));
						tempAlist.add(new Double(other));
						tempHash.put(mod, tempAlist);
					}
				}
				closeRS(rs);closeST(st);
				// tempHash is created fresh on each call, so the module sums cover only the rows
				// read in this pass.
				if(tempHash!=null && tempHash.size()>0){
					for(Iterator iter = tempHash.keySet().iterator(); iter.hasNext();){   
	    				String key = (String)iter.next();
						ArrayList temp = (ArrayList)tempHash.get(key);
						if(debug)System.out.println("[OraRacSapActTest]:====>temp................."+temp);
						if(temp!=null&&temp.size()>0)
		      				addNewMeasure(key, temp);
					}
				}
				// Summary is published even when the pass read no rows, in which case all seven
				// values are zero.
				tempList.add(new Double(nbrcpu));
				tempList.add(new Double(nbrio));
				tempList.add(new Double(nbrcluste));
				tempList.add(new Double(nbrcommit));
				tempList.add(new Double(nbrtxlock));
				tempList.add(new Double(nbrlatch));
				tempList.add(new Double(nbrother));
				if(tempList!=null&&tempList.size()>0){
		      		addNewMeasure("Summary", tempList);
				} 				
			}else{
				st = con.createStatement();
				rs1 =  st.executeQuery(query);
				// max() returns one row; a null result leaves time null, and the next call then
				// repeats this query.
				while(rs1.next()){time=rs1.getString(1);}
				closeRS(rs1);closeST(st);
			}closeConn(con);
		}catch(Exception e) {
			 e.printStackTrace();
		}finally {
			closeRS(rs);closeRS(rs1);closeST(st);closeConn(con);
		}
		// The counter rises only once a start time exists, so a failed or empty first pass is
		// repeated on the next call.
		if(time!=null&&time.length()>0)
			timeCount++;
	}
	/**
	 * Each close helper acts only on a non-null object and ignores any exception, so the finally
	 * block can call them on objects that are already closed or never opened.
	 */
	void closeRS(ResultSet rs){try {if(rs!=null) {rs.close();rs=null;}}catch (Exception e) {rs=null;}}
	void closeST(Statement st){try {if(st!=null) {st.close();st=null;}}catch (Exception e) {st=null;}}
	void closeConn(Connection con){try {if(con!=null) {con.close();con=null;}}catch (Exception e) {con=null;}}
	public static void main(String[] args) {
			OraRacSapActTest test = new OraRacSapActTest(args);
			while(true) {
				try {
			 		// Each call gets a new Hashtable. The only state kept between calls is time
			 		// and timeCount.
			 		test.computeMeasures(new Hashtable());
			 		Thread.sleep(1000);
			    }catch (Exception ex) {ex.printStackTrace();} 
			}
	}
}
