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
		  * Writes one detail line per fault row for the severity named by HeaderStr, then uploads
		  * the results.
		  */
		 public void faultCount_dd(String testMin, String testMax, String testHisto, String testGoal, String testGoalMin, String testGoalMax, String HeaderStr, String Tag,  String TempContext,String showTop, EgTest testObj)
	     {

	      try {
	       
	       obj = (SolFireCFauTest) testObj;
		   ddHashtable = obj.solidFireClusterFaultsDDHT;
                 
		   String DescStr ="";
		   // The table key is HeaderStr without its leading "+", for example "+Warning" becomes
		   // "Warning". Without a "+", DescStr stays empty and finds no rows.
		   if(HeaderStr.startsWith("+"))
		   		{//if level 1
					DescStr =HeaderStr.substring(1,HeaderStr.length());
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
	     uploadStatus = uploadResults(testMin, testMax, testGoal, testGoalMin,testGoalMax,HeaderStr,Tag,TempContext,showTop);
  	         if(uploadStatus){
			 }else{
	 	 }
        	} catch (Exception e) {
	      this.logToErrorFile("Error", "Exception while uploading " + className);
        }



}
}
