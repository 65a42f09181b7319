/*
 * Counts, per task group, how many tasks newly reached the Running, Completed or Exited with error
 * state since the previous run. computeMeasures reads task details over a JVM connection and
 * builds a 0/1 counter triple and a detail line for each task key. It then compares the triples
 * with those kept in prevhash from the last run. Positive differences are summed per group, the
 * part of the key before "##", and reported with addNewMeasure. The matching detail lines are
 * appended to Runningdd, Completedd and Errordd, where SiebelTaskStsTest_DD reads them until
 * freeTest replaces the tables.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

 /**
 * Monitors the Siebel tasks. For every group it reports the number of tasks
 * that were newly running, completed or exited with error since the
 * previous run, and keeps the task details for detailed diagnosis.
 */
 


class SiebelTaskStsTest extends SiebelBase {
  

  private static final int measureCount = 3;
  /**
   * Public so the DD class can read them; keyed by group, each holds detail lines appended across
   * runs.
   */
  public  Hashtable Runningdd = new Hashtable();
  public  Hashtable Completedd = new Hashtable();
  public  Hashtable Errordd = new Hashtable();
  /**
   * Detail-line separator shared by all instances, filled by the first constructor; syncLock
   * guards that fill.
   */
  private static String fieldSep = new String("");
  private static String syncLock = new String("x"); 


  /**
   * Counter triples from the last run that returned tasks; while empty, computeMeasures takes the
   * first-run branch.
   */
  private Hashtable prevhash = new Hashtable();	
  private Hashtable Rundd = new Hashtable();
  private Hashtable Compdd = new Hashtable();
  private Hashtable Errdd = new Hashtable();
  private ArrayList dummyList = new ArrayList();
  
   
  
   /**
   * Instantiates the object and uses "args" parameter.
   */
  public SiebelTaskStsTest(String[] args){
      
    super(args);
    
    setMeasureCount(measureCount); 
   
    
    isDynamicInfoTest = true;

    if (fieldSep.length() == 0) {
	    synchronized(syncLock) {
		    // Checked again inside the lock so that only one thread sets fieldSep.
		    if (fieldSep.length() == 0) {
			    EgTesterInfo et = new EgTesterInfo("agent");
			    fieldSep = et.getDDSeparator1();
		    }
	    }
    }
  }


   
  /**
   * Generates the measures.
   */
  public void computeMeasures(Hashtable params){
  
    String tname = "";
    String uname = "";
    String sname = ""; 
    String stname = ""; 
    String pid = ""; 
    String starttime = "";
    String endtime = "";

    double currRunning = 0;
    double currCompleted = 0;
    double currerr = 0;
    double prevRunning = 0;
    double prevCompleted = 0;
    double prevErr = 0 ;
    double newRunningVal = 0;
    double newCompletedVal = 0;
    double newErrVal = 0;

    String info = "" ;

    Hashtable finalhash = new Hashtable();		
    Hashtable currhash = new Hashtable();
    // groups already reported with the first-run measures
    ArrayList msrelist = new ArrayList();
    Hashtable tasksth = new Hashtable();
    int ldd =0 ;
    int otrdd = 0 ;
    int count1 = 0 ;

	
    if(!connectToJVM()) {
		closeJVMConn();
		return;
	}	
	
	
    // Each entry maps a task key, which must contain "##" with the group before it, to a list of
    // status, tname, uname, start time, pid and end time.
    Hashtable tskarr = getTaskDetails();
    // With no tasks the method returns before prevhash is touched, so the next run compares
    // against the last non-empty one.
    if ((tskarr == null) || (tskarr.size() == 0)) {
                closeJVMConn();
                return;
    }
    closeJVMConn();
    if (tskarr != null && tskarr.size() > 0) {	
	    Enumeration e = tskarr.keys();
	    while ( e.hasMoreElements() ) {

	     String mainKey = (String)e.nextElement();		

		// initializations to zero
		int count = 0;
		int grpcount = 0;
		int errcount = 0;

		currRunning=0;
		currCompleted =0;


		ArrayList tmplist= new ArrayList();

		tmplist = (ArrayList)tskarr.get(mainKey);

		String uname1 = (String)tmplist.get(0);
		tname = (String)tmplist.get(1);
		uname = (String)tmplist.get(2);
		starttime = (String)tmplist.get(3);
		pid = (String)tmplist.get(4);
		endtime = (String)tmplist.get(5);			

		starttime = getDateFormat(starttime);
		endtime = getDateFormat(endtime);		

		if(uname1.equalsIgnoreCase("Running"))
		    endtime = "-";
		info = new StringBuffer (uname).append(fieldSep).
				    append(pid).append(fieldSep).
				    append(tname).append(fieldSep).
				    append(starttime).append(fieldSep).
				    append(endtime).toString ();

		tasksth.put(mainKey,info);




		// Each task sets at most one counter to 1; e.g. a Completed task gives (0, 1, 0), and any
		// other status gives all zeros.
		if(uname1.equalsIgnoreCase("Running"))
			count++;
		else if (uname1.equalsIgnoreCase("Completed"))
			grpcount++;
		else if (uname1.equalsIgnoreCase("Exited with error"))
			errcount++;


		ArrayList measlist= new ArrayList();
		measlist.add(new Double(count));
		measlist.add(new Double(grpcount));
		measlist.add(new Double(errcount));		


		currhash.put(mainKey,measlist);
	 
	    }
    }			

 if (currhash != null) {	

	   Enumeration e = currhash.keys();
	   while ( e.hasMoreElements() ) {
		String key = (String)e.nextElement();
		// prevhash changes only after this loop, so every key in one run takes the same branch.
		if ((prevhash!= null) && (prevhash.size()>0)) {
			ArrayList prvlst = new ArrayList ();
			prvlst=(ArrayList)prevhash.get(key);
			ArrayList measbar = new ArrayList();

			ArrayList msrelst= new ArrayList();
			msrelst=(ArrayList)currhash.get(key);

			currRunning = 0 ;
			currCompleted = 0 ;
			currerr = 0 ;
			prevRunning = 0 ;
			prevCompleted = 0;
			prevErr = 0 ;

			String grpinfo="";


			grpinfo = key.substring(0,key.indexOf("##"));


			info = "" ;

			if(msrelst!=null && msrelst.size()>0){
			    currRunning = ((Double) msrelst.get(0)).doubleValue();
			    currCompleted = ((Double) msrelst.get(1)).doubleValue();
			    currerr = ((Double) msrelst.get(2)).doubleValue();
			}

			// A key absent from the previous run counts as (0, 0, 0), so a newly Running task
			// gives a running delta of 1.
			if(prvlst!=null && prvlst.size()>0){
			    prevRunning = ((Double) prvlst.get(0)).doubleValue();
			    prevCompleted = ((Double) prvlst.get(1)).doubleValue();
			    prevErr = ((Double) prvlst.get(2)).doubleValue();
			}

			// Only rises count: a task going from Running to Completed gives a running delta of
			// -1, clamped to 0, and a completed delta of 1, which appends its detail line under
			// the group in Completedd.
			newRunningVal = currRunning - prevRunning;

			if(newRunningVal <=0) newRunningVal = 0;
			else   {

			    info = (String) tasksth.get(key) ;			


			    if (Runningdd.containsKey(grpinfo)) {

				ArrayList ddlist = (ArrayList) Runningdd.get(grpinfo);

				ddlist.add(info);

				Runningdd.put(grpinfo, ddlist);


			    } else {
				ArrayList alist = new ArrayList();
				alist.add(info);
				Runningdd.put (grpinfo, alist);

			    }	

			}


			newCompletedVal =  currCompleted - prevCompleted ;
			if  (newCompletedVal <= 0) newCompletedVal = 0;
			else  {

			    info = (String) tasksth.get(key) ;			




			    if (Completedd.containsKey(grpinfo)) {

				ArrayList ddlist = (ArrayList) Completedd.get(grpinfo);


				ddlist.add(info);

				Completedd.put(grpinfo, ddlist);

			    } else {
				ArrayList alist = new ArrayList();
				alist.add(info);
				Completedd.put (grpinfo, alist);

			    }

			}


			newErrVal =  currerr - prevErr ;
			if  (newErrVal <= 0) newErrVal = 0;
			else  {

				info = (String) tasksth.get(key) ;

			    if (Errordd.containsKey(grpinfo)) {

				ArrayList ddlist = (ArrayList) Errordd.get(grpinfo);



				ddlist.add(info);

				Errordd.put(grpinfo, ddlist);

			    } else {
				ArrayList alist = new ArrayList();
				alist.add(info);
				Errordd.put (grpinfo, alist);

			    }

			}

			// Deltas of all tasks in a group are summed; e.g. two newly completed tasks give 2.
			if (finalhash.containsKey(grpinfo)) {

				measbar = (ArrayList) finalhash.get(grpinfo);


				double rq = ((Double) measbar.get(0)).doubleValue();
				double criq = ((Double) measbar.get(1)).doubleValue();
				double erc = ((Double) measbar.get(2)).doubleValue();

				ArrayList msr = new ArrayList();

				msr.add(new Double (rq + newRunningVal));
				msr.add(new Double (criq + newCompletedVal));
				msr.add(new Double (erc + newErrVal));

				finalhash.put(grpinfo,msr);
			} 
			else {
				ArrayList alist = new ArrayList();
				alist.add(new Double (newRunningVal));
				alist.add(new Double (newCompletedVal));
				alist.add(new Double (newErrVal));

				finalhash.put (grpinfo,alist); 
			}

		}
			// first run: no previous values, so report -5 once per group
		else {
			String grpkey = "";
			grpkey = key.substring(0,key.indexOf("##"));
			if(!msrelist.contains(grpkey)) {
				ArrayList tmplist = new ArrayList();
				tmplist.add(new Double (-5));
				tmplist.add(new Double (-5));
				tmplist.add(new Double (-5));
				System.out.println(" else key=========>"+grpkey+"mesure========>"+tmplist);
				// Rows go out directly here, so finalhash stays empty on the first run.
				addNewMeasure(grpkey,tmplist);
				msrelist.add(grpkey);
			}

		}


	} // end of while


	// The whole current table becomes the next baseline; tasks missing from this run drop out of
	// it.
	prevhash = (Hashtable) currhash.clone();

 } //end of if

  if (finalhash != null) {	

	   Enumeration etr = finalhash.keys();
	   while ( etr.hasMoreElements() ) {
		String dtkey = (String)etr.nextElement();


		ArrayList mesr = new ArrayList();
		mesr = (ArrayList) finalhash.get(dtkey);

		String grp = "";

		grp = dtkey;
		System.out.println("finalhash=====================>"+mesr+"info=====>"+grp);
		
		// One row per group seen this run, even when all three sums are 0.
		addNewMeasure(grp,mesr);

	   }

 }
  
  }




    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into " MMM dd, yyyy HH:mm:ss"; when parsing fails the input is
     * returned unchanged.
     */
    private String getDateFormat(String dstr) {
        String newstr = "";
        java.util.Date mydate;
        try {
            mydate = new java.util.Date();
            SimpleDateFormat dateFormatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
            mydate = dateFormatter.parse(dstr);
            dateFormatter.applyPattern(" MMM dd, yyyy HH:mm:ss");
            return dateFormatter.format(mydate);
        } catch (Exception ex) {
            System.out.println("ERROR :" + "[" + this.getClass().getName()+"]"+"=>"+ex.toString());
        }
        return dstr;
    }		
  /**
   * Clears the collected detailed diagnosis data.
   */
public void freeTest() { 

	Runningdd = new Hashtable();
	Completedd = new Hashtable();
	Errordd = new Hashtable();
         
   }

  
  /**
   * Main functionality to execute the class stand-alone.
   */
  public static void main (String[] args) {

    // The same object is reused so prevhash carries over; it collects every 10 seconds and ignores
    // exceptions.
    SiebelTaskStsTest st = new SiebelTaskStsTest (args);
    // just loop the methods
    while (true) {
      
      try {
        st.computeMeasures (new Hashtable ());
        Thread.sleep (10000);
      } catch (Exception e) {
      }
    }
  }

  

}
