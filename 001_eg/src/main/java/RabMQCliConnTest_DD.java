import java.util.ArrayList;
import java.util.Hashtable;

/**
  * Creates dynamic dimension key values and dynamic measure key values for
  * RabMQCliConnTest_DD 
  *
*/
public class RabMQCliConnTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	Hashtable	ddHashtable = null;

	String className ;

	public RabMQCliConnTest_DD(String testName) {

		super(testName);

		className = getClass().getName();

  	    System.out.println(className+" constructor");


	}

	/**
	  * Creates dynamic dimension key values and dynamic measure key values
	  * and uploads to the repository 
	*/
	public void count_dd(
			String methodName,
			String measureName,
			String targetHost,
			String reportingName,
			String portNo,
			String siteName,
			String info,
			String msmtHost,
			String msmtTime,
			String state, 
			EgTest ansTest
	)
	{
		try {

			// Get the rabbitMQClientHashDD from RabMQCliConnTest
			ddHashtable = ((RabMQCliConnTest)ansTest).rabbitMQClientHashDD;

			String keyValue	 = "";

			// A key not starting with "+" leaves keyValue empty, which matches no drill-down list
			// and returns early.
			if(info.startsWith("+")) 
			{
				keyValue	= info.substring(1,info.length());
			} 

			// The list must hold strings; a non-string row makes the cast fail and is only logged.
			ArrayList tmpMeaList = ( ArrayList ) ddHashtable.get (keyValue) ;

			// No rows for this key means nothing is uploaded.
			if((tmpMeaList == null) || (tmpMeaList.size() <1) )
			{
				return;
			}

			for(int i=0;i<tmpMeaList.size();i++) {

			String measuresStr = (String) tmpMeaList.get(i);

			// Add the line to the buffer
			this.addLine(measuresStr);
			}

		} catch (Exception e) {
			System.out.println("Exception in "+className+".count_dd():" +e.toString());
			e.printStackTrace();
		}

		// Upload the results for this test
		try {
			// Upload still runs after an exception while building lines, using whatever lines were
			// added.
			uploadStatus = 
				this.uploadResults(
						methodName,
						measureName,
						reportingName,
						portNo,
						siteName,
						info,
						msmtHost,
						msmtTime,
						state
						);

			if(uploadStatus)
			{
			}

		} catch(Exception ex) {
			logToErrorFile("Error", "Exception while uploading "+className);
			ex.printStackTrace();
		}
	}


}
