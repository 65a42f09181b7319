import java.util.ArrayList;
import java.util.Hashtable;

public class SolFireCFauTest_DD  extends EgTest_DD {
		boolean uploadStatus = false;
	  	Hashtable ddHashtable= null;
	  	String className = this.getClass().getName();
		SolFireCFauTest obj = null;
	  public SolFireCFauTest_DD(String arg0) {
            super(arg0);
            System.out.println(className + " constructor");
        }



		 /**
		  * Writes one detail line per fault row for the severity named by info, then uploads
		  * the results.
		  */
		 public void faultCount_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost,  String msmtTime,String state, EgTest testObj)
	     {

	      try {
	       
	       obj = (SolFireCFauTest) testObj;
		   ddHashtable = obj.solidFireClusterFaultsDDHT;
                 
		   String DescStr ="";
		   // The table key is info without its leading "+", for example "+Warning" becomes
		   // "Warning". Without a "+", DescStr stays empty and finds no rows.
		   if(info.startsWith("+"))
		   		{//if level 1
					DescStr =info.substring(1,info.length());
				}//end if
			ArrayList destnArrayList = (ArrayList) ddHashtable.get(DescStr);
			
			if(destnArrayList == null ||  destnArrayList.size() <1)
			{
				// With no rows for this severity, the method returns before the upload step.
				return;
			}//End if....

			for(int i=0;i<destnArrayList.size();i++)
			{//loop start here

			addLine((String)destnArrayList.get(i));
							
			}//loop ends here

         } catch (Exception e) {
           System.out.println("Exception in " +   className + ".warning_dd():" + e.toString());
           e.printStackTrace();
         }
      try
         {
	     // Upload runs even when the line-building step threw an exception.
	     uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,siteName,info,msmtHost,msmtTime,state);
  	         if(uploadStatus){
			 }else{
	 	 }
        	} catch (Exception e) {
	      this.logToErrorFile("Error", "Exception while uploading " + className);
        }



}
}
