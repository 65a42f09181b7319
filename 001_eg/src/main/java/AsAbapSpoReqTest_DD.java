/*
 * Turns the detail lists that AsAbapSpoReqTest fills during a measure into uploaded detail rows,
 * one handler per new-error measure. Each handler casts the passed test to AsAbapSpoReqTest,
 * copies each non-empty string of its matching list into this object with addLine, then calls
 * uploadResults. The lists belong to the test object and are read here without being cleared; they
 * are replaced only when that test's freeTest runs, so rows keep building up across measures until
 * then.
 */
import java.util.ArrayList;

public class AsAbapSpoReqTest_DD extends EgTest_DD
{
	/**
	 * Result of the last uploadResults call, shared by all three handlers; a false result just
	 * ends the handler.
	 */
	boolean uploadStatus = false;
	/**
	 * Set from the object argument on each call; the cast throws if that object is not an
	 * AsAbapSpoReqTest, and the error is logged by the first catch.
	 */
	private AsAbapSpoReqTest obj = null;


	public AsAbapSpoReqTest_DD(String testName)
	{
		super(testName);
	}



	/**
	 * Publishes the rows for spool requests whose error flag is set and whose RQIDENT was not in
	 * the previous error measure.
	 */
	public void	newSpoolErrs_dd(String methodName, String measureName,
			String targetHost, String reportingName,
			String portNo, String siteName, String info,
			String msmtHost, String msmtTime,
			String state, EgTest object)
	{
		try
		{
			obj = (AsAbapSpoReqTest)object;
			ArrayList spoReqErrorDDArrayList = obj.spoReqErrorDDArrayList;


			// With no rows the method returns here, before the upload step, so nothing at all is
			// uploaded for this measure.
			if(spoReqErrorDDArrayList == null || spoReqErrorDDArrayList.isEmpty() ||
					spoReqErrorDDArrayList.size() == 0)
			{
				return;
			}
			int len = spoReqErrorDDArrayList.size();

			for(int i = 0; i < len; i++)
			{
				String rowVal = (String)spoReqErrorDDArrayList.get(i);
				// Null or empty entries are skipped rather than added as blank detail lines.
				if(rowVal != null && rowVal.length() > 0)
				{
					this.addLine(rowVal);
				}
			}

		}
		catch(Exception e)
		{
			logToErrorFile("Error",getClass().getName() +
					" " + e.toString());
			e.printStackTrace();
		}
		// Kept in a separate try so that a fault while adding lines is logged and the upload is
		// still tried with whatever lines were added.
		try
		{
			uploadStatus =  uploadResults(methodName, measureName, reportingName,
					portNo, siteName,
					info, msmtHost, msmtTime, state);
			if(uploadStatus==false)
			{
				return;
			}
			System.out.println("newSpoolErrs_dd upload success");

		}catch (Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error",getClass().getName() +
					" spoolReqErrorCount_dd " +
					"  Exception while uploading");
		}

	}
	/**
	 * Same flow as newSpoolErrs_dd, over the rows of requests with a nonzero RQPJSERR count that
	 * were new since the previous measure.
	 */
	public void	newOutputProblems_dd(String methodName, String measureName,
			String targetHost, String reportingName,
			String portNo, String siteName, String info,
			String msmtHost, String msmtTime,
			String state, EgTest object)
	{
		try
		{
			obj = (AsAbapSpoReqTest)object;
			ArrayList outReqProblemsDDArrayList = obj.outReqProblemsDDArrayList;


			if(outReqProblemsDDArrayList == null || outReqProblemsDDArrayList.isEmpty() ||
					outReqProblemsDDArrayList.size() == 0)
			{
				return;
			}
			int len = outReqProblemsDDArrayList.size();

			for(int i = 0; i < len; i++)
			{
				String rowVal = (String)outReqProblemsDDArrayList.get(i);
				if(rowVal != null && rowVal.length() > 0)
				{
					this.addLine(rowVal);
				}
			}

		}
		catch(Exception e)
		{
			logToErrorFile("Error",getClass().getName() +
					" " + e.toString());
			e.printStackTrace();
		}
		try
		{
			uploadStatus =  uploadResults(methodName, measureName, reportingName,
					portNo, siteName,
					info, msmtHost, msmtTime, state);
			if(uploadStatus == false)
			{
				return;
			}
			System.out.println("newOutputProblems_dd upload success");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error",getClass().getName() +
					" noPrintoutErrCount_dd " +
					"   Exception while uploading");
		}

	}
	/**
	 * Same flow again, over the rows of requests with a nonzero RQPJHERR count that were new since
	 * the previous measure.
	 */
	public void	newOutputErrs_dd(String methodName, String measureName,
			String targetHost, String reportingName,
			String portNo, String siteName, String info,
			String msmtHost, String msmtTime,
			String state, EgTest object)
	{

		try
		{
			obj = (AsAbapSpoReqTest)object;
			ArrayList outReqErrsDDArrayList = obj.outReqErrsDDArrayList;


			if(outReqErrsDDArrayList == null || outReqErrsDDArrayList.isEmpty() ||
					outReqErrsDDArrayList.size() == 0)
			{
				return;
			}
			int len = outReqErrsDDArrayList.size();

			for(int i = 0; i < len; i++)
			{
				String rowVal = (String)outReqErrsDDArrayList.get(i);
				if(rowVal != null && rowVal.length() > 0)
				{
					this.addLine(rowVal);
				}
			}

		}
		catch(Exception e)
		{
			logToErrorFile("Error",getClass().getName() +
					" " + e.toString());
			e.printStackTrace();
		}
		try
		{
			uploadStatus =  uploadResults(methodName, measureName, reportingName,
					portNo, siteName,
					info, msmtHost, msmtTime, state);
			if(uploadStatus == false)
			{
				return;
			}
			System.out.println("newOutputErrs_dd upload success");

		}
		catch (Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error",getClass().getName() +
					" noPrintoutErrCount_dd " +
					"   Exception while uploading");
		}

	}



}
