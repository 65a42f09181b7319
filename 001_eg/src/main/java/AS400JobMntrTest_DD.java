/*
 * Turns prepared detail rows for one resource into uploaded detail lines, with one method for each
 * job category: active jobs, job-queue jobs and output-queue jobs. Each method strips a leading
 * '+' from info and appends "$Active", "$JobQ" or "$OutQ" to build a key. It then reads that key's
 * list from the ddHash of the AS400JobMntrTest passed as useObj, so that object must have filled
 * ddHash before these methods run. Each non-blank entry is trimmed and passed to addLine, and
 * uploadResults then sends the collected lines. The three methods differ only in the key suffix
 * and the debug text.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class AS400JobMntrTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	public AS400JobMntrTest_DD(String tname)
	{
		super(tname);
	}

	/**
	 * Example: info "+ABC" becomes rsrcname "ABC" and the lookup key "ABC$Active". If ddHash is
	 * null or empty, lacks the key, or holds an empty list, the method returns before
	 * uploadResults, so nothing is uploaded for that resource.
	 */
	public void No_of_active_jobs_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest useObj)
	{// For No_of_active_jobs measure
		String extendedValue = "";
		try
		{
			String  rsrcname = info;

			// A null info throws here; the catch below logs it, and the upload is skipped.
			if(rsrcname.startsWith("+"))
				rsrcname = rsrcname.substring(1); //remove '+'

			Hashtable htTable = ((AS400JobMntrTest)useObj).ddHash;

			if(AS400JobMntrTest.debug)
				System.out.println("AS400JobMntrTest_DD Active htTable == "+htTable);

			if(htTable == null || htTable.size() == 0 || !htTable.containsKey(rsrcname+"$Active"))//For Active
				return;

			ArrayList alist = (ArrayList)htTable.get(rsrcname+"$Active");
			if(alist == null || alist.size() == 0)
				return;

			int size = alist.size();
			// Null or blank entries are skipped instead of being sent as empty lines, and the rest
			// are trimmed, so "  x " is added as "x".
			for(int i=0; i<size;i++)
			{
				String extValue = (String)alist.get(i);
				if(extValue == null || extValue.trim().length() == 0)
					continue;
				String detail = extValue.trim();
				if(AS400JobMntrTest.debug)
					System.out.println("DDLine from AS400JobMntrTest_DD = "+detail);
				addLine(detail);					
			}
		}
		catch(Exception e)
		{
			// Returning here means a failure while collecting lines never reaches uploadResults.
			String emsg = EgInstallInfo.getStackTraceAsString(e);
			useObj.logToErrorFile("ERROR",useObj.entity,emsg);
			return;
		}

		// The upload has its own try, so an upload error is logged separately from collection
		// errors, with the same entity.
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus)
				return;
			return;
		}
		catch(Exception e)
		{
			String emsg = EgInstallInfo.getStackTraceAsString(e);
			useObj.logToErrorFile("ERROR",useObj.entity,emsg);
			return;
		}

	}// end No_of_active_jobs
	

	/**
	 * Same steps as No_of_active_jobs_dd, reading the "$JobQ" list; for example, info "ABC" with
	 * no '+' gives the key "ABC$JobQ".
	 */
	public void No_of_jobQ_jobs_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest useObj)
	{// For No_of_jobQ_jobs_dd measure
		String extendedValue = "";
		try
		{
			String  rsrcname = info;

			if(rsrcname.startsWith("+"))
				rsrcname = rsrcname.substring(1); //remove '+'

			Hashtable htTable = ((AS400JobMntrTest)useObj).ddHash;

			if(AS400JobMntrTest.debug)
				System.out.println("AS400JobMntrTest_DD $JobQ htTable == "+htTable);

			if(htTable == null || htTable.size() == 0 || !htTable.containsKey(rsrcname+"$JobQ"))//For JobQ
				return;

			ArrayList alist = (ArrayList)htTable.get(rsrcname+"$JobQ");
			if(alist == null || alist.size() == 0)
				return;

			int size = alist.size();
			for(int i=0; i<size;i++)
			{
				String extValue = (String)alist.get(i);
				if(extValue == null || extValue.trim().length() == 0)
					continue;
				String detail = extValue.trim();
				if(AS400JobMntrTest.debug)
					System.out.println("DDLine $JobQ from AS400JobMntrTest_DD = "+detail);
				addLine(detail);					
			}
		}
		catch(Exception e)
		{
			String emsg = EgInstallInfo.getStackTraceAsString(e);
			useObj.logToErrorFile("ERROR",useObj.entity,emsg);
			return;
		}

		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus)
				return;
			return;
		}
		catch(Exception e)
		{
			String emsg = EgInstallInfo.getStackTraceAsString(e);
			useObj.logToErrorFile("ERROR",useObj.entity,emsg);
			return;
		}

	}//end No_of_jobQ_jobs_dd

	
	/**
	 * Same steps again, reading the "$OutQ" list, so info "+ABC" gives the key "ABC$OutQ".
	 */
	public void No_of_outQ_jobs_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest useObj)
	{// For No_of_outQ_jobs_dd measure
		String extendedValue = "";
		try
		{
			String  rsrcname = info;

			if(rsrcname.startsWith("+"))
				rsrcname = rsrcname.substring(1); //remove '+'

			Hashtable htTable = ((AS400JobMntrTest)useObj).ddHash;

			if(AS400JobMntrTest.debug)
				System.out.println("AS400JobMntrTest_DD $OutQ htTable == "+htTable);

			if(htTable == null || htTable.size() == 0 || !htTable.containsKey(rsrcname+"$OutQ"))//For OutQ
				return;

			ArrayList alist = (ArrayList)htTable.get(rsrcname+"$OutQ");
			if(alist == null || alist.size() == 0)
				return;

			int size = alist.size();
			for(int i=0; i<size;i++)
			{
				String extValue = (String)alist.get(i);
				if(extValue == null || extValue.trim().length() == 0)
					continue;
				String detail = extValue.trim();
				if(AS400JobMntrTest.debug)
					System.out.println("DDLine $OutQ from AS400JobMntrTest_DD = "+detail);
				addLine(detail);					
			}
		}
		catch(Exception e)
		{
			String emsg = EgInstallInfo.getStackTraceAsString(e);
			useObj.logToErrorFile("ERROR",useObj.entity,emsg);
			return;
		}

		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus)
				return;
			return;
		}
		catch(Exception e)
		{
			String emsg = EgInstallInfo.getStackTraceAsString(e);
			useObj.logToErrorFile("ERROR",useObj.entity,emsg);
			return;
		}

	}//end No_of_outQ_jobs_dd

}//end AS400JobMntrTest_DD
