/*
 * Uploads the per-type detail lines that CSZAOperations gathered in its latest poll.
 * Completed_count_dd casts the given test to CSZAOperations, adds each line with addLine, then
 * calls uploadResults and stores its result in uploadStatus.
 */
import java.util.Vector;

public class CSZAOperations_DD  extends EgTest_DD {

	 private boolean uploadStatus = false;

	 public CSZAOperations_DD(String testName){
		 super	(testName);


	 } 

   
	public void Completed_count_dd(String methodName, String measureName, String targetHost,
			String reportingName,String portNo,String siteName,String info ,String msmtHost ,String msmtTime ,String state  , EgTest test) {
		
		 Vector typeslist = ((CSZAOperations) test).typeslist;
		
		 System.out.println("*** DetailsDD: " + typeslist);
		 
		 // With no lines nothing is uploaded. uploadStatus keeps its previous value here, and also
		 // when uploadResults throws.
		 if (typeslist == null || typeslist.size() == 0)
			 return;
		
		int typesize = typeslist.size();
		for (int i = 0; i< typesize;i++)
		{
			String elem = (String) typeslist.elementAt(i);
			addLine(elem);
		}
		
		try {
			this.uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	 
	 
}
