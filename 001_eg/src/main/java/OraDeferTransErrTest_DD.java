/*
 * Uploads the lines gathered by an OraDeferTransErrTest run as the detailed diagnosis of its error
 * count. Defer_trans_errcount_dd reads ddMeasures from the originating test, so it must run after
 * that test's computeMeasures. It passes each line to addLine in stored order, then sends them
 * with the measurement context through uploadResults.
 */
import java.util.ArrayList;

public class OraDeferTransErrTest_DD extends EgTest_DD 
{

    /**
     * Result of the latest upload; it keeps its previous value when the upload throws.
     */
    boolean uploadStatus=false;

    public OraDeferTransErrTest_DD(String name)
    {
        super(name);
    }
    
    /**
     * Adds the error lines collected by OraDeferTransErrTest and uploads them
     */

    public void  Defer_trans_errcount_dd(    
                                                                 String methodName, 
                                                                 String measureName,
                                                                 String targetHost,
                                                                 String reportingName,
                                                                 String portNo,
                                                                 String siteName,
                                                                 String info,
                                                                 String msmtHost,
                                                                 String msmtTime,
                                                                 String state,
																 EgTest originatingTest)


    {  
    // The cast sits outside the try block, so an originating test of any other type throws
    // ClassCastException to the caller.
    ArrayList ddMeasures = ((OraDeferTransErrTest)originatingTest).ddMeasures;
 
    // With no lines, nothing is added and no upload is attempted.
    if ( (ddMeasures == null) || (ddMeasures.size() == 0) )
       return;

        // Lines keep the oldest-first start-time order produced by the query.
        for ( int i = 0; i < ddMeasures.size(); i ++)   
        {         
           String measureLine = (String) ddMeasures.get(i);
             addLine(measureLine);
        }

      try
      {
            uploadStatus=uploadResults(  
                 methodName, 
                 measureName,
                 reportingName,
                 portNo,
                 siteName,
                 info,
                 msmtHost,
                 msmtTime,
                 state);
              if( uploadStatus )
                ;
     }
     catch(Exception e)
     {
       // Upload failures are logged and printed, not rethrown.
       logToErrorFile("Error: OraDeferTransErrTest_DD", "Exception while uploading" + e.toString());
       e.printStackTrace();
     }
   } // end of Defer_trans_errcount_dd method

}
