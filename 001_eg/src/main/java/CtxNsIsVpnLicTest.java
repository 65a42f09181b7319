/*
 * Turns the SSL VPN license counts stored for this reportingName into one measure row: the two
 * counts, one as a percentage of the other, and the excess of the first over the second.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIsVpnLicTest extends CtxNsIsTestBase 
{
	public CtxNsIsVpnLicTest(String args[]) 
	{
		super(args);
		setMeasureCount(measureCount);
		this.isNewDynamicInfoTest = true;
	}
	public void computeMeasures(Hashtable params)
	{
		try
		{
			collectMetrics();
			ArrayList values = null;
			if(sslVpnLicenseHash!=null && sslVpnLicenseHash.containsKey(reportingName)) 
				values = (ArrayList)sslVpnLicenseHash.get(reportingName);
			// Ends the run when the list is missing or holds fewer than two counts. A null count
			// leaves both values at -5, which the negative check below also rejects.
			if(values==null || values.size()<2)
				return;
			Integer inUseIntVal = (Integer)values.get(0);
			Integer maxIntVal = (Integer)values.get(1);
			double inUseSslVpnLic = -5;
			double maxSslVpnLic = -5;
			double percentInUseSslVpnLic = -5;
			double workingFd = -5;
			if(inUseIntVal!=null && maxIntVal!=null) {
				inUseSslVpnLic = (double) inUseIntVal.intValue();
				maxSslVpnLic = (double) maxIntVal.intValue();
			}
			if(inUseSslVpnLic<0 || maxSslVpnLic<0)
				return;

			// The excess is set only when index 0 exceeds index 1; for example, 60 and 50 give 10,
			// and otherwise it stays -5. The percentage below divides index 1 by index 0, so 50
			// over 40 gives 125.0. It stays -5 when index 0 is zero.
			if(inUseSslVpnLic>maxSslVpnLic) {
				workingFd = inUseSslVpnLic - maxSslVpnLic;
			}
			// values hold the total first, then the licenses in use (CtxNsIsTestBase): in use over total
			if(inUseSslVpnLic>0)
				percentInUseSslVpnLic = maxSslVpnLic / inUseSslVpnLic * 100;
			ArrayList dataRow = null;
			dataRow = new ArrayList();
			dataRow.add(new Double(inUseSslVpnLic));
			dataRow.add(new Double(maxSslVpnLic));
			dataRow.add(new Double(getParseDoubleValue(percentInUseSslVpnLic, 2)));
			dataRow.add(new Double(workingFd));
			addNewMeasure("SSL VPN Licenses", dataRow);

		}catch(Exception e)
		{
			System.out.println("[CtxNsIsVpnLicTest] Exception occured while calling the computeMeasures method " +e);
			logToErrorFile("ERROR", "CtxNsIsVpnLicTest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
}
