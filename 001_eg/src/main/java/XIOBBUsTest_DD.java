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

	public XIOBBUsTest_DD(String ServerURL) 
	{
		super(ServerURL);

		System.out.println(className +" constructor");		

	}


	/**
	 * DDKey is the BBU name with a leading "+". Without the "+", the lookup key stays empty, no
	 * lines are added and nothing is uploaded.
	 */
	public void enabledState_dd(String myNodeName,String Sequence,
			String LogDate,String testName,String testAttribute,
			String testUnit,String DDKey , String time_Days_To_View,String timeOut,
			String previousValue,EgTest eg) {

		try{

			ddHashtable = ((XIOBBUsTest)eg).xioBBUsDDHashtable;

			String host = "";

			if(DDKey.startsWith("+")){

				host = DDKey.substring(1, DDKey.length());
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
			System.out.println("Exception in "+testName +":"+getClass().getName()+".enabledState_dd():"+e.toString());
			e.printStackTrace();
		}

		// Reached when lines were added or the lookup failed; an early return above skips it, and
		// then no line was added, so uploadResults would have had nothing to send.
		try{
			uploadStatus=uploadResults(myNodeName,Sequence,testName, testAttribute, testUnit,
					DDKey , time_Days_To_View, timeOut, previousValue);
			if(uploadStatus){
				return;
			}

		}catch(Exception e){
			logToErrorFile("Error","Exception while uploading "+testName +":"+getClass().getName());
		}

	}


	public void isLowBatteryRunTime_dd(String myNodeName,String Sequence,
			String LogDate,String testName,String testAttribute,
			String testUnit,String DDKey , String time_Days_To_View,String timeOut ,
			String previousValue,EgTest eg) {



		try{

			// Uses the low battery map, which holds entries only for BBUs whose low battery
			// runtime flag was true.
			ddHashtable = ((XIOBBUsTest)eg).xioBBUsLowBatteryDDHashtable;

			String host = "";

			if(DDKey.startsWith("+")){

				host = DDKey.substring(1, DDKey.length());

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
			System.out.println("Exception in "+testName +":"+getClass().getName()+".isLowBatteryRunTime_dd():"+e.toString());
			e.printStackTrace();
		}

		try{

			uploadStatus=uploadResults(myNodeName,Sequence,testName, testAttribute, testUnit,
					DDKey , time_Days_To_View, timeOut, previousValue);

			if(uploadStatus){
				return;
			}

		}catch(Exception e){
			logToErrorFile("Error","Exception while uploading "+testName +":"+getClass().getName());
		}
	}
}
