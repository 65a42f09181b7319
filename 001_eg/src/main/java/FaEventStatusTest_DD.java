/*
 * Turns the per-level event lists filled by FaEventStatusTest.computeMeasures into detail lines
 * and uploads them, with one handler per severity list. Each handler casts the passed test, calls
 * clear, reads its list, returns when the list holds fewer than three entries, then emits one line
 * per key, description and time triple before calling uploadResults. Handlers must run after
 * computeMeasures and before its next call, because freeTest replaces the lists.
 */
import java.util.ArrayList;

public class FaEventStatusTest_DD extends EgTest_DD {
	/**
	 * Holds the result of the most recent uploadResults call from any handler; an exception leaves
	 * the previous value in place.
	 */
	boolean uploadStatus = false;
	
  public FaEventStatusTest_DD(String testName) {
	    super(testName);
  }

  public void Critical_events_dd(String methodName,String measureName,
  	String targetHost, String reportingName, String portNo,
	String siteName, String info, String msmtHost,
	String msmtTime, String state, EgTest sfTest) {
  	
  	// The cast throws if sfTest is not a FaEventStatusTest, and because it sits outside the try,
  	// that exception reaches the caller.
  	FaEventStatusTest plTest = (FaEventStatusTest)sfTest;
  	// This overwrites the targetHost parameter, which is never used after this point.
  	targetHost = info.substring(1,info.length()); 
  	ArrayList dd_contents_list = new ArrayList();

    // clear runs before the early returns, so it happens even when nothing is uploaded.
    clear();
    
    //Get DD content
    dd_contents_list = plTest.critical_eventDD;
    if(dd_contents_list == null)
    	return;
    
    int dd_count = dd_contents_list.size();
    
    // Fewer than three entries means no critical event fell in the last window, so no upload is
    // made.
    if(dd_count <3){
    	return;
    }
    
    	try{
    	String eventNo ="";
	    String eventDesc = "";
	    String eventTime = "";
    	
    	//COLLECT EVENT NO, EVENT DESC AND EVENT TIME DETAILS		
		for(int i=0; i<dd_count; i=i+3){
			// computeMeasures always adds three entries per event, so the size is a multiple of
			// three: six entries give lines from i = 0 and i = 3. Each line is time, key and
			// description joined by fieldSep, and a null description prints as "null".
			eventNo = (String)dd_contents_list.get(i);			
			eventDesc = (String)dd_contents_list.get(i+1);		
			eventTime = (String)dd_contents_list.get(i+2);	
		addLine(eventTime+fieldSep+eventNo + fieldSep + eventDesc);
		}
	    // The upload happens once, after all lines are added; any exception inside the try is only
	    // logged.
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,
                                siteName, info, msmtHost,
                                msmtTime, state);
            }catch (Exception e){
	      logToErrorFile("Error","Exception while uploading");
            }
        }
        
  public void Error_events_dd(String methodName,String measureName,
  	String targetHost, String reportingName, String portNo,
	String siteName, String info, String msmtHost,
	String msmtTime, String state, EgTest sfTest) {
  	
  	// Follows the same steps as Critical_events_dd, but reads error_eventDD, which is filled from
  	// level 2 events.
  	FaEventStatusTest plTest = (FaEventStatusTest)sfTest;
  	// This overwrites the targetHost parameter, which is never used after this point.
  	targetHost = info.substring(1,info.length()); 
  	ArrayList dd_contents_list = new ArrayList();

    clear();
    
    //Get DD content
    dd_contents_list = plTest.error_eventDD;
    if(dd_contents_list == null)
    	return;
    
    int dd_count = dd_contents_list.size();
    
    // No error events in the window means no lines and no upload.
    if(dd_count <3){
    	return;
    }    
   
    
   try{
    	String eventNo = "";
	    String eventDesc = "";
	    String eventTime = "";
    	
    	//COLLECT EVENT NO, EVENT DESC AND EVENT TIME DETAILS		
		for(int i=0; i<dd_count; i=i+3){
			// Entries at i, i+1 and i+2 are the key, description and time, in the order
			// computeMeasures adds them.
			eventNo = (String)dd_contents_list.get(i);			
			eventDesc = (String)dd_contents_list.get(i+1);		
			eventTime = (String)dd_contents_list.get(i+2);	
		addLine(eventTime+fieldSep+eventNo + fieldSep + eventDesc);
		}
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,
                                siteName, info, msmtHost,
                                msmtTime, state);
            }catch (Exception e){
	      logToErrorFile("Error","Exception while uploading");
            }
        }  
        
    public void Warning_events_dd(String methodName,String measureName,
  	String targetHost, String reportingName, String portNo,
	String siteName, String info, String msmtHost,
	String msmtTime, String state, EgTest sfTest) {
  	
  	// Reads warn_eventDD, which is filled from level 3 events, using the same casting and
  	// early-return rules as the other handlers.
  	FaEventStatusTest plTest = (FaEventStatusTest)sfTest;
  	// This overwrites the targetHost parameter, which is never used after this point.
  	targetHost = info.substring(1,info.length()); 
  	ArrayList dd_contents_list = new ArrayList();

    clear();
    
    //Get DD content
    dd_contents_list = plTest.warn_eventDD;
    if(dd_contents_list == null)
    	return;
    
    int dd_count = dd_contents_list.size();
    
    // An empty or short list skips both the lines and the upload.
    if(dd_count <3){
    	return;
    }
    
   try{
    	String eventNo = "";
	    String eventDesc = "";
	    String eventTime = "";
    	
    	//COLLECT EVENT NO, EVENT DESC AND EVENT TIME DETAILS		
		for(int i=0; i<dd_count; i=i+3){
			eventNo = (String)dd_contents_list.get(i);			
			eventDesc = (String)dd_contents_list.get(i+1);		
			eventTime = (String)dd_contents_list.get(i+2);		
				// Four warning events (twelve entries) produce four lines, from i = 0, 3, 6 and 9.
				addLine(eventTime+fieldSep+eventNo + fieldSep + eventDesc);
		}
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,
                                siteName, info, msmtHost,
                                msmtTime, state);
            }catch (Exception e){
	      logToErrorFile("Error","Exception while uploading");
          }
      }
      
    public void Info_events_dd(String methodName,String measureName,
  	String targetHost, String reportingName, String portNo,
	String siteName, String info, String msmtHost,
	String msmtTime, String state, EgTest sfTest) {
  	
  	// Reads info_eventDD, which is filled from level 4 events; the lines and upload work as in the
  	// other handlers.
  	FaEventStatusTest plTest = (FaEventStatusTest)sfTest;
  	// This overwrites the targetHost parameter, which is never used after this point.
  	targetHost = info.substring(1,info.length()); 
  	ArrayList dd_contents_list = new ArrayList();

    clear();
    
    //Get DD content
    dd_contents_list = plTest.info_eventDD;
    if(dd_contents_list == null)
    	return;
    
    int dd_count = dd_contents_list.size();
    
    // With no information events in the last window, the method returns without uploading.
    if(dd_count <3){
    	return;
    }
    
   try{
    	String eventNo ="";
	    String eventDesc ="";
	    String eventTime = "";
    	
    	//COLLECT EVENT NO, EVENT DESC AND EVENT TIME DETAILS		
		for(int i=0; i<dd_count; i=i+3){
			eventNo = (String)dd_contents_list.get(i);			
			eventDesc = (String)dd_contents_list.get(i+1);		
			eventTime = (String)dd_contents_list.get(i+2);	
		// Each triple becomes one line, with the time first so lines read as time, key,
		// description.
		addLine(eventTime+fieldSep+eventNo + fieldSep + eventDesc);
		}
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,
                                siteName, info, msmtHost,
                                msmtTime, state);
           }catch (Exception e){
	    logToErrorFile("Error","Exception while uploading");
         }
     }
       
    
  
  public static void main(String argv[]) {
     
  }


}
