import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Same scheme as JDBC1Test, with six counters: three connection counters and three XA counters.
 */
class JDBC2Test extends BaseClass4BESTests{

	//Contains the last measures for every database connection for every target 
	//host.Key generation: targetname "-" portnumber "-" db connjdbcUrl
	private static Hashtable lastMeasures = new Hashtable();
	//Contains the last measure for the various jdbc functions.
	private double jdbc2GetCon_last = -1.0, jdbc2NewCon_last = -1.0, jdbc2RegRes_last = -1.0;
	/**
	 * All six baselines are restored and saved together under one key; -1 means none exists yet.
	 */
	private double jdbc2NewXaCon_last = -1.0, jdbc2XaStart_last = -1.0, jdbc2XaEnd_last = -1.0;

	public JDBC2Test(String[] args){
		super(args);
		setMeasureCount(6);
	}

	@Override
	public void computeMeasures(Hashtable params)
	{
		getTheMeasures();
		String hostWithPort = this.portNo, hostWithPortNo = hostWithPort;
		hostWithPortNo = targetHost + "-" + hostWithPortNo;
		Vector hostdb = new Vector();

		Enumeration e = JDBC2Statistics.keys();
		while(e.hasMoreElements()) {
			String temp = (String)e.nextElement();
			// Keys must start with this target and port, and a URL containing "-" is skipped.
			if (!temp.startsWith(hostWithPortNo + "-")) {
				continue;
			}
			StringTokenizer strtok = new StringTokenizer(temp.substring(hostWithPortNo.length() + 1),"-");

			if (strtok.countTokens() == 1)
			{
				String dbvalues = strtok.nextToken() + "," + JDBC2Statistics.get(temp);
				hostdb.add(dbvalues);
			}
		}

		//Parse through the Infos of each DB connection for a single URL
		Enumeration eHosts = hostdb.elements();

		while(eHosts.hasMoreElements()) {
			String Hosts = (String)eHosts.nextElement();
			String dbconURL = null;
			StringTokenizer strtok = new StringTokenizer(Hosts,",");
			// Accepts only a URL followed by exactly six values, in the order parsed below.
			if (strtok.countTokens() != 7) {
				continue;
			}

			dbconURL = strtok.nextToken();
			//Load the last measures of this connection to compute the deltas.
			populateLastMeasures(hostWithPortNo+"-"+dbconURL);
			double jdbc2GetCon = 0, jdbc2NewCon = 0, jdbc2RegRes = 0;
			double jdbc2NewXaCon = 0, jdbc2XaStart = 0, jdbc2XaEnd = 0;
			ArrayList al = new ArrayList();
			try
			{
				jdbc2GetCon = Double.parseDouble(strtok.nextToken());
				jdbc2NewCon = Double.parseDouble(strtok.nextToken());
				jdbc2RegRes = Double.parseDouble(strtok.nextToken());
				jdbc2NewXaCon = Double.parseDouble(strtok.nextToken());
				jdbc2XaStart = Double.parseDouble(strtok.nextToken());
				jdbc2XaEnd = Double.parseDouble(strtok.nextToken());
			}
			catch (NumberFormatException nfe){
				continue;
			}

			// Only the first counter is checked for a missing baseline; all six are either set
			// together or defaulted together.
			if ( jdbc2GetCon_last == -1)
			{
				al.add(new Double(-1.0));
				al.add(new Double(-1.0));
				al.add(new Double(-1.0));
				al.add(new Double(-1.0));
				al.add(new Double(-1.0));
				al.add(new Double(-1.0));
			}
			else
			{
				// Each delta is divided by 1000, for example 4000 to 6000 gives 2.0. A counter
				// lower than its baseline gives -1, and a NumberFormatException skips the whole
				// connection with no baseline update.
				al.add(new Double((jdbc2GetCon < jdbc2GetCon_last)?-1:(jdbc2GetCon-jdbc2GetCon_last)/1000.0));
				al.add(new Double((jdbc2NewCon < jdbc2NewCon_last)?-1:(jdbc2NewCon-jdbc2NewCon_last)/1000.0));
				al.add(new Double((jdbc2RegRes < jdbc2RegRes_last)?-1:(jdbc2RegRes-jdbc2RegRes_last)/1000.0));
				al.add(new Double((jdbc2NewXaCon < jdbc2NewXaCon_last)?-1:(jdbc2NewXaCon-jdbc2NewXaCon_last)/1000.0));
				al.add(new Double((jdbc2XaStart < jdbc2XaStart_last)?-1:(jdbc2XaStart-jdbc2XaStart_last)/1000.0));
				al.add(new Double((jdbc2XaEnd < jdbc2XaEnd_last)?-1:(jdbc2XaEnd-jdbc2XaEnd_last)/1000.0));
			}
			addNewMeasure(dbconURL, al);
			//Save the values measured in this round for next
			jdbc2GetCon_last = jdbc2GetCon;
			jdbc2NewCon_last = jdbc2NewCon;
			jdbc2RegRes_last = jdbc2RegRes;
			jdbc2NewXaCon_last = jdbc2NewXaCon;
			jdbc2XaStart_last = jdbc2XaStart;
			jdbc2XaEnd_last = jdbc2XaEnd;
			saveLastMeasures(hostWithPortNo+"-"+dbconURL);
		}
	}

	//Populate the class variables with value for a particular database connection from a target host.
	//If this entry doesn't exists, fill with default values
	private void populateLastMeasures(String dbUrl)
	{
		if (!lastMeasures.isEmpty())
		{
			if(lastMeasures.containsKey(dbUrl))
			{
				String temp = (String)lastMeasures.get(dbUrl);
				int dbUrlpos = temp.indexOf(",");
				jdbc2GetCon_last = Double.parseDouble(temp.substring(0,dbUrlpos));
				temp = temp.substring(dbUrlpos+1);
				dbUrlpos = temp.indexOf(",");
				jdbc2NewCon_last = Double.parseDouble(temp.substring(0,dbUrlpos));
				temp = temp.substring(dbUrlpos+1);
				dbUrlpos = temp.indexOf(",");
				jdbc2RegRes_last = Double.parseDouble(temp.substring(0,dbUrlpos));
				temp = temp.substring(dbUrlpos+1);
				dbUrlpos = temp.indexOf(",");
				jdbc2NewXaCon_last = Double.parseDouble(temp.substring(0,dbUrlpos));
				temp = temp.substring(dbUrlpos+1);
				dbUrlpos = temp.indexOf(",");
				jdbc2XaStart_last = Double.parseDouble(temp.substring(0,dbUrlpos));
				jdbc2XaEnd_last = Double.parseDouble(temp.substring(dbUrlpos+1));
			}
			else
			{
				jdbc2GetCon_last = -1.0; jdbc2NewCon_last = -1.0; jdbc2RegRes_last = -1.0;;
				jdbc2NewXaCon_last = -1.0; jdbc2XaStart_last = -1.0; jdbc2XaEnd_last = -1.0;
			}
		}
		else
			{
				jdbc2GetCon_last = -1.0; jdbc2NewCon_last = -1.0; jdbc2RegRes_last = -1.0;;
				jdbc2NewXaCon_last = -1.0; jdbc2XaStart_last = -1.0; jdbc2XaEnd_last = -1.0;
			}
	}

	//Saves the last measures so that the next round can compute the deltas
	private void saveLastMeasures(String dbUrl)
	{
		//Key generation: targetname  "-" portnumber  "-" db connjdbcUrl
		lastMeasures.put(dbUrl,jdbc2GetCon_last+","+jdbc2NewCon_last+","+jdbc2RegRes_last+","+jdbc2NewXaCon_last+","+jdbc2XaStart_last+","+jdbc2XaEnd_last);
	}

}
