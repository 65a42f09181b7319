/*
 * Writes the detail lines collected by the device information test, then uploads the measurement.
 * Total_accesspoints_dd casts the given test to RZDDevInfoTest, adds each ddList string through
 * addLine, and calls uploadResults with the measurement fields.
 */
import java.util.ArrayList;

public class RZDDevInfoTest_DD extends EgTest_DD {

   boolean uploadStatus = false;
    private RZDDevInfoTest obj= null;
    
   public RZDDevInfoTest_DD(String name) {
        super(name);
    }
    public void Total_accesspoints_dd(String methodName, String measureName,String targetHost, String reportingName, String portNo, String siteName, String info,
                        String msmtHost, String msmtTime,String state,EgTest objTest){

		try{
				// A test of any other type throws ClassCastException here. It is logged, and the
				// upload below still runs, without detail lines.
				obj = (RZDDevInfoTest)objTest;
		        ArrayList ddList =obj. ddList;
        		if(ddList != null &&ddList.size()>0){
         			for(int i = 0 ;i<ddList.size();i++){
        						String tmpOut = (String)ddList.get(i);
                        		addLine(tmpOut);
                			} 
				}
		}
            catch(Exception e)
            {
              logToErrorFile("Error",
                    (" RZDDeviceInfoTest_DD ").concat(e.toString()));
			  e.printStackTrace();
            }
        
		

	try {
            // Runs after the lines are added, so those lines go out with this upload.
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
                        msmtHost, msmtTime,state);
            if(uploadStatus) {
            } else {
            }

        } catch(Exception ex) {
			  ex.printStackTrace();
              logToErrorFile("Error","Exception while uploading");
        }

    }
}
