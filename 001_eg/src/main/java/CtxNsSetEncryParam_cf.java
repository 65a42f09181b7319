import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reports the encryption method for the reporting server.
 */
public class CtxNsSetEncryParam_cf extends CtxNsConfigTestBase
{
	public CtxNsSetEncryParam_cf(String[] testArgs)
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
			if(encryParamSettingsHash!=null && encryParamSettingsHash.containsKey(reportingName))
			    vals = (ArrayList)encryParamSettingsHash.get(reportingName);

			// An absent or empty list marks a configuration error and adds no measure.
			if(vals==null || vals.size()<1)
			{
				configError = true;
				return;
			}
			
			String encryMethod = (String)vals.get(0);
			
			// Null or empty is shown as "-".
			String s1 = (encryMethod!=null && encryMethod.length()>0)?encryMethod:"-";

			ArrayList cv = new ArrayList();
			cv.add(s1);
		
			addNewMeasure(cv);

		}// End of try
		catch(Exception e)
		{
			// Failures surface only as a configuration error.
			configError = true;
		}// End of catch
	}// End of computeMeasures

    public static void main(String args[])
    {
		new CtxNsSetEncryParam_cf(args).computeMeasures(new Hashtable());
    }

}// End of class
