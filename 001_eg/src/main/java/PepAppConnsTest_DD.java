/*
 * Uploads the Originator records that PepAppConnsTest collected as detailed diagnosis lines for
 * the number-of-connections measure.
 */
import java.util.ArrayList;

public  class PepAppConnsTest_DD extends EgTest_DD {
 boolean uploadStatus=false;
 private PepAppConnsTest obj = null;
	public PepAppConnsTest_DD(String testName){
		super(testName); 
	}

	public void No_of_conns_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest obj2){
	 
		try{
		  // A test object of another type throws here; the catch logs it and the upload below
		  // still runs.
		  obj=(PepAppConnsTest)obj2;

		  ArrayList orginDDArray= obj.orginDDArray;
                     // Each non-empty record becomes one line; a null or empty list adds nothing.
                     if(orginDDArray != null && orginDDArray.size() > 0){
                      for(int i =0;i<orginDDArray.size();i++){
			   String getLine=(String)orginDDArray.get(i);
			  System.out.println("[PepAppConnsTest_DD] No_of_conns_dd for Originator getLine :"+getLine);
                        if(getLine != null && getLine.length() > 0){
			addLine(getLine);
		      }
                    }
                }
			
                }catch(Exception exe){
			logToErrorFile("Error", "ConnectionTest_DD"+exe.toString());
			System.out.println("[PepAppConnsTest_DD] Orginator Exception:"+exe.toString());
			exe.printStackTrace();
		}

		try{
			
			// Runs even when no lines were added; an exception is logged, and a false status just
			// ends the method.
			uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime, state);
			System.out.println("PepAppConnsTest_DD uploadStatus:"+uploadStatus);
			if(!uploadStatus){
				return;
			}
		}catch(Exception e){	
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");	
			return ;
		}//end of catch	

	}//dd method
}//end of class
