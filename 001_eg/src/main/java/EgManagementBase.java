/*
 * Shared base for JMX management tests. executeOperations picks the parameters that a test's MBean
 * needs, based on the entity name, and invokes its getOperation over beanServerConn before
 * measures are read. formatDescriptor turns an MBean object name into a display label for the
 * entity. Parameters come from getValueForParam and fall back to fixed defaults when they are
 * missing, unparsable or zero. The EgUserSessionTest branch keeps the last date sent for each
 * entity, host and port in the static timing table, so each call passes the window since the
 * previous call.
 */
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.UUID;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class EgManagementBase extends GenericTest
{
	/**
	 * Connection used by every invoke; it must be open before executeOperations runs, and the
	 * subclass assigns it when it connects.
	 */
	protected MBeanServerConnection beanServerConn = null;
	/**
	 * Static, so last-call dates survive across test instances; keys are entity:targetHost:portNo
	 * and values are the date string last sent to the MBean.
	 */
	protected static Hashtable timing = new Hashtable();
	private EgDateInfo date = new EgDateInfo();
	
	public EgManagementBase(String dataStr[])
	{
		super(dataStr);
	}
	
	protected void executeOperations(ObjectName oName)
	{
		// Any failure, including a failed invoke, is printed and swallowed so the caller's measure
		// collection can continue.
		try
		{
			long egMeasPeriod = 0;
			//get the definedMeasure period
			try
			{
				// A missing or non-numeric value leaves the period at 0.
				egMeasPeriod = Long.parseLong(getValueForParam("egMeasPeriod"));
			}
			catch(Exception ne)
			{
				egMeasPeriod = 0;
			}
	
			// calling an operation in EgUserSessioTest
			if(entity.equals("EgUserSessionTest"))
			{
				String currentDate = date.egetDate();
				// need to convert to american format if international format setting is false;
				if(currentDate.indexOf(" ") > 0)
				{
					String tempDate = currentDate.substring(0, currentDate.indexOf(" "));
					String tempTime = currentDate.substring(currentDate.indexOf(" ") + 1);
					tempDate = changeDateFormat(tempDate, "dd/MM/yyyy", "MM/dd/yyyy");
					currentDate = tempDate + " " + tempTime;
				}

				String previousDate = "0";
				// The first call for a key sends the same date as both bounds, giving an empty
				// window; later calls send the stored date as the start and store the new current
				// date for next time.
				if(!timing.containsKey(entity + ":" + targetHost + ":" + portNo))
				{
					timing.put(entity + ":" + targetHost + ":" + portNo, currentDate);
					previousDate = currentDate;
				}
				else
				{
					previousDate = (String)timing.get(entity + ":" + targetHost + ":" + portNo);
					timing.put(entity + ":" + targetHost + ":" + portNo, currentDate);
				}

                // Argument order is previous date then current date, matching the two-String
                // signature passed to getOperation.
                Object params[] = {new String(previousDate) , new String(currentDate)};
                String sign[] = {"java.lang.String","java.lang.String"};
		        beanServerConn.invoke(oName,"getOperation",params,sign);
			}

			// calling an operation in EgDBTablesInfoTest
			if((entity.equals("EgDBTablesInfoTest")))
			{
				long maximum_table_size = 0;
				long minimum_table_size = 0;
				long maximum_row_size = 0;
				long minimum_row_size = 0;

				// All four values parse inside one try, so a single bad value resets every limit
				// to 0, and each limit then takes its default below.
				try
				{
					String maxTableStr = getValueForParam("maximum_table_size(KB)");
					String minTableStr = getValueForParam("minimum_table_size(KB)");
					String maxRowStr = getValueForParam("maximum_row_size");
					String minRowStr = getValueForParam("minimum_row_size");

					maximum_table_size = Long.parseLong(maxTableStr);
					minimum_table_size = Long.parseLong(minTableStr);
					maximum_row_size = Long.parseLong(maxRowStr);
					minimum_row_size = Long.parseLong(minRowStr);
				}
				catch(Exception ne)
				{
					maximum_table_size = 0;
					minimum_table_size = 0;
					maximum_row_size = 0;
					minimum_row_size = 0;
				}

				if(maximum_table_size == 0)
					maximum_table_size = 1000000;   //default

				if(minimum_table_size == 0)
					minimum_table_size = 64;        //default

				if(maximum_row_size == 0)
					maximum_row_size = 1000000;		//default

				if(minimum_row_size == 0)
					minimum_row_size = 1000;        //default


                // The signature array must line up with this order: maximum table, minimum table,
                // maximum row, minimum row.
                Object params[] = {new Long(maximum_table_size), new Long(minimum_table_size),
								   new Long(maximum_row_size), new Long(minimum_row_size)};
				String sign[] = {"long", "long", "long", "long"};
				beanServerConn.invoke(oName,"getOperation", params, sign);
			}

			// calling an operation in EgThresholdManagerTest
			if(entity.equals("EgThresholdManagerTest"))
			{
				double threshold_duration_of_test = 0;
				try
				{
					String tmpStr = getValueForParam("threshold_duration_of_test(minutes)");
					threshold_duration_of_test = Double.parseDouble(tmpStr);
				}
                catch(Exception ne)
				{
					threshold_duration_of_test = 0;
				}

				// Zero, missing or unparsable input gives 5 minutes; for example "10" is sent as
				// 10.0.
				if(threshold_duration_of_test == 0)
					threshold_duration_of_test = 5;  //default 5 minutes

                Object params[] = {new Double(threshold_duration_of_test)};
                String sign[] = {"double"};
		        beanServerConn.invoke(oName,"getOperation", params, sign);
			}
			
			// calling an operation in EgTrendManagerTest
			if(entity.equals("EgTrendManagerTest"))
			{
				double trend_duration_of_test = 0;
				try
				{
					String tmpStr = getValueForParam("trend_duration_of_test(minutes)");
					trend_duration_of_test = Double.parseDouble(tmpStr);
				}
                catch(Exception ne)
				{
					trend_duration_of_test = 0;
				}

				// Zero, missing or unparsable input gives 15 minutes.
				if(trend_duration_of_test == 0)
					trend_duration_of_test = 15;  //default 15 minutes

                Object params[] = {new Double(trend_duration_of_test)};
                String sign[] = {"double"};
		        beanServerConn.invoke(oName,"getOperation", params, sign);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Example for EgObjectPoolTest: "a=b,name=EgDbAdapterC" yields "Db Adapter Config". Matching
	 * ignores case, and unmatched names keep their raw text. Input without '=' is kept whole,
	 * since lastIndexOf returns -1 and substring(0) is the full string. Entities not listed below
	 * return the input unchanged.
	 */
	protected String formatDescriptor(String tmp)
	{
		// for these tests the descriptor is the part after the last '=', mapped to a display name where known
		if(entity.equals("EgObjectPoolTest"))
		{
			int index = tmp.lastIndexOf("=");
			String instanceValue = tmp.substring(index + 1);
	
			if(instanceValue.equalsIgnoreCase("EgDbAdapterC")) {
				instanceValue = "Db Adapter Config";
			}
			if(instanceValue.equalsIgnoreCase("EgDbAdapterM")) {
				instanceValue = "Db Adapter Monitor";
			}
			if(instanceValue.equalsIgnoreCase("EgDbAdapterR")) {
				instanceValue = "Db Adapter Reporter";
			}
			if(instanceValue.equalsIgnoreCase("EgDbAdapterUI")) {
				instanceValue = "Db Adapter Admin";
			}
	
			tmp = instanceValue;
		}
		else if(entity.equals("EgServletInfoTest"))
		{
			int index = tmp.lastIndexOf("=");
			String instanceValue = tmp.substring(index + 1);
	
			if(instanceValue.equalsIgnoreCase("upload")) {
				instanceValue = "Upload";
			}
			if(instanceValue.equalsIgnoreCase("UploadData")) {
				instanceValue = "Upload Data";
			}
			if(instanceValue.equalsIgnoreCase("UploadDiagnosis")) {
				instanceValue = "Upload Diagnosis";
			}
			if(instanceValue.equalsIgnoreCase("UploadDiagnosisData")) {
				instanceValue = "Upload Diagnosis Data";
			}
			if(instanceValue.equalsIgnoreCase("download")) {
				instanceValue = "Download";
			}
			if(instanceValue.equalsIgnoreCase("UpgradeServlet")) {
				instanceValue = "Upgrade";
			}
			if(instanceValue.equalsIgnoreCase("ThresholdServlet")) {
				instanceValue = "Threshold";
			}
	
			tmp = instanceValue;
		}
		else if(entity.equals("EgExecProcessInfoTest"))
		{
			int index = tmp.lastIndexOf("=");
			String instanceValue = tmp.substring(index + 1);
	
			if(instanceValue.equalsIgnoreCase("EgThresholdManager"))
				instanceValue = "Threshold manager";
		        if(instanceValue.equalsIgnoreCase("EgTrendManager"))
                                instanceValue = "Trend manager";
	 	        if(instanceValue.equalsIgnoreCase("EgMailManager"))
                                instanceValue = "Mail manager";
	
			tmp = instanceValue;
		}
		else if(entity.equals("EgClusterInfoTest") || entity.equals("EgInfrastructureTest") || entity.equals("EgHelperProcessTest"))
		{
			// These entities take the raw text after the last '=' with no renaming.
			tmp = tmp.substring(tmp.lastIndexOf("=") + 1);
		}
	
		return tmp;
	}

	/**
	 * Parsing starts at position 0, so text after the fromFormat pattern is ignored; if parsing or
	 * formatting throws, the input string is returned unchanged.
	 */
	private String changeDateFormat(String tempDate, String fromFormat, String toFormat)
	{
		String originalDate = tempDate;
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat(fromFormat);
			Date pdate = formatter.parse(tempDate, new ParsePosition(0));
			SimpleDateFormat pformatter = new SimpleDateFormat(toFormat);
			tempDate = pformatter.format(pdate);
		}
		catch(Exception e)
		{
			tempDate = originalDate;
		}
	
		return tempDate;
	}

	/** Generates a GUID made of a random UUID, a dash and the current time in milliseconds */
	public static String getRandomGuid()
	{
		// Stays null if building the string throws.
		String guid = null;
		try
		{
			UUID uniqueKey = UUID.randomUUID();

			guid = new StringBuffer().append(String.valueOf(uniqueKey))
					.append("-")
					.append(System.currentTimeMillis())
					.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return guid;
	}

	/**
	 * Uses String.replaceAll, so the search text is a regular expression and '$' or backslash in
	 * the replacement are special; returns null when the call throws, for example on a null
	 * initialText or an invalid pattern.
	 */
	public static String stringReplaceAll(String initialText, String initialTextToReplace, String finalTextToReplace)
	{
		String finalText = null;
		try
		{
			finalText = initialText.replaceAll(initialTextToReplace, finalTextToReplace);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return finalText;
	}

}
