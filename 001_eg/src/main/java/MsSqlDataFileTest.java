/*
 * Collects per-data-file I/O figures from a SQL Server instance and reports them as rates between
 * successive runs. The constructor reads and normalizes the test parameters, sets up the
 * connection through ConnectionManager and keeps the returned option string and properties for
 * later calls. Each computeMeasures call checks the server version once, runs one query over data
 * files, builds a display key per file and stores the raw counters in a table. Values are
 * differenced against the table kept from the previous call in prevhash. As a result, the first
 * call yields only the file size, with -5 for the other seven measures. A connection is fetched
 * and closed on every call.
 */
import com.eg.IPV6Helper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class MsSqlDataFileTest extends GenericTest
{
    /**
     * Eight values per file, in this order: writes, KB written, stall per write, reads, KB read,
     * stall per read, stall per I/O and size in MB.
     */
    private static final int i_measureCount=8;
    private Connection conn=null;
    private String user=new String("");
    private String passwd=new String("");
    private String instance=new String("");
    private String domain=new String("");
    private String ssl="false";
    private boolean isvalidTest=false;
    private boolean location=false;
    private boolean validCheckDone=false;
    /**
     * Uppercased "database.physical path" strings to skip; stays null when exclude_info is empty
     * or none.
     */
    ArrayList excludeInfo;
    /**
     * Shared by all instances and filled once, under the lock on sync0, from the agent's tester
     * info.
     */
    private static String fieldSep = new String("");
    private static String sync0 = new String("x");
    String s_query1="";
    private boolean isNTLMv2 = false;
    public String useoption = "";
    private boolean firstTime = true;
    private Properties infoProperties;
    private boolean isMessageLogged=false;
	/**
	 * Raw counter lists from the last successful query, keyed like currenthash; differences are
	 * only computed for keys found here.
	 */
	public Hashtable prevhash = new Hashtable();
   private double version=0.0;
	int defValue = -1;

    public MsSqlDataFileTest(String[] args){
        super(args);
        setMeasureCount(i_measureCount);
            user=getValueForParam("user");
            passwd=getValueForParam("password");
            instance=getValueForParam("instance");
            domain=getValueForParam("domain");
			ssl=getValueForParam("ssl");
			String param=getValueForParam("exclude_info");
         	// Tokens are trimmed and uppercased so they can be compared with the uppercased raw
         	// key built in computeMeasures.
         	if(param!=null && param.length() > 0 && !param.equalsIgnoreCase("none") ){
				try {
					StringTokenizer st=new StringTokenizer(param,",");
					excludeInfo = new ArrayList();
					while(st.countTokens() > 0)	{
						String n=st.nextToken().trim().toUpperCase();
						excludeInfo.add(n);
					}
				}catch(Exception ex)	{
					logToErrorFile("Error :"," MsSqlDataFileTest StringTokenizererror ",ex.toString());
					ex.printStackTrace();
				}
			}
		param=getValueForParam("show_datafile_path");
		// When true the reported key keeps the file's full path; otherwise it keeps only the
		// database name and file name.
		if(param!=null && (param.trim().equalsIgnoreCase("true") || param.trim().equalsIgnoreCase("yes")) )  location=true; else location=false;

            // The literal values NULL and none, in any case, mean an empty setting.
            if(user==null ||user.equalsIgnoreCase("NULL")||user.equalsIgnoreCase("none")){
                user="";
            }
            if(passwd==null ||passwd.equalsIgnoreCase("NULL")||passwd.equalsIgnoreCase("none")){
                passwd="";
            }
            if(instance==null ||instance.equalsIgnoreCase("NULL")||instance.equalsIgnoreCase("none")){
                instance="";
            }
            if(domain==null ||domain.equalsIgnoreCase("NULL")||domain.equalsIgnoreCase("none")){
                domain="";
            }

            // Returns each data (ROWS) file with its cumulative I/O counters and its size in MB,
            // largest bytes written first. computeMeasures reads the columns by position, so their
            // order here must not change.
            s_query1="select db_name(mf.database_id) as database_name, mf.physical_name,"+
                     "vfs.num_of_writes, vfs.num_of_bytes_written, vfs.io_stall_write_ms,vfs.num_of_reads, vfs.num_of_bytes_read, vfs.io_stall_read_ms, vfs.io_stall, "+
                     "vfs.size_on_disk_bytes/(1024*1024) as size_on_disk_mb "+
                     "from sys.master_files mf join sys.dm_io_virtual_file_stats(NULL, NULL) vfs "+
                     "on mf.database_id=vfs.database_id and mf.file_id=vfs.file_id "+
                     "where mf.type_desc = 'ROWS' order by vfs.num_of_bytes_written desc";




     if ( fieldSep.length() == 0 ) {
     synchronized (sync0) {
     // Checked again inside the lock so that only the first thread to enter fetches the separator.
     if ( fieldSep.length() == 0 ) {
     EgTesterInfo testInfo = new EgTesterInfo("agent");
     fieldSep = testInfo.getDDSeparator1();
     }
     }
     }
	param=getValueForParam("isntlmv2");
	if(param!=null && (param.trim().equalsIgnoreCase("true") ||  param.trim().equalsIgnoreCase("yes") || param.trim().equalsIgnoreCase("y")) )
		isNTLMv2 = true;
	else
		isNTLMv2 = false;

	// Only y and yes are turned into true; other values, including null, pass through unchanged.
	if(ssl != null && (ssl.trim().equalsIgnoreCase("y") || ssl.trim().equalsIgnoreCase("yes")))
		ssl="true";
	targetHost=IPV6Helper.getValidIPAddress(targetHost);
	// The returned option string and the properties built next are what checkVersion and
	// getConnection need on every later call.
	useoption = ConnectionManager.establishConnection(entity,targetHost,user,passwd,instance,"master",portNo ,ssl, isNTLMv2,domain,debug);
	infoProperties = ConnectionManager.getProperties(user,passwd,domain,isNTLMv2);
	if(isPassive)
		defValue=-5;
   }

    public void computeMeasures(Hashtable hash){
		// The version check runs once per instance, and its outcome is kept for all later calls.
		if(!validCheckDone) {
		    isvalidTest = ConnectionManager.checkVersion(entity,targetHost,useoption,infoProperties,debug);
           validCheckDone = true;
		 }
       // On an unsupported server the test logs a single message and returns before any query, so
       // no measures are added.
       if(!isvalidTest) {
          if(!isMessageLogged){
             isMessageLogged=true;
              logToErrorFile("Info :"," MsSqlDataFileTest support from MsSql server 2005 onwards ",targetHost);
          }
          isNewDynamicInfoTest=true;
          return;
       }
		Statement pStmt=null;
		ResultSet rs=null;
        Hashtable currenthash=new Hashtable();
        // A fresh connection is taken on each call and closed in the finally block below.
        conn = ConnectionManager.getConnection(entity,targetHost,useoption,infoProperties,debug);
		if(conn==null){
		   logToErrorFile("ERROR:",entity," connection is null for targetHost :"+targetHost+" reportingName :"+reportingName +" Port :"+portNo+" Instance : "+instance);
			return;
		}
		try{
         pStmt = conn.createStatement();
		}catch(Exception e)  {
		   logToErrorFile("ERROR:",entity+" Failed to Create Statement targetHost :"+targetHost+" reportingName :"+reportingName +" Port :"+portNo+" Instance : "+instance,e.toString());
			closeStmt(pStmt);
			closeConn(conn);
			e.printStackTrace();
			return;
   	}

      try{
      if(debug)
         System.out.println("[MsSqlDataFileTest] Query : "+s_query1);

		rs=pStmt.executeQuery(s_query1);

        while ( rs.next() ) {
         if(debug)
           System.out.println("[MsSqlDataFileTest]inside resultset");
            String fileLog=rs.getString(1);
				String aux=rs.getString(2);
            // Raw key such as "Sales.D:\data\s.mdf"; its uppercase form is what the exclude list
            // is matched against.
            String k1=fileLog+"."+aux;
				String k1_=k1.toUpperCase();
				// k1 = database name and physical file location
				int L= fileLog.length();
				// Turns every backslash into a forward slash so that path parts can be found with
				// lastIndexOf('/'). L marks where the database name ends.
				k1=myTokenizer(k1,"\\");

				/* Present the filePaths appropriately in the Topology */

				if ( ! location )
				{
					// Cuts everything from the dot after the database name through the last slash
					// and puts a colon in its place. Example: for "Sales.D:/data/s.mdf", L is 5
					// and the piece is ".D:/data/", so the key becomes "Sales:s.mdf".
					// findAndReplaceString replaces every occurrence of that piece.
					String HashKey = k1.substring(  L ,k1.lastIndexOf ('/')   +1);
					k1=findAndReplaceString(k1,HashKey,":");
				}
				else
				{
					// Keys over 128 characters are cut to 127 by replacing diff characters just
					// before the last slash with "...". Example: for a 140-character key, diff is
					// 16, giving 140 - 16 + 3 = 127. Only these shortened keys get backslashes
					// back; shorter keys keep forward slashes.
					if (k1.length() > 128)
					{
						int diff = k1.length() - 128 +4;
						int pos = k1.lastIndexOf('/');
						String HashKey = k1.substring( pos-diff , pos );
						k1=findAndReplaceString(k1,HashKey,"...");
						k1 = myTokenizer(k1 , "/" );
					}
			   }


				/* DB filter check */
				if(excludeInfo!=null && excludeInfo.size()>0 && excludeInfo.contains(k1_)) {
                  continue;
				}
            double num_of_writes=rs.getDouble(3);
            double num_of_bytes_written=rs.getDouble(4);
            // The stall and size columns are read as text and parsed into Double below.
            String io_stall_write=rs.getString(5);
            double num_of_reads = rs.getDouble(6);
            double num_of_bytes_read=rs.getDouble(7);
            String io_stall_read=rs.getString(8);
            String io_stall=rs.getString(9);
            String size_on_disk_mb=rs.getString(10);
            ArrayList al1=new ArrayList();
            al1.add(new Double(num_of_writes));
            al1.add(new Double(num_of_bytes_written));
            al1.add(new Double(io_stall_write));
            al1.add(new Double(num_of_reads));
            al1.add(new Double(num_of_bytes_read));
            al1.add(new Double(io_stall_read));
            al1.add(new Double(io_stall));
            al1.add(new Double(size_on_disk_mb));
            // Files that end up with the same key overwrite each other. Since rows come in
            // descending bytes-written order, the row with fewer bytes written wins.
            currenthash.put(k1,al1);
            if(debug)
            {
            System.out.println("[MsSqlLogFileActTest]Num_of_writes======>"+num_of_writes);
            System.out.println("[MsSqlLogFileActTest]Num_of_bytes_written======>"+num_of_bytes_written);
            System.out.println("[MsSqlLogFileActTest]Io_stall_write======>"+io_stall_write);
            System.out.println("[MsSqlLogFileActTest]Num_of_reads======>"+num_of_reads);
            System.out.println("[MsSqlLogFileActTest]Num_of_bytes_read======>"+num_of_bytes_read);
            System.out.println("[MsSqlLogFileActTest]Io_stall_read======>"+io_stall_read);
            System.out.println("[MsSqlLogFileActTest]Io_stall======>"+io_stall);
            System.out.println("[MsSqlLogFileActTest]Size_on_disk======>"+size_on_disk_mb);
            System.out.println("[MsSqlDataFileTest]currenthash======>"+currenthash);
            }
         }

        if(currenthash != null)
        {

            Enumeration eDiff = null;
            for( eDiff = currenthash.keys(); eDiff.hasMoreElements(); )
            {
                String key1 = (String)eDiff.nextElement();
                ArrayList valueNew = (ArrayList) currenthash.get(key1);

                if ( valueNew == null )
                {
                    continue;
                }

                // The size is reported as read, not differenced, in both branches below.
                double _size = ( (Double) valueNew.get(7) );

                if ( this.prevhash != null && this.prevhash.size() > 0 )
                {
                    // A file absent from the previous run gets no measures in this run and is
                    // first reported on the next call.
                    ArrayList tempList =   ( (ArrayList) this.prevhash.get( key1 ));
                    if ( tempList == null )
                    {
                        continue;
                    }
                    // Positions 0 to 6 hold the cumulative counters in the query's column order;
                    // position 7 is the size.
                    double Num_of_writes_N = (Double)valueNew.get(0);
                    double Num_of_bytes_written_N = (Double)valueNew.get(1);
                    double io_stall_write_N = (Double)valueNew.get(2);
                    double Num_of_reads_N = (Double)valueNew.get(3);
                    double Num_of_bytes_read_N = (Double)valueNew.get(4);
                    double io_stall_read_N = (Double)valueNew.get(5);
                    double io_stall_N = (Double)valueNew.get(6);
                    double Num_of_writes_O = (Double)tempList.get(0);
                    double Num_of_bytes_written_O = (Double)tempList.get(1);
                    double io_stall_write_O = (Double)tempList.get(2);
                    double Num_of_reads_O = (Double)tempList.get(3);
                    double Num_of_bytes_read_O = (Double)tempList.get(4);
                    double io_stall_read_O = (Double)tempList.get(5);
                    double io_stall_O = (Double)tempList.get(6);


                    double diff_write_N = Num_of_writes_N - Num_of_writes_O;
                    // Byte deltas become KB; for example, 1,048,576 more bytes written gives 1024.
                    double diff_bytes_wrote_N = ((Num_of_bytes_written_N - Num_of_bytes_written_O)/1024);
                    double diff_stall_N = io_stall_write_N - io_stall_write_O;
                    double stall_write_per_write = 0;
                    // Average write stall for the interval; for example, 60 more writes and 300
                    // more stall ms give 5. With no new writes it stays 0.
                    if(diff_write_N > 0){
                       stall_write_per_write = diff_stall_N / diff_write_N;
                    }
                    double diff_read_N = Num_of_reads_N - Num_of_reads_O;
                    double diff_bytes_read_N = ((Num_of_bytes_read_N - Num_of_bytes_read_O)/1024);
                    double diff_stall_N_ = io_stall_read_N - io_stall_read_O;
                    double stall_read_per_read = 0;
                    if(diff_read_N > 0){
                       stall_read_per_read = diff_stall_N_ / diff_read_N;
                    }
                    double diff_stall_N_all = io_stall_N - io_stall_O;

                    double total_io = -5;
                    // total_io is set only when neither count decreased. Otherwise it stays -5,
                    // and stall_per_io then stays 0.
                    if(diff_write_N >= 0 && diff_read_N >=0){
                      total_io = diff_write_N + diff_read_N;
                    }

                    // total stall is divided by the raw I/O count below, so it is not divided by the period
                    if( measurePeriod > 0 )
                    {
                       // Counts and KB become rates per measurePeriod unit. The per-write and
                       // per-read stall averages are already computed and are not divided.
                       diff_write_N = diff_write_N/measurePeriod;
                       diff_bytes_wrote_N = diff_bytes_wrote_N/measurePeriod;
                       diff_read_N = diff_read_N/measurePeriod;
                       diff_bytes_read_N = diff_bytes_read_N/measurePeriod;
                    }
                     double stall_per_io = 0;
                    if(total_io > 0){
                       stall_per_io = diff_stall_N_all / total_io;
                    }

                    // negative differences are reported as -5
                    if ( diff_write_N < 0 )
                        diff_write_N = -5;
							if ( diff_bytes_wrote_N < 0 )
                        diff_bytes_wrote_N = -5;
                    if ( stall_write_per_write < 0 )
                        stall_write_per_write = -5;
                    if ( diff_read_N < 0 )
                        diff_read_N = -5;
                    if ( diff_bytes_read_N < 0 )
                        diff_bytes_read_N = -5;
                    if ( stall_read_per_read < 0 )
                        stall_read_per_read = -5;
                    if ( stall_per_io < 0 )
                        stall_per_io = -5;

						  if(debug)
                    {
                       System.out.println("[MsSqlDataFileTest]Diff_Num_of_writes======>"+diff_write_N);
                       System.out.println("[MsSqlDataFileTest]Diff_Num_of_bytes_written======>"+diff_bytes_wrote_N);
                       System.out.println("[MsSqlDataFileTest]Diff_Io_stall_write======>"+stall_write_per_write);
                       System.out.println("[MsSqlDataFileTest]Diff_Num_of_reads======>"+diff_read_N);
                       System.out.println("[MsSqlDataFileTest]Diff_Num_of_bytes_read======>"+diff_bytes_read_N);
                       System.out.println("[MsSqlDataFileTest]Diff_Io_stall_read======>"+stall_read_per_read);
                       System.out.println("[MsSqlDataFileTest]Diff_Io_stall======>"+stall_per_io);
                    }


                    // Same order as the raw list, with the current size last.
                    ArrayList diffAl1=new ArrayList();
                    diffAl1.add(new Double(diff_write_N));
                    diffAl1.add(new Double(diff_bytes_wrote_N));
                    diffAl1.add(new Double(stall_write_per_write));
                    diffAl1.add(new Double(diff_read_N));
                    diffAl1.add(new Double(diff_bytes_read_N));
                    diffAl1.add(new Double(stall_read_per_read));
                    diffAl1.add(new Double(stall_per_io));
                    diffAl1.add(new Double(_size));
                    if(debug)
			       System.out.println("[MsSqlDataFileTest] key1===="+">"+key1+" value1===>"+diffAl1);
                    addNewMeasure(key1,diffAl1);
                }
                else
                {
                    // With no previous values at all, every rate is -5 and only the size is real.
                    // This happens on the first call, or when the previous run found no files.
                    ArrayList  notAvaliableAl1 = new ArrayList();
                    notAvaliableAl1.add(new Double(-5));
                    notAvaliableAl1.add(new Double(-5));
                    notAvaliableAl1.add(new Double(-5));
                    notAvaliableAl1.add(new Double(-5));
                    notAvaliableAl1.add(new Double(-5));
                    notAvaliableAl1.add(new Double(-5));
                    notAvaliableAl1.add(new Double(-5));
                    notAvaliableAl1.add(new Double(_size));
                    if(debug)
			       System.out.println("[MsSqlDataFileTest]NotAvaliablevalue key"+"==>"+key1+" value===>"+notAvaliableAl1);
                    addNewMeasure(key1,notAvaliableAl1);
                }
            }
            // Replacing the baseline drops any file not seen in this run. If the query threw, this
            // line is not reached and the old baseline remains.
            this.prevhash = (Hashtable)currenthash.clone();
            if(debug)
            System.out.println("[MsSqlDataFileTest]previoushash======>"+this.prevhash);
        }
      }catch(Exception e)  {
	   logToErrorFile("Error :",entity+" computeMeasures targetHost :"+targetHost+" reportingName :"+reportingName +" Port :"+portNo+" Instance : "+instance,e.toString());
		e.printStackTrace();
	 }
      finally{
       // Each resource is closed separately, so a failure closing one does not stop the others
       // from closing.
       if( rs != null){
           closeRs(rs);
       }
       if(pStmt!=null){
           closeStmt(pStmt);
       }
       if(conn!=null){
           closeConn(conn);
       }
      }
   }

    /**
     * Splits on the separator and rejoins the pieces with the other kind of slash: a "/" separator
     * yields backslashes, and any other separator yields forward slashes. Null or empty input
     * gives an empty string. Example: with a backslash separator, "D:\data\s.mdf" becomes
     * "D:/data/s.mdf".
     */
    private static String myTokenizer(String sourceString , String seperator )
	{
		StringBuffer returnBuffer = new StringBuffer( ) ;
		if ( sourceString != null && sourceString.length() != 0 )
		{
			String temp      = null          ;
			int separatorLen =  seperator.length()        ;
			int startCursor  =  0             ;
			int endCursor    =  sourceString.indexOf( seperator )   ;

			if ( seperator.equals( "/" ) )
			{
				while( endCursor >= 0 )
				{
					temp = sourceString.substring( startCursor , endCursor );
					returnBuffer.append(temp + "\\" );
					startCursor = endCursor + separatorLen;
					endCursor = sourceString.indexOf( seperator , startCursor )   ;
				}
				returnBuffer.append ( sourceString.substring( startCursor ) );
			}
			else{

				while( endCursor >= 0 )
				{
					temp = sourceString.substring( startCursor , endCursor );
					returnBuffer.append(temp + "/" );
					startCursor = endCursor + separatorLen;
					endCursor = sourceString.indexOf( seperator , startCursor )   ;
				}
				returnBuffer.append ( sourceString.substring( startCursor ) );
			}

			return returnBuffer.toString();
		}
		else
			return "";
	}
   /**
    * Exceptions while closing are swallowed here; the two methods below print their stack traces
    * instead.
    */
   private void closeRs(ResultSet rs){
           try{
             if(rs!=null){
               rs.close();
               rs=null;
             }
           }catch(Exception e){}//ignore
       }
 private void closeStmt(Statement Stmt){

           try{
             if(Stmt!=null){
               Stmt.close();
               Stmt=null;
             }
           }catch(Exception e){
                 e.printStackTrace();
           }catch(Throwable e){
                 e.printStackTrace();
           }
       }
 private void closeConn(Connection conn){
           try{
             if(conn!=null){
               conn.close();
               conn=null;
             }
           }catch(Exception e){
                 e.printStackTrace();
           }catch(Throwable e){
                 e.printStackTrace();
           }
      }

		   /**
		    * Replaces every occurrence of key, scanning the remaining text left to right; if key
		    * is absent, the line comes back unchanged. Example: ("a.b.c", ".", ":") gives "a:b:c".
		    */
		   private String findAndReplaceString( String line , String key, String value )
			{
				StringBuffer rs = new StringBuffer();
				int pos = line.indexOf(key);
				while( pos > -1 )
				{
					String firstPart = line.substring(0 , line.indexOf(key) );
					String lastPart = line.substring ( line.indexOf(key) + key.length() , line.length() );
					rs.append(firstPart + value );
					line = lastPart ;
					pos = line.indexOf(key);
				}
				if(line.length()>0)
				 rs.append(line);
				return rs.toString();
			}


    /**
     * Runs one collection with the given arguments; with no baseline yet, only sizes come out as
     * real values.
     */
    public static void main(String[] args){
        Hashtable hash=new Hashtable();
        MsSqlDataFileTest ms=new MsSqlDataFileTest(args);
        ms.computeMeasures(hash);
    }
}
