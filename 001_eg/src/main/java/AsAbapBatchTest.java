/*
 * Reads batch input session rows from table APQI through getTblData, limited to states E, R, S and
 * C, and counts the sessions in each state. For each error session it also builds a detail line.
 * debugComputeMeasures records four measures in the order error, background, in-process, creating,
 * and it refills errSessionsDD, which callers read after it returns. The separator used in detail
 * lines is loaded once per process and shared by all instances.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class AsAbapBatchTest extends AsAbapTblBase
{
    // Variable to store DD data
    public ArrayList errSessionsDD = new ArrayList();

    // constants to access various fields from batch input sessions table
    // these are static - i.e. common for all instances and also final - 
    // i.e. cannot change.
    public final static int DESTSYS   = 0;
    public final static int DESTAPP   = 1;
    public final static int MANDANT   = 2;
    public final static int GROUPID   = 3;
    public final static int PROGID   = 4;
    public final static int QID   = 5;
    public final static int QSTATE   = 6;
    public final static int USERID   = 7;
    public final static int CREATOR   = 8;
    public final static int PUTDATE   = 9;
    public final static int PUTTIME   = 10;
    public final static int TRANSCNT   = 11;
    public final static int MSGCNT   = 12;
    public final static int TRANSCNTE   = 13;
    public final static int MSGCNTE   = 14;
    public final static int TRANSCNTD   = 15;
    public final static int MSGCNTD   = 16;
    public final static int TRANSCNTF   = 17;
    public final static int MSGCNTF   = 18;
    public final static int DATATYP   = 19;
    public final static int QERASE   = 20;
    public final static int GETDATE   = 21; 
    public final static int GETTIME   = 22;

    // field name list for the batch input sessions table
    public final static ArrayList fieldNamesList;
    /**
     * An empty fieldSep means the separator is not loaded yet, and sync0 is the lock that guards
     * that one-time load.
     */
    private static String fieldSep = new String("");
    private static String sync0 = new String("x");
    static 
    {     
    	// Rows are read by the index constants above, which follow this order (QSTATE = 6 is the
    	// seventh name), so inserting a name means shifting every constant after it.
    	fieldNamesList = new ArrayList();
    	fieldNamesList.add ("DESTSYS");
    	fieldNamesList.add ("DESTAPP");
    	fieldNamesList.add ("MANDANT");
    	fieldNamesList.add ("GROUPID");
    	fieldNamesList.add ("PROGID");
    	fieldNamesList.add ("QID");
    	fieldNamesList.add ("QSTATE");
    	fieldNamesList.add ("USERID");
    	fieldNamesList.add ("CREATOR");
    	fieldNamesList.add ("PUTDATE");
    	fieldNamesList.add ("PUTTIME");
    	fieldNamesList.add ("TRANSCNT");
    	fieldNamesList.add ("MSGCNT");
    	fieldNamesList.add ("TRANSCNTE");
    	fieldNamesList.add ("MSGCNTE");
    	fieldNamesList.add ("TRANSCNTD");
    	fieldNamesList.add ("MSGCNTD");
    	fieldNamesList.add ("TRANSCNTF");
    	fieldNamesList.add ("MSGCNTF");
    	fieldNamesList.add ("DATATYP");
    	fieldNamesList.add ("QERASE");
    	fieldNamesList.add ("GETDATE");
    	fieldNamesList.add ("GETTIME");	    	    	      	   
    }

    // String version of whereList containing 'WHERE' clause to be used for 
    // duering remote table data read for various categories.
    // this variable will be populated only once - i.e. during static
    // initializer block execution.
    // it is final as it will be never modified again.
    public final static ArrayList  whereList;
    static
    {
    	whereList  = new ArrayList();
    	// Only these four states are fetched, and any other state that still comes back is logged
    	// by the final else branch in debugComputeMeasures.
    	whereList.add("QSTATE IN ('E','R','S','C')");
    }
    
    String startDate = null;
    String startTime = null;
    
    public AsAbapBatchTest(String args[]) {
        super(args);
        setMeasureCount (4);
        
        // The outer check skips locking once the separator is set. The inner check stops a thread
        // that waited on the lock from loading it a second time.
        if( fieldSep.length() == 0)
        {
        	synchronized (sync0)
        	{
        		if( fieldSep.length() == 0)
        		{
        		    EgTesterInfo testerInfo = new EgTesterInfo("agent");
        		    fieldSep = testerInfo.getDDSeparator1();
        		}
        	}
        }        
    }
    
    /**
     * Joins the field names with commas and no trailing comma: the loop stops before the last
     * name, and jj then indexes it, giving "DESTSYS,DESTAPP,...,GETTIME". The list must hold at
     * least one name.
     */
    private String getFldCSV()
    {
    	StringBuffer strBuf = new StringBuffer();
    	int jj = 0;
    	for( jj = 0; jj < (fieldNamesList.size() - 1); jj++)
    	    strBuf.append(  (String)(fieldNamesList.get(jj))).append(",");
    	
    	strBuf.append(  (String)(fieldNamesList.get(jj)) );  
    	
    	printOut("DEEP DEBUG : fields CSV is " + strBuf.toString() );
    	return strBuf.toString();
    }
    /**
     * computeMeasures passes true to record the four measures, while main passes false to only
     * print them.
     */
    void debugComputeMeasures(Hashtable params,boolean bool)
    {
    	int rfcHandle = 0;
    	
    	int errCount = 0, bgCount = 0, runninCount = 0, creatingCount = 0;
    	
    	// clear the err session DD 
    	errSessionsDD.clear();
    	
        // get batch session data
    	ArrayList sessionData = getTblData ("APQI", getFldCSV(), whereList);
    	printOut("DEBUG : Got " + sessionData.size() + " rows of table data");
    	
    	ArrayList currSession = null;
    	String  state = null;
    	StringBuffer strBuf = null;  	
    	for(int ii=0; ii < sessionData.size(); ii++)
    	{
        	printOut("Processing row " + (ii+1) );
    		currSession = (ArrayList) sessionData.get(ii);
    		
    		// States are compared case-insensitively, so "e" and "E" both count as error sessions.
    		state = (String) currSession.get(QSTATE);
	    	printOut("State is " + state );
    		
    		strBuf = new StringBuffer();
    		if( state.equalsIgnoreCase("S" ))
    		    bgCount++;
    		else if( state.equalsIgnoreCase("R" ))
    			runninCount++;
 		    else if( state.equalsIgnoreCase("C" ))
            	creatingCount++;    
    		else if( state.equalsIgnoreCase("E" ))
    		{
    		    // Detail lines are added only in this branch, so after the loop errSessionsDD
    		    // holds exactly errCount lines.
    		    errCount++;
    		    // form DD data only for error sessions
    		    String ddLine = getDDData(currSession);
    		    errSessionsDD.add(ddLine);
    		}
    		else
    		{
    			// A session in any other state goes into none of the four counts.
    			printOut("ERROR : Unrecognized batch input state : " + state);
    			logToErrorFile("ERROR", entity,  getThisServer() + " : Unrecognized batch input state : " + state);
    		}

    	}
    	
    	
    	ArrayList al = new ArrayList();
    	// When no rows come back, all four measures are -5 rather than 0, so the recorded values
    	// differ from real zero counts.
    	if ((sessionData != null) && (! sessionData.isEmpty()) && (sessionData.size() != 0) )
        {
        	printOut("Adding measures : ");
            al.add (new Double (errCount));
            printOut ("Number of Err sess = " + errCount);
        
            al.add (new Double (bgCount) );
            printOut ("Number of BG sess = " + bgCount);
            
            al.add (new Double (runninCount));
            printOut ("Number of  in process sess = " + runninCount);

            al.add (new Double (creatingCount));
            printOut ("Number of  creating sess = " + creatingCount);
        }
        else
        {
        	printOut("Adding default measures : ");
            al.add (new Double (-5) );
            al.add (new Double (-5));
            al.add (new Double (-5));
            al.add (new Double (-5));

            printOut ("Default measure arraylist  :"+al);
        }
    	
    	if(bool)
    		addNewMeasure (al);
    	
    }
    
    /**
     * Builds one line of 17 fields joined by fieldSep with none at either end: GROUPID, QID,
     * MANDANT, USERID, start, end, DATATYP, PROGID, QERASE, then the eight TRANSCNT and MSGCNT
     * counts.
     */
    String getDDData(ArrayList session)
    {   
    	StringBuffer strBuf = new StringBuffer();
    	String putDate = null, putTime = null , getDate = null, getTime = null ;
    	
    	putDate = (String) session.get(PUTDATE);
    	putTime = (String) session.get(PUTTIME);
    	// Date and time are joined with "_" before convertTimeStampForEG. PUTDATE/PUTTIME give the
    	// start and GETDATE/GETTIME give the end. This local variable shadows the startTime field.
    	String startTime = convertTimeStampForEG(putDate + "_" + putTime);
    	
    	getDate = (String) session.get(GETDATE);
    	getTime = (String) session.get(GETTIME);
    	String endTime   = convertTimeStampForEG(getDate + "_" + getTime);   	

    	strBuf.append( (String) session.get(GROUPID) );
    	strBuf.append(fieldSep).append( (String) session.get(QID)   );
    	strBuf.append(fieldSep).append( (String) session.get(MANDANT)    );
    	strBuf.append(fieldSep).append( (String) session.get(USERID)   );
    	strBuf.append(fieldSep).append( startTime  );
    	strBuf.append(fieldSep).append( endTime    );
    	strBuf.append(fieldSep).append( (String) session.get(DATATYP)       );
    	strBuf.append(fieldSep).append( (String) session.get(PROGID)      );
    	strBuf.append(fieldSep).append( (String) session.get(QERASE)    );
    	strBuf.append(fieldSep).append( (String) session.get(TRANSCNT));
    	strBuf.append(fieldSep).append( (String) session.get(MSGCNT)   );
    	strBuf.append(fieldSep).append( (String) session.get(TRANSCNTE) );
    	strBuf.append(fieldSep).append( (String) session.get(MSGCNTE) );
     	strBuf.append(fieldSep).append( (String) session.get(TRANSCNTD) );
    	strBuf.append(fieldSep).append( (String) session.get(MSGCNTD) );
    	strBuf.append(fieldSep).append( (String) session.get(TRANSCNTF) );
    	strBuf.append(fieldSep).append( (String) session.get(MSGCNTF) );
    	
    	String ddData = strBuf.toString();
    	return ddData;
   }


    public void computeMeasures (Hashtable params)
    {   
        debugComputeMeasures(params, true);
    }
    
	public static void main(String argv[])
	{
	    // Only the first "-password" value is replaced with its EgCrypt.decrypt result, before the
	    // test is built.
	    for(int ii=0; ii < argv.length; ii++)
        {
            if (argv[ii].equalsIgnoreCase ("-password"))
            {
                 argv[ii+1] = EgCrypt.decrypt (argv[ii+1]);
                 break;
            }
        }
	    
	    
		AsAbapBatchTest batchTest = new AsAbapBatchTest(argv);
		
		int count = 0;
        // Runs four times, with count going 0 to 3, pausing ten seconds after each run and
        // printing that run's error detail lines.
        while (count++ < 4)
        {
            System.out.println("Calling AsAbapBatchTest debugcompute measure method  ");
            batchTest.debugComputeMeasures (new Hashtable(), false);
            System.out.println("Error batch input session DD : ");
            System.out.println(batchTest.errSessionsDD.toString());

			try { Thread.sleep(10000); } catch(InterruptedException e) {e.printStackTrace();}
        }
	}
}
