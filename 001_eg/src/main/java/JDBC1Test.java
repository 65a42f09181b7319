import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reports per-connection deltas of three JDBC counters, divided by 1000, for the current target
 * host and port.
 */
class JDBC1Test extends BaseClass4BESTests{
	//Contains the last measures for every database connection for every target 
	//host.Key generation: targetname "-" portnumber "-" db connjdbcUrl
	private static Hashtable lastMeasures = new Hashtable();
	//Contains the last measure for the various jdbc functions.
	private double jdbc1GetCon_last = -1.0, jdbc1NewCon_last = -1.0, jdbc1RegRes_last = -1.0;

	public JDBC1Test(String[] args){
		super(args);
		setMeasureCount(3);
	}

	@Override
	public void computeMeasures(Hashtable params)
	{
	    getTheMeasures();
	    String hostWithPort = this.portNo, hostWithPortNo = hostWithPort;
	    hostWithPortNo = targetHost + "-" + hostWithPortNo;
		Vector hostdb = new Vector();

		Enumeration e = JDBC1Statistics.keys();
		while(e.hasMoreElements()) {
			String temp = (String)e.nextElement();
			// Statistics keys are target-port-URL, taken when they start with this target and
			// port. A URL that itself contains "-" gives more tokens and is skipped.
			if (!temp.startsWith(hostWithPortNo + "-")) {
				continue;
			}
			StringTokenizer strtok = new StringTokenizer(temp.substring(hostWithPortNo.length() + 1),"-");

			if (strtok.countTokens() == 1)
			{
				String dbvalues = strtok.nextToken() + "," + JDBC1Statistics.get(temp);
				hostdb.add(dbvalues);
			}

		}

		//Parse through the Infos of each DB connection for a single URL
		Enumeration eHosts = hostdb.elements();
		
		while(eHosts.hasMoreElements()) {
			String Hosts = (String)eHosts.nextElement(),dbconURL=null;
			StringTokenizer strtok = new StringTokenizer(Hosts,",");
			// Accepts only a URL followed by exactly three comma-separated values.
			if (strtok.countTokens() != 4) {
				continue;
			}
			dbconURL = strtok.nextToken();
			//Load the last measures of this connection to compute the deltas.
			populateLastMeasures(hostWithPortNo+"-"+dbconURL);
			double jdbc1GetCon = 0, jdbc1NewCon = 0, jdbc1RegRes = 0;
			ArrayList al = new ArrayList();
			try
			{
				jdbc1GetCon = Double.parseDouble(strtok.nextToken());
				jdbc1NewCon = Double.parseDouble(strtok.nextToken());
				jdbc1RegRes = Double.parseDouble(strtok.nextToken());
			}
			catch (NumberFormatException nfe){
				continue;
			}
			
			// -1 means no baseline exists for this connection, so all three deltas are reported as
			// -1 this round.
			if ( jdbc1GetCon_last == -1)
			{
				al.add(new Double(-1.0));
				al.add(new Double(-1.0));
				al.add(new Double(-1.0));
			}
			else
			{
				// For example, a previous reading of 5000 and a current one of 7500 give 2.5. A
				// counter lower than its baseline gives -1.
				al.add(new Double((jdbc1GetCon < jdbc1GetCon_last)?-1:(jdbc1GetCon-jdbc1GetCon_last)/1000.0));
				al.add(new Double((jdbc1NewCon < jdbc1NewCon_last)?-1:(jdbc1NewCon-jdbc1NewCon_last)/1000.0));
				al.add(new Double((jdbc1RegRes < jdbc1RegRes_last)?-1:(jdbc1RegRes-jdbc1RegRes_last)/1000.0));
			}
			addNewMeasure(dbconURL, al);
			//Save the values measured in this round for next
			jdbc1GetCon_last = jdbc1GetCon;
			jdbc1NewCon_last = jdbc1NewCon;
			jdbc1RegRes_last = jdbc1RegRes;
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
				jdbc1GetCon_last = Double.parseDouble(temp.substring(0,dbUrlpos));
				temp = temp.substring(dbUrlpos+1);
				dbUrlpos = temp.indexOf(",");
				jdbc1NewCon_last = Double.parseDouble(temp.substring(0,dbUrlpos));
				jdbc1RegRes_last = Double.parseDouble(temp.substring(dbUrlpos+1));
			}
			else
			{
				jdbc1GetCon_last = -1.0; jdbc1NewCon_last = -1.0; jdbc1RegRes_last = -1.0;;
			}
		}
		else
			{
				jdbc1GetCon_last = -1.0; jdbc1NewCon_last = -1.0; jdbc1RegRes_last = -1.0;;
			}
	}

	//Saves the last measures so that the next round can compute the deltas
	private void saveLastMeasures(String dbUrl)
	{
		//Key generation: targetname  "-" portnumber  "-" db connjdbcUrl
		lastMeasures.put(dbUrl,jdbc1GetCon_last+","+jdbc1NewCon_last+","+jdbc1RegRes_last);
	}
}
