/*
 * Uploads, as detailed-diagnosis rows, the log lines that NAUSDConsoleLogTest kept for one
 * pattern. Messages_dd looks the pattern up by serverId, adds each stored line with addLine and
 * then calls uploadResults, and uploadStatus keeps the last result.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NAUSDConsoleLogTest_DD extends EgTest_DD  {
	boolean	uploadStatus	      = false;
	
	private NAUSDConsoleLogTest obj = null;
	
	public NAUSDConsoleLogTest_DD (String testName) { 
		super(testName); 
		System.out.println("NAUSDConsoleLogTest_DD");
	} 
	
	public void Messages_dd ( String db_name, String instanceId,
				   String targetHost,
				   String agentName, String testLabel, 
				   String targetEntity,
				   String serverId,
				   String dmml, 
				   String timeSt,
				   String resultType,
				   EgTest myTestObj ) {
	
		try
		{   
			obj = (NAUSDConsoleLogTest) myTestObj;
			
			Hashtable dd_hash = obj.measDDTbl;
			
			System.out.println("NAUSDConsoleLogTest_DD : info = " + serverId);
			
			int size = 0;
			if (dd_hash!= null )
				size = dd_hash.size ();
			
			System.out.println("NAUSDConsoleLogTest_DD dd_hash=====>" + dd_hash);
			
			
			// A missing or empty table returns before anything is added or uploaded.
			if (dd_hash== null || size <= 0)
				return;
			
			// remove the leading "+" from the info
			String info = new String (serverId);
			if( serverId.startsWith("+") ){
			   info = serverId.substring( 1, serverId.length() );
			}
			
			// Example: serverId +err looks up err, while uploadResults still receives serverId
			// unchanged, with the plus sign.
			ArrayList array = (ArrayList) dd_hash.get(info);
			
			// An unknown pattern, or one with no matched lines, also returns without uploading.
			if (array== null || array.size() <= 0 )
				return;
			
			
			System.out.println ("NAUSDConsoleLogTest_DD : info : " + info + " -> added " + array.size () 
			+ " dd rows ");
			
			for (int i = 0; i < array.size (); i++) {
				String infoMsg = (String) array.get (i);
				addLine (infoMsg);
			}
			
			uploadStatus= uploadResults(db_name,instanceId,agentName,testLabel,targetEntity,serverId,dmml,timeSt,resultType);
			
			System.out.println("NAUSDConsoleLogTest_DD"+ "\t"+ "uploadStatus:"+uploadStatus);
		}
		catch (Exception ex)
		{
			// Any failure, including a test object of another class at the cast, is logged and
			// printed rather than thrown.
			logToErrorFile ("Error", "Messages_DD " + ex.toString() );  
			ex.printStackTrace();
		}
	}
}
