/*
 * Two drill-down handlers for the event-linkage test. Each casts the passed EgTest to
 * AsAbapEvtLnkTest and reads either its inactive-linkage list or its error-linkage list. It adds
 * every non-empty line through addLine, then calls uploadResults. A null or empty list returns
 * before the upload, so nothing is sent. An exception while collecting lines is logged, and the
 * upload is still attempted.
 */
import java.util.ArrayList;

public class AsAbapEvtLnkTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	private AsAbapEvtLnkTest obj = null;

	public AsAbapEvtLnkTest_DD (String testName) {
		super (testName);
	}

	public void totalInActiveLinkagaes_dd(String methodName,String measureName,String targetHost,
				String reportingName,String portNo,String siteName,String info,String msmtHost,
				String msmtTime,String state,EgTest obj1) {

		try {
			// A failed cast lands in the catch below, and uploadResults then runs with no lines
			// added.
			obj=(AsAbapEvtLnkTest)obj1;

			ArrayList totalInactiveLinksList = null;
			totalInactiveLinksList = obj.asAbapEvtLnkInActiveLinkageDDArrayList;

			// Returning here skips the upload block as well as the loop.
			if((totalInactiveLinksList == null) || (totalInactiveLinksList.isEmpty()) || (totalInactiveLinksList.size() < 1))
			{
				return;
			}

			int listsize = totalInactiveLinksList.size ();
			String temp = null;

			for (int i = 0; i < listsize; i ++)
			{
				temp = (String)totalInactiveLinksList.get (i);
				// Null or zero-length entries are skipped, so every uploaded line has content.
				if ((temp != null) && (temp.length () > 0))
					addLine (temp);
			}
		}
		catch (Exception e) 
		{
			System.out.println ("ERROR : AsAbapEvtLnkTest_DD : Error adding dd line : "+e.toString ());
			logToErrorFile ("Error",getClass ().getName ()+" ERROR : AsAbapEvtLnkTest_DD : Error adding dd line : "+e.toString ());
			e.printStackTrace();
		}

		//Now upload the results
		try
		{
			// A false result is only printed; there is no retry.
			uploadStatus = uploadResults (methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus == false)
				System.out.println (getClass ().getName ()+" upload failed  :");
		}
		catch(Exception e)
		{
			e.printStackTrace ();
			logToErrorFile ("Error",getClass ().getName ()+"    Exception while uploading");
		}
	}

	public void totalErrorLinkages_dd(String methodName,String measureName,String targetHost,
				String reportingName,String portNo,String siteName,String info,String msmtHost,
				String msmtTime,String state,EgTest obj1) {

		try {
			obj=(AsAbapEvtLnkTest)obj1;

			ArrayList errorLinkages = null;
			errorLinkages = obj.asAbapEvtLnkErrorLinkageDDArrayList;

			if((errorLinkages == null) || (errorLinkages.isEmpty()) || (errorLinkages.size() < 1))
			{
				return;
			}

			int listsize = errorLinkages.size ();
			String temp = null;

			for (int i = 0; i < listsize; i ++)
			{
				temp = (String)errorLinkages.get (i);
				if ((temp != null) && (temp.length () > 0))
				{
					addLine (temp);
					// Unlike the inactive handler, this one also prints each line it adds.
					System.out.println (getClass ().getName ()+" Executed getLines  :"+temp);
				}
			}
		}
		catch (Exception e) 
		{
			logToErrorFile ("Error",getClass ().getName ()+" "+e.toString ());
			e.printStackTrace();
		}

		//Now upload the results
		try
		{
			uploadStatus = uploadResults (methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus == false)
				System.out.println (getClass ().getName ()+" upload failed  :");
		}
		catch(Exception e)
		{
			e.printStackTrace ();
			logToErrorFile ("Error",getClass ().getName ()+"    Exception while uploading");
		}
	}
}
