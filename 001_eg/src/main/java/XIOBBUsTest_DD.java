import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Supplies the detailed-diagnosis lines for XIOBBUsTest. It reads the message maps filled during
 * that test's last computeMeasures call.
 */
public class XIOBBUsTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	Hashtable ddHashtable = null;

	String className = this.getClass().getName();

	public XIOBBUsTest_DD(String testName) 
	{
		super(testName);

		System.out.println(className +" constructor");		

	}


	/**
	 * info is the BBU name with a leading "+". Without the "+", the lookup key stays empty, no
	 * lines are added and nothing is uploaded.
	 */
	public void enabledState_dd(String methodName,String measureName,
			String targetHost,String reportingName,String portNo,
			String siteName,String info , String msmtHost,String msmtTime,
			String state,EgTest eg) {

		try{

			ddHashtable = ((XIOBBUsTest)eg).xioBBUsDDHashtable;

			String host = "";

			if(info.startsWith("+")){

				host = info.substring(1, info.length());
			}		

			ArrayList mesgList  = (ArrayList)ddHashtable.get(host);

			if(mesgList == null || mesgList.size() < 1){
				return ;
			}

			for(int i=0;i<mesgList.size();i++){

				String line =(String)mesgList.get(i);					

				addLine(line);	
			}

		}catch(Exception e){
			System.out.println("Exception in "+reportingName +":"+getClass().getName()+".enabledState_dd():"+e.toString());
			e.printStackTrace();
		}

		// Reached when lines were added or the lookup failed; an early return above skips it, and
		// then no line was added, so uploadResults would have had nothing to send.
		try{
			uploadStatus=uploadResults(methodName,measureName,reportingName, portNo, siteName,
					info , msmtHost, msmtTime, state);
			if(uploadStatus){
				return;
			}

		}catch(Exception e){
			logToErrorFile("Error","Exception while uploading "+reportingName +":"+getClass().getName());
		}

	}


	public void isLowBatteryRunTime_dd(String methodName,String measureName,
			String targetHost,String reportingName,String portNo,
			String siteName,String info , String msmtHost,String msmtTime ,
			String state,EgTest eg) {



		try{

			// Uses the low battery map, which holds entries only for BBUs whose low battery
			// runtime flag was true.
			ddHashtable = ((XIOBBUsTest)eg).xioBBUsLowBatteryDDHashtable;

			String host = "";

			if(info.startsWith("+")){

				host = info.substring(1, info.length());

			}		

			ArrayList mesgList  = (ArrayList)ddHashtable.get(host);

			if(mesgList == null || mesgList.size() < 1){
				return ;
			}

			for(int i=0;i<mesgList.size();i++){

				String line =(String)mesgList.get(i);					
				addLine(line);	

			}


		}catch(Exception e){
			System.out.println("Exception in "+reportingName +":"+getClass().getName()+".isLowBatteryRunTime_dd():"+e.toString());
			e.printStackTrace();
		}

		try{

			uploadStatus=uploadResults(methodName,measureName,reportingName, portNo, siteName,
					info , msmtHost, msmtTime, state);

			if(uploadStatus){
				return;
			}

		}catch(Exception e){
			logToErrorFile("Error","Exception while uploading "+reportingName +":"+getClass().getName());
		}
	}
}
