import java.util.ArrayList;
import java.util.Hashtable;

public class SapWasAcsPntTest_DD extends EgTest_DD {

	private SapWasAcsPntTest obj=null;
	boolean uploadStatus=false;
	
	public SapWasAcsPntTest_DD(String tst)
	{
		super(tst);
	}//close constructor
	
	/**
	 *  Method to generate DD Details of the inactive access points for the measure key
	 *
	 */
	public void InactiveAcsPnts_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,String siteName, String info, String msmtHost,String msmtTime, String state, EgTest obj){
	
	
		try{
			this.obj=(SapWasAcsPntTest)obj;
			// obj must be a SapWasAcsPntTest, or the cast throws. The lines come from that test's
			// latest run.
			Hashtable lobj_HashInactivePnts_DD = this.obj.measureHash;
			System.out.println("DEBUG : SapWasAcsPntTest_DD >> Measure Hash = "+lobj_HashInactivePnts_DD);
			// These early returns also skip the upload below.
			if( lobj_HashInactivePnts_DD==null || lobj_HashInactivePnts_DD.isEmpty() || lobj_HashInactivePnts_DD.size()==0 ) return;
			String ddKey="";
			// info is expected as "+" followed by the measure key. Example: "+server0#HTTP"
			// gives "server0#HTTP". Without the "+", ddKey stays unset and no lines match.
			if (info.startsWith("+"))
			{
	                ddKey = info.substring(1,info.length());
			}
			ArrayList ddLines = (ArrayList)lobj_HashInactivePnts_DD.get(ddKey);
			if( ddLines==null || ddLines.size()<1 )
			{
				return;
			}
			else
			{
				for(int i =0; i<ddLines.size(); i++)
				{
				addLine((String)ddLines.get(i));
				}
			}
				
		}catch(Exception e){
				logToErrorFile("Error", "SapWasAcsPntTest_DD "+e.toString());
				e.printStackTrace();
			}
			
		//upload Details
		try { 
			// Reached after lines were added, and also after an exception in the block above.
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
