import java.util.ArrayList;
import java.util.Hashtable;

public class SapWasAliasesTest_DD extends EgTest_DD {

	private SapWasAliasesTest obj=null;
	boolean uploadStatus=false;
	
	public SapWasAliasesTest_DD(String tst)
	{
		super(tst);
	}//close constructor
	
	/**
	 *  Method to generate DD Details of inactive_aliases for the measure key
	 *
	 */
	public void inactive_aliases_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,String siteName, String info, String msmtHost,String msmtTime, String state, EgTest obj){
	
	
		try{
			// obj must be a SapWasAliasesTest, or the cast throws. The lines come from that test's
			// latest run.
			this.obj=(SapWasAliasesTest)obj;
			Hashtable lobj_HashInactiveApps_DD = this.obj.measureDDHash;
			System.out.println("DEBUG : SapWasAliasesTest_DD >> Measure Hash = "+lobj_HashInactiveApps_DD);
			if( lobj_HashInactiveApps_DD==null || lobj_HashInactiveApps_DD.isEmpty() || lobj_HashInactiveApps_DD.size()==0 ) return;
			
			String ddKey="";
			// info is expected as "+" followed by the measure key, which is the pattern text or
			// "All". Example: "+All" gives "All".
			if (info.startsWith("+"))
			{
	                ddKey = info.substring(1,info.length());
			}
			// A key with no stored lines leaves this null, so the loop throws. The catch logs it,
			// and the upload below still runs.
			ArrayList ddLines = (ArrayList)lobj_HashInactiveApps_DD.get(ddKey);
			String ddLine = null;
			
			for(int i =0; i<ddLines.size(); i++)
			{
			ddLine = (String)ddLines.get(i);
				// A null or empty line returns at once. Lines after it, and the upload, are
				// skipped.
				if( ddLine==null || ddLine.length()<1 )
				{
					System.out.println("DEBUG : SapWasAliasesTest_DD >> ddLine is null for = "+ddLines.get(i));
					return;
				}
				addLine(ddLine);
			} //End of For
				
		} catch(Exception e){
				logToErrorFile("Error", "SapWasAcsPntTest_DD "+e.toString());
				e.printStackTrace();
			}
		//upload Details
		try { 
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,msmtTime ,state );
			System.out.println( "Upload status :: " + uploadStatus);
			if (uploadStatus) {
				return;
			}
		} 
		catch (Exception e) { 
			e.printStackTrace(); 
			logToErrorFile("Error","Exception while uploading");
			return;
		}
		}
	}//close class
