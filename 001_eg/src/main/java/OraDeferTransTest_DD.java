/*
 * Uploads the detail lines that OraDeferTransTest gathered, one line per deferred transaction, for
 * the deferred transaction count measure.
 */
import java.util.ArrayList;

public class OraDeferTransTest_DD extends EgTest_DD
{
  boolean uploadStatus = false;
  public OraDeferTransTest_DD(String name){
    super(name);
    }

	public void Defer_trans_count_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){

	   // The cast requires an OraDeferTransTest. A null or empty list means nothing is uploaded.
	   ArrayList auxTable= ((OraDeferTransTest) test).ddMeasures;

	   if(auxTable == null || auxTable.size()==0) return;

        for (int i=0;i< auxTable.size(); i++)
        {
          addLine((String)auxTable.get(i));
        }
		try{
			// Exceptions from the upload are logged and not passed on.
			uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(uploadStatus) return;
		  }//end of try
		catch(Exception exp)
			{
				  logToErrorFile("Error: OraDeferTransTest_DD","Exception while uploading"+exp.toString());
				  exp.printStackTrace();
				  return;
			}//end of catch
	}
}
