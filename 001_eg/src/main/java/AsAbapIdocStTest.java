/*
 * Computes IDoc measures from the EDIDC table for the outbound and inbound directions, ten values
 * each, in the order of measNamesList. computeMeasures runs debugComputeMeasures. That method
 * first calls setCurrMeasList to count IDocs created since the previous collection and their rate
 * per second. It then calls setErrMeasList to count all IDocs in error states, split into
 * interface and external system or application errors, and to find error IDocs not seen in the
 * previous collection, writing a DD line for each. The window start, the previous error document
 * numbers and defaultMeasureFlag persist between collections, while freeTest clears only the
 * per-collection measure and DD lists.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * Subclass of AsAbapTblBase which implements sapumon
 * type test corresponding to the sapmon AS ABAP Idocs test
 */
public class AsAbapIdocStTest extends AsAbapTblBase
{
	//field names
	public static  final  int    MANDT          = 0; 
	public static  final  int    DOCNUM          = 1;   
	public static  final  int    STATUS          = 2; 
	public static  final  int    RCVLAD          = 3;   
	public static  final  int    STDMES          = 4; 
	public static  final  int    SNDLAD          = 5;   
	public static  final  int    CREDAT          = 6; 
	public static  final  int    CRETIM          = 7;   
	public static  final  int    UPDDAT          = 8; 
	public static  final  int    UPDTIM          = 9;   
	public static  final  int    MAXSEGNUM          = 10;   
	public static  final  int    DIRECT          = 11;   

	/**
	 * The order here must match the index constants above, because getFldCSV builds the selected
	 * column list from it and each returned row is then read by position, so row.get(STATUS) finds
	 * the STATUS value.
	 */
	public static final ArrayList fieldNamesList;
	static{
		fieldNamesList = new ArrayList();
		fieldNamesList.add("MANDT");
		fieldNamesList.add("DOCNUM"); 
		fieldNamesList.add("STATUS"); 
		fieldNamesList.add("RCVLAD"); 
		fieldNamesList.add("STDMES"); 
		fieldNamesList.add("SNDLAD"); 
		fieldNamesList.add("CREDAT"); 
		fieldNamesList.add("CRETIM"); 
		fieldNamesList.add("UPDDAT"); 
		fieldNamesList.add("UPDTIM"); 
		fieldNamesList.add("MAXSEGNUM"); 
		fieldNamesList.add("DIRECT"); 
	}
	
	/**
	 * Both tables map a two-character status code to display text and are filled in the static
	 * block near the end; getStatusMessage reads them when a DD line is built.
	 */
	public static final Hashtable outboundMapTbl = new Hashtable();
	public static final Hashtable inboundMapTbl = new Hashtable();
	public ArrayList outboundMeasList = new ArrayList(); //list of measurements for outbound idocs
	public ArrayList inboundMeasList = new ArrayList();  //list of measurements for inbound idocs
	
	/**
	 * Four different tables produced for DD entries
	 * 1. outboundIdocIFErrDDList : new outbound idocs with interface errors
	 * 2. outboundIdocExtAppErrDDList : new outbound idocs with external system or application errors
	 * 3. inboundIdocIFErrDDList : new inbound idocs with interface errors
	 * 4. inboundIdocExtAppErrDDList : new inbound idocs with external system or application errors
	 */
	public ArrayList outboundIdocIFErrDDList = new ArrayList();
	public ArrayList outboundIdocExtAppErrDDList = new ArrayList();
	public ArrayList inboundIdocIFErrDDList = new ArrayList();
	public ArrayList inboundIdocExtAppErrDDList = new ArrayList();
	
	/**
	 * tables to hold error info for the PREVIOUS collection
	*/
	public ArrayList prevOutboundIFErrList = new ArrayList(); 
	/**
	 * Each list holds trimmed DOCNUM strings from the last setErrMeasList run. They are replaced
	 * wholesale at the end of that method and freeTest leaves them alone, so new-error detection
	 * carries across collections.
	 */
	public ArrayList prevInboundIFErrList = new ArrayList(); 
	public ArrayList prevOutboundExtAppErrList = new ArrayList(); 
	public ArrayList prevInboundExtAppErrList = new ArrayList(); 
	
	public static final int OUTBOUND = 1; 
	public static final int INBOUND = 2; 
	
	//Date formats
	public static final SimpleDateFormat rawSDF = new SimpleDateFormat("yyyyMMdd HHmmss");
    public static final SimpleDateFormat formattedSDF = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    
    //where clause selecting idocs with error status codes
    public static final ArrayList errWhereList;
    static{
    	// The condition is split over three entries that together form one STATUS IN (...) clause.
    	errWhereList = new ArrayList();
    	errWhereList.add("STATUS IN ('02','04','05','07','09','11','15','17','20','21','23',");
    	errWhereList.add("'26','27','29','34','36','37','40','51',");
    	errWhereList.add("'54','56','60','63','65')");
    }
    
//	 this is date from which measurement starts
    String fromDate = null;  
    /**
     * fromDate and fromTime hold the raw CREDAT and CRETIM of the current window start; both stay
     * null until the first setCurrMeasList call fills them.
     */
    String fromTime = null;
    /**
     * Whole seconds in the measure period, used as the divisor for every rate.
     */
    int measureSecs = 0 ;
    /**
     * True during the first collection, when no window or previous error lists exist yet; it
     * suppresses counting errors as new, so existing errors aren't all reported at once.
     */
    private boolean defaultMeasureFlag = false;
    
    //arraylist of all measure names
   	public final static ArrayList measNamesList ;
   	static {
   			// Each name's position is the index of its value in both outboundMeasList and
   			// inboundMeasList; setCurrMeasList fills indexes 0 and 1 and setErrMeasList fills 2 to
   			// 9.
   			measNamesList = new ArrayList();
   			//table 1 measures
   			measNamesList.add("New Idocs");
   			measNamesList.add("New Idoc rate");
   			//table 2 measures
   			measNamesList.add("Total Error Idocs");
   			measNamesList.add("Error Idoc rate");
   			//table 3 measures
   			measNamesList.add("Total Idocs with interface errors");
   			measNamesList.add("Interface error idoc rate");
   			//table 4 measures
   			measNamesList.add("Total Idocs with external system or application errors");
   			measNamesList.add("Rate of idocs with external system or application errors");
   			
   			//these are new measures to to show count and rates of errors in the last collection
   			measNamesList.add("New Idocs with interface errors");
   			measNamesList.add("New Idocs with external system or application errors");
   	}
   		
   		//status code categories - outbound  = idoc code < 50
   		//  inbound  = idoc code >= 50
		
   		public final static ArrayList OutboundIFErrCodeList = new ArrayList();
   		/**
   		 * A status below 50 is outbound and one from 50 up is inbound. setErrMeasList tests
   		 * membership in the interface lists only, so an error status not found there counts as an
   		 * external system or application error.
   		 */
   		public final static ArrayList OutboundExtsysErrCodeList = new ArrayList();
   		public final static ArrayList InboundIFErrCodeList = new ArrayList();
   		public final static ArrayList InboundExtsysErrCodeList = new ArrayList();
   		//errors resulting from interface errors
   		static {
	   		OutboundIFErrCodeList.add("02");
	   	    OutboundIFErrCodeList.add("20");
	   		OutboundIFErrCodeList.add("21");
	   		
	   		//interface errors though they do not originate at R/3
	   	    OutboundIFErrCodeList.add("26");
	   	    OutboundIFErrCodeList.add("27");
	   	    OutboundIFErrCodeList.add("29");
	   	    OutboundIFErrCodeList.add("34");
	   	    OutboundIFErrCodeList.add("37");
	   	    
	   	    //external system or application errors
   			OutboundExtsysErrCodeList.add("04");
	   	    OutboundExtsysErrCodeList.add("05");
	   		OutboundExtsysErrCodeList.add("07");
	   	    OutboundExtsysErrCodeList.add("09");
	   	    		OutboundExtsysErrCodeList.add("11");
	   	    		OutboundExtsysErrCodeList.add("15");
	   	    		OutboundExtsysErrCodeList.add("17");
	   	    		OutboundExtsysErrCodeList.add("23");
	   	    		OutboundExtsysErrCodeList.add("36");
		   		OutboundExtsysErrCodeList.add("40");	
		   
        //inbound
		   	InboundExtsysErrCodeList.add("51");
		   	InboundExtsysErrCodeList.add("54");
		   	InboundExtsysErrCodeList.add("57");
		   	
		   	InboundIFErrCodeList.add("56");
		   	InboundIFErrCodeList.add("60");
		   	InboundIFErrCodeList.add("63");
		   	InboundIFErrCodeList.add("65");
   		}
		
		//separators in the DD
		static private String fieldSep = new String("");
		/**
		 * Lock object for the one-time load of fieldSep, which starts empty so that the
		 * constructor knows it still has to be fetched.
		 */
		static private String sync0 = new String("x");

   
	public AsAbapIdocStTest( String [] args){
	    super(args);
	   
	    // Tells the base class how many measures each direction reports, ten here.
	    setMeasureCount(measNamesList.size()); 	
	   
	    // fieldSep is static and shared by all instances; the check is repeated inside the lock so
	    // only the first constructor fetches the separator.
	    if (fieldSep.length() == 0){
	    	synchronized (sync0){
	    		if (fieldSep.length() == 0){
	    			EgTesterInfo eti = new EgTesterInfo("agent");
	    			fieldSep = eti.getDDSeparator1();
	    		}
	    	}
	    }
	    System.out.println("Measure period millis  : " + measurePeriod );
	    // The cast applies before the division; a period of 300000 ms gives 300 seconds.
	    measureSecs =(int) measurePeriod/1000;
	    // Creates the measure and DD lists so they exist before the first collection.
	    freeTest();
	}
	    /*
	     * Build CSV list of the columns to be queried
	     *
	     */
	    private String getFldCSV(){
	    	StringBuffer selfields = new StringBuffer();
	    	int k = 0;
	    	// Appends every name but the last with a trailing comma, then the last alone, giving
	    	// "MANDT,DOCNUM,...,MAXSEGNUM,DIRECT".
	    	for (k=0; k < fieldNamesList.size()- 1; k++){
	    		selfields.append((String)fieldNamesList.get(k)).append(",");
	    	}
	    	selfields.append(((String)fieldNamesList.get(k)));
	    	printOut("DEEP DEBUG : fields CSV is " + selfields.toString());
	    	return selfields.toString();
	    }
	   
	    /**
	     * measures rate and counts of outbound and inbound idocs
	     * created since the last collection
	     */
	    void setCurrMeasList(){
	    
	    	printOut("DEBUG : setCurrMeasList : ");
	    	String columnsCSV = null;
	    	ArrayList currTblInfo = null;
	    	
	    	// Cleared on every call so that only a collection that runs the first-call branch
	    	// below is treated as the default one.
	    	defaultMeasureFlag = false;
	    	// First call: there is no window start yet, so nothing is queried and only the window
	    	// is set up.
	    	if (fromDate == null && fromTime==null){
	    		ArrayList dateTimeList = getEndAndStartTimestamps();
	    		// Two placeholders per direction fill index 0 (count) and index 1 (rate).
	    		for ( int idx =0; idx < 2; idx++  ){
	    			//meas, outbound and inbound,rate
	    			defaultMeasureFlag = true;
	    			outboundMeasList.add(new Double(-5));
	    			inboundMeasList.add(new Double(-5));
	    		    
	    		}
	    		// The start of the next window is the current system time, the first and second
	    		// entries of the returned list; if the list is null the method returns with the
	    		// measure lists only partly filled.
	    		if (dateTimeList != null ){
	    			fromDate = (String)dateTimeList.get(0);  //CREDAT
		    		fromTime = (String)dateTimeList.get(1);  //CRETIME
		    		return ;
		    		
	    		}else {
	    			printOut("dateTimeList  is null ,test returned ");
	    			logToErrorFile("ERROR  :", reportingName + " : " + entity ," dateTimeList  is null ,test returned ");
	    			return ;
	    		}
	    		
	    	}
	    	// A row counts when it is dated after fromDate, or dated fromDate with a clock time
	    	// not before fromTime; the string comparison depends on both values keeping
	    	// a fixed-width raw format.
	    	String wherePrevDate =  "( CREDAT > '" + fromDate + "' OR ( CREDAT = '" + fromDate + "' "  ;
			String wherePrevTime = "AND CRETIM >= '" + fromTime  + "' ) ) "; 
			
			// Two fragments that make up one condition bounding the window from its stored start
			// onward, with no upper bound.
			ArrayList whereList = new ArrayList();
			whereList.add(wherePrevDate);
		    whereList.add(wherePrevTime);
			printOut("DEBUG : Wherelist is " + whereList.toString());
    		// The next window's start is read before the query. If it can't be read, nothing is
    		// added to the measure lists and padMeasures later fills indexes 0 and 1 with -5.
    		ArrayList currentTimeArrayList = getSystemTimestamp();
    		if (currentTimeArrayList != null ){
    			fromDate = (String)currentTimeArrayList.get(0);
	    		fromTime = (String)currentTimeArrayList.get(1);
    		}else{
    			printOut("currentTimeArrayList  is null ,test returned ");
    			logToErrorFile("ERROR  :", reportingName + " : " + entity ," currentTimeArrayList  is null ,test returned ");
    			return ;
    		}
			
	    	columnsCSV = this.getFldCSV();
			currTblInfo = getTblData("EDIDC", columnsCSV, whereList);				
				
			// A failed query adds no values; debugComputeMeasures pads the missing two with -5.
			if (currTblInfo == null ){ return;}
			printOut("DEBUG : Got " + currTblInfo.size()+ " rows of table data") ;
				
			ArrayList row = null;
			
			int newOutb = 0;
			int newInb = 0;
			
			double newOutbRate = 0;
			double newInbRate = 0;
			
			// counts at this stage contain only number of idocs between the last two measurements
			for (int k = 0 ; k < currTblInfo.size(); k++){
				row = (ArrayList)currTblInfo.get(k);
				String direction = (String)row.get(DIRECT);
				// DIRECT equal to "1" counts as outbound; any other value counts as inbound.
				if (direction.trim().equals("1")){
					newOutb ++;
				}else {
					newInb ++;
				}
				
			}
			
			// For example, 30 outbound IDocs over a 300 second period give a rate of 0.1 per
			// second.
			newOutbRate = (double)newOutb/measureSecs;	
			newInbRate = (double)newInb/measureSecs;		
			
			
			// Count before rate, matching measNamesList indexes 0 and 1.
			outboundMeasList.add(new Double(newOutb));
			outboundMeasList.add(new Double(newOutbRate));
			
			inboundMeasList.add(new Double(newInb));
			inboundMeasList.add(new Double(newInbRate));
					
	    }
	    
	 
	    /**
	     * Fills measures 2 to 9 for both directions from all IDocs now in an error status, and
	     * adds a DD line for each error IDoc whose document number was absent from the previous
	     * collection's list of the same category.
	     */
	    void setErrMeasList(){
	    	printOut("DEBUG : setErrMeasList");
	    	String columnsCSV = null;
	    	ArrayList currTblInfo = null;
	    	columnsCSV = this.getFldCSV();
	    	// The query has no time bound, so the totals cover every IDoc currently in an error
	    	// state, not just recent ones.
	    	currTblInfo = getTblData("EDIDC", columnsCSV, errWhereList);
	    	
	    	// On a failed query nothing is added and the previous error lists are kept as they
	    	// were.
	    	if (currTblInfo == null ) return;
			printOut("DEBUG : Got " + currTblInfo.size()+ " rows of table data") ;
			
			ArrayList errRow = null;
			int status;
			
			//errors and outbound out of these
			int allOutbErrs = 0;
			int allInbErrs = 0; 
			
			int outbNewErrs = 0;
			int inbNewErrs = 0;
			
			//hold errors by interface and external systems
			int outbIntrfcErrs       = 0 ;
			int inbIntrfcErrs        = 0 ;
			int outbExSysAppErrs     = 0 ;
			int inbExSysAppErrs      = 0 ;
			
			int newOutbIntrfcErrs       = 0 ;
			int newInbIntrfcErrs        = 0 ;
			int newOutbExSysAppErrs     = 0 ;
			int newInbExSysAppErrs      = 0 ;
		
			double newOutbErrRate = 0;
			double newInbErrRate = 0;
			
			double newOutbIntrfcErrRate = 0;
			double newInbIntrfcErrRate = 0;
			
			double newOutbExSysAppErrRate = 0;
			double newInbExSysAppErrRate = 0;
			
			//doc numbers of error idocs found in this collection
			ArrayList currOutboundIFErrList = new ArrayList();
			ArrayList currInboundIFErrList = new ArrayList();
			ArrayList currOutboundExtAppErrList = new ArrayList();
			ArrayList currInboundExtAppErrList = new ArrayList();
			
			// In the first collection with no error rows, eight -5 placeholders fill indexes 2 to
			// 9, and the flag is cleared so the next collection can count new errors.
			if (defaultMeasureFlag == true){
    			if (currTblInfo == null ||currTblInfo.isEmpty() || currTblInfo.size() == 0){
	    			
	    			for ( int idx =0; idx < 8; idx++  ){
	    				defaultMeasureFlag = false;
	    				outboundMeasList.add(new Double(-5));
	    				inboundMeasList.add(new Double(-5));
	    		    
	    			}
	    			return ;
    				
    			}
			}
			 for (int errIdx = 0; errIdx < currTblInfo.size(); errIdx ++){
				 errRow = (ArrayList)currTblInfo.get(errIdx);
				 String statusString = (String)errRow.get(STATUS);
				 statusString = statusString.trim();
				 printOut("Status is " +  statusString);
				 String docNumString = (String)errRow.get(DOCNUM);
				 docNumString = docNumString.trim();
				 printOut("Doc Num is " +  docNumString);
				 try{
					 // Leading zeros parse away, so "02" becomes 2; a status that isn't numeric is
					 // logged and the row is skipped entirely, so it counts in no total.
					 status =  Integer.parseInt(statusString);
				 }catch (NumberFormatException nfe){
					printOut( "Error parsing status string for Idoc " + errRow.toString());	
					logToErrorFile("ERROR",entity + " : "+ reportingName, "Error parsing status string for Idoc " + errRow.toString()); 
					
					 continue;
				 }
				 
				 
				   // Direction here comes from the status value, not from the DIRECT column used
				   // in setCurrMeasList.
				   if ( status  < 50 ){
				   		
					  allOutbErrs ++;
					  // Membership uses the trimmed string, so the code lists must keep the
					  // two-digit form such as "02".
					  if (OutboundIFErrCodeList.contains(statusString)){
					      	outbIntrfcErrs ++ ;
					      	currOutboundIFErrList.add(docNumString);
							// An error counts as new only when it is absent from the previous list;
							// on the first pass nothing
							// is counted as new and no DD line is added.
							if (!defaultMeasureFlag){
								// For example, if the previous list held 100 and 101 and this run
								// finds 101 and 102, only 102 is counted and written as a DD line.
								if (!prevOutboundIFErrList.contains(docNumString)){
									newOutbIntrfcErrs ++;
									outbNewErrs++;
									//add to DD;
									updateDDList(outboundIdocIFErrDDList, errRow);
								}
							}
				   
				      }else {
				    	// Every other outbound error status falls here.
				    	outbExSysAppErrs ++;
				    	currOutboundExtAppErrList.add(docNumString);
						if (!defaultMeasureFlag) { 
							if (!prevOutboundExtAppErrList.contains(docNumString)){
								newOutbExSysAppErrs ++;
								outbNewErrs++;
								//add to DD;
								updateDDList(outboundIdocExtAppErrDDList, errRow);
							}
						}
				      }
				   }else{
					      allInbErrs ++;
				    	  // The inbound branches mirror the outbound ones with the inbound
				    	  // interface code list.
				    	  if (InboundIFErrCodeList.contains(statusString)) {
				    		  inbIntrfcErrs ++ ;
				    		 
				    		  currInboundIFErrList.add(docNumString);
				    		  if (!defaultMeasureFlag) {
					    		  if (!prevInboundIFErrList.contains(docNumString)){
						    			newInbIntrfcErrs ++;
						    			inbNewErrs++;
						    			//add to DD;
										updateDDList(inboundIdocIFErrDDList, errRow);
					    		  }
					    	   }
				    	}else {
				    		  // Inbound error statuses not in the interface list land here.
				    		  inbExSysAppErrs ++;
				    		  currInboundExtAppErrList.add(docNumString);
				    		  if (!defaultMeasureFlag) {
					    		  if (!prevInboundExtAppErrList.contains(docNumString)){
						    			newInbExSysAppErrs ++;
						    			inbNewErrs++;
						    			//add to DD;
										updateDDList(inboundIdocExtAppErrDDList, errRow);
					    		  }
					    	   }
				    	}
				   }
				  
				 
			 }
			 
			 //result list holds only errors that are present during this collection
			 //previous lists have been set to the current one so that next collection holds all errors including those appearing in the last collection also
			 prevOutboundIFErrList =    currOutboundIFErrList ;
			 prevOutboundExtAppErrList =    currOutboundExtAppErrList ;
			 prevInboundIFErrList = currInboundIFErrList;
			 prevInboundExtAppErrList =  currInboundExtAppErrList;
			 printOut("New outbound idocs with interface errors : " + newOutbIntrfcErrs);
			 printOut("New outbound idocs with external errors : " + newOutbExSysAppErrs);
			 printOut("New inbound idocs with interface errors : " + newInbIntrfcErrs);
			 printOut("New inbound idocs with application errors : " + newInbExSysAppErrs);
			 
			 // Each rate is new errors per second over the period; for example, 6 new outbound
			 // interface errors over 300 seconds give 0.02.
			 newOutbIntrfcErrRate   = (double) (newOutbIntrfcErrs * 1)/ (double)measureSecs;
			 newOutbExSysAppErrRate = (double) (newOutbExSysAppErrs * 1)/ (double)measureSecs;
			 
			 newInbIntrfcErrRate    = (double) (newInbIntrfcErrs * 1)/ (double)measureSecs;
			 newInbExSysAppErrRate  = (double) (newInbExSysAppErrs * 1)/ (double)measureSecs;
			 
			 
			 // The overall rates use only new errors, while the totals below count every current
			 // error.
			 newOutbErrRate = (double) (outbNewErrs * 1)/ (double)measureSecs;
			 newInbErrRate = (double) (inbNewErrs * 1)/ (double)measureSecs;
			 
			 // Order matches measNamesList indexes 2 to 9: total, rate, interface total, interface
			 // rate, external total, external rate, then the two new-error counts.
			 outboundMeasList.add(new Double(outbIntrfcErrs + outbExSysAppErrs));
			 outboundMeasList.add(new Double(newOutbErrRate));
			 outboundMeasList.add(new Double(outbIntrfcErrs));
			 outboundMeasList.add(new Double(newOutbIntrfcErrRate));
			 outboundMeasList.add(new Double(outbExSysAppErrs));
			 outboundMeasList.add(new Double(newOutbExSysAppErrRate));
			 outboundMeasList.add(new Double(newOutbIntrfcErrs));
			 outboundMeasList.add(new Double(newOutbExSysAppErrs));
			 
			 inboundMeasList.add(new Double(inbIntrfcErrs + inbExSysAppErrs));
			 inboundMeasList.add(new Double(newInbErrRate));
			 inboundMeasList.add(new Double(inbIntrfcErrs));
			 inboundMeasList.add(new Double(newInbIntrfcErrRate));
			 inboundMeasList.add(new Double(inbExSysAppErrs));
			 inboundMeasList.add(new Double(newInbExSysAppErrRate));
			 inboundMeasList.add(new Double(newInbIntrfcErrs));
			 inboundMeasList.add(new Double(newInbExSysAppErrs));
		
	    }
	     
	
	    /**
	     * Runs a full collection: current counts first, because setCurrMeasList resets
	     * defaultMeasureFlag, which setErrMeasList then reads. Measures go to the base class only
	     * when chkQ is true.
	     */
	    void debugComputeMeasures(Hashtable params, boolean chkQ){
	    	
	    	setCurrMeasList();
	    	// Guarantees indexes 0 and 1 are filled, so the error measures always start at index 2
	    	// even after an early return.
	    	padMeasures(2);
	    	
	    	printOut("Outbound measures part 1 : " + outboundMeasList.toString());
		    printOut("Inbound measures part 1 : " + inboundMeasList.toString());
		    
	    	setErrMeasList();
	    	// Fills any of indexes 2 to 9 left empty by an early return, so the loops below can
	    	// read all ten entries.
	    	padMeasures(measNamesList.size());
	    	
	    	printOut("Outbound measures : " + outboundMeasList.toString());
		    printOut("Inbound measures : " + inboundMeasList.toString());
	    
		    printOut("Outbound Measures : ");
			// Each list holds as many entries as measNamesList; entries missing after an early
			// return above are filled with -5.
			for ( int k = 0 ; k < measNamesList.size(); k++){
		  
			  String measName = (String)measNamesList.get(k);
			  Double measNum = (Double)outboundMeasList.get(k);
			  String numString = measNum.toString();
			  printOut(measName + " = " + numString);
			}
	    	printOut("Inbound Measures : ");
		    for ( int k = 0 ; k < measNamesList.size(); k++){
		   	   
			  String measName = (String)measNamesList.get(k);
			  Double measNum = (Double)inboundMeasList.get(k);
			  String numString = measNum.toString();
			  printOut(measName + " = " + numString);
		
		    }
	    	
	    	
	    	// When chkQ is false the measures are only printed, as in main.
	    	if (chkQ == true){    	
	    		 addNewMeasure("Outbound", outboundMeasList);
		    	 addNewMeasure("Inbound", inboundMeasList);
		    }
			printOut("DEBUG : outbound Idoc IF Err DD List    :" + outboundIdocIFErrDDList);	
			printOut("DEBUG : outbound Idoc Ext App Err DD List   :" + outboundIdocExtAppErrDDList);
			printOut("DEBUG : inbound Idoc IF Err DD List   :" + inboundIdocIFErrDDList);
			printOut("DEBUG : inbound Idoc Ext App Err DD List   :" + inboundIdocExtAppErrDDList);
	    
	    }//debug compute measures
	    
	    /**
	     * Appends -5 until the list reaches the given size and never removes entries, so lists
	     * left over from an earlier collection would not be trimmed.
	     */
	    private void padMeasures(int size){
	    	while (outboundMeasList.size() < size) outboundMeasList.add(new Double(-5));
	    	while (inboundMeasList.size() < size) inboundMeasList.add(new Double(-5));
	    }
	    
	    /**
	     * Builds one DD line from an error row and appends it to the given list. Fields are joined
	     * by fieldSep: quoted MANDT, DOCNUM, the status text, RCVLAD, STDMES, SNDLAD, formatted
	     * creation time, formatted update time and MAXSEGNUM.
	     */
	    void updateDDList(ArrayList ddList, ArrayList errRow){
	    	StringBuffer ddLine = new StringBuffer();
	    	String tmp = null;
	    	tmp = getDDCol(errRow, MANDT);
	    	// Only the first field is wrapped in quotes.
	    	ddLine.append("\"" + tmp +  "\"" );
	    	
	    	//idoc number
	    	tmp = getDDCol(errRow, DOCNUM);
	    	ddLine.append(fieldSep).append(tmp) ;
	    	
	    	// The raw code is replaced by its text, for example "05" becomes "Outbound :
	    	// Translation error"; a code with no text gives "-".
	    	tmp = getStatusMessage(getDDCol(errRow, STATUS));
	    	ddLine.append(fieldSep).append(tmp) ;
	    	
	    	tmp = getDDCol(errRow, RCVLAD);
	    	ddLine.append(fieldSep).append(tmp) ;
	    	tmp = getDDCol(errRow, STDMES);
	    	ddLine.append(fieldSep).append(tmp) ;
	    	tmp = getDDCol(errRow, SNDLAD);
	    	ddLine.append(fieldSep).append(tmp) ;
	    	
	    	String idocDate = getDDCol(errRow, CREDAT);
	    	String idocTime =getDDCol(errRow, CRETIM) ;
	    	// Date and time are joined to match rawSDF, for example "20240105" and "143015" become
	    	// "20240105 143015". An empty column yields "- -", which fails to parse and becomes
	    	// "-".
	    	idocDate = idocDate + " " + idocTime;
	    	idocDate = formatRawDate(idocDate);
	    	ddLine.append(fieldSep).append(idocDate) ; 
	    	
	    	String updDate = getDDCol(errRow, UPDDAT);
	    	String updTime = getDDCol(errRow, UPDTIM);
	    	updDate = updDate + " " + updTime;
	    	updDate = formatRawDate(updDate);
	    	ddLine.append(fieldSep).append(updDate) ; 
	    	
	    	tmp = getDDCol(errRow, MAXSEGNUM);
	    	ddLine.append(fieldSep).append(tmp) ; 
	    	
	    	
	    	printOut("DEBUG : Adding DD line " +  ddLine.toString());
	    	ddList.add(ddLine.toString());
	    	
	    }
	    
	    /**
	     * Turns "yyyyMMdd HHmmss" into "MM/dd/yyyy HH:mm:ss", for example "20240105 143015" to
	     * "01/05/2024 14:30:15"; anything that fails to parse becomes "-". The shared
	     * SimpleDateFormat instances are not thread safe.
	     */
	    String formatRawDate(String rawDateStr){
	   
	    Date tmpDate = null;
	    
	    try{
	    	tmpDate = rawSDF.parse(rawDateStr);
	    }catch(Exception e){
	    	printOut( "Could not parse raw Date " + rawDateStr + " : " + e.toString());
	    	logToErrorFile("WARN", entity, "Could not parse raw Date " + rawDateStr + " : " + e.toString());
	    	// The dash matches the placeholder getDDCol uses for an empty column.
	    	return "-";
	    	
	    }
	    
	    String formattedDateStr =  formattedSDF.format(tmpDate);
	    return formattedDateStr;
	    
	    }
	    
	    /**
	     * Returns the trimmed value at the given position, with "-" for a blank one so that no DD
	     * field is empty.
	     */
	    String getDDCol(ArrayList dataRow, int index){
	    	String tmp = (String)dataRow.get(index);
	    	tmp = tmp.trim();
	    	if (tmp.length() == 0){
	    		tmp = "-";
	    	}
	    	return tmp;
	    }
	    
	    
		/**
		 * Entry point for a real collection: runs the full computation and publishes the measures.
		 */
		public void computeMeasures(Hashtable params) {
			debugComputeMeasures(params, true);
		}
		
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		String [] aseQueue = args;
		// The value after "-password" is replaced in place with EgCrypt.decrypt's result before
		// the test is built.
		for (int ct = 0; ct < args.length; ct++){
    		if (args[ct].equalsIgnoreCase("-password")){
    			args[ ct + 1] = EgCrypt.decrypt(args[ct+1]);
    			break;
    		}
    	}
    	// aseQueue refers to the same array as args, so the constructor receives the decrypted
    	// value.
    	AsAbapIdocStTest ist = new AsAbapIdocStTest(aseQueue);
    
    	int cnt = 0;
    	
    	Hashtable props = new Hashtable();
    	// Four debug collections 20 seconds apart; measures are printed but not published.
    	while (cnt++ < 4){
    		
    		ist.debugComputeMeasures(props, false);
    		try{
    			Thread.sleep(20000);
    		}catch (Exception e){
    			e.printStackTrace();
    		}
    		// Clears the measure and DD lists so the next round starts at index 0, while the
    		// window start and previous error lists carry over.
    		ist.freeTest();
    	}
	}
	
	static{
		// Status texts used in DD lines; codes without an entry show as "-".
		outboundMapTbl.put("02","Outbound : Error passing data to port");
		outboundMapTbl.put("04","Outbound : Error in control information of EDI subsystem");
		outboundMapTbl.put("05","Outbound : Translation error");
		outboundMapTbl.put("07","Outbound : Syntax error");
			
		outboundMapTbl.put("09","Outbound : Error during interchange handling");
		outboundMapTbl.put("11","Outbound : Dispatch error");
		outboundMapTbl.put("15","Outbound : Interchange acknowledgement negative");
		outboundMapTbl.put("17","Outbound : Functional acknowledgement negative");
		
		
		outboundMapTbl.put("20","Outbound : Error triggering EDI subsystem");
		outboundMapTbl.put("21","Outbound : Error passing data for test");
		outboundMapTbl.put("23","Outbound : Retransmission error");
		
		outboundMapTbl.put("26","Outbound : Syntax error");
		outboundMapTbl.put("27","Outbound : Error in dispatch level (ALE service)");
		outboundMapTbl.put("29","Outbound : Error in ALE service");
		outboundMapTbl.put("31","Outbound : Error - no further processing");
		
		outboundMapTbl.put("34","Outbound : Error in control record of IDoc");
		outboundMapTbl.put("36","Outbound : Electronic signature not performed (timeout)");
		outboundMapTbl.put("37","Outbound : Idoc added incorrectly");
		
		outboundMapTbl.put("40","Outbound : Application document not created in target system");
		
		
		//inbound
		inboundMapTbl.put("51","Inbound : Application document not posted");
		inboundMapTbl.put("52","Inbound : Application document not fully posted");
		inboundMapTbl.put("54","Inbound : Error during formal application check");
		inboundMapTbl.put("57","Inbound : Test IDoc: Error during application check");
		inboundMapTbl.put("56","Inbound : Idoc with errors added");
		inboundMapTbl.put("60","Inbound : Syntax error");
		inboundMapTbl.put("63","Inbound : Error passing IDoc to application");
		inboundMapTbl.put("65","Inbound : Error in ALE service");
		inboundMapTbl.put("68","Inbound : Error - no further processing");
	}
	
	/**
	 * Looks in the outbound table, then the inbound table, so an inbound entry would win for a
	 * code present in both.
	 */
	private String getStatusMessage(String status){
		String message = "-";
		if (outboundMapTbl.containsKey(status)){
			message = (String)outboundMapTbl.get(status);
		}
		if (inboundMapTbl.containsKey(status)){
			message = (String)inboundMapTbl.get(status);
		}
		return message;
	}
	
	
	/**
	 * Resets the per-collection measure and DD lists. Because those lists only grow during a
	 * collection, it must run before the next computeMeasures. The window start, the previous
	 * error lists and defaultMeasureFlag are not reset.
	 */
	public void freeTest(){
		outboundIdocIFErrDDList = new ArrayList();
		outboundIdocExtAppErrDDList = new ArrayList();
		inboundIdocIFErrDDList = new ArrayList();
		inboundIdocExtAppErrDDList = new ArrayList();
		outboundMeasList = new ArrayList();
		 inboundMeasList = new ArrayList();
	   
	}
	
}
