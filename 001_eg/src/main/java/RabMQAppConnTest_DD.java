import java.util.ArrayList;
import java.util.Hashtable;

public class RabMQAppConnTest_DD extends EgTest_DD { 
    
    boolean uploadStatus = false;
    Hashtable ddHashtable = null;
    String className = getClass().getName();
       

    public RabMQAppConnTest_DD(String init) {
        super(init);
        System.out.println(className + " constructor");
    }

   /**
    * Emits the stored detail rows whose key matches keyValue without its leading "+", then uploads
    * the results.
    */
   public void count_dd(String MonID, String svrTS,String clientTS,String TN, String svrName, String node,String keyValue,String root,String PD,String extraInfo,EgTest eTest ) {
         
         try{
             
                ddHashtable =  ( (RabMQAppConnTest)eTest).rabbitMQApplicationHashDD;  
                String keyTobeSearched = "";
                
                // A key without "+" leaves the search key empty, which normally finds no rows and
                // returns without uploading.
                if(keyValue.startsWith("+")){	
                    keyTobeSearched = keyValue.substring(1,keyValue.length());
                }
                ArrayList list = (ArrayList) ddHashtable.get( keyTobeSearched);
                // Returning here skips the upload step below.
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
        
        try{
                uploadStatus = this.uploadResults( MonID, svrTS, TN, svrName, node,keyValue,root,PD,extraInfo);
                if( uploadStatus ){
                              
                    return;
                  }
        }catch(Exception e){
                logToErrorFile("Error","Exception while uploading "+className);
                e.printStackTrace();
        }
               
}

}
