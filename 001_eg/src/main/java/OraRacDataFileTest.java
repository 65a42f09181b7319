/*
 * Reports, for each data file of an Oracle cluster database, the block read rate, the block write
 * rate and the file's percentage of all block I/O. The constructor parses flag/value arguments and
 * builds the query. executeTest connects, walks the rows and turns each file path into a display
 * key. It compares cumulative block counters with those saved from the previous run of the same
 * object, held in three parallel lists. Percentages are assigned after the loop, once the total
 * across all files is known.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraRacDataFileTest extends EgTest
{
	/**
	 * Each stays null if its flag is not given, and is passed on unchanged to getOraClstrConn.
	 */
	private String oraSid, userName, userPasswd;
	/**
	 * Only yes or true, in any case and ignoring surrounding spaces, keeps the full path in the
	 * key.
	 */
	private String showDatafilePath = "no";
	
	/* Index for the IO measures */
	private static int phyBlockReadsIndex = 0;
	private static int phyBlockWritesIndex = 1;
	/**
	 * The percentage column is filled after the row loop, because it needs the total over all
	 * files.
	 */
	private static int pctIndex = 2;
	
	private String index;
	/**
	 * dataFileNames, prevBlkReads and prevBlkWrites are parallel: position i in each belongs to
	 * the same file key. Entries are appended and overwritten but never removed.
	 */
	private ArrayList dataFileNames = new ArrayList();
	private ArrayList prevBlkReads = new ArrayList();
	private ArrayList prevBlkWrites = new ArrayList();
		
	private String queryStmt = null;
		
	private double defValue=-1.0;
	
	private boolean service =true;
	private String serviceName = "";
	private boolean location = false;
	public String sys_OS  = "";
	
	public static void main(String myArgs[])
	{
		OraRacDataFileTest mTest = new OraRacDataFileTest(myArgs);
		mTest.executeTest();
	}

	public OraRacDataFileTest(String myArgs[])
	{
		super(myArgs);
	
		// Default of two output fields; it is replaced below by the number of configured
		// measurements when that list is available.
		numOutputFields = 2;
		
		// check the minimum number of args needed
		if (myArgs.length < 2 || !myArgs[0].equalsIgnoreCase("-host") ) 
		{
			System.err.println("Usage: OraRacDataFileTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
			System.exit(-1);
		}

		targetHost = new 	 String(myArgs[1]);
		// set the defaults
		portNo = new	 String("1521");
		
		index = new String(siteName+siteAndInfoSeparator+infoFieldSeparator); 

		// now loop thru the rest of the params
		if (myArgs.length > 2) 
		{
			// Each flag consumes the next token as its value, and flags match case-insensitively.
			// A flag with no value prints usage and returns from the constructor at once, so the
			// query and the settings below it are not set up.
			for (int i = 2; i < myArgs.length; i++) 
			{
				if (myArgs[i].equalsIgnoreCase("-port")) 
				{
					i++;
					if (i >= myArgs.length) 
					{
						System.err.println("Usage: OraRacDataFileTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
						return;
					}
					portNo = new String(myArgs[i]);
				} 
				else 
					if (myArgs[i].equalsIgnoreCase("-orasid")) 
					{
						i++;
						if (i >= myArgs.length) {
							System.err.println("Usage: OraRacDataFileTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
							return;
						}
						oraSid = new String(myArgs[i]);
						// The SID is also copied into the inherited sid field.
						sid = oraSid;
					}
					else
						if (myArgs[i].equalsIgnoreCase("-username")) 
						{
							i++;
							if (i >= myArgs.length) 
							{
								System.err.println("Usage: OraRacDataFileTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
								return;
							}
							userName = new String(myArgs[i]);
						} 
						else 
							if (myArgs[i].equalsIgnoreCase("-password")) 
							{
								i++;
								if (i >= myArgs.length) 
								{
									System.err.println("Usage: OraRacDataFileTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
									return;
								}
							userPasswd = new String(myArgs[i]);
							} 
							else 
								if (myArgs[i].equalsIgnoreCase("-show_datafile_path")) 
								{
									i++;
									if (i >= myArgs.length) 
									{
										System.err.println("Usage: OraRacDataFileTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd> -show_datafile_path <yes/no>");
										return;
									}
								showDatafilePath = new String(myArgs[i]);
								} 
								else 
									if (myArgs[i].equalsIgnoreCase("-servicename")) 
									{
										i++;
										if (i >= myArgs.length) 
										{
											System.err.println("Usage: OraRacDataFileTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd> -show_datafile_path <yes/no>");
											return;
										}        			
									serviceName = new String(myArgs[i]);        			
									}
			}// end of for loop
		}//end of If

		String[] measurementsReqd = new EgThresholdInfo("agent").getMeasurementsForTest("OraRacDataFileTest");
		
		if(measurementsReqd != null)
			numOutputFields = measurementsReqd.length;

		// Columns are read by position: 2 is the file name, 5 and 6 are cumulative block reads and
		// writes, and 8 is the tablespace. Rows come back in descending order of total block I/O.
		queryStmt = "SELECT /*+ rule */ df.file#,df.name, fs.phyrds," + 
						"fs.phywrts,fs.phyblkrd,fs.phyblkwrt," + 				
						"fs.phyblkrd+fs.phyblkwrt as Total_ios ,"+ 
						"ddf.tablespace_name FROM  v$filestat fs,v$dbfile df,dba_data_files ddf " +
						 " WHERE fs.file#=df.file# and ddf.file_id=df.file# and ddf.file_id=fs.file# ORDER BY fs.phyblkrd+fs.phyblkwrt desc";
		
		if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0)
			 service=false;
		
		// location selects between short keys (tablespace plus file name) and full-path keys.
		if(showDatafilePath != null && (showDatafilePath.trim().equalsIgnoreCase("true") || showDatafilePath.trim().equalsIgnoreCase("yes"))) location = true;
		else location = false;
		
		sys_OS = System.getProperty("os.name").toUpperCase();
	}

	public boolean executeTest()
	{
		Connection conn = null;
		String fileName = "";
		String str = "";
		ResultSet rset = null;
		Statement stmt = null;
		
		// initTest runs at the start of every pass.
		initTest();
		 						
		try 
		{
			
			System.out.println("OraRacDataFileTest Before getting connection targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
			conn = ConnectionManager.getOraClstrConn(entity,targetHost,portNo, oraSid, service,serviceName,userName, userPasswd, debug);								

			if(conn == null)
			{
				System.out.println("OraRacDataFileTest connection is null targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());				
				// When there is no connection, a passive test still publishes its result sets and
				// reports success; otherwise the method returns false.
				if(isPassive) 
				{
					updateAllResultSets(); 
					return true;
				}
				return false;
			}
			
			System.out.println("OraRacDataFileTest Connection is established targetHost:"+targetHost+" CurrentTime::"+new java.util.Date());
			stmt = conn.createStatement();						
			
			System.out.println("OraRacDataFileTest statement in created targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
			System.out.println("OraRacDataFileTest Before executing query targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
			
			rset = stmt.executeQuery(queryStmt);
			System.out.println("OraRacDataFileTest After executing query targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
			
			String v1="";
			// totalForAllDataFiles sums only the non-negative read and write deltas of this pass.
			double blkReads=0, blkWrites=0, prevL=0, totalForAllDataFiles=0;
			double delta_reads=0, delta_writes=0, totalForThisDataFile=0, readRate=0, writeRate=0;
			int loc=0;
			int len;
			Hashtable hstbl=new Hashtable(); 
		
			while(rset.next())
			{
				v1 = rset.getString(2);
				v1 = v1.trim();
				
				String tab = rset.getString(8);
				
				// loc is the tablespace length, which is where the ':' separator lands once the
				// path is appended, so the cut below starts at that separator.
				loc = tab.length();     //to chck if tablespace name is a part of the filename this determines its length
				
				tab=tab+":"+v1;
				
				tab.toUpperCase();
				
				if((sys_OS.trim()).startsWith("WIN"))
				{
					//Before processing generating starting point for consideration from the filenames.
					fileName = myTokenizer(tab,"\\");
					
					if(!location)
					{
						len= fileName.length();
						// Without the full path, the text from the ':' through the last slash is
						// collapsed to ':'. For example, USERS:C:/oradata/users01.dbf becomes
						// USERS:users01.dbf.
						str = fileName.substring(loc,fileName.lastIndexOf('/')+1);
						tab = findAndReplaceString(fileName,str,":");
					} 
					else
					{
						if (fileName.length() > 128) 
						{
							// For keys over 128 characters, the a characters just before the last
							// separator become "...", so a 150-character key (a=26) shrinks to
							// 127.
							int a = fileName.length() - 124;
							int b = fileName.lastIndexOf('/');
							// The shortened Windows key is converted back to backslashes.
							tab = myTokenizer(findAndReplaceString(fileName,fileName.substring(b-a,b),"..."), "/");
						} 
					}
				}
				else
				{
					fileName = tab;
					//for unix
					if(!location)
					{
						len= fileName.length();
						// The same cut, using whichever slash kind comes last. For example,
						// SYSTEM:/u01/oradata/system01.dbf becomes SYSTEM:system01.dbf.
						str = fileName.substring(loc,Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'))+1);
						tab = findAndReplaceString(fileName,str,":");
					} 
					else
					{
						if (fileName.length() > 128) 
						{
							int a = fileName.length() - 124;
							int b = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
							tab = findAndReplaceString(fileName,fileName.substring(b-a,b),"...");
						} 
					}
				}
					
				blkReads = rset.getDouble(5);
				blkWrites = rset.getDouble(6);
				
				index = new String(siteName+siteAndInfoSeparator+infoFieldSeparator+tab);
				
				
				// loc is reused as the file's slot in the parallel lists. On first sighting, the
				// counters become the baseline and all three measures report -1, because no
				// earlier counter exists.
				if((loc=dataFileNames.indexOf(tab)) < 0 )
				{
					dataFileNames.add(tab);
					
					prevBlkReads.add(new Double(blkReads));
					prevBlkWrites.add(new Double(blkWrites));
					
					addValueToResultSet(index, phyBlockReadsIndex, defValue);
					addValueToResultSet(index, phyBlockWritesIndex, defValue);
					addValueToResultSet(index, pctIndex, defValue);
			
					continue;
				}
				
				
				// A non-positive interval cannot give a rate, so only the baseline is refreshed
				// and -1 is reported.
				if(timeSinceLastTest <= 0)
				{
					prevBlkReads.set(loc, new Double(blkReads));
					prevBlkWrites.set(loc, new Double(blkWrites));
					
					addValueToResultSet(index, phyBlockReadsIndex, defValue);
					addValueToResultSet(index, phyBlockWritesIndex, defValue);
					addValueToResultSet(index, pctIndex, defValue);
					
					continue;
				}
				
				
				prevL = ((Double)prevBlkReads.get(loc)).doubleValue();
				// A rate is the counter delta divided by timeSinceLastTest: 1000 then 1600 over 60
				// gives 10. A counter lower than its baseline yields -1 and adds nothing to the
				// total.
				if( (delta_reads = blkReads-prevL ) >= 0 )
				{
					readRate = delta_reads/timeSinceLastTest;
					totalForAllDataFiles += delta_reads;
				}
				else
					readRate = defValue;
				
				prevL = ((Double)prevBlkWrites.get(loc)).doubleValue();
				
				if( (delta_writes = blkWrites-prevL ) >= 0 )
				{
					writeRate = delta_writes/timeSinceLastTest;
					totalForAllDataFiles += delta_writes;
				}
				else
					writeRate = defValue;
				
				
				addValueToResultSet(index, phyBlockReadsIndex, readRate); 
				addValueToResultSet(index, phyBlockWritesIndex, writeRate);
	
				// The baseline is updated after the rates are computed, so the next pass measures
				// from this reading.
				prevBlkReads.set(loc, new Double(blkReads));
				prevBlkWrites.set(loc, new Double(blkWrites));
				
				// Only files with both deltas non-negative get a percentage, stored until the
				// total is known; the rest get -1 now.
				if( (delta_reads >= 0) && (delta_writes >= 0) )
				{
					hstbl.put(index, new Double(delta_reads+delta_writes));
				}
				else
					addValueToResultSet(index, pctIndex, defValue);
				
				
			}// end of while
			
			rset.close();
			stmt.close();
			conn.close();
			
			// Each stored file's share is its delta times 100 over the total: 300 of 1200 gives
			// 25.0. A total of 0 gives 0.0 rather than a division.
			Enumeration enumer = hstbl.keys();
			
			while(enumer.hasMoreElements())
			{
				String keyy= (String)enumer.nextElement();
				totalForThisDataFile=((Double)hstbl.get(keyy)).doubleValue();
				if(totalForAllDataFiles==0)
					addValueToResultSet(keyy, pctIndex, 0.0);
				else
					addValueToResultSet(keyy, pctIndex, (totalForThisDataFile*100)/totalForAllDataFiles);
			}
			
			
			// The values are published only after every file has its percentage.
			updateAllResultSets(true);
			
			return true;
		} 
 		catch (Exception e) 
 		{
 			// On any exception, the result sets are still published, errorMsg is set, and the
 			// method falls through to return false.
 			updateAllResultSets();
 			e.printStackTrace();
 			errorMsg = new String(
 					"Exception while executing OraRacDataFileTest for target: "+targetHost);
			
 			try 
 			{
				conn.close();
 			} 
 			catch (Exception e1) {
 			}
 		} 
 		finally 
 		{
 			try 
	 		{
	 			rset.close();
	 			stmt.close();
	 			conn.close();
	 		} 
	 		catch (Exception e) {}
 		}
		return false;
	}
	
	/**
	 * Replaces every non-overlapping occurrence of a in s with b, scanning left to right. For
	 * example, s=USERS:C:/d/x.dbf with a=":C:/d/" and b=":" gives USERS:x.dbf.
	 */
	private String findAndReplaceString(String s, String a, String b) {
		 
		StringBuffer sb = new StringBuffer();
		int i = s.indexOf(a);

		while (i > -1) {
			sb.append(s.substring(0, s.indexOf(a)) + b);

			s = s.substring((s.indexOf(a) + a.length()), s.length());

			i = s.indexOf(a);
		}
		if (s.length() > 0) {
			sb.append(s);
		}
		return sb.toString();
	}
	 
	
	
	/**
	 * Replaces each occurrence of sep with a backslash when sep is "/", and with "/" otherwise.
	 * Null or empty input returns "". For example, C:\a\b with sep "\\" becomes C:/a/b.
	 */
	private static String myTokenizer(String s, String sep) {
		StringBuffer sb = new StringBuffer();

		if (s == null || s.length() == 0) {
			return "";
		}

		String s1 = null;
		int i = 0;
		int j = s.indexOf(sep);
		int k = sep.length();

		if (sep.equals("/")) {
			while (j >= 0) {
				s1 = s.substring(i, j);
				sb.append(s1+"\\");
				i = j + k;
				j = s.indexOf(sep, i);
			}
			sb.append(s.substring(i));
		} else {
			while (j >= 0) {
				s1 = s.substring(i, j);
				sb.append(s1+"/");
				i = j + k;
				j = s.indexOf(sep, i);
			}
			sb.append(s.substring(i));
		}
		return sb.toString();
	}

}
