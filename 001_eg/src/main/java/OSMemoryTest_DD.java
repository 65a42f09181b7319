import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This is the OSMemoryTest_DD XL
 *
 */

public class OSMemoryTest_DD extends EgTest_DD {
    boolean uploadStatus=false;
	
    /**
     * The RAM size is looked up once for the whole class, on the first construction, and is shared
     * after that.
     */
    private static int ramSize=-1;
	private static int pageSize=EgInstallInfo.pageSize;
	// caches the memlist output between different types of test
    private static long lastMemUpdateTime = 0;
    private static ArrayList lastMemDD = new ArrayList();
    public static String sync = new String("trr");
	
    public OSMemoryTest_DD(String myName) {
		super(myName);
		if(ramSize < 0 ) ramSize = EgInstallInfo.findRamSize();
    }
    
    /** Fetches the per-process memory utilization (at most 10 entries) and uploads it.
    *
    *  @param   methodName The measure key.
    *  @param   measureName   The detailed-diagnosis measure names.
    *  @param   targetHost  The target host.
    *  @param   reportingName    The reporting name.
    *  @param   portNo      The port number.
    *  @param   siteName       The site name.
    *  @param   info      The info (descriptor).
    *  @param   msmtHost     The measurement host.
    *  @param   msmtTime  The measurement time.
    *  @param   state   The state.
    *  @param   test        Test object
    */
    public void Physical_mem_utilze_dd ( String methodName, String measureName,
				 	String targetHost,String reportingName,
					String portNo,String siteName,String info, String msmtHost,String msmtTime, String state, EgTest test){
    ArrayList lastOptions = null;
    
    int index=-10;
    if(((OSMemoryTest)test).isGlance){
	GetGlance glance = new GetGlance();
	lastOptions = glance.glanceResultsWithTotalArgs("memory");
	if(lastOptions == null || lastOptions.size() == 0  ) return;
		
	int sz = lastOptions.size();
	// At most the first 10 glance entries are reported.
	if( sz > 10 ) sz=10;
	
	for(int i=0;i<sz;i++) {
		String cmdStr = (String) lastOptions.get(i);
		if(cmdStr == null || cmdStr.trim().length() == 0 ) continue;
		StringTokenizer strToken= new StringTokenizer(cmdStr,";");
       		// Four ';'-separated fields are read below, so a line with fewer than four fields
       		// is skipped here.
       		if(strToken.countTokens() < 4) continue;
			
       		String tstr=strToken.nextToken();
		if(tstr == null || tstr.trim().length() == 0 ) continue;
				
       		String diskName=tstr.trim();
       		tstr=strToken.nextToken();
		if(tstr == null || tstr.trim().length() == 0 ) continue;
       		String value=tstr.trim();
       		tstr=strToken.nextToken();
		if(tstr == null || tstr.trim().length() == 0 ) continue;
       		String diskUtilization=tstr.trim();
		tstr=strToken.nextToken();
		if(tstr == null || tstr.trim().length() == 0 ) continue;
       	       	String result=tstr.trim();
      		double fvalue=0;
      		try {
       			fvalue=Double.parseDouble(value);
				// Entries with zero memory are skipped. The percentage is value*100/ramSize, so
				// 512 with a ramSize of 4096 gives 12.5.
				if(fvalue != 0){
					double perUtil = fvalue*100/ramSize;
					addLine(diskName+fieldSep+round(perUtil,4)+fieldSep+diskUtilization+fieldSep+result);
				}
			} catch(NumberFormatException e){
       			logToErrorFile("Parse Error","Exception while parsing :"+fvalue);
       		}
	}
     }else{

	// see if there is a previous insert for the same sync key
	// This is to avoid getting this information with different types of tests
	long timeDiff = System.currentTimeMillis() - lastMemUpdateTime;
	long minDiff =  test.minMeasurePeriod/3;
	// When caching is off or the period is too small, a one-minute reuse window is used instead.
	if(!test.cacheTestResults || minDiff <= 0 ) minDiff = 60000; // 1 min

	if(timeDiff > minDiff   ) {
		synchronized(sync) {
			// The age is checked again under the lock, so only one thread reruns memlist.sh when
			// several find the data stale at the same time.
			if( System.currentTimeMillis() - lastMemUpdateTime > minDiff ) {
				loadScript("memlist.sh");
				lastMemDD = (ArrayList) output.clone();
				lastMemUpdateTime = System.currentTimeMillis();
			} else {
				output = (ArrayList) lastMemDD.clone();
			}
		}
	}else {
		synchronized(sync) {
			// Inside the window, this instance's output is replaced with a copy of the shared
			// memlist result.
			output = (ArrayList) lastMemDD.clone();
		}
	}

	if(output == null || output.size() == 0 ) return;
	ArrayList dbArray = new ArrayList();
	int sz = output.size();
	if( sz > 10 ) sz=10; // Do not fetch more than 10 items.
	for(int i=0;i < sz; i++) {
		String cmdStr = (String) output.get(i);
		cmdStr = cmdStr.trim();
		index = cmdStr.indexOf(" ");
		if(index < 0 ) continue;
		String cmd =cmdStr.substring(0,index); 
		cmdStr = cmdStr.substring(index);
		if( cmdStr == null ) continue;
		cmdStr = cmdStr.trim();
                index = cmdStr.indexOf(" "); // Amt of memory
		if(index < 0 ) continue;
		String memstr = cmdStr.substring(0,index);
		cmdStr = cmdStr.substring(index);
		if( cmdStr == null ) continue;
                cmdStr = cmdStr.trim();
                index = cmdStr.indexOf(" "); // time
		if(index < 0 ) continue;
		String createdTime = cmdStr.substring(0,index).trim();
		cmdStr = cmdStr.substring(index+1).trim();
                // If resultSep is absent, index is -1 and substring throws. Nothing in this loop
                // catches that exception.
                index = cmdStr.indexOf(resultSep); // Creation date
		String createdDate = cmdStr.substring(0,index).trim();
		createdTime += resultSep;

		double perUtil  = 0;
		try {
                	// The memory column is in pages, so 2048 pages of 4096 bytes give 8192 KB. The
                	// percentage then divides that by ramSize.
                	double memUtil = (Long.parseLong(memstr) * pageSize)/1024;
			perUtil = (memUtil/ramSize)*100;
			memstr = cmd + fieldSep + round(perUtil,4) + fieldSep + createdDate + fieldSep + createdTime;
			dbArray.add(memstr);
               	}catch(NumberFormatException e) {
                      	logToErrorFile("Parse Error","Exception while parsing :"+memstr);
	       	}
	}

	// The formatted lines replace the raw script output, and uploadResults sends whatever output
	// holds.
	output = dbArray;

     }
 
	try {
		// Upload the results to the server
	 	uploadStatus = uploadResults (
	 	methodName ,
	 	measureName ,
	 	reportingName ,
	 	portNo ,
	 	siteName ,
	 	info ,
	 	msmtHost ,
	 	msmtTime, state );
     	
	 	if( uploadStatus == true) {
		}
    } catch (Exception e2) {
    	logToErrorFile("Error","Exception while uploading");
    } 
    }

    
   /**
    * This method rounds a double precision number to a specified number of digits after the decimal
    * point and returns resulting string equivalent.
    *
    * @param number is the double-precision number to be converted.
    * @param digits the number of digits after the decimal point in the returned string.
    * @return the string representation of the number.
    */
   public  String round (double number, int digits) {

      // we can't just cast number to a long since there is a high 
      // likelihood that we might get something like 6 as 5.9999999999999
      // so add 0.5 before dropping all of the decimal digits

      if (digits <= 0) 

          return "" + ((int) (number + (number > 0 ? 0.5 : -0.5)));

      // do this by making a substring of an extended number string

      String s = "";

      // shift digits decimal places to the left

      if (number < 0){

         // will add - later

         s = s + "-";
         // From here on the sign is kept in s and only the absolute value is rounded.
         number = -number;
      }         

      // add 0.5 in the position of digits+1
  
      number = number + 0.5 * Math.pow(10, - digits);

      // convert to string

      if(number >= 1){  
       	// The integer part is split off when the value is 1 or more.
       	int intPart =  (int) number;       
       	s = s + intPart;     // inspect digits before decimal point 
       	number = (number - intPart); // now have decimal part 
      }
      else s = s + "0";
      
      if(number > 0) {
     		 // A leading 1 is added so that zeros after the decimal point survive. For example,
     		 // 0.05 at 2 digits becomes 105, which gives ".05".
     		 String dec = "" + (int) ((1 + number) *
           Math.pow(10, digits)); // start decimal part with a 1

      		s = s + "."; // add decimal point and get rid of the 1

      		// The value was already rounded up by half a unit, so this truncation completes the
      		// rounding to the given number of digits.
      		s = s + dec.substring(1); 
       }

      return s;
   }
}
