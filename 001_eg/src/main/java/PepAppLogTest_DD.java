import java.util.ArrayList;
import java.util.Hashtable;

/** Uploads the log messages matched by PepAppLogTest for the given key.
 **/


	 public  class PepAppLogTest_DD extends EgTest_DD {
           boolean uploadStatus=false;
		public PepAppLogTest_DD(String testName){
			super(testName); 
	}

	/**
	 * h_patternsAL maps a key, here info, to a list of line lists. Nothing is uploaded
	 * when the map is null or empty or the key is absent.
	 */
	public void Num_messages_dd(String methodName,String measureName, String targetHost,String reportingName, String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest obj){
         
           	PepAppLogTest pl=(PepAppLogTest)obj;
              Hashtable h_patternsAL=pl.h_patternsAL;
             if(h_patternsAL != null && h_patternsAL.size()!=0){
            	
            if(pl.h_patternsAL.containsKey(info)){
                ArrayList patternAl=(ArrayList)pl.h_patternsAL.get(info);
                if( patternAl !=null ){ 
		for(int j=0;j<patternAl.size();j++){
                ArrayList alList=( ArrayList)patternAl.get(j);
                  if(alList !=null ){
                   for(int i=0;i<alList.size();i++){
                    // Lines are trimmed, and blank ones are not added.
                    String getLine=( (String)alList.get(i)).trim();
                    if(getLine.length() > 0){
                    addLine(getLine);
		   }
                  }
                }
	   } 
         }else{
          return;
       }
      }else{
        return;
      } 
    }if(h_patternsAL == null || h_patternsAL.size()==0){
       return;
     } 
	try{
			// The upload runs once all matched lines for the key have been added.
			uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime, state);
			if(!uploadStatus){
			return;
			}
	}catch(Exception e){
		e.printStackTrace();
		logToErrorFile("Error", "Exception while uploading");
		return ;
	}
 	 }//dd method
     }//end of class
