/*
 * Builds detailed-diagnosis lines for the EJB transaction test and uploads them.
 * Tx_rollback_rate_dd gets the stored records for info from the test, each shaped
 * "name,committed,rolledBack,timedout". It rewrites each record with fieldSep and four-decimal
 * rounding, drops records with no positive value, and uploads the result once. Tx_timeout_rate_dd
 * checks the test type and then produces exactly the same output.
 */
import java.util.Enumeration;
import java.util.Vector;

/*
 * Class to be used by eG data display applet for displaying measure values for the WebLogic EJB transaction test.
 */
public class WLEJBTransTest_DD extends EgTest_DD
{
	/**
	 * Holds the result of the most recent uploadResults call.
	 */
	boolean uploadStatus = false;

	public WLEJBTransTest_DD(String testName)
	{
		// Do not remove.
		super(testName);
	}

	public void Tx_rollback_rate_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost,
			String msmtTime, String state, EgTest test)
	{
		if(!(test instanceof WLEJBTransTest))
		{
			logToErrorFile("Error","WLEJBTransTest_DD.Tx_rollback_rate_dd: WLEJBTransTest_DD is called by a test other than WLEJBTransTest");
			return ;
		}
		
		// Auto-mode tests produce no diagnosis output.
		if(((WLEJBTransTest)test).isAuto)
			return ;
		Vector vect = ((WLEJBTransTest)test).getMeasuresForDD(info);
		String temp = "";
		if(vect == null || vect.size() == 0)
		{
			return;
		}
		Enumeration enum_ = vect.elements();
		while( enum_.hasMoreElements())
		{
			temp = (String)enum_.nextElement();
			if(temp.indexOf("-1.0") > -1) // Records containing -1.0 values are not recorded
			  continue;

			StringBuffer buffer = new StringBuffer();
			// The component name is copied unchanged as the first field.
			int index1 = temp.indexOf(",");
			buffer.append(temp.substring(0, index1));
			buffer.append(fieldSep);
			// Set when any of the three rates is above zero. A record like "Bean,0.0,0.0,-5.0"
			// therefore leaves it false and is dropped.
			boolean nonZeroValues = false;
			temp = temp.substring(index1 + 1);
			index1 = temp.indexOf(",");
			String committed = temp.substring(0, index1);
			double value = Double.parseDouble(committed);
			if(value > 0)
				nonZeroValues = true;
			value = Double.parseDouble(round(value, 4));
			buffer.append(value);
			buffer.append(fieldSep);
			
			temp = temp.substring(index1 + 1);
			index1 = temp.indexOf(",");
			String rolledBack = temp.substring(0, index1);
			value = Double.parseDouble(rolledBack);
			if(value > 0)
				nonZeroValues = true;
			value = Double.parseDouble(round(value, 4));
			buffer.append(value);
			buffer.append(fieldSep);
		
			String timedout = temp.substring(index1 + 1);
			value = Double.parseDouble(timedout);				
			if(value > 0)
				nonZeroValues = true;
			value = Double.parseDouble(round(value, 4));
			// This check comes after the third value is parsed, so an all-zero or negative record
			// is dropped before addLine.
			if(!nonZeroValues)
				continue;
			buffer.append(value);

			addLine(buffer.toString());
		}
		// Upload happens once after every record is added. An exception is logged and not
		// rethrown.
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			System.out.println("Upload status is "+uploadStatus);
			if(!uploadStatus)
				return;
		}
		catch(Exception ex)
		{
			logToErrorFile("Error","WLEJBTransTest_DD.Tx_rollback_rate_dd: "+ex.toString());
			ex.printStackTrace();
		}
	}
	
	public void Tx_timeout_rate_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost,
			String msmtTime, String state, EgTest test)
	{
		if(!(test instanceof WLEJBTransTest))
		{
			logToErrorFile("Error","WLEJBTransTest_DD.Tx_timeout_rate_dd: WLEJBTransTest_DD is called by a test other than WLEJBTransTest");
			return ;
		}
		Tx_rollback_rate_dd(methodName, measureName, targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
	}
}
