/*
 * Counts TCP connection delink and terminate events in newly added log lines and reports five
 * counts as one measure row. The constructor checks the log path and reads the search settings.
 * computeMeasures then collects the new lines, sorts each line into at most one list and reports
 * the list sizes in a fixed order. The lists are emptied only by freeTest, so their counts build
 * up over successive computeMeasures calls until freeTest runs.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NSDelinkTest extends NSLogBase
{
    String logFilePath = "";
    String searchString = "";
    String searchStringIdx = "";
    int searchIdx = 0;
    ArrayList dd_connDelinks = new ArrayList();
    ArrayList dd_otherConnDelinks = new ArrayList();
    ArrayList dd_connTerminate = new ArrayList();
    ArrayList dd_NATconnDelinks = new ArrayList();
    ArrayList dd_NATotherConnDelinks = new ArrayList();   
    public NSDelinkTest(String []args)
    {
        super(args);
		isNewDynamicInfoTest = true;
		needAgentlessDD = true;	
		fixedTestPeriod = true;		
        logFilePath = getValueForParam("log_file_path");
        // The search settings are read only when the path is usable; otherwise searchString and
        // searchIdx keep "" and 0.
        if ( logFilePath==null || logFilePath.trim().length()==0 || logFilePath.equalsIgnoreCase("NULL") || logFilePath.equalsIgnoreCase("none"))
        {
            logToErrorFile("Error",entity, "NetScalar : logFilePath is not valid ..");
        }else{
			searchString = getValueForParam("search_string").trim();
			searchStringIdx = getValueForParam("search_string_index").trim();
			try
			{
				searchIdx = Integer.parseInt(searchStringIdx);
			}
			catch(Exception ex)
			{
			}
         }
    }

    public void computeMeasures( Hashtable testParams )
    {
        ArrayList measures = new ArrayList();	
        try
        {
			// On failure the method returns before addNewMeasure, so no row is reported.
			if (!collectValues(logFilePath,searchString,searchIdx))
			{
				System.out.println(reportingName+"[NSDelinkTest] Unable to collect data");	 
				return;				
            } 
			ArrayList newUpdatedLines = getNewUpdatedLines(reportingName);
			if ( newUpdatedLines!=null && newUpdatedLines.size()>0 )
			{
				for ( int i=0; i < newUpdatedLines.size(); i++)
				{
					String line = (String) newUpdatedLines.get(i);	
					// Order matters because the codes overlap: OTHERCONN_DELINK and
					// NAT_CONN_DELINK both contain CONN_DELINK, so those two are excluded from the
					// first branch. NAT_OTHERCONN_DELINK is excluded from the second for the same
					// reason. A TCP line with NAT_OTHERCONN_DELINK fails every earlier test and
					// reaches only the last branch. The stored value is the text after the matched
					// code, but only the count is used.
					if ( line.indexOf("TCP") > -1 && line.indexOf("CONN_DELINK") > -1 && line.indexOf("OTHERCONN_DELINK") < 0 && line.indexOf("NAT_CONN_DELINK") < 0 )
					{			
						String value = line.substring(line.indexOf("CONN_DELINK") + "CONN_DELINK".length());
						dd_connDelinks.add(value);
					}
					else if ( line.indexOf("TCP") > -1 && line.indexOf("OTHERCONN_DELINK") > -1 && line.indexOf("NAT_OTHERCONN_DELINK") < 0 )
					{			
						String value = line.substring(line.indexOf("OTHERCONN_DELINK") + "OTHERCONN_DELINK".length());
						dd_otherConnDelinks.add(value);
					}				
					else if ( line.indexOf("TCP") > -1 && line.indexOf("CONN_TERMINATE") > -1 )
					{			
						String value = line.substring(line.indexOf("CONN_TERMINATE") + "CONN_TERMINATE".length());
						dd_connTerminate.add(value);
					}				
					else if ( line.indexOf("TCP") > -1 && line.indexOf("NAT_CONN_DELINK") > -1 )
					{			
						String value = line.substring(line.indexOf("NAT_CONN_DELINK") + "NAT_CONN_DELINK".length());
						dd_NATconnDelinks.add(value);
					}								
					else if ( line.indexOf("TCP") > -1 && line.indexOf("NAT_OTHERCONN_DELINK") > -1 )
					{			
						String value = line.substring(line.indexOf("NAT_OTHERCONN_DELINK") + "NAT_OTHERCONN_DELINK".length());
						dd_NATotherConnDelinks.add(value);
					}								
				}										
			}				
        }
		catch(Exception e)
        {
			// After an exception is logged, the counts gathered so far are still reported below.
			String message = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error",entity, message);
        }	
		// Five values are always added in this order, using 0 for an empty list, so the row always
		// has the same shape.
		if ( dd_connDelinks!=null && dd_connDelinks.size()>0 )
		{
        	measures.add(new Double(dd_connDelinks.size()));
		}
		else{
			measures.add(new Double(0));
		}
		if ( dd_otherConnDelinks!=null && dd_otherConnDelinks.size()>0 )
		{
        	measures.add(new Double(dd_otherConnDelinks.size()));
		}
		else{
			measures.add(new Double(0));
		}
		if ( dd_connTerminate!=null && dd_connTerminate.size()>0 )
		{
        	measures.add(new Double(dd_connTerminate.size()));
		}
		else{
			measures.add(new Double(0));
		}
		if ( dd_NATconnDelinks!=null && dd_NATconnDelinks.size()>0 )
		{
        	measures.add(new Double(dd_NATconnDelinks.size()));
		}
		else{
			measures.add(new Double(0));
		}
		if ( dd_NATotherConnDelinks!=null && dd_NATotherConnDelinks.size()>0 )
		{
        	measures.add(new Double(dd_NATotherConnDelinks.size()));
		}
		else{
			measures.add(new Double(0));
		}		
		
		addNewMeasure(measures);	    
    }
	
    /**
     * Runs a single measurement with the given arguments and an empty parameter table.
     */
    public static void main( String[] args )
    {
        Hashtable testParams = new Hashtable();
        new NSDelinkTest(args).computeMeasures( testParams );
    }
	
	public void freeTest()
	{
		dd_connDelinks = new ArrayList();
		dd_otherConnDelinks = new ArrayList();
		dd_connTerminate = new ArrayList();
		dd_NATconnDelinks = new ArrayList();
		dd_NATotherConnDelinks = new ArrayList();   		
	}	
}
