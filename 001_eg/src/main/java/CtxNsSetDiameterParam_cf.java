import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reports origin host, origin realm and vendor id for the reporting server.
 */
public class CtxNsSetDiameterParam_cf extends CtxNsConfigTestBase
{
	public CtxNsSetDiameterParam_cf(String[] testArgs)
	{
		//user written code starts
		super(testArgs);
		// To set number of measures in the logic
		setMeasureCount( measureCount );
		setConfigInfoTestFlag(false);
		//user written code ends
		//Do not change code after this

	}// End Of Constructor

	// Method to compute the measures.
	// This method contains the logic to compute measures.
	public void computeMeasures(Hashtable inputHash)
	{
		try
		{
			collectMetrics();

			ArrayList vals = null;
			if(diameterParamSettingsHash!=null && diameterParamSettingsHash.containsKey(reportingName))
			    vals = (ArrayList)diameterParamSettingsHash.get(reportingName);

			// Fewer than three values marks a configuration error and adds no measure.
			if(vals==null || vals.size()<3)
			{
				configError = true;
				return;
			}
			
			String originHost = (String)vals.get(0);
			String originRealm = (String)vals.get(1);
			String vendorId = (String)vals.get(2);
			
			// Null or empty values are shown as "-".
			String s1 = (originHost!=null && originHost.length()>0)?originHost:"-";
			String s2 = (originRealm!=null && originRealm.length()>0)?originRealm:"-";
			String s3 = (vendorId!=null && vendorId.length()>0)?vendorId:"-";

			ArrayList cv = new ArrayList();
			cv.add(s1);
			cv.add(s2);
			cv.add(s3);
		
			addNewMeasure(cv);

		}// End of try
		catch(Exception e)
		{
			// Any failure, such as a value of another type, is reported only as a configuration
			// error.
			configError = true;
		}// End of catch
	}// End of computeMeasures

    public static void main(String args[])
    {
		new CtxNsSetDiameterParam_cf(args).computeMeasures(new Hashtable());
    }

}// End of class
