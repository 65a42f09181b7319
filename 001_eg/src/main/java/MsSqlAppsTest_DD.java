/*
 * Builds the detailed-diagnosis table for MsSqlAppsTest's CPU measure: one row per session with
 * its identity fields, CPU, reads, writes, command, status and SQL text, sorted by CPU. It reuses
 * the test's MsSqlDbStats and fetches details at most once per poll. The fetched details are
 * cached in appsDD and the filtered set in actualDD, so later calls in the same poll for other
 * info values reuse them. Rows whose CPU time is unchanged since lastDD are dropped, and the rest
 * are filtered by the info host. They are then formatted with fieldSep, ordered by sortCpuCycles
 * and uploaded.
 */
import com.egurkha.util.EgSorter;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

public class MsSqlAppsTest_DD extends EgTest_DD
{
     boolean uploadStatus = false;

    public MsSqlAppsTest_DD(String testName)
    {
	super(testName);
    }
    
    public void Cpu_cycles_rate_dd(String methodName, String measureName, String targetHost, String reportingName,
    	    String portNo, String siteName, String info,
    	    String msmtHost, String msmtTime,String state,EgTest test)
    {
	clear();
        MsSqlAppsTest canben = (MsSqlAppsTest)test;
	MsSqlDbStats sp = canben.sp;
	if(sp == null) return;
	boolean connection_flag = false;
	try
       	{
		// appsDD is null only on the first call after computeMeasures resets it; later calls skip
		// the query and reuse actualDD.
		if(canben.appsDD == null)
		{
			sp.setConnection();
			// Tells the catch block that a connection is open and must be closed.
			connection_flag = true;
			canben.appsDD = sp.getAppDetails();
			sp.close();
			connection_flag = false;
			if(canben.appsDD == null || canben.appsDD.size() == 0)
			{
				canben.actualDD = new ArrayList();
				return;
			}
			canben.actualDD = new ArrayList();
			// On the first poll lastDD is null, so every fetched tuple is kept.
			if(canben.lastDD != null)
			{
				// keep only entries whose cpu time changed since the last poll
				ArrayList currApps = canben.appsDD;
				for(int i = 0; i < currApps.size(); i++)
				{
					ArrayList curTuple = (ArrayList)currApps.get(i);
					String curDbName = (String)curTuple.get(0);
					String curLoginName = (String)curTuple.get(1);
					String curHostName = (String)curTuple.get(2);
					double curCpuTime = ((Double)curTuple.get(5)).doubleValue();
					boolean found = false;
					for(int j = 0; j < canben.lastDD.size(); j++)
					{
						ArrayList lastTuple = (ArrayList)canben.lastDD.get(j);
						String lastDbName = (String)lastTuple.get(0);
					 	String lastLoginName = (String)lastTuple.get(1);
						String lastHostName = (String)lastTuple.get(2);
						// Tuples match on fields 0, 1 and 2, and only a match with an equal field
						// 5 suppresses the row. A value of 120 followed by 120 is dropped, 120
						// followed by 150 is kept, and a tuple with no match is always kept.
						if(lastDbName.equals(curDbName) && lastLoginName.equals(curLoginName) && lastHostName.equals(curHostName))
						{
							double lastCpuTime = ((Double)lastTuple.get(5)).doubleValue();
							if(curCpuTime == lastCpuTime)
							{
								found = true;
							}
							break;
						}
					}
					if(!found)
					{
						canben.actualDD.add(curTuple);
					}
				}
			} else 
				canben.actualDD = canben.appsDD;
		} 
		// Nothing is uploaded when no session changed since the last poll.
		if(canben.appsDD == null || canben.appsDD.size() == 0 || canben.actualDD == null || canben.actualDD.size() == 0)
			return;
		ArrayList existcpuTime = canben.actualDD;
		Vector details = new Vector();
		String poll_txt = "+all";
		for(int j=0; j< existcpuTime.size(); j++)
		{
			ArrayList tuple = (ArrayList)existcpuTime.get(j);
			String hostName = (String)tuple.get(3);
			boolean add = false;
			// info "all" or "+all" selects every row; any other value selects rows whose field 3
			// equals it, with or without a leading '+'.
			if(!(info.equals("all") || info.equals(poll_txt)))
			{
				if(info.equals("+"+hostName) || info.equals(hostName)) add=true;
			} else add=true;
			if(add)
			{
				Double cpuTimeV =(Double)tuple.get(5);
				// Rows missing field 5, 6 or 7 are skipped, and blank text fields below are shown
				// as "-".
				if(cpuTimeV != null)
				{
					Double readsV =(Double)tuple.get(6);
					if(readsV != null)
					{
						Double writesV =(Double)tuple.get(7);
						if(writesV != null)
						{
							String dbname = (String)tuple.get(0);
                                                        if(dbname == null || dbname.length() == 0)
                                                        	dbname = "-";
                                    
							String spidNo = (String)tuple.get(1);
							if(spidNo == null || spidNo.length() == 0)
								spidNo = "-";
							String loginName = (String)tuple.get(2);
							if(loginName == null || loginName.length() == 0)
								loginName = "-";
							hostName = (String)tuple.get(3);
							if(hostName == null || hostName.length() == 0)
								hostName = "-";
							String progName = (String)tuple.get(4);
							if(progName == null || progName.length() == 0)
								progName ="-";

							// Each row has 11 fields joined by fieldSep: five identity fields,
							// three rounded numbers, command, status and SQL text. This count
							// matches numColumns in sortCpuCycles.
							String valV = dbname+fieldSep+spidNo+fieldSep+loginName+fieldSep+hostName+fieldSep+progName;
							String commandName = (String)tuple.get(8);
							if(commandName == null || commandName.length() == 0)
								commandName ="-";
							String dataStatus = (String)tuple.get(9);
							if(dataStatus == null || dataStatus.length() == 0)
								dataStatus ="-";

							String sqlText = (String)tuple.get(10);
							// rows without sql text are not reported
							if(sqlText != null && !sqlText.startsWith("null") && sqlText.length() != 0)
							{
								StringBuffer actText = new StringBuffer();
								// Multi-line SQL is flattened by trimming each line and joining
								// the lines with one space, so "SELECT *\n   FROM t" becomes
								// "SELECT * FROM t".
								StringTokenizer st = new StringTokenizer(sqlText,"\n");
								while(st.hasMoreTokens())
								{
									String temp = st.nextToken().trim();
									actText.append(temp);
									if(st.hasMoreTokens())
                                                                	actText.append(" ");
								}
								sqlText =actText.toString();

								String rString = valV+fieldSep+
								    round(cpuTimeV,4)+fieldSep+round(readsV,4)+fieldSep+round(writesV,4)+fieldSep;
								rString = rString+commandName+fieldSep+dataStatus+fieldSep+sqlText;
								details.add(rString);
							}
						}
					}
				}
			}
		}
		Vector colValues=sortCpuCycles(details); 
		for(int i=0;i <colValues.size(); i++)
		{
			addLine((String)colValues.get(i));
		}
		// The upload result is kept in uploadStatus; the method returns the same way whatever it
		// is.
		uploadStatus = uploadResults(methodName, measureName, reportingName,
    	    		portNo, siteName, info,msmtHost, msmtTime,state);
		if(uploadStatus) 
			return;
		else 
			return;
    	}catch(Exception ex) {
		ex.printStackTrace();
		// Only a failure between setConnection and close leaves the connection open.
		if(connection_flag)
			sp.close();
		return;
	}
    } 

    /**
     * Sorts formatted rows by CPU, descending, and returns them re-joined with fieldSep. The cells
     * of all rows go into one flat vector, which EgSorter treats as rows of numColumns cells and
     * sorts on column 6 as Double. Each row must therefore have exactly 11 fields. Empty input
     * returns an empty vector.
     */
    public Vector sortCpuCycles(Vector details)
    {
	Vector sortedColumnValue = new Vector();
	
	if(details == null || details.size() == 0)
	{
		return sortedColumnValue;
	}

	for(int i=0;i <details.size(); i++)
        {
                // Commas inside fields become '^' first because the cells are read back from
                // Vector.toString(), which wraps them in brackets and joins them with ", ". After
                // the brackets are cut off and the text is split on commas, '^' is turned back
                // into a comma.
                String list = myTokenizer(((String)(details.get(i))).replace(',', '^'),fieldSep).toString();
                String detailsAfterRemoveBracket = list.substring(1,list.length()-1);
                StringTokenizer st = new StringTokenizer(detailsAfterRemoveBracket,",");
                while(st.hasMoreTokens())
                {
                        String temp = st.nextToken().trim();
                        sortedColumnValue.add(temp.replace('^',','));

                }
	}
	int numColumns = 11;
	EgSorter sorter = new EgSorter(sortedColumnValue,numColumns);
      	Vector group_request = new Vector();
	String val= (String)sortedColumnValue.get(5);
        Vector sortedCells  =  (Vector)sorter.sort(6, "Double","desc");

	sortedColumnValue.clear();

	// join the sorted cells back into rows of numColumns fields
	StringBuffer buf = new StringBuffer();
	// Cells are re-joined in groups of numColumns with fieldSep between them but not after the
	// last. With 22 cells, i = 10 closes row one without a separator, i = 11 stores it and starts
	// row two, and i = 21, the last cell, stores row two.
	for(int i=0;i <sortedCells.size(); i++)
	{
		String colVal= (String)sortedCells.get(i);
		if((i % numColumns) == 0 && i != 0)
		{
			sortedColumnValue.add(buf.toString());
			buf = new StringBuffer();
			buf.append(colVal+fieldSep);
		} else
		{
			if(((i+1) % numColumns) != 0 )
			{
				buf.append(colVal+fieldSep);
			} else
			{
				buf.append(colVal);
			}
			if(i == sortedCells.size()-1)
			{
				sortedColumnValue.add(buf.toString());
			}
		}
        }

	return sortedColumnValue;
   }

   /**
    * Splits str on the literal fieldSep string, trimming each piece and keeping empty ones, so n
    * separators give n+1 pieces. With separator ";", the string "a; b;" gives "a", "b" and "".
    * Null or empty input gives an empty vector.
    */
   private static Vector myTokenizer(String str, String fieldSep)
   {
	if(str == null || str.length() == 0)
		return new Vector();
	Vector details= new Vector();
	String tempList = null;
	int mindex = 0;
	int oindex = 0;
        oindex = str.indexOf(fieldSep);
        while(oindex >= 0)
	{
		details.add(str.substring(mindex,oindex).trim());
		mindex = oindex+fieldSep.length();
		oindex = str.indexOf(fieldSep,mindex);
	}
	details.add(str.substring(mindex).trim());
	return details;
    }

}
