/*
 * Builds detail lines for the aggregate test's measures, one method per measure. Each method casts
 * the passed test object to NAUSDAggrTest and reads one of its public detail maps. It removes a
 * leading "+" from info to form the map key and adds each non-empty string stored under that key
 * as a line. Upload always runs afterwards, even when no lines were added or the lookup threw.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NAUSDAggrTest_DD extends EgTest_DD
    { 

    /**
     * Result of the last upload; the false branches are empty, so nothing acts on it.
     */
    boolean uploadStatus = false;
    /**
     * Overwritten by every method call; it holds whichever test object was passed last.
     */
    private NAUSDAggrTest obj = null; 

    public NAUSDAggrTest_DD( String testName )
        {
	super( testName );
        System.out.println( "NAUSDAggrTest_DD" );
        }

    
    /**
     * Adds the raid-status text stored for the aggregate named in info. Entries exist only for
     * aggregates whose raid-status was "true".
     */
    public void Raid_status_dd( String methodName, String measureName, 
                                String targetHost, String reportingName,
                                String portNo, String siteName,
                                String info, String msmtHost,
                                String msmtTime, String state, EgTest testObj )
        { 
        
	try 
	  {
            obj = (NAUSDAggrTest)testObj;
            Hashtable Raid_list = obj.raid_DD;
            int no_of_lines = 0;
            if( Raid_list != null )
                {
                no_of_lines = Raid_list.size();
                }
	    if (Raid_list != null && no_of_lines > 0)
		{
                // Example: info "+aggr1" becomes key "aggr1"; info without the prefix is used
                // unchanged.
                String new_key = new String( info );
		if( info.startsWith("+") )
                    {
                    new_key = info.substring( 1, info.length() );
                    }

                // A key with no entry gives no lines, but the upload still happens.
                ArrayList ip_list = (ArrayList)Raid_list.get(new_key);
                int ip_size = 0;
                if( ip_list != null )
                    {
                    ip_size = ip_list.size();
                    }
		for( int i = 0; i< ip_size; i++ )
		  { 
		    String Raid_value = (String) ip_list.get(i);
                    if( Raid_value != null && Raid_value.length() > 0 )
                        {
                        addLine( Raid_value );
                        }
		  }        
	      }                              
	  }
	catch( Exception e )
	  {			
	    // A failure here, such as a test object of the wrong type, is logged and printed, and then
	    // control falls through to the upload.
	    logToErrorFile( "Error", new StringBuffer().append("NAUSDAggrTest ").append( e.toString() ).toString() );
	    e.printStackTrace();
	  }
 
        // Upload is in its own try, so it is attempted even if building the lines failed.
        try
	  {
            uploadStatus = uploadResults( methodName, measureName, reportingName,
                                          portNo, siteName, info,
                                          msmtHost, msmtTime, state );
            if( !uploadStatus )
	     {
	     }
	  }
	catch( Exception e )
	  {
	    e.printStackTrace();
	    logToErrorFile( "Error", "Exception while uploading" );
	  }
        }


    /**
     * Adds the names of the aggregate's plexes that did not report is-online as "true".
     */
    public void Are_plexes_offline_dd( String methodName, String measureName, 
                                       String targetHost, String reportingName,
                                       String portNo, String siteName,
                                       String info, String msmtHost,
                                       String msmtTime, String state,
                                       EgTest testObj )
        {
        try
          {
           obj = (NAUSDAggrTest)testObj;
	   Hashtable Plex_list = obj.plex_DD;
           int no_of_lines = 0;
           if( Plex_list != null )
		{
		    no_of_lines = Plex_list.size();
		}
	    if( Plex_list != null && no_of_lines > 0 )
		{ 
                String new_key = new String( info );
                if( info.startsWith("+") )
                    {
                    new_key = info.substring( 1, info.length() );
                    }
                // plex_DD is keyed by aggregate name and holds plex names.
                ArrayList ip_list = (ArrayList) Plex_list.get(new_key);
	     	int ip_size = 0;
		if( ip_list != null )
		    {
		    ip_size = ip_list.size();
		    }
                for( int i = 0; i< ip_size ; i++)
                  { 
                    String Plex_value = (String)ip_list.get(i);
                    if( Plex_value != null && Plex_value.length() > 0 )
                        {
                        addLine( Plex_value );
                        }
                  }        

	     }
	}
	catch( Exception e )
	  {
	    logToErrorFile( "Error", new StringBuffer().append("NAUSDAggrTest ").append( e.toString() ).toString() );
	    e.printStackTrace();
	  }
 	try
	  {
            uploadStatus = uploadResults( methodName, measureName, reportingName, 
                                          portNo, siteName, info, 
                                          msmtHost, msmtTime, state );	    
            if( !uploadStatus )
	      {
	      }
	  }
	catch( Exception e )
	  {
	    e.printStackTrace();
	    logToErrorFile("Error", "Exception while uploading" );
	  }

        }


    /**
     * Adds one line per resyncing plex: the plex name and its raw is-resyncing value joined by the
     * shared field separator.
     */
    public void Are_Plexes_Resyncing_dd( String methodName, String measureName, 
                                         String targetHost, String reportingName,
                                         String portNo, String siteName,
                                         String info, String msmtHost,
                                         String msmtTime, String state,
                                         EgTest testObj )
        {
        try
          {
           obj = (NAUSDAggrTest)testObj;

           Hashtable Resync_list = obj.Resync_DD;
           int no_of_lines = 0;
	    if( Resync_list != null )
		{
		    no_of_lines = Resync_list.size();
		}
           if( Resync_list != null && no_of_lines > 0 )
		{
                String new_key = new String( info );
                if( info.startsWith("+") )
                    {
                    new_key = info.substring( 1, info.length() );
                    }
                // Entries exist only for aggregates where at least one plex reported is-resyncing
                // as "true".
                ArrayList ip_list = (ArrayList)Resync_list.get(new_key);
	    	int ip_size = 0;
		if( ip_list != null )
		    {
		    ip_size = ip_list.size();
		    }
                for( int i = 0; i< ip_size ; i++)
		{
                    String Resync_value = (String) ip_list.get(i);
                    if( Resync_value != null && Resync_value.length() > 0 )
                        {
                        addLine( Resync_value );
                        }
		}
		}        
	}
	catch( Exception e )
	  {		
	    logToErrorFile("Error", new StringBuffer().append("NAUSDAggrTest ").append( e.toString() ).toString() );
	    e.printStackTrace();
	  }
 
	try
	  {
            uploadStatus = uploadResults( methodName, measureName, reportingName, 
                                          portNo, siteName,info,
                                          msmtHost, msmtTime, state );
            if( !uploadStatus )
	      {

	      }
	  }
	catch( Exception e )
	  {
	    e.printStackTrace();
	    logToErrorFile("Error", "Exception while uploading");
	  }		
       
        }

   


    /**
     * Adds lines only for the "Busy Aggregates" measure, taken from the map that computeMeasures
     * builds with getDDList.
     */
    public void Num_of_Aggr_dd( String methodName, String measureName, 
                                String targetHost, String reportingName,
                                String portNo, String siteName,
                                String info, String msmtHost,
                                String msmtTime, String state, EgTest testObj )
        {
	try
	  { 
            obj = (NAUSDAggrTest)testObj;

	    Hashtable Avg_transfer = obj.AvgTransfer_DD;
            int no_of_lines = 0;
            if( Avg_transfer != null )
                {
                no_of_lines = Avg_transfer.size();
                }
            if (Avg_transfer != null && no_of_lines > 0)
		{
                String new_key = new String( info );
                if( info.startsWith("+") )
                    {
                    new_key = info.substring( 1, info.length() );
                    }

		// Any other info value gives no lines, because AvgTransfer_DD is built only under this
		// label.
		if( new_key.equalsIgnoreCase("Busy Aggregates"))
		  { 
                    ArrayList ip_list = (ArrayList) Avg_transfer.get(new_key);
                    int ip_size = 0;
                    if( ip_list != null )
                        {
                        ip_size = ip_list.size();
                        }
		    for( int i = 0; i < ip_size ; i++)
                      { 
                        String t_value = (String) ip_list.get(i);
                        if( t_value != null && t_value.length() > 0 )
                            {
                            addLine( t_value );
                            }
                      }       
		  }                                    
	      }      
	  }
	catch( Exception e )
	  {		
	    // Errors are logged with the test's name prefix; the upload below still runs.
	    logToErrorFile("Error", new StringBuffer().append("NAUSDAggrTest ").append( e.toString() ).toString() );
	    e.printStackTrace();
	  }

	try
	  {
            uploadStatus = uploadResults( methodName,measureName,reportingName,
                                          portNo,siteName,info,
                                          msmtHost,msmtTime,state );
            if( !uploadStatus )
	      {
	      }
	  }
	catch( Exception e )
	  {
	    e.printStackTrace();
	    logToErrorFile("Error", "Exception while uploading" );
	  }				
        }



}
