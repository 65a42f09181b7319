/*
 * Detailed diagnosis for HpEvaVDiskStsTest. It takes the family name from info without its first
 * character and looks up the capacity pair that test stored in ddMeasures. It adds one line,
 * allocated and requested capacity joined by fieldSep, only when both are positive, then uploads
 * the results.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class HpEvaVDiskStsTest_DD extends EgTest_DD
{
	boolean uploadStatus = false ;
	private HpEvaVDiskStsTest disc = null ;

	public HpEvaVDiskStsTest_DD(String testName)
	{
		super(testName) ;
	}

	public void Operational_state_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest disc)
	{
		try
		{
			HpEvaVDiskStsTest vdisk = (HpEvaVDiskStsTest)disc;
			// For example, an info of "xvd1" looks up the key "vd1".
			String familyName1 = info.substring(1,info.length());
			Hashtable ddvalues = vdisk.ddMeasures;
			if(ddvalues!=null)
			{
				ArrayList ddmeasures = (ArrayList)ddvalues.get(familyName1);
				double allocated_cap = ((Double)ddmeasures.get(0)).doubleValue();
				double requested_cap = ((Double)ddmeasures.get(1)).doubleValue();
				// Skips the pair when either value is zero, negative, or still the -5.0 not-found
				// value.
				if((allocated_cap>0) && (requested_cap>0))
					this.addLine(allocated_cap + fieldSep + requested_cap);
			}

			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus)
			{
					return;
			}
			else
				return;
		}
		catch(Exception e)
		{
			logToErrorFile("Error", "HpEvaVDiskStsTest_DD.Server_load_dd-->" + e.toString()) ;
			return;
		}
	}
}
