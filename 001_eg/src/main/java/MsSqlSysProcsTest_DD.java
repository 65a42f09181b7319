/*
 * Turns lists of SQL Server session rows, one list per process state taken from the
 * MsSqlSysProcsTest passed in, into output lines joined with fieldSep. Each public method follows
 * the same path: fetch its state's rows with getDDData, fill empty fields with "-" through
 * replaceAll, tokenize on ps.delim and keep only rows of exactly 16 tokens, fetch command text
 * with getCmdTable, cap every field with checkSize, pass each line to addLine, and call
 * uploadResults once at the end. Some methods keep at most 20 rows and then add rows of the same
 * state from the "blocking" list; the sleeping method also sorts, and the running method drops the
 * monitoring connection's own session. ps.numOutputFields picks between a 15-column layout and a
 * shorter one where a method offers both.
 */
import com.egurkha.util.EgSorter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * fieldSep, addLine and uploadResults come from EgTest_DD. Every public method takes the same
 * arguments and passes all of them except targetHost and _ps on to uploadResults.
 */
public class MsSqlSysProcsTest_DD extends EgTest_DD {
	/**
	 * Overwritten by each method that reaches uploadResults; an early return or an exception
	 * leaves the value from an earlier call in place.
	 */
	boolean uploadStatus = false;
	/**
	 * Reassigned from the _ps argument at the start of every method, so it refers to the test of
	 * the latest call. The cast sits before each try block, so a _ps of another type throws
	 * ClassCastException to the caller instead of being printed.
	 */
	private MsSqlSysProcsTest ps = null;
	/**
	 * Written only by Running_processes_dd, which stores the session-id query here before running
	 * it.
	 */
	private String query = "";

	public MsSqlSysProcsTest_DD(String testName) {
		super(testName);
	}

	/**
	 * Emits one line per blocked session. In the short layout it also names the blocker, looked up
	 * in a table built from the "blocking" rows. An empty or missing "blocked" list returns
	 * without uploading anything.
	 */
	public void Blocked_processes_dd( String methodName, String measureName,	String targetHost, String reportingName, String portNo, 
	                            String siteName, String info, String msmtHost, String msmtTime, String state, EgTest _ps) {

		ps = (MsSqlSysProcsTest) _ps;
		try {
			ArrayList al = ps.getDDData("blocked");

			if (al == null || al.size() == 0) {
				return;
			}
			int size = al.size();
			Hashtable hash = new Hashtable();
			// StringTokenizer skips empty fields, so two adjacent delimiters would shift every
			// later column. With a delim of "|", the row "a||b" would give 2 tokens; replaceAll
			// turns it into "a|-|b", which gives 3, with "-" marking the empty field.
			String doubleDelim = new StringBuffer().append(ps.delim).append(
					ps.delim).toString();
			String singleDelim = new StringBuffer().append(ps.delim).append("-")
					.append(ps.delim).toString();
			String str = "";
			int i = 0;
			StringTokenizer st = null;

			// The lookup table is only read by the short layout below, so it is built only when
			// that layout will be used.
			if (ps.numOutputFields <= 6) {
				ArrayList tempAl = null;
				tempAl = ps
						.getDDData("blocking");

				if (tempAl != null && tempAl.size() > 0) {

					String tokenStr = null;

					for (int n = 0; n < tempAl.size(); n++) {
						str = (String) tempAl.get(n);
						// Empty fields are filled before tokenizing here too, so the token
						// positions read below stay fixed.
						str = replaceAll(doubleDelim, singleDelim, str);

						st = new StringTokenizer(str, ps.delim);
						int tc = st.countTokens();
						// More than six tokens guarantees that the five nextToken calls below
						// succeed. The 2nd token becomes the key, and the 4th and 5th are stored
						// joined by "###". The 1st and 3rd are discarded. If two rows share a key,
						// Hashtable.put keeps the later row.
						if (tc > 6) {
							st.nextToken();
							String spid = st.nextToken();
							st.nextToken();
							tokenStr = new StringBuffer().append(st.nextToken())
									.append("###").append(st.nextToken())
									.toString();
							hash.put(spid, tokenStr);
						}
					}
				}

			}

			// Main pass over the blocked rows. Every row that survives the token check becomes
			// exactly one output line.
			for (i = 0; i < size; i++) {
				str = (String) al.get(i);
				str = replaceAll(doubleDelim, singleDelim, str);

				st = new StringTokenizer(str, ps.delim);
				// Only rows with exactly 16 tokens are used. The code reads fifteen of them and
				// ignores the 16th; rows that are too short or too long are skipped silently.
				if (st.countTokens() != 16) {
					continue;
				}

				String spid = st.nextToken(); // spid
				String kpid = st.nextToken(); // kpid
				String procname = st.nextToken(); // procname
				String ipaddr = st.nextToken(); // ipaddr
				String program_name = st.nextToken(); // program_name
				String hostname = st.nextToken(); // hostname
				String login_name = st.nextToken(); // login_name
				String dbname = st.nextToken(); // dbname
				String cpu = st.nextToken(); // cpu
				String physical_io = st.nextToken(); // physical_io
				String memusage = st.nextToken(); // memusage
				String blocked_by = st.nextToken(); // blocked_by
				String status = st.nextToken(); // status
				String login_time = st.nextToken(); // login_time
				String last_batch = st.nextToken(); // last_batch

				// The command text is fetched before checkSize runs, so getCmdTable gets the full
				// spid and last_batch. last_batch is used only here and never appears in the
				// output.
				String cmdText = ps.getCmdTable(spid, last_batch);
				// The caps are 32 characters for ids, counters, login, database, status and time,
				// 128 for names and addresses, and 2048 for the command text. Any longer value is
				// shortened by checkSize.
				spid = checkSize(spid, 32);
				kpid = checkSize(kpid, 32);
				procname = checkSize(procname, 128);
				ipaddr = checkSize(ipaddr, 128);
				program_name = checkSize(program_name, 128);
				hostname = checkSize(hostname, 128);
				login_name = checkSize(login_name, 32);
				dbname = checkSize(dbname, 32);
				cpu = checkSize(cpu, 32);
				physical_io = checkSize(physical_io, 32);
				memusage = checkSize(memusage, 32);
				blocked_by = checkSize(blocked_by, 32);
				status = checkSize(status, 32);
				login_time = checkSize(login_time, 32);
				cmdText = checkSize(cmdText, 2048);

				StringBuffer tmpBuf = new StringBuffer();
				// The wide layout has 15 fields in this order: spid, procname, ipaddr,
				// program_name, hostname, login_name, dbname, physical_io, memusage, kpid,
				// login_time, blocked_by, status, cpu and cmdText.
				if (ps.numOutputFields > 6) {
					tmpBuf.append(new StringBuffer().append(spid)
							.append(fieldSep).append(procname).append(
									fieldSep).append(ipaddr).append(
									fieldSep).append(program_name).append(
									fieldSep).append(hostname).append(
									fieldSep).toString());
					tmpBuf.append(new StringBuffer().append(login_name)
							.append(fieldSep).append(dbname).append(
									fieldSep).append(physical_io).append(fieldSep)
							.append(memusage).append(fieldSep).append(
									kpid).append(fieldSep).toString());
					tmpBuf.append(new StringBuffer().append(login_time).append(
							fieldSep).append(blocked_by).append(fieldSep)
							.append(status).append(fieldSep).append(
									cpu).append(fieldSep).append(
									cmdText).toString());
				} else { //end number of fields > 6

					String searchVal = null;
					String blockingLoginName = "-";
					String blockingSPID = "-";
					// The lookup is keyed by kpid, the second column of a blocked row, which holds the
					// blocking spid. If there is no match, both blocking columns stay "-".
					searchVal = (String) hash.get(kpid);
					if (searchVal != null) {
						// A value of "abc###57" splits into "abc" and "57". The test is greater
						// than 0 rather than not -1, so a value with nothing before "###" leaves
						// both columns as "-".
						if (searchVal.indexOf("###") > 0) {
							blockingLoginName = searchVal.substring(0,
									searchVal.indexOf("###"));
							blockingSPID = searchVal
									.substring(searchVal.indexOf("###") + 3);
						}

					}
					// The short layout has 10 fields: spid, procname, ipaddr, physical_io,
					// memusage, kpid, the two blocking columns, login_time and cmdText.
					tmpBuf
							.append(new StringBuffer().append(spid)
									.append(fieldSep).append(procname).append(
											fieldSep).append(ipaddr).append(
											fieldSep).append(physical_io)
									.append(fieldSep).append(memusage)
									.append(fieldSep).append(kpid)
									.append(fieldSep).toString());
					tmpBuf.append(new StringBuffer().append(blockingLoginName)
							.append(fieldSep).append(blockingSPID).append(
									fieldSep).append(login_time).append(
									fieldSep).append(cmdText).toString());
				}

				addLine(tmpBuf.toString());

			}
			
			// uploadResults is called once per method, after all lines are added. It is still
			// called when the list was non-empty but every row failed the 16-token check.
			uploadStatus= uploadResults( methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state );
						
			if (uploadStatus == false) {
			}
		}

		catch (Exception e) {
			// Any exception inside the try block is only printed. If it happens before
			// uploadResults, the method ends without uploading.
			e.printStackTrace();

		}
		
	}

	/**
	 * Emits sleeping sessions. It sorts them on one column in descending order, keeps the first
	 * 20, and then adds any sleeping rows from the "blocking" list that are not already among
	 * them.
	 */
	public void Sleeping_processes_dd( String methodName, String measureName,
            							String targetHost, String reportingName, 
            							String portNo, String siteName, 
            							String info, String msmtHost, 
            							String msmtTime, String state, EgTest _ps) {

		ps = (MsSqlSysProcsTest) _ps;

		try {
			ArrayList al = ps.getDDData("sleeping");

			if (al == null || al.size() == 0) {
				return;
			}
			// Holds one list of 16 tokens per valid row, which is the form that EgSorter is given
			// below.
			ArrayList inAl = new ArrayList();
			String doubleDelim = new StringBuffer().append(ps.delim).append(
					ps.delim).toString();
			String singleDelim = new StringBuffer().append(ps.delim).append("-")
					.append(ps.delim).toString();
			String str = "";
			ArrayList sublist = null;
			int i = 0;
			StringTokenizer st = null;

			for (i = 0; i < al.size(); i++) {
				str = (String) al.get(i);
				str = replaceAll(doubleDelim, singleDelim, str);

				st = new StringTokenizer(str, ps.delim);

				ArrayList tempAl = new ArrayList();
				// A row with any other token count is dropped before it is stored, so every list
				// in inAl has exactly 16 entries.
				if (st.countTokens() != 16) {
					continue;
				}

				while (st.hasMoreTokens()) {
					tempAl.add(st.nextToken());
				}
				inAl.add(tempAl);
			}

			int colNumber = 16;
			int rawColumn = 9; // column to sort by, descending
			// colNumber tells EgSorter the width of each row. Index 9, used below, is the column
			// later read as physical_io.
			EgSorter mySort = new EgSorter(inAl, colNumber);
			ArrayList sortedAL = (ArrayList) mySort.sort(rawColumn, "Long",
					"desc");

			// With 20 or fewer rows everything is kept, and the "blocking" rows are not consulted
			// at all. With 25 rows, only the first 20 after sorting stay, plus any extra sleeping
			// blocking rows.
			if (sortedAL.size() > 20) {
				// The subList view is copied into a new list so that the adds below do not write
				// through into sortedAL.
				sublist = new ArrayList(sortedAL.subList(0, 20));

				ArrayList tempAl = null;

				tempAl = ps.getDDData("blocking");

				boolean hasNonSleepValue = false;
				if (tempAl != null && tempAl.size() > 0) {

					String eachBLine = null;
					for (i = 0; i < tempAl.size(); i++) {
						eachBLine = (String) tempAl.get(i);
						// Each blocking line is a state name, then delim, then the 16-field row. A
						// line with no delim makes indexOf return -1, so substring throws; the
						// outer catch prints it and nothing is uploaded.
						String tempStatus = eachBLine.substring(0, eachBLine
								.indexOf(ps.delim));
						String tempVal = eachBLine.substring(eachBLine
								.indexOf(ps.delim) + 1);
						if (tempStatus.equalsIgnoreCase("sleeping")) {
							tempVal = replaceAll(doubleDelim, singleDelim,
									tempVal);

							st = new StringTokenizer(tempVal, ps.delim);
							// A blocking row that does not give exactly 16 tokens after filling is
							// ignored, the same rule that the main list follows.
							if (st.countTokens() == 16) {
								ArrayList temp = new ArrayList();
								while (st.hasMoreTokens()) {
									temp.add(st.nextToken());
								}

								// ArrayList.contains compares the lists element by element. A
								// blocking row whose tokens all equal those of a row already kept
								// is therefore not added twice.
								if (!sublist.contains(temp)) {
									sublist.add(temp);
									hasNonSleepValue = true;
								}

							}

						}
					}

					// The sort runs again only when rows were added, so the merged list stays in
					// descending order. It can now hold more than 20 rows.
					if (hasNonSleepValue == true) {
						// sort again
						mySort = new EgSorter(sublist, colNumber);
						sortedAL = (ArrayList) mySort.sort(rawColumn, "Long",
								"desc");
						sublist = new ArrayList(sortedAL);
					}

				}
			} else {

				sublist = new ArrayList(sortedAL);
			}

			// These defaults are overwritten by every row that passes the size check, so no value
			// carries over from one row to the next.
			String spid = "-";
			String kpid = "-";
			String procname = "-";
			String ipaddr = "-";
			String program_name = "-";
			String hostname = "-";
			String login_name = "-";
			String dbname = "-";
			String cpu = "-";
			String physical_io = "-";
			String memusage = "-";
			String blocked_by = "-";
			String status = "-";
			String last_batch = "-";

			String login_time = "-";

			for (i = 0; i < sublist.size(); i++) {
				al = (ArrayList) sublist.get(i);
				if (al.size() != 16) {
					continue;
				}

				spid = (String) al.get(0);
				kpid = (String) al.get(1);
				procname = (String) al.get(2);
				ipaddr = (String) al.get(3);
				program_name = (String) al.get(4);
				hostname = (String) al.get(5);
				login_name = (String) al.get(6);
				dbname = (String) al.get(7);
				cpu = (String) al.get(8);
				physical_io = (String) al.get(9);
				memusage = (String) al.get(10);
				blocked_by = (String) al.get(11);
				status = (String) al.get(12);

				login_time = (String) al.get(13);

				last_batch = (String) al.get(14);

				// Same order as in the blocked method: the command text is looked up from the
				// untrimmed spid and last_batch before the caps are applied.
				String cmdText = ps.getCmdTable(spid, last_batch);

				spid = checkSize(spid, 32);
				kpid = checkSize(kpid, 32);
				procname = checkSize(procname, 128);
				ipaddr = checkSize(ipaddr, 128);
				program_name = checkSize(program_name, 128);
				hostname = checkSize(hostname, 128);
				login_name = checkSize(login_name, 32);
				dbname = checkSize(dbname, 32);
				cpu = checkSize(cpu, 32);
				physical_io = checkSize(physical_io, 32);
				memusage = checkSize(memusage, 32);
				blocked_by = checkSize(blocked_by, 32);
				status = checkSize(status, 32);
				login_time = checkSize(login_time, 32);

				cmdText = checkSize(cmdText, 2048);

				StringBuffer tmpBuf = new StringBuffer();
				// The wide layout matches the blocked method's 15 fields.
				if (ps.numOutputFields > 6) {
					tmpBuf.append(new StringBuffer().append(spid)
							.append(fieldSep).append(procname).append(
									fieldSep).append(ipaddr).append(
									fieldSep).append(program_name).append(
									fieldSep).append(hostname).append(
									fieldSep).toString());
					tmpBuf.append(new StringBuffer().append(login_name)
							.append(fieldSep).append(dbname).append(
									fieldSep).append(physical_io).append(fieldSep)
							.append(memusage).append(fieldSep).append(
									kpid).append(fieldSep).toString());
					tmpBuf.append(new StringBuffer().append(login_time).append(
							fieldSep).append(blocked_by).append(fieldSep)
							.append(status).append(fieldSep).append(
									cpu).append(fieldSep).append(
									cmdText).toString());
				} else {

					// The short layout has 5 fields: spid, cpu, procname, ipaddr and cmdText.
					tmpBuf.append(new StringBuffer().append(spid).append(
							fieldSep).append(cpu).append(fieldSep)
							.append(procname).append(fieldSep).append(ipaddr)
							.append(fieldSep).append(cmdText).toString());

				}
				addLine(tmpBuf.toString());

			}
			
			// Called once, after the final list of at most 20 rows plus the merged blocking rows
			// has been written.
			uploadStatus= uploadResults( methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state );			
			if (uploadStatus == false) {
			}
		}

		catch (Exception e) {
			e.printStackTrace();

		}
		
	}

	/**
	 * Emits running sessions. Unlike the other methods, it opens a connection through ps.sp to
	 * learn its own session id, so that it can leave that session out.
	 */
	public void Running_processes_dd( String methodName, String measureName,
            							String targetHost, String reportingName, 
            							String portNo, String siteName, 
            							String info, String msmtHost, 
            							String msmtTime, String state, EgTest _ps) {

		ps = (MsSqlSysProcsTest) _ps;
		// If ps is null, reading ps.sp throws here, outside the try block. A null ut returns
		// without uploading.
		MsSqlDbStats ut = ps.sp;
		if (ut == null) {
			return;
		}

		boolean m_Connect = false;

		try {
			// In SQL Server, @@spid returns the session id of the connection that runs the query,
			// which here is the monitor's own connection.
			query = "select @@spid as spid";

			// m_Connect records that the connection is open, so the catch block closes it only in
			// that case.
			ut.setConnection();
			m_Connect = true;

			// Only the first returned row is used as the monitor's spid.
			ArrayList al = ut.executeQuery(query, ps.delim, -1);
			String strSPID = "";

			if (al != null && al.size() > 0) {
				strSPID = (String) al.get(0);
			}

			// An empty string never equals a token, because StringTokenizer never returns empty
			// tokens. If no id was returned, no row is excluded.
			if (strSPID == null) {
				strSPID = "";
			}

			al = ps.getDDData("running");
			// The connection is closed on this early exit as well; nothing is uploaded.
			if (al == null || al.size() == 0) {
				ut.close();
				return;
			}

			int count = 0;
			String doubleDelim = new StringBuffer().append(ps.delim).append(
					ps.delim).toString();
			String singleDelim = new StringBuffer().append(ps.delim).append("-")
					.append(ps.delim).toString();
			String str = "";
			ArrayList sublist = new ArrayList();
			int i = 0;
			StringTokenizer st = null;

			String spid = "-";

			count = 0;
			// the monitoring session's own spid is left out
			for (i = 0; i < al.size(); i++) {

				// These rows are tokenized before replaceAll runs. The first token is therefore
				// the first non-empty field, which is the spid unless that field is empty.
				str = (String) al.get(i);

				st = new StringTokenizer(str, ps.delim);
				// An empty or all-delimiter row ends the whole method: it closes the connection
				// and returns, and the rows collected so far are never uploaded.
				if (st.countTokens() < 1) {
					ut.close();
					return;
				}

				spid = st.nextToken();
				if (spid == null) {
					sublist.add(str);
					count = count + 1;
					if (count >= 20) {
						break;
					}
					continue;

				}

				// Rows are kept in input order, with no sorting, until 20 are collected. If the
				// monitor's own session is row 5, rows 1 to 4 and 6 to 21 are kept.
				if (!spid.equalsIgnoreCase(strSPID)) {
					sublist.add(str);
					count = count + 1;
					if (count >= 20) {
						break;
					}
				}

			}

			// Unlike the other capped methods, this merge runs every time, not only when the list
			// was cut to 20.
			ArrayList tempAl = ps.getDDData("blocking");

			if (tempAl != null && tempAl.size() > 0) {

				String eachBLine = null;
				for (i = 0; i < tempAl.size(); i++) {
					eachBLine = (String) tempAl.get(i);
					String tempStatus = eachBLine.substring(0, eachBLine
							.indexOf(ps.delim));
					String tempVal = eachBLine.substring(eachBLine
							.indexOf(ps.delim) + 1);
					if (tempStatus.equalsIgnoreCase("running")) {

						// The check compares whole raw strings. A blocking row is skipped only if
						// it matches a kept row character for character.
						if (!sublist.contains(tempVal)) {
							sublist.add(tempVal);
						}

					}
				}

			}

			String blocked_by = "-";
			String status = "-";

			String kpid = "-";
			String procname = "-";
			String ipaddr = "-";
			String program_name = "-";
			String hostname = "-";
			String login_name = "-";
			String dbname = "-";
			String last_batch = "-";
			String cpu = "-";
			String physical_io = "-";
			String memusage = "-";
			String login_time = "-";

			for (i = 0; i < sublist.size(); i++) {
				str = (String) sublist.get(i);
				doubleDelim = new StringBuffer().append(ps.delim).append(
						ps.delim).toString();
				singleDelim = new StringBuffer().append(ps.delim)
						.append("-").append(ps.delim).toString();
				str = replaceAll(doubleDelim, singleDelim, str);
				st = new StringTokenizer(str, ps.delim);
				// Filling and the 16-token check are applied here, so merged blocking rows must
				// also have 16 fields.
				if (st.countTokens() != 16) {
					continue;
				}

				spid = st.nextToken(); // spid
				kpid = st.nextToken(); // kpid
				procname = st.nextToken(); // procname
				ipaddr = st.nextToken(); // ipaddr
				program_name = st.nextToken(); // program_name
				hostname = st.nextToken(); // hostname
				login_name = st.nextToken(); // login_name
				dbname = st.nextToken(); // dbname
				cpu = st.nextToken(); // cpu
				physical_io = st.nextToken(); // physical_io
				memusage = st.nextToken(); // memusage
				blocked_by = st.nextToken(); // blocked_by
				status = st.nextToken(); // status
				login_time = st.nextToken(); // login_time
				last_batch = st.nextToken();

				String cmdText = ps.getCmdTable(spid, last_batch);

				spid = checkSize(spid, 32);
				kpid = checkSize(kpid, 32);
				procname = checkSize(procname, 128);
				ipaddr = checkSize(ipaddr, 128);
				program_name = checkSize(program_name, 128);
				hostname = checkSize(hostname, 128);
				login_name = checkSize(login_name, 32);
				dbname = checkSize(dbname, 32);
				cpu = checkSize(cpu, 32);
				physical_io = checkSize(physical_io, 32);
				memusage = checkSize(memusage, 32);
				blocked_by = checkSize(blocked_by, 32);
				status = checkSize(status, 32);
				login_time = checkSize(login_time, 32);

				cmdText = checkSize(cmdText, 2048);

				StringBuffer tmpBuf = new StringBuffer();

				if (ps.numOutputFields > 6) {
					tmpBuf.append(new StringBuffer().append(spid)
							.append(fieldSep).append(procname).append(
									fieldSep).append(ipaddr).append(
									fieldSep).append(program_name).append(
									fieldSep).append(hostname).append(
									fieldSep).toString());
					tmpBuf.append(new StringBuffer().append(login_name)
							.append(fieldSep).append(dbname).append(
									fieldSep).append(physical_io).append(fieldSep)
							.append(memusage).append(fieldSep).append(
									kpid).append(fieldSep).toString());
					tmpBuf.append(new StringBuffer().append(login_time).append(
							fieldSep).append(blocked_by).append(fieldSep)
							.append(status).append(fieldSep).append(
									cpu).append(fieldSep).append(
									cmdText).toString());
				} else {

					// The short layout has 6 fields: spid, procname, ipaddr, blocked_by, status
					// and cmdText.
					tmpBuf.append(new StringBuffer().append(spid)
							.append(fieldSep).append(procname).append(
									fieldSep).append(ipaddr).append(
									fieldSep).append(blocked_by).append(
									fieldSep).append(status).append(
									fieldSep).append(cmdText).toString());

				}

				addLine(tmpBuf.toString());

			}

			// The connection is closed and the flag cleared before uploading, so an exception
			// thrown by uploadResults does not close it a second time.
			ut.close();
			m_Connect = false;

			
			uploadStatus= uploadResults( methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state );			
			if (uploadStatus == false) {
			}
		} catch (Exception e) {

			e.printStackTrace();

			// The connection is closed only if setConnection succeeded. A failure inside
			// setConnection leaves nothing to close.
			if (m_Connect) {
				ut.close();
			}

		}
		
	}

	/**
	 * Emits every rollback session, with no 20-row cap and no merge from the "blocking" list.
	 */
	public void Rollback_processes_dd( String methodName, String measureName,
											String targetHost, String reportingName, 
											String portNo, String siteName, 
											String info, String msmtHost, 
											String msmtTime, String state, EgTest _ps) {

		ps = (MsSqlSysProcsTest) _ps;

		try {
			ArrayList al = ps.getDDData("rollback");

			if (al == null || al.size() == 0) {
				return;
			}
			int size = al.size();

			String str = "";
			int i = 0;
			StringTokenizer st = null;
			String doubleDelim = new StringBuffer().append(ps.delim).append(
					ps.delim).toString();
			String singleDelim = new StringBuffer().append(ps.delim).append("-")
					.append(ps.delim).toString();

			for (i = 0; i < size; i++) {
				str = (String) al.get(i);
				str = replaceAll(doubleDelim, singleDelim, str);

				st = new StringTokenizer(str, ps.delim);
				// The same 16-token rule as the other methods; rows failing it are skipped without
				// any notice.
				if (st.countTokens() != 16) {
					continue;
				}

				String spid = st.nextToken(); // spid
				String kpid = st.nextToken(); // kpid
				String procname = st.nextToken(); // procname
				String ipaddr = st.nextToken(); // ipaddr
				String program_name = st.nextToken(); // program_name
				String hostname = st.nextToken(); // hostname
				String login_name = st.nextToken(); // login_name
				String dbname = st.nextToken(); // dbname
				String cpu = st.nextToken(); // cpu
				String physical_io = st.nextToken(); // physical_io
				String memusage = st.nextToken(); // memusage
				String blocked_by = st.nextToken(); // blocked_by
				String status = st.nextToken(); // status
				String login_time = st.nextToken(); // login_time
				String last_batch = st.nextToken();

				// As elsewhere, the command text is fetched with the full spid and last_batch
				// before the fields are capped.
				String cmdText = ps.getCmdTable(spid, last_batch);
				spid = checkSize(spid, 32);
				kpid = checkSize(kpid, 32);
				procname = checkSize(procname, 128);
				ipaddr = checkSize(ipaddr, 128);
				program_name = checkSize(program_name, 128);
				hostname = checkSize(hostname, 128);
				login_name = checkSize(login_name, 32);
				dbname = checkSize(dbname, 32);
				cpu = checkSize(cpu, 32);
				physical_io = checkSize(physical_io, 32);
				memusage = checkSize(memusage, 32);
				blocked_by = checkSize(blocked_by, 32);
				status = checkSize(status, 32);
				login_time = checkSize(login_time, 32);

				cmdText = checkSize(cmdText, 2048);

				StringBuffer tmpBuf = new StringBuffer();

				if (ps.numOutputFields > 6) {
					tmpBuf.append(new StringBuffer().append(spid)
							.append(fieldSep).append(procname).append(
									fieldSep).append(ipaddr).append(
									fieldSep).append(program_name).append(
									fieldSep).append(hostname).append(
									fieldSep).toString());
					tmpBuf.append(new StringBuffer().append(login_name)
							.append(fieldSep).append(dbname).append(
									fieldSep).append(physical_io).append(fieldSep)
							.append(memusage).append(fieldSep).append(
									kpid).append(fieldSep).toString());
					tmpBuf.append(new StringBuffer().append(login_time).append(
							fieldSep).append(blocked_by).append(fieldSep)
							.append(status).append(fieldSep).append(
									cpu).append(fieldSep).append(
									cmdText).toString());
				} else {
					// The short layout has only spid, procname and ipaddr, and unlike the other
					// short layouts it ends with a trailing fieldSep.
					tmpBuf.append(new StringBuffer().append(spid)
							.append(fieldSep).append(procname).append(
									fieldSep).append(ipaddr).append(
									fieldSep).toString());
				}
				addLine(tmpBuf.toString());

			}

			
			// Called even when every rollback row was skipped.
			uploadStatus= uploadResults( methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state );			
			if (uploadStatus == false) {
				
			}

		}

		catch (Exception e) {
			e.printStackTrace();

		}
		
	}

	/**
	 * Emits background sessions. It keeps the first 20 rows in input order, with no sorting, and
	 * adds background rows from the "blocking" list only when the list was cut.
	 */
	public void Background_processes_dd(String methodName,
			String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state,
			EgTest _ps) {

		ps = (MsSqlSysProcsTest) _ps;

		try {
			ArrayList al = ps.getDDData("background");

			if (al == null || al.size() == 0) {
				return;
			}
			int size = al.size();

			String str = "";
			int i = 0;
			StringTokenizer st = null;

			String doubleDelim = new StringBuffer().append(ps.delim).append(
					ps.delim).toString();
			String singleDelim = new StringBuffer().append(ps.delim).append("-")
					.append(ps.delim).toString();
			ArrayList tempAl = null;
			ArrayList sublist = null;

			if (size > 20) {
				// The rows are copied out of the subList view so that adding blocking rows cannot
				// change al.
				sublist = new ArrayList(al.subList(0, 20));

				tempAl = ps
						.getDDData("blocking");

				if (tempAl != null && tempAl.size() > 0) {

					String eachBLine = null;
					for (i = 0; i < tempAl.size(); i++) {
						eachBLine = (String) tempAl.get(i);
						// A blocking line without delim throws here. The outer catch then prints
						// it and skips the upload.
						String tempStatus = eachBLine.substring(0, eachBLine
								.indexOf(ps.delim));
						String tempVal = eachBLine.substring(eachBLine
								.indexOf(ps.delim) + 1);
						if (tempStatus.equalsIgnoreCase("background")) {

							// Raw strings are compared before any filling, so only an exact
							// textual duplicate is left out.
							if (!sublist.contains(tempVal)) {
								sublist.add(tempVal);
							}

						}
					}

				}
			} else {
				// With 20 or fewer rows, all of them are kept and the blocking list is not read.
				sublist = new ArrayList(al);
			}

			for (i = 0; i < sublist.size(); i++) {
				str = (String) sublist.get(i);
				str = replaceAll(doubleDelim, singleDelim, str);

				st = new StringTokenizer(str, ps.delim);
				// Rows added from the blocking list pass through the same filling and 16-token
				// check as the main rows.
				if (st.countTokens() != 16) {
					continue;
				}

				String spid = st.nextToken(); // spid
				String kpid = st.nextToken(); // kpid
				String procname = st.nextToken(); // procname
				String ipaddr = st.nextToken(); // ipaddr
				String program_name = st.nextToken(); // program_name
				String hostname = st.nextToken(); // hostname
				String login_name = st.nextToken(); // login_name
				String dbname = st.nextToken(); // dbname
				String cpu = st.nextToken(); // cpu
				String physical_io = st.nextToken(); // physical_io
				String memusage = st.nextToken(); // memusage
				String blocked_by = st.nextToken(); // blocked_by
				String status = st.nextToken(); // status
				String login_time = st.nextToken(); // login_time
				String last_batch = st.nextToken();

				// getCmdTable sees the untrimmed spid and last_batch.
				String cmdText = ps.getCmdTable(spid, last_batch);
				spid = checkSize(spid, 32);
				kpid = checkSize(kpid, 32);
				procname = checkSize(procname, 128);
				ipaddr = checkSize(ipaddr, 128);
				program_name = checkSize(program_name, 128);
				hostname = checkSize(hostname, 128);
				login_name = checkSize(login_name, 32);
				dbname = checkSize(dbname, 32);
				cpu = checkSize(cpu, 32);
				physical_io = checkSize(physical_io, 32);
				memusage = checkSize(memusage, 32);
				blocked_by = checkSize(blocked_by, 32);
				status = checkSize(status, 32);
				login_time = checkSize(login_time, 32);
				cmdText = checkSize(cmdText, 2048);

				StringBuffer tmpBuf = new StringBuffer();
				// The wide layout is the same 15 fields as in every other method.
				if (ps.numOutputFields > 6) {
					tmpBuf.append(new StringBuffer().append(spid)
							.append(fieldSep).append(procname).append(
									fieldSep).append(ipaddr).append(
									fieldSep).append(program_name).append(
									fieldSep).append(hostname).append(
									fieldSep).toString());
					tmpBuf.append(new StringBuffer().append(login_name)
							.append(fieldSep).append(dbname).append(
									fieldSep).append(physical_io).append(fieldSep)
							.append(memusage).append(fieldSep).append(
									kpid).append(fieldSep).toString());
					tmpBuf.append(new StringBuffer().append(login_time).append(
							fieldSep).append(blocked_by).append(fieldSep)
							.append(status).append(fieldSep).append(
									cpu).append(fieldSep).append(
									cmdText).toString());
				} else {
					// The short layout matches the running method: spid, procname, ipaddr,
					// blocked_by, status and cmdText.
					tmpBuf.append(new StringBuffer().append(spid)
							.append(fieldSep).append(procname).append(
									fieldSep).append(ipaddr).append(
									fieldSep).append(blocked_by).append(
									fieldSep).append(status).append(
									fieldSep).append(cmdText).toString());
				}

				addLine(tmpBuf.toString());

			}

			
			uploadStatus= uploadResults( methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state );			
			if (uploadStatus == false) {

			}
		}

		catch (Exception e) {
			e.printStackTrace();

		}
		
	}

	/**
	 * Emits dormant sessions, with the same cap-and-merge rule as the background method. The
	 * 15-field layout is always used, whatever numOutputFields holds.
	 */
	public void Dormant_processes_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info,
			String msmtHost, String msmtTime, String state,
			EgTest _ps) {

		ps = (MsSqlSysProcsTest) _ps;

		try {
			ArrayList al = ps.getDDData("dormant");

			if (al == null || al.size() == 0) {
				return;
			}
			int size = al.size();

			String str = "";
			int i = 0;
			StringTokenizer st = null;

			String doubleDelim = new StringBuffer().append(ps.delim).append(
					ps.delim).toString();
			String singleDelim = new StringBuffer().append(ps.delim).append("-")
					.append(ps.delim).toString();
			ArrayList tempAl = null;
			ArrayList sublist = null;

			// Only a list longer than 20 is cut; for example, 30 rows become the first 20 plus any
			// new dormant blocking rows.
			if (size > 20) {
				sublist = new ArrayList(al.subList(0, 20));

				tempAl = ps
						.getDDData("blocking");

				if (tempAl != null && tempAl.size() > 0) {

					String eachBLine = null;
					for (i = 0; i < tempAl.size(); i++) {
						eachBLine = (String) tempAl.get(i);
						String tempStatus = eachBLine.substring(0, eachBLine
								.indexOf(ps.delim));
						String tempVal = eachBLine.substring(eachBLine
								.indexOf(ps.delim) + 1);
						// The state name is compared without regard to case, so "DORMANT" also
						// matches.
						if (tempStatus.equalsIgnoreCase("dormant")) {

							if (!sublist.contains(tempVal)) {
								sublist.add(tempVal);
							}

						}
					}

				}
			} else {
				// With 20 or fewer rows, all of them are used and no blocking rows are added.
				sublist = new ArrayList(al);
			}

			for (i = 0; i < sublist.size(); i++) {
				str = (String) sublist.get(i);
				str = replaceAll(doubleDelim, singleDelim, str);

				st = new StringTokenizer(str, ps.delim);
				// Any row that is not exactly 16 tokens after filling is skipped.
				if (st.countTokens() != 16) {
					continue;
				}

				String spid = st.nextToken(); // spid
				String kpid = st.nextToken(); // kpid
				String procname = st.nextToken(); // procname
				String ipaddr = st.nextToken(); // ipaddr
				String program_name = st.nextToken(); // program_name
				String hostname = st.nextToken(); // hostname
				String login_name = st.nextToken(); // login_name
				String dbname = st.nextToken(); // dbname
				String cpu = st.nextToken(); // cpu
				String physical_io = st.nextToken(); // physical_io
				String memusage = st.nextToken(); // memusage
				String blocked_by = st.nextToken(); // blocked_by
				String status = st.nextToken(); // status
				String login_time = st.nextToken(); // login_time
				String last_batch = st.nextToken();

				// The command text comes from the full spid and last_batch before the caps are
				// applied.
				String cmdText = ps.getCmdTable(spid, last_batch);
				spid = checkSize(spid, 32);
				kpid = checkSize(kpid, 32);
				procname = checkSize(procname, 128);
				ipaddr = checkSize(ipaddr, 128);
				program_name = checkSize(program_name, 128);
				hostname = checkSize(hostname, 128);
				login_name = checkSize(login_name, 32);
				dbname = checkSize(dbname, 32);
				cpu = checkSize(cpu, 32);
				physical_io = checkSize(physical_io, 32);
				memusage = checkSize(memusage, 32);
				blocked_by = checkSize(blocked_by, 32);
				status = checkSize(status, 32);
				login_time = checkSize(login_time, 32);
				cmdText = checkSize(cmdText, 2048);

				StringBuffer tmpBuf = new StringBuffer();

				// There is no branch on numOutputFields here, so every dormant line has 15 fields.
				tmpBuf.append(new StringBuffer().append(spid).append(fieldSep)
						.append(procname).append(fieldSep).append(ipaddr)
						.append(fieldSep).append(program_name)
						.append(fieldSep).append(hostname).append(fieldSep)
						.toString());
				tmpBuf.append(new StringBuffer().append(login_name).append(
						fieldSep).append(dbname).append(fieldSep).append(physical_io)
						.append(fieldSep).append(memusage).append(fieldSep)
						.append(kpid).append(fieldSep).toString());
				tmpBuf.append(new StringBuffer().append(login_time).append(
						fieldSep).append(blocked_by).append(fieldSep).append(
						status).append(fieldSep).append(cpu).append(
						fieldSep).append(cmdText).toString());

				addLine(tmpBuf.toString());

			}

		
			// Called once after the loop, even if no line was added.
			uploadStatus= uploadResults( methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state );			
			if (uploadStatus == false) {

			}
		}

		catch (Exception e) {
			e.printStackTrace();

		}
		
	}

	/**
	 * Emits pending sessions, following the same steps and 15-field output as the dormant method,
	 * with "pending" as both the data key and the blocking state.
	 */
	public void Pending_processes_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info,
			String msmtHost, String msmtTime, String state,
			EgTest _ps) {

		ps = (MsSqlSysProcsTest) _ps;

		try {
			ArrayList al = ps.getDDData("pending");

			if (al == null || al.size() == 0) {
				return;
			}
			int size = al.size();

			String str = "";
			int i = 0;
			StringTokenizer st = null;

			String doubleDelim = new StringBuffer().append(ps.delim).append(
					ps.delim).toString();
			String singleDelim = new StringBuffer().append(ps.delim).append("-")
					.append(ps.delim).toString();
			ArrayList tempAl = null;

			ArrayList sublist = null;

			// Only more than 20 rows triggers the cut and the merge from the blocking list.
			if (size > 20) {
				sublist = new ArrayList(al.subList(0, 20));

				tempAl = ps
						.getDDData("blocking");

				if (tempAl != null && tempAl.size() > 0) {

					String eachBLine = null;
					for (i = 0; i < tempAl.size(); i++) {
						eachBLine = (String) tempAl.get(i);
						// Splits the blocking line at its first delim into the state name and the
						// raw row; a line without delim throws here.
						String tempStatus = eachBLine.substring(0, eachBLine
								.indexOf(ps.delim));
						String tempVal = eachBLine.substring(eachBLine
								.indexOf(ps.delim) + 1);
						if (tempStatus.equalsIgnoreCase("pending")) {

							// A whole-string comparison against the raw rows already kept.
							if (!sublist.contains(tempVal)) {
								sublist.add(tempVal);
							}

						}
					}

				}
			} else {
				sublist = new ArrayList(al);

			}

			for (i = 0; i < sublist.size(); i++) {
				str = (String) sublist.get(i);
				str = replaceAll(doubleDelim, singleDelim, str);

				st = new StringTokenizer(str, ps.delim);
				// Rows that do not give 16 tokens, whether from the main list or merged in, are
				// skipped.
				if (st.countTokens() != 16) {
					continue;
				}

				String spid = st.nextToken(); // spid
				String kpid = st.nextToken(); // kpid
				String procname = st.nextToken(); // procname
				String ipaddr = st.nextToken(); // ipaddr
				String program_name = st.nextToken(); // program_name
				String hostname = st.nextToken(); // hostname
				String login_name = st.nextToken(); // login_name
				String dbname = st.nextToken(); // dbname
				String cpu = st.nextToken(); // cpu
				String physical_io = st.nextToken(); // physical_io
				String memusage = st.nextToken(); // memusage
				String blocked_by = st.nextToken(); // blocked_by
				String status = st.nextToken(); // status
				String login_time = st.nextToken(); // login_time
				String last_batch = st.nextToken();

				// The lookup uses the untrimmed spid and last_batch.
				String cmdText = ps.getCmdTable(spid, last_batch);
				spid = checkSize(spid, 32);
				kpid = checkSize(kpid, 32);
				procname = checkSize(procname, 128);
				ipaddr = checkSize(ipaddr, 128);
				program_name = checkSize(program_name, 128);
				hostname = checkSize(hostname, 128);
				login_name = checkSize(login_name, 32);
				dbname = checkSize(dbname, 32);
				cpu = checkSize(cpu, 32);
				physical_io = checkSize(physical_io, 32);
				memusage = checkSize(memusage, 32);
				blocked_by = checkSize(blocked_by, 32);
				status = checkSize(status, 32);
				login_time = checkSize(login_time, 32);
				cmdText = checkSize(cmdText, 2048);

				StringBuffer tmpBuf = new StringBuffer();

				// Always the 15-field layout, whatever numOutputFields holds.
				tmpBuf.append(new StringBuffer().append(spid).append(fieldSep)
						.append(procname).append(fieldSep).append(ipaddr)
						.append(fieldSep).append(program_name)
						.append(fieldSep).append(hostname).append(fieldSep)
						.toString());
				tmpBuf.append(new StringBuffer().append(login_name).append(
						fieldSep).append(dbname).append(fieldSep).append(physical_io)
						.append(fieldSep).append(memusage).append(fieldSep)
						.append(kpid).append(fieldSep).toString());
				tmpBuf.append(new StringBuffer().append(login_time).append(
						fieldSep).append(blocked_by).append(fieldSep).append(
						status).append(fieldSep).append(cpu).append(
						fieldSep).append(cmdText).toString());

				addLine(tmpBuf.toString());

			}

		
			// Runs even when the list yielded no valid line.
			uploadStatus= uploadResults( methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state );			
			if (uploadStatus == false) {

			}
		}

		catch (Exception e) {
			e.printStackTrace();

		}
		
	}

	/**
	 * Emits spinloop sessions with the same cap-and-merge rule and the same fixed 15-field output
	 * as the dormant and pending methods.
	 */
	public void Spinloop_processes_dd(String methodName,
			String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state,
			EgTest _ps) {

		ps = (MsSqlSysProcsTest) _ps;

		try {
			ArrayList al = ps.getDDData("spinloop");

			if (al == null || al.size() == 0) {
				return;
			}
			int size = al.size();

			String str = "";
			int i = 0;
			StringTokenizer st = null;

			String doubleDelim = new StringBuffer().append(ps.delim).append(
					ps.delim).toString();
			String singleDelim = new StringBuffer().append(ps.delim).append("-")
					.append(ps.delim).toString();
			ArrayList tempAl = null;

			ArrayList sublist = null;

			// A list of 21 rows becomes the first 20 plus any spinloop blocking rows not already
			// present; a list of 20 rows is kept whole.
			if (size > 20) {
				sublist = new ArrayList(al.subList(0, 20));

				tempAl = ps
						.getDDData("blocking");

				if (tempAl != null && tempAl.size() > 0) {

					String eachBLine = null;
					for (i = 0; i < tempAl.size(); i++) {
						eachBLine = (String) tempAl.get(i);
						String tempStatus = eachBLine.substring(0, eachBLine
								.indexOf(ps.delim));
						String tempVal = eachBLine.substring(eachBLine
								.indexOf(ps.delim) + 1);
						// Only blocking lines whose state name equals "spinloop", ignoring case,
						// are merged.
						if (tempStatus.equalsIgnoreCase("spinloop")) {

							if (!sublist.contains(tempVal)) {
								sublist.add(tempVal);
							}

						}
					}

				}
			} else {
				sublist = new ArrayList(al);

			}

			for (i = 0; i < sublist.size(); i++) {
				str = (String) sublist.get(i);
				str = replaceAll(doubleDelim, singleDelim, str);

				st = new StringTokenizer(str, ps.delim);
				// The 16-token rule applies to the merged rows as well.
				if (st.countTokens() != 16) {
					continue;
				}

				String spid = st.nextToken(); // spid
				String kpid = st.nextToken(); // kpid
				String procname = st.nextToken(); // procname
				String ipaddr = st.nextToken(); // ipaddr
				String program_name = st.nextToken(); // program_name
				String hostname = st.nextToken(); // hostname
				String login_name = st.nextToken(); // login_name
				String dbname = st.nextToken(); // dbname
				String cpu = st.nextToken(); // cpu
				String physical_io = st.nextToken(); // physical_io
				String memusage = st.nextToken(); // memusage
				String blocked_by = st.nextToken(); // blocked_by
				String status = st.nextToken(); // status
				String login_time = st.nextToken(); // login_time
				String last_batch = st.nextToken();

				// The command text is fetched before spid is capped.
				String cmdText = ps.getCmdTable(spid, last_batch);
				spid = checkSize(spid, 32);
				kpid = checkSize(kpid, 32);
				procname = checkSize(procname, 128);
				ipaddr = checkSize(ipaddr, 128);
				program_name = checkSize(program_name, 128);
				hostname = checkSize(hostname, 128);
				login_name = checkSize(login_name, 32);
				dbname = checkSize(dbname, 32);
				cpu = checkSize(cpu, 32);
				physical_io = checkSize(physical_io, 32);
				memusage = checkSize(memusage, 32);
				blocked_by = checkSize(blocked_by, 32);
				status = checkSize(status, 32);
				login_time = checkSize(login_time, 32);
				cmdText = checkSize(cmdText, 2048);

				StringBuffer tmpBuf = new StringBuffer();

				// The same 15-field order as the wide layout of the other methods.
				tmpBuf.append(new StringBuffer().append(spid).append(fieldSep)
						.append(procname).append(fieldSep).append(ipaddr)
						.append(fieldSep).append(program_name)
						.append(fieldSep).append(hostname).append(fieldSep)
						.toString());
				tmpBuf.append(new StringBuffer().append(login_name).append(
						fieldSep).append(dbname).append(fieldSep).append(physical_io)
						.append(fieldSep).append(memusage).append(fieldSep)
						.append(kpid).append(fieldSep).toString());
				tmpBuf.append(new StringBuffer().append(login_time).append(
						fieldSep).append(blocked_by).append(fieldSep).append(
						status).append(fieldSep).append(cpu).append(
						fieldSep).append(cmdText).toString());

				addLine(tmpBuf.toString());

			}

		
			// Uploads once, after all the rows have been added.
			uploadStatus= uploadResults( methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state );			
			if (uploadStatus == false) {
				
			}
		}

		catch (Exception e) {
			e.printStackTrace();

		}
		
	}

	/**
	 * Emits suspended sessions, following the same steps and fixed 15-field output as the dormant
	 * method, with "suspended" as the data key and blocking state.
	 */
	public void Suspended_processes_dd(String methodName,
			String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state,
			EgTest _ps) {

		ps = (MsSqlSysProcsTest) _ps;

		try {
			ArrayList al = ps.getDDData("suspended");

			if (al == null || al.size() == 0) {
				return;
			}
			int size = al.size();

			String str = "";
			int i = 0;
			StringTokenizer st = null;

			String doubleDelim = new StringBuffer().append(ps.delim).append(
					ps.delim).toString();
			String singleDelim = new StringBuffer().append(ps.delim).append("-")
					.append(ps.delim).toString();
			ArrayList tempAl = null;

			ArrayList sublist = null;

			// The cut and the blocking merge apply only to lists longer than 20 rows.
			if (size > 20) {
				sublist = new ArrayList(al.subList(0, 20));

				tempAl = ps
						.getDDData("blocking");

				if (tempAl != null && tempAl.size() > 0) {

					String eachBLine = null;
					for (i = 0; i < tempAl.size(); i++) {
						eachBLine = (String) tempAl.get(i);
						String tempStatus = eachBLine.substring(0, eachBLine
								.indexOf(ps.delim));
						String tempVal = eachBLine.substring(eachBLine
								.indexOf(ps.delim) + 1);
						// Only blocking lines whose state name equals "suspended", ignoring case,
						// are added.
						if (tempStatus.equalsIgnoreCase("suspended")) {

							if (!sublist.contains(tempVal)) {
								sublist.add(tempVal);
							}

						}
					}

				}
			} else {
				sublist = new ArrayList(al);

			}

			for (i = 0; i < sublist.size(); i++) {
				str = (String) sublist.get(i);
				str = replaceAll(doubleDelim, singleDelim, str);

				st = new StringTokenizer(str, ps.delim);
				// Every row, original or merged, must give exactly 16 tokens after filling.
				if (st.countTokens() != 16) {
					continue;
				}

				String spid = st.nextToken(); // spid
				String kpid = st.nextToken(); // kpid
				String procname = st.nextToken(); // procname
				String ipaddr = st.nextToken(); // ipaddr
				String program_name = st.nextToken(); // program_name
				String hostname = st.nextToken(); // hostname
				String login_name = st.nextToken(); // login_name
				String dbname = st.nextToken(); // dbname
				String cpu = st.nextToken(); // cpu
				String physical_io = st.nextToken(); // physical_io
				String memusage = st.nextToken(); // memusage
				String blocked_by = st.nextToken(); // blocked_by
				String status = st.nextToken(); // status
				String login_time = st.nextToken(); // login_time
				String last_batch = st.nextToken();

				// getCmdTable gets the untrimmed spid and last_batch.
				String cmdText = ps.getCmdTable(spid, last_batch);
				spid = checkSize(spid, 32);
				kpid = checkSize(kpid, 32);
				procname = checkSize(procname, 128);
				ipaddr = checkSize(ipaddr, 128);
				program_name = checkSize(program_name, 128);
				hostname = checkSize(hostname, 128);
				login_name = checkSize(login_name, 32);
				dbname = checkSize(dbname, 32);
				cpu = checkSize(cpu, 32);
				physical_io = checkSize(physical_io, 32);
				memusage = checkSize(memusage, 32);
				blocked_by = checkSize(blocked_by, 32);
				status = checkSize(status, 32);
				login_time = checkSize(login_time, 32);
				cmdText = checkSize(cmdText, 2048);

				StringBuffer tmpBuf = new StringBuffer();

				// Always the 15-field layout, whatever numOutputFields holds.
				tmpBuf.append(new StringBuffer().append(spid).append(fieldSep)
						.append(procname).append(fieldSep).append(ipaddr)
						.append(fieldSep).append(program_name)
						.append(fieldSep).append(hostname).append(fieldSep)
						.toString());
				tmpBuf.append(new StringBuffer().append(login_name).append(
						fieldSep).append(dbname).append(fieldSep).append(physical_io)
						.append(fieldSep).append(memusage).append(fieldSep)
						.append(kpid).append(fieldSep).toString());
				tmpBuf.append(new StringBuffer().append(login_time).append(
						fieldSep).append(blocked_by).append(fieldSep).append(
						status).append(fieldSep).append(cpu).append(
						fieldSep).append(cmdText).toString());

				addLine(tmpBuf.toString());

			}

			// Called once, after the loop.
			uploadStatus= uploadResults( methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state );			
			if (uploadStatus == false) {
				
			}
		}

		catch (Exception e) {
			e.printStackTrace();

		}
		
	}

	/**
	 * Replaces each occurrence of searchValue in searchString with replacevalue, restarting the
	 * search from the start after each replacement. With a delim of "|", "a|||b" becomes "a|-||b"
	 * and then "a|-|-|b". A delim at the very start or end is not matched, so a leading or
	 * trailing empty field is still dropped by StringTokenizer.
	 */
	private String replaceAll(String searchValue, String replacevalue,
			String searchString) {

		int pos = searchString.indexOf(searchValue);
		while (pos != -1) {
			String str1 = searchString.substring(0, pos);
			// Exactly two characters are skipped, which equals the length of searchValue when it
			// is a doubled single-character delim.
			String str2 = searchString.substring(pos + 2);
			searchString = new StringBuffer().append(str1)
					.append(replacevalue).append(str2).toString();
			pos = searchString.indexOf(searchValue);

		}

		return searchString;
	}

	/**
	 * Returns "-" for a null or empty value. A value longer than len is cut to its first len-4
	 * characters plus "..", giving len-2 characters: with len 32, a 40-character value becomes 28
	 * characters plus "..", 30 in all. A value of exactly len characters is kept as it is. len
	 * must be at least 4 for the substring to work; every call here passes 32, 128 or 2048.
	 */
	private String checkSize(String str, int len) {

		String retStr = str;
		// Tokenized fields are never empty, so this branch mainly covers a null or empty command
		// text from getCmdTable.
		if (retStr == null || retStr.length() <= 0) {
			retStr = "-";
		} else if (retStr.length() > len) {
			retStr = new StringBuffer().append(
					retStr.substring(0, len - 4)).append("..").toString();
		}
		return retStr;
	}

}
