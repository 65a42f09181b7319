import java.util.ArrayList;

/**
 * PepPrsConnsTest_DD is the dependent test of the PepPrsConnsTest. <br>
 * It collects the Connection information from PepPrsConnsTest and <br>
 * uploads the data.<br>
 *
 */
public class PepPrsConnsTest_DD extends EgTest_DD
{
	boolean  uploadStatus = false;
	private PepPrsConnsTest obj = null;

	public PepPrsConnsTest_DD(String arg0)
	{
		super(arg0);
	}

	/**
	* Called for every cycle of the test. Adds the connection lines collected by
	* <code>PepPrsConnsTest</code> and uploads them.
	*/

	public void  No_of_conns_dd( String methodName,
				  String measureName,
				  String targetHost,
				  String reportingName,
				  String portNo,
				  String siteName,
				  String info,
				  String msmtHost,
				  String msmtTime,
				  String state, EgTest test)
	{
		ArrayList orginDDArray = null;
		String	line = "";
		try
		{
			obj = (PepPrsConnsTest)test;
			orginDDArray = obj.orginDDArray;
			// With no detail lines, nothing is added, but the upload below still runs.
			if(orginDDArray	!= null && orginDDArray.size() > 0)
			{
				int  i = 0;
				for (i=0; i<orginDDArray.size(); i++)
				{
					line = (String)orginDDArray.get(i);
					System.out.println("[PepPrsConnsTest_DD] No_of_conns_dd for Originator getLine :"+line);

					// this is important, otherwise if there is no process data
					// then empty line maybe added erroneously
					if(line != null && line.length() >0 )
						addLine(line);
				}
			}
		}catch(Exception e)
		{
			logToErrorFile("Error","ConnectionTest_DD"+e.toString());
			System.out.println("[PepPrsConnsTest_DD] Orginator Exception:"+e.toString());
			e.printStackTrace();
		}
		// A separate try block, so a failure while adding lines does not stop the upload.
		try
		{
			uploadStatus = uploadResults( methodName,  measureName,  reportingName,
											portNo,  siteName,  info,
											 msmtHost,   msmtTime,  state) ;
			 System.out.println("PepPrsConnsTest_DD uploadStatus:"+uploadStatus);
		}catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
	}
}
