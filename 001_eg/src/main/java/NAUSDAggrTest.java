/*
 * Polls a storage server for per-aggregate status and performance counters and turns them into one
 * list of 20 numeric measures per aggregate. computeMeasures opens a connection, gathers status
 * through getAggregateValues and counter values through getPerfInstance, then closes the
 * connection before doing any arithmetic. Rates need two samples, so the counter snapshot is kept
 * in prevPerf between calls. The first call reports placeholders; later calls divide counter
 * differences. getAggregateValues also rebuilds the public raid, plex and resync detail maps, and
 * computeMeasures rebuilds the busy-aggregate map. A companion detail-diagnosis class reads those
 * maps after each cycle.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

public class NAUSDAggrTest extends NAUSDBase 
{
    /**
     * Counter names requested from the "aggregate" performance object; their number and order
     * decide which positions of each difference list the rates are taken from.
     */
    private static String[] counters = {"total_transfers","user_reads","user_writes",
                                              "cp_reads","user_read_blocks","user_write_blocks",
				              "cp_read_blocks" };
    /**
     * Width of every measure list built here: 13 status values plus 7 rates, also the length used
     * by defaultMeasure.
     */
    private static final int measureCount = 20; 

    private ArrayList prevlist = new ArrayList();
    /**
     * Per-aggregate transfers/sec threshold; positive infinity means no threshold, which turns off
     * all busy-aggregate tracking.
     */
    private double totaltrans = Double.POSITIVE_INFINITY;

    /**
     * Detail maps are public so the detail-diagnosis class can read them. The first three are
     * keyed by aggregate name; AvgTransfer_DD is built under the key "Busy Aggregates".
     */
    public Hashtable raid_DD = new Hashtable();
    public Hashtable plex_DD = new Hashtable();
    public Hashtable Resync_DD = new Hashtable();
    public Hashtable AvgTransfer_DD = new Hashtable();
    /**
     * Counter snapshot from the previous computeMeasures call; while it is empty no rates can be
     * formed and placeholders are reported.
     */
    public Hashtable prevPerf = new Hashtable();

    private String totTransThresh = new String( "" );
    /**
     * Static, so one separator is shared by every instance; it is loaded once, on first
     * construction.
     */
    private static String fieldSep = new String( "" );
    /**
     * Lock object that serialises the one-time load of fieldSep.
     */
    private static String sync0 = new String( "x" );

    public NAUSDAggrTest ( String args[] )
        {
        super( args );
        // Example: "150" parses to 150.0; an empty value, "none" (in any case) or text such as
        // "abc" that does not parse leaves the threshold at infinity.
        totTransThresh = getValueForParam( "Transfers_threshold(Transfers/sec)" );
        if( totTransThresh != null && totTransThresh.length() > 0 &&
            !totTransThresh.equalsIgnoreCase("none") )
            {
            try
                {
                totaltrans = Double.parseDouble( totTransThresh );
                }
            catch( Exception e )
                {
                totaltrans = Double.POSITIVE_INFINITY;
                }
            }
        printOut( "INFO", "total transactions/sec threshold is " + totaltrans );
        setMeasureCount( measureCount );
        // Double-checked under sync0 so that concurrent constructors fetch the separator only
        // once; the inner test repeats the check after the lock is held.
        if( fieldSep.length() == 0 )
            {
            synchronized( sync0 )
                {
                if( fieldSep.length() == 0 )
                    {
                    EgTesterInfo info = new EgTesterInfo("agent");
                    fieldSep = info.getDDSeparator1();
                    }
                }
            }
        }

    /**
     * One polling cycle: fetches status and counters, reports one measure list per aggregate, then
     * stores the counters for the next cycle and, with a threshold set, reports the busy-aggregate
     * row. The params argument is not read.
     */
    public void computeMeasures( Hashtable params )
        {
        ArrayList VolsTransfer_List = new ArrayList();
        ArrayList DupTransfer_List = new ArrayList();
        Hashtable newlist = new Hashtable();
        int numBusyAggrs = 0;
        NaServer server = null;
        ArrayList busyDD = new ArrayList();

        // create the api connection
        if( ( server = getConnection() ) == null )
            {
            // Without a connection nothing is reported this cycle and prevPerf keeps its old
            // snapshot.
            return;
            }

        // Side effect: this call also rebuilds raid_DD, plex_DD and Resync_DD.
        Hashtable Aggr_map = getAggregateValues( server );
        printOut( "INFO", "Number of aggregate status measures : " + Aggr_map.size() );

        Hashtable resObj = getPerfInstance( server, counters, 
                                            "aggregate", null );
        printOut( "INFO", "Number of aggregate performance measures : " +
                  resObj.size() );

	// All remote data is fetched by this point, so the rest of the method works only on the local
	// maps.
	closeConnection( server );
 
        // -5.0 is the placeholder for a value that could not be measured; d_total_trans is never
        // changed, so position 0 of every list stays -5.0.
        double d_total_trans = -5.0;
        double d_user_reads = -5.0;
        double d_user_writes = -5.0;
        double d_cp_reads = -5.0;
        double d_user_rd_blk = -5.0;
        double d_user_wr_blk = -5.0;
        double d_cp_rd_blk = -5.0;
        ArrayList resvals = null;

	ArrayList Aggr_List = null;
        if( resObj != null ) 
            {
            Enumeration reskeys = resObj.keys();
            Hashtable Busy_Aggr = new Hashtable();

            while( reskeys.hasMoreElements() )
                {
                Double t_trans =null;
                Double average_user_reads = null;
                Double average_user_writes = null;
                Double t_processor = null;
                Double file_blocks = null;
                Double average_sm_reads = null;
                double d_trans = -5.0;
                // The loop is driven by the performance keys, so an aggregate that has status but
                // no counters is not reported at all.
                String Aggr_vlm = (String) reskeys.nextElement();
                Aggr_List = (ArrayList) Aggr_map.get( Aggr_vlm );
                if(Aggr_List == null)
		  {
                    printOut( "ERROR", "Could not find status measures for aggregate " + Aggr_vlm);
                    logToErrorFile( "ERROR", 
                                    entity+ " " + reportingName  , 
                                    "Could not find status measures for aggregate " + Aggr_vlm);
                    continue;
		  }
                // Positions 0 to 11 follow the order in which getAggregateValues fills its lists.
                String Aggr_State = (String)Aggr_List.get(0);
                String Consistent = (String)Aggr_List.get(1);
                String is_Mirrored = (String)Aggr_List.get(2);
                String Raid_Status = (String)Aggr_List.get(3);
                String Checksum_status = (String)Aggr_List.get(4);
                String Plex_Online = (String)Aggr_List.get(5);
                String Plex_resync = (String)Aggr_List.get(6);
                String size_total = (String)Aggr_List.get(7);
                double Size_total = -5.0;
		// Sizes are converted to MB only when present; otherwise they stay at -5.0.
		if((size_total!=null) && (size_total.length() >0))
		  {
		    Size_total = stringtoDouble(size_total);
		    Size_total = convertBytesToMB(Size_total);
		  }
                String size_used = (String)Aggr_List.get(8);
                double Size_used = -5.0;
		if((size_used!=null) && (size_used.length() >0))
		  {
		    Size_used = stringtoDouble(size_used);
		    Size_used = convertBytesToMB(Size_used);
		  }
                String size_per = (String)Aggr_List.get(9);
                double Files_total = -5.0;
                double Files_used = -5.0;
                String filest = (String)Aggr_List.get(10);
                if((filest!=null) && (filest.length()>0))
		  {
		    Files_total = stringtoDouble(filest);
		  }
                String fileu = (String)Aggr_List.get(11);
                if((fileu!=null) && (fileu.length()>0))
		  {
		    Files_used = stringtoDouble( fileu );
		  }
                // Rates are computed only when an earlier snapshot exists; otherwise the else
                // branch reports placeholder rates.
                if( prevPerf != null && prevPerf.size() > 0) 
                     {
                     ArrayList curlist = (ArrayList) resObj.get(Aggr_vlm);
                     ArrayList  prevlist = (ArrayList)prevPerf.get(Aggr_vlm);
		     // If the aggregate is missing from either snapshot, nothing is reported for it this
		     // cycle.
		     if((prevlist!=null) && (curlist!=null))
		       {
			 // Each of positions 1 to 7 of the difference list is divided by position 0. A null
			 // result is added as is, and d_trans stays -5.0 when the transfer rate is null.
			 ArrayList diffList = getDiffList(curlist,prevlist);
			 t_trans = divide(diffList.get(1),diffList.get(0));
			 if( t_trans != null)
			   {
			     d_trans = t_trans.doubleValue();
			   }
			 average_user_reads = divide(diffList.get(2),diffList.get(0));
			 average_user_writes = divide(diffList.get(3),diffList.get(0));
			 average_sm_reads = divide(diffList.get(4),diffList.get(0));
			 Double read_latency = divide(diffList.get(5),diffList.get(0));
			 t_processor = divide(diffList.get(6),diffList.get(0));
			 file_blocks = divide(diffList.get(7),diffList.get(0));

                         // Example: with the threshold at 100 and a rate of 150, the aggregate is
                         // added to the sorted lists and counted; a rate of 100 is not.
                         if( totaltrans != Double.POSITIVE_INFINITY )
                             {
                             if( d_trans > totaltrans )
                                 {
                                 addToSortedLists( VolsTransfer_List, DupTransfer_List,
                                                   Aggr_vlm, t_trans );
                                 numBusyAggrs++;
				 }
                             }

                         resvals =  new ArrayList();

                         resvals.add(new Double( d_total_trans));
                         // new Double(String) parses the text, so these status strings must hold
                         // numeric text such as "2" or the constructor throws.
                         resvals.add(new Double(Aggr_State));
                         resvals.add(new Double(Consistent));
                         resvals.add(new Double(is_Mirrored));
                         resvals.add(new Double(Raid_Status));
                         resvals.add(new Double(Checksum_status));
                         resvals.add(new Double( Plex_Online));
                         resvals.add(new Double( Plex_resync));
                         resvals.add(new Double( Size_total));
                         resvals.add(new Double( Size_used));
                         resvals.add(new Double(size_per));
                         resvals.add(new Double(Files_total));
                         resvals.add(new Double(Files_used));
                         resvals.add(t_trans);
                         resvals.add(average_user_reads);
                         resvals.add(average_user_writes);
                         resvals.add(average_sm_reads);
                         resvals.add(read_latency); 
                         resvals.add(t_processor);
                         resvals.add(file_blocks);

                         // Every aggregate with computed rates is stored here, whether or not it
                         // passed the threshold.
                         Busy_Aggr.put(Aggr_vlm, resvals);
                         
                         addNewMeasure( Aggr_vlm, resvals );
		       }
                     }
                else
                     {
                     // First cycle: status values are real, but all seven rate positions hold -5.0
                     // because there is no earlier snapshot.
                     resvals =  new ArrayList();
                     
                     resvals.add(new Double( d_total_trans ));
                     resvals.add(new Double(Aggr_State));
                     resvals.add(new Double(Consistent));
                     resvals.add(new Double(is_Mirrored));
                     resvals.add(new Double(Raid_Status));
                     resvals.add(new Double(Checksum_status));
                     resvals.add(new Double( Plex_Online));
                     resvals.add(new Double( Plex_resync));
                     resvals.add(new Double( Size_total));
                     resvals.add(new Double( Size_used));
                     resvals.add(new Double(size_per));
                     resvals.add(new Double(Files_total));
                     resvals.add(new Double( Files_used));
                     resvals.add(new Double( d_trans ));
                     resvals.add(new Double(d_user_reads)); 
                     resvals.add(new Double(d_user_writes));
                     resvals.add(new Double(d_cp_reads)); 
                     resvals.add(new Double(d_user_rd_blk));
                     resvals.add(new Double(d_user_wr_blk));
                     resvals.add(new Double(d_cp_rd_blk));

                     addNewMeasure( Aggr_vlm, resvals );
                     }
                }
            // Shallow copy of this cycle's counters, used as the baseline on the next call; it is
            // replaced only when resObj is not null.
            prevPerf = (Hashtable)resObj.clone();
            if( totaltrans != Double.POSITIVE_INFINITY )
                {
                if( Busy_Aggr != null && Busy_Aggr.size()> 0)
                    {
                    // Passes positions 8 (total size) to 19 (last rate) of the stored lists along
                    // with the busy count; the detail map is rebuilt under the same label that the
                    // detail class looks up.
                    addNewMeasure( "Busy Aggregates",
                                   getAverageValue( Busy_Aggr, VolsTransfer_List,8,19,numBusyAggrs) );
                    AvgTransfer_DD = getDDList( VolsTransfer_List, DupTransfer_List,
                                                "Busy Aggregates" );
                    }
                }

            }
        }


    /**
     * Returns aggregate name mapped to 12 strings, most of them coded as numbers by the check
     * methods below, and refills the three detail maps from the same listing. When there is no
     * server or no API output, the result is empty and the detail maps stay empty.
     */
    private Hashtable getAggregateValues( NaServer server )
        {
        NaElement output = null;
        Hashtable retVal = new Hashtable();
        // Reset first, so the detail maps only ever describe the latest listing.
        raid_DD = new Hashtable();
        plex_DD = new Hashtable();
        Resync_DD = new Hashtable();

        if( server == null )
            {
            return( retVal );
            }
        output = execONTAPI( server, new NaElement( "aggr-list-info" ));
        if( output == null )
            {
            return( retVal );
            }
        NaElement aggrInfo = output.getChildByName( "aggregates" );
        List infoVector = aggrInfo.getChildren();
        Iterator infoIter = infoVector.iterator();
        // raid_check is kept over all aggregates of the listing
        ArrayList Raid_List = new ArrayList();
        String raid_check = "";
        while( infoIter.hasNext() )
            {
            NaElement infoElem = (NaElement) infoIter.next();
            String name = infoElem.getChildContent( "name" );
            String state = infoElem.getChildContent( "state" );
            if( state != null && state.length() > 0 )
                {
                state = checkState( state );
                }
            String consistent = infoElem.getChildContent("is-inconsistent");
            if(( consistent != null ) && (consistent.length()> 0))
		{
		    consistent = checkBoolean(consistent);
		}
            String ismirrored = infoElem.getChildContent( "mirror-status" );
            if(ismirrored!=null && ismirrored.length() > 0)
		{
		    ismirrored = checkMirrored( ismirrored );
		}
            // A new list is made for each aggregate, so raid_DD holds at most one entry per
            // aggregate.
            Raid_List = new ArrayList();
            String Raid_status = infoElem.getChildContent("raid-status");
	    // Only a raid-status equal to "true" (any case) is kept for the detail list.
	    if( (Raid_status!=null) && (Raid_status.length() > 0) 
                && Raid_status.equalsIgnoreCase("true"))
              {
                Raid_List.add(Raid_status);
              }
            if(Raid_List != null && Raid_List.size()> 0)
              {
                raid_DD.put(name,Raid_List);
              }
            if(Raid_status!= null && Raid_status.length()>0)
               {
		 // An empty raid-status leaves raid_check as it was, so the value from an earlier
		 // aggregate is reported again.
		 raid_check = checkRaid(Raid_status); 
	       }
            String check_status = infoElem.getChildContent("checksum-status");
            if( check_status!=null && check_status.length() > 0 )
	    {
	      check_status = checkSum( check_status );
	    }
            String total_size = infoElem.getChildContent( "size-total" );
            String used_size = infoElem.getChildContent( "size-used" );
            String size_percent = infoElem.getChildContent("size-percentage-used");
            String files_total = infoElem.getChildContent("files-total");
            String files_used = infoElem.getChildContent("files-used");
            String plex_online = "";
            String plex_resync = "";
            
	    
            NaElement plexesElem = infoElem.getChildByName( "plexes" );
            List plexVector = plexesElem.getChildren();
            Iterator plexIter = plexVector.iterator();
	    // Both flags start at "1" and are sticky: once a plex sets one to "2", the equals("1")
	    // guard stops any further updates for this aggregate.
	    String flag ="1";
            String flag1 = "1";
            ArrayList Plex_list = new ArrayList();
            ArrayList Resync_list = new ArrayList();
            
            while( plexIter.hasNext() )
                {
                    NaElement plexElem = (NaElement) plexIter.next();
		    String name1 = plexElem.getChildContent("name");
                    String isPlex_online = plexElem.getChildContent( "is-online" );
                    // Example: plexes reporting is-online true, false, true give flag "1", then
                    // "2", and it stays "2".
                    if(isPlex_online !=null && isPlex_online.length() >0 && flag.equals("1"))
                      {
                        flag = checkBoolean(isPlex_online);
                      } 
		    String isPlex_resync = plexElem.getChildContent( "is-resyncing" );
                    // Any plex reporting is-resyncing true turns flag1 into "2" for the whole
                    // aggregate.
                    if( isPlex_resync != null && isPlex_resync.length() >0 && flag1.equals("1") )
                      {
                        flag1 = checkPlexStat( isPlex_resync );
                      }
                    // A plex that itself reports resyncing is listed, joined with its raw
                    // is-resyncing value by fieldSep.
                    if( checkPlexStat( isPlex_resync ).equalsIgnoreCase("2") )
                      {
			 Resync_list.add(new StringBuffer().append(name1).append(fieldSep).append(isPlex_resync).toString());
                      }   
                    // Likewise, a plex that itself reports offline is listed by name.
                    if( isPlex_online != null && isPlex_online.length() > 0
                        && checkBoolean( isPlex_online ).equalsIgnoreCase("2"))
                      {
                         Plex_list.add(name1);
                      }
                }
            plex_online = flag;
            if( Plex_list!=null && Plex_list.size() >0 )
              {
		plex_DD.put(name,Plex_list);
              }
            plex_resync = flag1;
            if( Resync_list!= null && Resync_list.size()> 0 )
	    {
	      Resync_DD.put(name,Resync_list);
	    }

            // Order matters: computeMeasures reads these strings back by position 0 to 11.
            ArrayList resvals = new ArrayList();
            
            resvals.add(state);
            resvals.add(consistent);
            resvals.add(ismirrored);
            resvals.add(raid_check);
            resvals.add(check_status);
            resvals.add(plex_online);
            resvals.add(plex_resync);
            resvals.add(total_size);
            resvals.add(used_size);
            resvals.add(size_percent);
            resvals.add(files_total); 
            resvals.add(files_used); 
            
            retVal.put( name, resvals );
            }
        return( retVal );
        }


    /**
     * Returns "1" if the status contains any of the five problem phrases as a substring, and "2"
     * otherwise; "true" matches none of them. The argument must not be null.
     */
    private String checkRaid(String Raid_val)
      {
        String retValue ="2";
        String temp1 = "mirror degraded";
        String temp2 = "invalid";
        String temp3 = "degraded";
        String temp4 = "out-of-date";
        String temp5 = "needs check";
        if(( Raid_val.indexOf(temp1) > -1 ) || ( Raid_val.indexOf(temp2) > -1 )
           || ( Raid_val.indexOf(temp3) > -1 ) || ( Raid_val.indexOf(temp4) > -1 )
           || ( Raid_val.indexOf(temp5) > -1 ))
	  {
	    retValue ="1";
	  }
        else
	  {
	    retValue = "2";
	  }
        return (retValue);
      }

    /**
     * Returns "2" only for "true" in any case; null and every other value give "1".
     */
    private String checkPlexStat(String PlexStatVal)
      {
        String retValue ="1";
        if( (PlexStatVal!= null ) && PlexStatVal.equalsIgnoreCase("true"))
	  {
	    retValue = "2";
	  }
        else
	  {
	    retValue= "1";
	  }
        return (retValue);
      }
    

    /**
     * Returns "1" for "true" in any case and "2" for anything else, including null. Applied to
     * is-inconsistent, "true" therefore codes as "1".
     */
    private String checkBoolean(String BooleanVal)
      {
        String retValue ="1";
        if(( BooleanVal != null ) && BooleanVal.equalsIgnoreCase("true"))
	  {
	    retValue = "1";
	  }
        else
	  {
	    retValue= "2";
	  } 
        return (retValue);
      }

    /**
     * Maps the checksum status names to codes 1 to 9, case-insensitively; any other text gives
     * "10". The argument must not be null.
     */
    private String checkSum(String CheckSumVal)
      {
        String retValue ="2";
        if(CheckSumVal.equalsIgnoreCase("active"))
	  {
	    retValue = "1";
	  }
        else if(CheckSumVal.equalsIgnoreCase("off"))
	  {
	    retValue = "2";
	  }
        else if(CheckSumVal.equalsIgnoreCase("reverting"))
	  {
	    retValue = "3";
	  }
        else if(CheckSumVal.equalsIgnoreCase("none"))
	  {
	    retValue = "4";
	  }
        else if(CheckSumVal.equalsIgnoreCase("unknown"))
	  {
	    retValue = "5";
	  }
        else if(CheckSumVal.equalsIgnoreCase("initializing"))
	  {
	    retValue = "6";
	  }
        else  if(CheckSumVal.equalsIgnoreCase("reinitializing"))
	  {
	    retValue = "7";
	  }
        else  if(CheckSumVal.equalsIgnoreCase("reinitialized"))
	  {
	    retValue = "8";
	  }
        else if(CheckSumVal.equalsIgnoreCase("upgrading_phase1"))
	  {
	    retValue = "9";
	  } 
        else
	  {
	    retValue = "10";
	  }
        return (retValue);
      }

 /**
  * Maps the mirror status names to codes 1 to 9, case-insensitively; unmatched text gives "10".
  */
 private String checkMirrored(String Mirrored)
      {
        String retValue = "10";
        if(Mirrored.equalsIgnoreCase("unmirrored"))
	  {
	    retValue = "1";
	  }
	else if(Mirrored.equalsIgnoreCase("mirrored"))
	  {
	    retValue = "2";
          }
        else if(Mirrored.equalsIgnoreCase("mirror resynchronizing"))
	  {
	    retValue = "3";
	  }
	else if(Mirrored.equalsIgnoreCase("uninitialized"))
	  {
	    retValue = "4";
	  }
        else if(Mirrored.equalsIgnoreCase("CP count check in progress"))
	  {
	    retValue = "5";
	  }
        else if(Mirrored.equalsIgnoreCase("needs CP count check"))
	  {
	    retValue = "6";
	  }
	else if(Mirrored.equalsIgnoreCase("mirror degraded"))
	  {
	    retValue = "7";
	  }
	else if(Mirrored.equalsIgnoreCase("invalid"))
	  {
	    retValue= "8";
	  }
	else if(Mirrored.equalsIgnoreCase("failed"))
	  {
	    retValue = "9";
          }
	else 
	  {
	    retValue = "10";
	  }
	return (retValue);
      }


    /**
     * Maps the state names to codes 1 to 7; unmatched states give "8". Upper-casing first has no
     * effect on the outcome because the comparison ignores case.
     */
    private String checkState(String stateVal)
      {
	String retValue = "8";
	String str_up = stateVal.toUpperCase();
	if(str_up.equalsIgnoreCase("creating"))
	  {
	    retValue = "1";
	  }
        else  if(str_up.equalsIgnoreCase("online"))
	  {
	    retValue= "2";
	  }
	else if(str_up.equalsIgnoreCase("restricted"))
	  {
	    retValue = "3";
	  }
	else if(str_up.equalsIgnoreCase("iron_restricted"))
	  {
	    retValue = "4";
	  }
 	else if(str_up.equalsIgnoreCase("partial"))
	  {
	    retValue = "5";
	  }
	else if(str_up.equalsIgnoreCase("offline"))
	  {
	    retValue = "6";
	  }
	else if(str_up.equalsIgnoreCase("failed"))
	  {
	    retValue = "7"; 
	  }
	else
	  {
	    retValue = "8";
	  }
	return (retValue);
      }


     /**
      * Reports a single list of measureCount values, all set to -5.0, through the one-argument
      * addNewMeasure.
      */
     private void defaultMeasure( )
           {
           ArrayList resvals = null;

           resvals = new ArrayList();
           for( int i = 0; i < measureCount; i++ )
               {
               resvals.add( new Double( -5.0 ) );
               }

           addNewMeasure( resvals );

           return;

           }
 

    /**
     * Replaces all four detail maps with empty ones, so the detail class finds no lines until the
     * next cycle fills them.
     */
    public void freeTest()
        {
        plex_DD = new Hashtable();
        Resync_DD = new Hashtable();
        raid_DD = new Hashtable();
        AvgTransfer_DD = new Hashtable();
        }


 //Method to test interactively
    public static void main( String[] args )
        {
	// Runs a cycle every 10 seconds with no end condition; any exception, including an interrupted
	// sleep, is swallowed and the loop goes on.
	int delay = 10000;
        NAUSDAggrTest test = new NAUSDAggrTest( args );
	boolean running;
	running = true;
	while ( running == true )
	  {
	    try
	      {
		test.computeMeasures(new Hashtable());
		Thread.sleep( delay );
	      }
	    catch(Exception e)
	      {}	      
	  }
        }
    }
