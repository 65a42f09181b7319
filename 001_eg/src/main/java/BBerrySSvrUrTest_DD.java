/*
 * Uploads the user names gathered by BBerrySSvrUrTest, one method per name list. Each method casts
 * the test it receives to BBerrySSvrUrTest and reads one of its six public lists as it stands at
 * call time. It passes each non-null name to addLine, then calls uploadResults once with its own
 * parameters. Because computeMeasures refills the lists on each poll, these methods see only the
 * names from the poll that ran before them. Any exception is caught and written with
 * logToErrorFile, and uploadResults is then not reached.
 */
import java.util.ArrayList;

public class BBerrySSvrUrTest_DD extends EgTest_DD
{

	/**
	 * Holds the result of the most recent uploadResults call, shared by all six methods.
	 */
	boolean uploadStatus = false;
	/**
	 * Reassigned on each call from the test passed in, so it refers to the last test handled.
	 */
	private BBerrySSvrUrTest obj = null;

	public BBerrySSvrUrTest_DD(String testName)
	{
		super(testName);

	}

	// ------------------------------------------------------------------------
	public void Vpn_con_dis_users_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime, String state, EgTest test)
	{

		try
		{
			// A test that is not a BBerrySSvrUrTest throws ClassCastException here, and the catch
			// below logs it.
			this.obj = (BBerrySSvrUrTest) test;
			// The substring result is discarded, so siteName goes to the upload unchanged. A null
			// or empty siteName throws here, and the error is logged before anything is uploaded.
			siteName.substring(1, siteName.length());
			ArrayList vpn_dis_users = obj.Vpn_conn_disabled;
				
			// A null list returns without uploading or logging anything.
			if (vpn_dis_users == null)
			{
				return;
			}

			// The test clears the list at the start of each poll, so only the latest names are uploaded.
			for (int i = 0; i < vpn_dis_users.size(); i++)
			{
				String vpn_dis_users_name = (String) vpn_dis_users.get(i);
				
				// Null entries are skipped rather than added as a line.
				if (vpn_dis_users_name != null)
					addLine(vpn_dis_users_name);
			}

			// Also reached when the list is empty, in which case uploadResults runs with no name
			// lines added by this method.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus == false)
			{

			}
		} catch (Exception e)
		{
			logToErrorFile("[BBerrySSvrUrTest_DD].VPN Connection Enabled User", " Exception while uploading " + e.toString());  
		}
	}

	// ------------------------------------------------------------------------
	public void Vpn_con_en_users_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime, String state, EgTest test)
	{

		try
		{
			// Same steps as Vpn_con_dis_users_dd, reading the VPN enabled list instead.
			this.obj = (BBerrySSvrUrTest) test;
			siteName.substring(1, siteName.length());
			ArrayList vpn_en_users = obj.Vpn_conn_enabled;
			if (vpn_en_users == null)
			{
				return;
			}

			for (int i = 0; i < vpn_en_users.size(); i++)
			{
				String vpn_en_users_name = (String) vpn_en_users.get(i);

				if (vpn_en_users_name != null)
				   addLine(vpn_en_users_name);
			}

			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus == false)
			{

			}
		} catch (Exception e)
		{
			logToErrorFile("[BBerrySSvrUrTest_DD].VPN Connection Disabled User", " Exception while uploading " + e.toString());
		}
	}
	
	// ------------------------------------------------------------------------
		public void Wifi_con_en_users_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,
				String info, String msmtHost, String msmtTime, String state, EgTest test)
		{

			try
			{
				// Same steps as Vpn_con_dis_users_dd, reading the WiFi enabled list.
				this.obj = (BBerrySSvrUrTest) test;
				siteName.substring(1, siteName.length());
				ArrayList wifi_en_users = obj.Wifi_conn_enabled;
				if (wifi_en_users == null)
				{
					return;
				}

				for (int i = 0; i < wifi_en_users.size(); i++)
				{
					String wifi_en_users_name = (String) wifi_en_users.get(i);

					if (wifi_en_users_name != null)
					    addLine(wifi_en_users_name);
				}

				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				if (uploadStatus == false)
				{

				}
			} catch (Exception e) 
			{
				logToErrorFile("[BBerrySSvrUrTest_DD].WIFI Connection Enabled User", " Exception while uploading " + e.toString());
			}
		}
	
		// ------------------------------------------------------------------------

		public void Wifi_con_dis_users_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,
				String info, String msmtHost, String msmtTime, String state, EgTest test)
		{

			try
			{
				// Same steps as Vpn_con_dis_users_dd, reading the WiFi disabled list.
				this.obj = (BBerrySSvrUrTest) test;
				siteName.substring(1, siteName.length());
				ArrayList wifi_dis_users = obj.Wifi_conn_disabled;
				if (wifi_dis_users == null) {
					
					return;
				}

				for (int i = 0; i < wifi_dis_users.size(); i++)
				{
					String wifi_dis_users_name = (String) wifi_dis_users.get(i);

					if (wifi_dis_users_name != null)
						addLine(wifi_dis_users_name);
				}

				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				if (uploadStatus == false)
				{

				}
			} catch (Exception e)
			{
				logToErrorFile("[BBerrySSvrUrTest_ex_DD].Wifi Connection Disabled User ", "Exception while uploading " + e.toString());
			}
		}
		
		// ------------------------------------------------------------------------
				public void Bbr_con_en_users_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,
						String info, String msmtHost, String msmtTime, String state, EgTest test)
				{

					try
					{
						// Same steps as Vpn_con_dis_users_dd, reading the BBridge enabled list.
						this.obj = (BBerrySSvrUrTest) test;
						siteName.substring(1, siteName.length());
						ArrayList bbr_en_users = obj.Bbr_conn_enabled;
						if (bbr_en_users == null) {
							
							return;
						}

						for (int i = 0; i < bbr_en_users.size(); i++)
						{
							String bbr_en_users_name = (String) bbr_en_users.get(i);

							if (bbr_en_users_name != null)
								addLine(bbr_en_users_name);
						}

						uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
						if (uploadStatus == false)
						{

						}
					} catch (Exception e)
					{
						logToErrorFile("[BBerrySSvrUrTest_DD].BBr Connection Enabled User", " Exception while uploading " + e.toString());
					}
				}
			
				// ------------------------------------------------------------------------

				public void Bbr_con_dis_users_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,
						String info, String msmtHost, String msmtTime, String state, EgTest test)
				{

					try
					{
						// Same steps as Vpn_con_dis_users_dd, reading the BBridge disabled list.
						this.obj = (BBerrySSvrUrTest) test;
						siteName.substring(1, siteName.length());
						ArrayList bbr_dis_users = obj.Bbr_conn_disabled;
						if (bbr_dis_users == null) {
							
							return;
						}

						for (int i = 0; i < bbr_dis_users.size(); i++)
						{
							String bbr_dis_users_name = (String) bbr_dis_users.get(i);

							if (bbr_dis_users_name != null)
								addLine(bbr_dis_users_name);
						}

						uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
						if (uploadStatus == false) {

						}
					} catch (Exception e)
					{
						// Any exception, including a failed cast or a null siteName, ends up only
						// in this log entry; callers are not told.
						logToErrorFile("[BBerrySSvrUrTest_DD].BBr Connection Disabled User", " Exception while uploading " + e.toString());
					}
							}
				
}
