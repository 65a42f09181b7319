/*
 * Turns the detail lines that MsSqlUnusedIdxTest gathered for one database into uploaded DD rows.
 * Unused_index_count_dd picks that database's list from the test object, passes each line to
 * addLine in stored order, then calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class MsSqlUnusedIdxTest_DD extends EgTest_DD {
   /**
    * Holds the result of the latest uploadResults call; it is checked only within the same method.
    */
   boolean uploadStatus = false ;
    public MsSqlUnusedIdxTest_DD(String entity) {
        super(entity);
    }

   /**
    * info is expected as "+" followed by the database name; without the "+" the key
    * stays empty and, unless a database maps to "", nothing is added.
    */
   public void Unused_index_count_dd(String methodName     ,
                                    String measureName       ,
                                    String targetHost             ,
                                    String reportingName    ,
                                    String portNo         ,
                                    String siteName        ,
                                    String info,
                                    String msmtHost     ,
                                    String msmtTime   ,
                                    String state        ,
                                    EgTest testObject)  {
     
      
         try {      
           
         	// testObject must be a MsSqlUnusedIdxTest; any other type throws here, the catch below
         	// prints the error, and the upload is still attempted.
         	Hashtable msSqlUnusedIdxHashtableDD = ((MsSqlUnusedIdxTest) testObject).msSqlUnusedIdxHashtableDD;         
                String testKey = "";
                
                
   
          // E.g. an info value of +Sales gives the key Sales.
          if (info.startsWith("+")) 
               testKey = info.substring(1, info.length());       
         
            
         ArrayList alsTempDD = (ArrayList)msSqlUnusedIdxHashtableDD.get(testKey);
      	// When the database has no lines, the method returns before uploading anything.
      	if (alsTempDD == null || alsTempDD.size() < 1) {				
      	
		return;
	    }
            
            for(int cnt=0; cnt < alsTempDD.size();cnt++) {
            	String tempDD = (String)alsTempDD.get(cnt);	
              		addLine(tempDD);
             }
             
       }
        catch(Exception e) {
            System.out.println("Exception in MsSqlUnusedIdxTest_DD.Table_count_dd():"+e.toString());
                     e.printStackTrace();
           }

         try {
                // Reached even when adding lines failed; an upload exception is logged and ends
                // the call.
                uploadStatus = uploadResults(methodName , measureName, reportingName , portNo ,siteName ,info ,msmtHost , msmtTime ,state);
                 if(!uploadStatus) {
                      return;
                  }
             }
           catch(Exception e) {
                logToErrorFile("Error", "Exception while uploading MsSqlUnusedIdxTest_DD");
                return;
           }
   }

}
