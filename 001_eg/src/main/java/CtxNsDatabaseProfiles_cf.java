/*
 * Reports the database profile configuration for reportingName as text measures. After
 * collectMetrics(), it takes this name's table from databaseProfilesHash, which maps each profile
 * name to a list of strings. For each profile whose list has at least five entries, it reports the
 * first five in their stored order, showing null or empty ones as "-".
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* This is an internal background configuration test, which collects the DataBase Profile related configuration information 
* from Citrix NetScaler and reports them as measures.
**/
public class CtxNsDatabaseProfiles_cf extends CtxNsConfigTestBase
{
	/**
	* Constructor.
	**/
	public CtxNsDatabaseProfiles_cf(String[] args)
	{
		super(args);
		setMeasureCount(this.measureCount);
		setConfigInfoTestFlag(true);
	}

	/**
	* This funnction is to collect the configuration information of Database Profile resources of Citrix NetScaler
	**/
	public void computeMeasures(Hashtable params)
	{
		try
		{
			collectMetrics();

			Hashtable  dbProfilesInfoVal = null;

			if ((this.databaseProfilesHash != null) && this.databaseProfilesHash.containsKey(this.reportingName))
				dbProfilesInfoVal = (Hashtable) this.databaseProfilesHash.get(this.reportingName);

			// A missing table, or one with no profiles, ends the call without reporting anything.
			if (dbProfilesInfoVal == null)
				return;

			if (dbProfilesInfoVal.size() == 0)
				return;

			Enumeration dbProfilesResources = dbProfilesInfoVal.keys();

			while (dbProfilesResources.hasMoreElements())
			{
				String dbProfileName = (String) dbProfilesResources.nextElement();
	
				// Get the measurement values
				ArrayList dbProfilesValues = (ArrayList) dbProfilesInfoVal.get(dbProfileName);

				// Indexes 0 to 4 are read below, so a shorter list is skipped; only that profile
				// is left out and the loop goes on.
				if ((dbProfilesValues == null) || (dbProfilesValues.size() < 5))
					continue;


				String logonTypeVal = (String) dbProfilesValues.get(0);
				String dataBaseNameVal = (String) dbProfilesValues.get(1);
				String dataBaseUserVal = (String) dbProfilesValues.get(2);
				String expRqlVal = (String) dbProfilesValues.get(3);
				String stateVal = (String) dbProfilesValues.get(4);


				// Replace empty values with "-"				

				logonTypeVal = (logonTypeVal != null && logonTypeVal.length() > 0) ? logonTypeVal : "-";
				dataBaseNameVal = (dataBaseNameVal != null && dataBaseNameVal.length() > 0) ? dataBaseNameVal : "-";
				dataBaseUserVal = (dataBaseUserVal != null && dataBaseUserVal.length() > 0) ? dataBaseUserVal : "-";
				expRqlVal = (expRqlVal != null && expRqlVal.length() > 0) ? expRqlVal : "-";
				stateVal = (stateVal != null && stateVal.length() > 0) ? stateVal : "-";

				ArrayList dbProfilesRsrcs = new ArrayList();
			
				dbProfilesRsrcs.add(logonTypeVal);
				dbProfilesRsrcs.add(dataBaseNameVal);
				dbProfilesRsrcs.add(dataBaseUserVal);
				dbProfilesRsrcs.add(expRqlVal);
				dbProfilesRsrcs.add(stateVal);
			
				// The table key becomes the name the row is reported under.
				addNewMeasure(dbProfileName,dbProfilesRsrcs);

			}
		}
		catch(Exception e)
		{
			// Any exception, such as a non-String element, only sets configError. Profiles handled
			// before the failure have already been passed to addNewMeasure.
			this.configError = true;
		}
	}


	/**
	 * Runs one collection with an empty parameter table, which computeMeasures does not read.
	 */
	public static void main(String[] args)
	{
		CtxNsDatabaseProfiles_cf p = new CtxNsDatabaseProfiles_cf(args);
		p.computeMeasures(new Hashtable());
	}
}
