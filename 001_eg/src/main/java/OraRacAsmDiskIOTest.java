/*
 * Samples per-disk ASM I/O counters from an Oracle cluster and turns them into per-second-style
 * rates between successive samples. The constructor reads the connection and debug parameters
 * once. Each computeMeasures call opens a connection and reads cumulative reads, writes, read
 * errors and write errors for each disk. It then compares them with the counters that the previous
 * call stored in prevhash, reports the rates through addNewMeasure keyed by the group:disk name,
 * and makes the current sample the new baseline. main repeats this with a one-second sleep, so
 * each rate spans the interval between two consecutive successful calls.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public class OraRacAsmDiskIOTest extends GenericTest{
	private String oraSid		= "";
	private String username   	= "";
	private String password   	= "";
	private String debugFlag    = "";
	private boolean debug       = false;
	private long defValue	    = -1L;
    private boolean service     = true;
    private String serviceName  = "";
	/**
	 * Maps each disk key to the four cumulative counters (reads, writes, read errors, write
	 * errors, as Doubles) from the last successful sample; it is empty until the first sample
	 * completes.
	 */
	public Hashtable prevhash   = new Hashtable();

	public OraRacAsmDiskIOTest(String args[]) {
		super(args);
		// Four measures, matching the four values added per disk in computeMeasures.
		setMeasureCount(4);
		isDynamicInfoTest = true;

		username = getValueForParam("username");
		password = getValueForParam("password");
		oraSid   = getValueForParam("orasid");
		debugFlag = getValueForParam("debug");
        serviceName  = getValueForParam("servicename");

		// The literal strings NULL and none, in any case, are treated the same as a missing
		// parameter.
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")){
			oraSid = "";
		}

		if(username == null || username.equalsIgnoreCase("NULL") ||  username.equalsIgnoreCase("none")){
			username  = "";
		}

		if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")){
			password = "";
		}

		// debug becomes true only for true or yes in any case; anything else, including a missing
		// value, leaves it false.
		if(debugFlag == null) {
			debug = false;
		}
		else if(debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))) {
			debug = true;
		}
		else {
			debug = false;
		}

        // service stays true only when a real, non-empty service name is given; both service and
        // serviceName are passed to the connection call.
        if(serviceName == null || serviceName.equalsIgnoreCase("NULL") ||  serviceName.equalsIgnoreCase("none") || serviceName.length() == 0){
            service = false; 
        }

    }


	public void computeMeasures(Hashtable params) {
		String sqlSysStat       = "";
		String sqlCacheBlk      = "";
		String sqlBlkChg        = "";
		String sqlServicePrsRcv = "";
		String sqlServicePrsQ   = "";

        // Declared outside the disk loop, these stay 0.0 until a positive timeSinceLastTest
        // assigns them.
        double rateReads    = 0.0d;
        double rateWrites   = 0.0d;
        double rateReadErrs = 0.0d;
        double rateWriteErrs = 0.0d;

		String f_cr_block_received = "";
		String s_cr_block_received = "";
		String f_cur_block_received = "";
		String s_cur_block_received = "";

		String f_service_prsrcv_time = "";
		String s_service_prsrcv_time = "";
		String f_service_prsq	     = "";
		String s_service_prsq        = "";
		Hashtable current = new Hashtable();
		Connection con=null;
		Statement st=null;
		ResultSet rs=null;
		String queryAll="";

		try {
			// DEBUGGING
			System.out.println("OraRacAsmDiskIOTest Before Getting Connection"+ " targetHost:"+ targetHost + " CurrentTime:"+ new java.util.Date());
			con = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, username, password, debug);

			// Only columns 1 and 9 to 12 are read below: the group:disk key and the cumulative
			// reads, writes, read errors and write errors.
			queryAll = "select b.name||':'||a.name diskgp_diskname,a.group_number,a.disk_number,a.mount_status,a.header_status,a.mode_status,a.state,a.path phy_filepath,a.reads,a.writes,a.read_errs,a.write_errs from v$asm_disk a,v$asm_diskgroup b where a.group_number = b.group_number";

			// A null connection ends the call early and leaves prevhash untouched, so the next
			// successful sample is compared with the older baseline.
			if (con == null) {
				System.out.println("OraRacAsmDiskIOTest Connection is null" + " targetHost:" + targetHost + " CurrentTime:" + new java.util.Date());
				return;
			}

			// DEBUGGING
			System.out.println("OraRacAsmDiskIOTest Connection established"+ " targetHost:"+ targetHost + " CurrentTime:"+ new java.util.Date());

			st = con.createStatement();
			// DEBUGGING
			System.out.println("OraRacAsmDiskIOTest Statement is created"+ " targetHost:"+ targetHost + " CurrentTime:"+ new java.util.Date());

			// DEBUGGING
			System.out.println("OraRacAsmDiskIOTest Before executing query" + " targetHost:" + targetHost + " CurrentTime:" + new java.util.Date());

			rs = st.executeQuery(queryAll);

			// DEBUGGING
			System.out.println("OraRacAsmDiskIOTest After executing query" + " targetHost:" + targetHost + " CurrentTime:" + new java.util.Date());

            // Each row becomes a list of four Doubles keyed by disk name; a repeated name replaces
            // the earlier row.
            while(rs.next()) {
				String diskname = rs.getString(1);
				String reads    = rs.getString(9);
				String writes   = rs.getString(10);
				String readerrs = rs.getString(11);
				String writeerrs= rs.getString(12);

				ArrayList al    = new ArrayList();
				al.add(new Double(reads));
				al.add(new Double(writes));
				al.add(new Double(readerrs));
				al.add(new Double(writeerrs));
				current.put(diskname,al);
			}
			if(current != null) {
				String name = "";
				for (Enumeration enume = current.keys(); enume.hasMoreElements();) {
					name = (String)enume.nextElement();
					// Deltas need a baseline; on the first call prevhash is empty and the else
					// branch runs instead.
					if(prevhash != null && prevhash.size() > 0) {
						ArrayList previous = (ArrayList)prevhash.get(name);
						ArrayList now = (ArrayList)current.get(name);
						// A disk missing from either sample gets no measure this round.
						if(previous != null && now != null) {
							double now_reads    = ((Double)now.get(0)).doubleValue();
							double now_writes   = ((Double)now.get(1)).doubleValue();
							double now_readerrs = ((Double)now.get(2)).doubleValue();
							double now_writeerrs= ((Double)now.get(3)).doubleValue();

							double prv_reads    = ((Double)previous.get(0)).doubleValue();
							double prv_writes   = ((Double)previous.get(1)).doubleValue();
							double prv_readerrs = ((Double)previous.get(2)).doubleValue();
							double prv_writeerrs= ((Double)previous.get(3)).doubleValue();

							// Example: 1500 reads now and 1200 before, with timeSinceLastTest of
							// 60, gives 300 / 60 = 5.0.
							double totalReads   = now_reads -  prv_reads;
							double totalWrites  = now_writes - prv_writes;
							double totalReadErrs= now_readerrs - prv_readerrs;
							double totalWriteErrs= now_writeerrs- prv_writeerrs;

							if(timeSinceLastTest > 0.0) {
								rateReads =  totalReads/timeSinceLastTest;
								rateWrites= totalWrites/timeSinceLastTest;
								rateReadErrs = totalReadErrs/timeSinceLastTest;
								rateWriteErrs= totalWriteErrs/timeSinceLastTest;
							}

							// Rates are rounded to at most four decimals and parsed back, so
							// 1.234567 becomes 1.2346.
							DecimalFormat df = new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.ROOT));
							String ratereads    = df.format(rateReads);
							String ratewrites   = df.format(rateWrites);
							String ratereaderrs = df.format(rateReadErrs);
							String ratewriteerrs= df.format(rateWriteErrs);

							ArrayList rt1 = new ArrayList();
							rt1.add(new Double(ratereads));
							rt1.add(new Double(ratewrites));
							rt1.add(new Double(ratereaderrs));
							rt1.add(new Double(ratewriteerrs));
							addNewMeasure(name,rt1);
						}
					}
					else {
						// Without a baseline, placeholder values of -5.0 are reported only when
						// debug is on.
						ArrayList rt1 = new ArrayList();
						rt1.add(new Double(-5.0));
						rt1.add(new Double(-5.0));
						rt1.add(new Double(-5.0));
						rt1.add(new Double(-5.0));
						if(debug) {
							addNewMeasure(name,rt1);
						}
					}
				}
				// The current sample becomes the next baseline; Hashtable.clone is shallow, so
				// both tables share the same lists.
				prevhash = (Hashtable) current.clone();
			}
			// Resources are closed here and again in finally; the helpers swallow any exception,
			// so the second close raises nothing.
			closeRS(rs);
			closeST(st);
			closeConn(con);
        }
        catch(SQLException e) {
			// A SQLException from connecting or querying lands here before prevhash is replaced,
			// so the older baseline is kept.
			System.out.println("Could not connect to the database: " + e.getMessage());
			e.printStackTrace();
        }
        catch (Exception e) {
			// Other exceptions, such as a counter that does not parse as a number, are written to
			// the error log; prevhash also keeps its older sample.
			logToErrorFile("[OraRacAsmDiskIOTest] compute Measure()", "Exception while uploading ", e.toString());
			e.printStackTrace();
        } finally {
			try {
				closeRS(rs);
				closeST(st);
				closeConn(con);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
    }

	/**
	 * Closes the result set if one is present and ignores any error from closing.
	 */
	void closeRS(ResultSet rs){
		try{
			if (rs != null) {
				rs.close();
			}
		}
		catch(Exception ex){
		}finally{
			rs = null;
		}
	}

	/**
	 * Closes the statement if one is present and ignores any error.
	 */
	void closeST(Statement st){
		try{
			if(st != null){
				st.close();
			}
		}
		catch(Exception ex){
		}finally{
			st = null;
		}
	}

	/**
	 * Closes the connection if one is present and ignores any error.
	 */
	void closeConn(Connection con){
		try{
			if(con != null){
				con.close();
			}
		}catch(Exception ex){
		}finally{
			con = null;
		}
	}

	public static void main(String args[]) {
		OraRacAsmDiskIOTest test = new OraRacAsmDiskIOTest(args);
        // Runs until the process is stopped; an exception from one round is printed and the loop
        // continues with the next round.
        while(true) {
			try {
				test.computeMeasures(new Hashtable());
				Thread.sleep(1000l);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
        }
	}
}
