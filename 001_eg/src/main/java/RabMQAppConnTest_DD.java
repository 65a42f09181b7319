/*
 * Writes the detailed rows for one RabbitMQ connection group and then uploads the results.
 * count_dd takes the rabbitMQApplicationHashDD map from the RabMQAppConnTest instance, looks up
 * the list for the group named by info, adds each entry as a line, and then calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class RabMQAppConnTest_DD extends EgTest_DD { 
    
    boolean uploadStatus = false;
    Hashtable ddHashtable = null;
    String className = getClass().getName();
       

    public RabMQAppConnTest_DD(String testName) {
        super(testName);
        System.out.println(className + " constructor");
    }

   /**
    * Emits the stored detail rows whose key matches info without its leading "+", then uploads
    * the results.
    */
   public void count_dd(String methodName, String measureName,String targetHost,String reportingName, String portNo, String siteName,String info,String msmtHost,String msmtTime,String state,EgTest eTest ) {
         
         try{
             
                // eTest must be a RabMQAppConnTest; any other type throws ClassCastException,
                // which the catch below handles, and the upload is still attempted.
                ddHashtable =  ( (RabMQAppConnTest)eTest).rabbitMQApplicationHashDD;  
                String keyTobeSearched = "";
                
                // Only an info starting with "+" produces the lookup key; for example "+abc"
                // searches "abc".
                if(info.startsWith("+")){	
                    keyTobeSearched = info.substring(1,info.length());
                }
                ArrayList list = (ArrayList) ddHashtable.get( keyTobeSearched);
                // With no rows the method returns here, before the upload step runs.
                if(list == null || list.size() < 1){
                      return ;
                }
                for(int u = 0; u < list.size(); u++  ){
                        addLine((String)( list.get( u)));
                }

         }catch(Exception e){
              
               System.out.println("Exception in "+className+".count_dd():"+e.toString());
               e.printStackTrace();		
        }
        
        // The upload runs even when the row loop above threw.
        try{
                uploadStatus = this.uploadResults( methodName, measureName, reportingName, portNo, siteName,info,msmtHost,msmtTime,state);
                if( uploadStatus ){
                              
                    return;
                  }
        }catch(Exception e){
                logToErrorFile("Error","Exception while uploading "+className);
                e.printStackTrace();
        }
               
}

}
