/*
 * Turns SSL log lines already gathered by a parent NSSSLLogsTest into drill-down records. Each of
 * the six *_dd methods picks one list from that parent, adds its lines through addLine, and then
 * calls uploadResults with the measurement identifiers it was given. The methods share only the
 * uploadStatus field, which holds the outcome of the latest upload. When the chosen list is null
 * or empty, no line is added and uploadResults is never called, so the parent must fill its lists
 * before these methods run.
 */
import java.util.ArrayList;


public class NSSSLLogsTest_DD extends EgTest_DD{

	/**
	 * Result of the most recent uploadResults call made by any of the methods; false until the
	 * first upload and overwritten by each later one.
	 */
	boolean uploadStatus = false;

	public NSSSLLogsTest_DD (String testName)
	{
		super(testName);
	}

	/**
	 * All six methods take the same parameters; parentTest must be an NSSSLLogsTest, otherwise the
	 * cast throws ClassCastException before any line is added.
	 */
	public  void sslSuccess_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state, EgTest parentTest)
	{
		// tempEntity has the leading "+" stripped but is never read afterwards, so the upload
		// still receives the raw info.
		String tempEntity = info;
		if(tempEntity.startsWith("+"))
			tempEntity = tempEntity.substring(1);

		// The list is read straight from the parent's ssl_success field at call time, and each
		// element must be a String or the cast inside the loop throws.
		ArrayList sslSuccessDetails_list = ((NSSSLLogsTest)parentTest).ssl_success;
		// A null or empty list skips both addLine and uploadResults for this call.
		if(sslSuccessDetails_list != null && sslSuccessDetails_list.size() > 0)
		{
			// Lines are added in list order, all before the single uploadResults call below.
			for(int i=0; i<sslSuccessDetails_list.size(); i++)
			{
				String sslSuccessLogsNew = (String)sslSuccessDetails_list.get(i);
				addLine(sslSuccessLogsNew);
			}

			try
			{
				uploadStatus = uploadResults(methodName, measureName, reportingName,portNo, siteName,info, msmtHost,msmtTime,state);
				if(!uploadStatus) return;
			}
			catch(Exception e)
			{
				// A failed upload is printed to standard error and recorded with logToErrorFile
				// instead of being thrown to the caller; a false result ends the method quietly
				// with uploadStatus left false.
				e.printStackTrace();
				logToErrorFile("Error","Exception while uploading");
				return;
			}
		}
	}//sslSuccess()

	/**
	 * Same flow as sslSuccess_dd, driven by the parent's ssl_failure list.
	 */
	public void sslFailure_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state, EgTest parentTest)
	{
		String tempEntity = info;
		if(tempEntity.startsWith("+"))
			tempEntity = tempEntity.substring(1);

		ArrayList sslFailureDetails_list = ((NSSSLLogsTest)parentTest).ssl_failure;
		if(sslFailureDetails_list != null && sslFailureDetails_list.size() > 0)
		{
			for(int i=0; i<sslFailureDetails_list.size(); i++)
			{
				String sslFailureLogsNew = (String)sslFailureDetails_list.get(i);
				addLine(sslFailureLogsNew);
			}

			try
			{
				uploadStatus = uploadResults(methodName, measureName, reportingName,portNo, siteName,info, msmtHost,msmtTime,state);
				if(!uploadStatus) return;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				logToErrorFile("Error","Exception while uploading");
				return;
			}
		}
	}//sslFailure()

	/**
	 * Same flow as sslSuccess_dd, driven by the parent's ssl_cert_expiry list.
	 */
	public  void sslCertExpiry_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state, EgTest parentTest)
	{
		String tempEntity = info;
		if(tempEntity.startsWith("+"))
			tempEntity = tempEntity.substring(1);

		ArrayList sslCertExpiryDetails_list = ((NSSSLLogsTest)parentTest).ssl_cert_expiry;
		if(sslCertExpiryDetails_list != null && sslCertExpiryDetails_list.size() > 0)
		{
			for(int i=0; i<sslCertExpiryDetails_list.size(); i++)
			{
				String sslCertExpiryLogsNew = (String)sslCertExpiryDetails_list.get(i);
				addLine(sslCertExpiryLogsNew);
			}

			try
			{
				uploadStatus = uploadResults(methodName, measureName, reportingName,portNo, siteName,info, msmtHost,msmtTime,state);
				if(!uploadStatus) return;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				logToErrorFile("Error","Exception while uploading");
				return;
			}
		}
	}//sslCertExpiry()


	/**
	 * Same flow as sslSuccess_dd, driven by the parent's ssl_CRL_update_success list.
	 */
	public  void successCRLUpdate_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state, EgTest parentTest)
	{
		String tempEntity = info;
		if(tempEntity.startsWith("+"))
			tempEntity = tempEntity.substring(1);

		ArrayList success_CRL_update_list = ((NSSSLLogsTest)parentTest).ssl_CRL_update_success;
		if(success_CRL_update_list != null && success_CRL_update_list.size() > 0)
		{
			for(int i=0; i<success_CRL_update_list.size(); i++)
			{
				String success_CRL_update_logs = (String)success_CRL_update_list.get(i);
				addLine(success_CRL_update_logs);
			}

			try
			{
				uploadStatus = uploadResults(methodName, measureName, reportingName,portNo, siteName,info, msmtHost,msmtTime,state);
				if(!uploadStatus) return;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				logToErrorFile("Error","Exception while uploading");
				return;
			}
		}
	}//successCRLUpdate()

	/**
	 * Same flow as sslSuccess_dd, driven by the parent's ssl_CRL_update_failed list.
	 */
	public  void failureCRLUpdate_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state, EgTest parentTest)
	{
		String tempEntity = info;
		if(tempEntity.startsWith("+"))
			tempEntity = tempEntity.substring(1);

		ArrayList failure_CRL_update_list = ((NSSSLLogsTest)parentTest).ssl_CRL_update_failed;
		if(failure_CRL_update_list != null && failure_CRL_update_list.size() > 0)
		{
			for(int i=0; i<failure_CRL_update_list.size(); i++)
			{
				String failure_CRL_update_logs = (String)failure_CRL_update_list.get(i);
				addLine(failure_CRL_update_logs);
			}

			try
			{
				uploadStatus = uploadResults(methodName, measureName, reportingName,portNo, siteName,info, msmtHost,msmtTime,state);
				if(!uploadStatus) return;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				logToErrorFile("Error","Exception while uploading");
				return;
			}
		}
	}//failureCRLUpdate()


	/**
	 * Same flow as the methods above, driven by the parent's ssl_VPN_LicenseLimit_reached list,
	 * whose reference is held in a local variable of the same name.
	 */
	public void VPNLicenseLimitReached_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state, EgTest parentTest)

	{

		String tempEntity = info;
		if(tempEntity.startsWith("+")) tempEntity = tempEntity.substring(1);

		ArrayList ssl_VPN_LicenseLimit_reached = ((NSSSLLogsTest)parentTest).ssl_VPN_LicenseLimit_reached;
		if(ssl_VPN_LicenseLimit_reached != null && ssl_VPN_LicenseLimit_reached.size() > 0)
		{
			for(int i=0; i<ssl_VPN_LicenseLimit_reached.size(); i++)
			{
				String failure_CRL_update_logs = (String)ssl_VPN_LicenseLimit_reached.get(i);
				addLine(failure_CRL_update_logs);
			}

			try
			{
				uploadStatus = uploadResults(methodName, measureName, reportingName,portNo, siteName,info, msmtHost,msmtTime,state);
				if(!uploadStatus) return;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				logToErrorFile("Error","Exception while uploading");
				return;
			}
		} 

	}

}//NSSSLLOGSTest_DD
