/*
 * Two handlers copy drill-down lines held by an AsAbapIdocStTest into this object with addLine,
 * then send them with uploadResults. Each picks the inbound or outbound list from the info string.
 * Both work in two stages: an error while collecting is logged and does not stop the upload, but a
 * null or empty list returns before anything is uploaded.
 */
import java.util.ArrayList;

public class AsAbapIdocStTest_DD extends EgTest_DD
{
	/**
	 * Set by whichever handler last called uploadResults; obj likewise keeps the test object from
	 * the last call of either handler.
	 */
	boolean uploadStatus = false;
	private AsAbapIdocStTest obj = null;

	public AsAbapIdocStTest_DD (String testName)
	{
		super (testName);
	}

	/**
	 * Collects the interface error lines. eg must be an AsAbapIdocStTest; otherwise the cast
	 * throws, the catch logs it, and the upload still runs with no lines added.
	 */
	public void newIntErr_dd (String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest eg)
	{
		try
		{
			AsAbapIdocStTest obj2 = null;
			String direction = null;
			// A leading "+" is one character dropped from info; for example "+INBOUND"
			// becomes "INBOUND". An info of null throws here, the catch logs it, and the
			// upload below still runs.
			if (info.indexOf ("+") > -1)
			{
				direction = info.substring (1);
			}
			else
			{
				direction = info;
			}
			obj = (AsAbapIdocStTest) eg;
			System.out.println ("AsAbapIdocStTest_DD : intErrRate_dd : descriptor : " + direction);
			ArrayList dataList = null;
			// The match ignores case, so "inbound" also counts; any other value, such as
			// "OUTBOUND" or "", selects the outbound list.
			if (direction.equalsIgnoreCase ("INBOUND"))
			{
				dataList = obj.inboundIdocIFErrDDList;
			}
			else
			{
				dataList = obj.outboundIdocIFErrDDList;
			}

			if (dataList == null || dataList.size () == 0)
			{
				// This return leaves the whole method, so nothing is uploaded when there are no
				// lines. An exception above behaves differently: it falls through to the upload.
				return;
			}
			for (int i = 0; i < dataList.size (); i++)
			{
				addLine ( (String) (dataList.get (i)));
			}
		}
		catch (Exception e)
		{
			System.out.println ("ERROR : " + this.getClass ().getName () + " " + e.toString ());
			logToErrorFile ("Error", getClass ().getName () + " " + e.toString ());
			e.printStackTrace ();
		}
		try
		{
			uploadStatus = uploadResults (methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (!uploadStatus)
			{
				System.out.println ("newIntErr_dd : DD upload status in error");
			}
			else
			{
				System.out.println ("newIntErr_dd : DD upload success");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			System.out.println ("ERROR : " + this.getClass ().getName () + "    Exception while uploading");
			logToErrorFile ("Error", this.getClass ().getName () + "    Exception while uploading");
		}
	}

	/**
	 * Same flow as newIntErr_dd, including the "+" handling and the early return, but it reads the
	 * external application error lists.
	 */
	public void newExtAppErr_dd (String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest eg)
	{

		try
		{
			AsAbapIdocStTest obj2 = null;
			String direction = null;
			if (info.indexOf ("+") > -1)
			{
				direction = info.substring (1);
			}
			else
			{
				direction = info;
			}
			obj = (AsAbapIdocStTest) eg;
			ArrayList dataList = null;
			if (direction.equalsIgnoreCase ("INBOUND"))
			{
				dataList = obj.inboundIdocExtAppErrDDList;
			}
			else
			{
				dataList = obj.outboundIdocExtAppErrDDList;
			}

			if (dataList == null || dataList.size () == 0)
			{
				return;
			}

			for (int i = 0; i < dataList.size (); i++)
			{
				addLine ( (String) (dataList.get (i)));
			}
		}
		catch (Exception e)
		{
			System.out.println ("ERROR : " + this.getClass ().getName () + " " + e.toString ());
			logToErrorFile ("Error", getClass ().getName () + " " + e.toString ());
			e.printStackTrace ();
		}

		// Reached when the block above either completed or threw. A false result is only printed,
		// not written to the error file.
		try
		{
			uploadStatus = uploadResults (methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (!uploadStatus)
			{
				System.out.println ("newExtAppErr_dd : DD upload status in error");
			}
			else
			{
				System.out.println ("newExtAppErr_dd : DD upload success");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			System.out.println ("ERROR : " + this.getClass ().getName () + "    Exception while uploading");
			logToErrorFile ("Error", this.getClass ().getName () + "    Exception while uploading");
		}
	}
}
