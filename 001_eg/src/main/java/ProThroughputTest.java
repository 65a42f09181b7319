/*
 * Reads server traffic counters from the active-server table. For each row it reports six rates:
 * data sent and received are converted from bytes to MB, and message, query and transaction counts
 * stay as counts. Each rate is the change since the previous call divided by timeSinceLastTest.
 * The previous readings live in six fields, overwritten after the loop with the values of the last
 * row read.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class ProThroughputTest extends ProgressBase{
	
	/**
	 * -5 marks that no earlier reading exists; getDiffMeasure then keeps its -5 default, which is
	 * still scaled by the MB conversion and the time division.
	 */
	double prev_data_sent = -5d;
	double prev_data_received=-5d;
	double prev_msg_sent=-5d;
	double prev_msg_received=-5d;
	double prev_Query_received=-5d;
	double prev_trans_comitted=-5d;
    
    public ProThroughputTest(String args[]){
		
		super(args);
		setMeasureCount(measureCount);
	
	}
	
	public void computeMeasures(Hashtable ht) {
		
		Connection conn=null;
		Statement stmt=null;
		ResultSet rs=null;
	
	try{
			// Each alias names the server's own direction: ByteSent is data_sent and ByteRec is
			// data_received, and MsgSent and MsgRec the same way. server_uptime is
			// selected but never read.
			String sql =  "select \"_Server-Id\",\"_Server-ByteSent\" data_sent , \"_Server-ByteRec\" data_received,\"_Server-MsgSent\" msg_sent," +
					"\"_Server-MsgRec\" msg_received,\"_Server-QryRec\" Query_received,\"_Server-Trans\" trans_comitted,\"_Server-UpTime\" " +
					"server_uptime from PUB.\"_ActServer\"";
			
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
		double data_sent = -5d;
		double data_received = -5d;
		double msg_sent = -5d;
	    double msg_received = -5d; 
	    double Query_received = -5d;
	 	double trans_comitted  = -5d;
	    double server_uptime =-5d;
		
		// Every row is compared against the same stored readings, and only the last row's values
		// become the next baseline.
		while(rs.next()){
			
			data_sent = rs.getDouble("data_sent");
			data_received = rs.getDouble("data_received");
			msg_sent = rs.getDouble("msg_sent");
		    msg_received =	rs.getDouble("msg_received"); 
		    Query_received = rs.getDouble("Query_received");
		    trans_comitted = rs.getDouble("trans_comitted");
		  	
				double diff_data_sent = getDiffMeasure(data_sent,prev_data_sent,true);
				double diff_data_received = getDiffMeasure(data_received,prev_data_received,true);
				double diff_msg_sent = getDiffMeasure(msg_sent,prev_msg_sent,false);
				double diff_msg_received= getDiffMeasure(msg_received,prev_msg_received,false);
				double diff_Query_received= getDiffMeasure(Query_received,prev_Query_received,false);
				double diff_trans_comitted = getDiffMeasure(trans_comitted,prev_trans_comitted,false);
				
				ArrayList measureList = new ArrayList();
				measureList.add(new Double(diff_data_sent));
				measureList.add(new Double(diff_data_received));
				measureList.add(new Double(diff_msg_sent));
				measureList.add(new Double(diff_msg_received));
				measureList.add(new Double(diff_Query_received));
				measureList.add(new Double(diff_trans_comitted));
				
				System.out.println("measureList::"+measureList);
				// Reported without a key, one list per row in the order data sent, data received,
				// messages sent, messages received, queries, transactions.
				addNewMeasure(measureList);
				
		}
		
		// With no rows, the -5 defaults are stored here, so the next call behaves like a first
		// call.
		prev_data_sent = data_sent;
		prev_data_received = data_received;
		prev_msg_sent = msg_sent;
		prev_msg_received = msg_received;
		prev_Query_received = Query_received;
		prev_trans_comitted = trans_comitted;
		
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
	 * Computes new minus previous when both are non-negative, otherwise keeps -5, then converts to
	 * MB when asked and divides by timeSinceLastTest when positive: a byte delta of 10485760 with
	 * convert and time 5 gives 10 MB, then 2.
	 */
	private double getDiffMeasure(double newMeasure,double prevMeasure, boolean convert){
		double diff = -5d;
		
		if(newMeasure >= 0 && prevMeasure >= 0 )
			diff = newMeasure - prevMeasure;
			
		if(convert){
			diff = diff / (1024 * 1024);
		}
		
		if(timeSinceLastTest > 0)
			diff /= timeSinceLastTest;
		
		return diff;
	}
	
	public static void main(String args[]) throws InterruptedException{
		
		
		
		String arg[] = {"-host","192.168.9.27","-port","9001","-database_name","sampledb", "-username" ,"root", "-password" ,"<password>"};
		ProThroughputTest obj = new ProThroughputTest(arg);
		
		while(true){
		
			Hashtable th = new Hashtable();
			
			obj.computeMeasures(th); 
		
			Thread.sleep(5000);
			
			}
	}

}
