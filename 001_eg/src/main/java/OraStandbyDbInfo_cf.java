/*
 * Reports nine standby-related Oracle parameters as one configuration measure row. The inherited
 * computeValues fills datacoll. When it fails, configError is set and nothing is reported. When
 * datacoll is empty, no row is added.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraStandbyDbInfo_cf extends OraServerBase
{
	public OraStandbyDbInfo_cf(String[] args)
   {
      super(args);
      // This count must match the nine values added in computeMeasures.
      setMeasureCount(9);
		setConfigInfoTestFlag(false);
		setSid(getValueForParam("info"));
	}

	public void computeMeasures(Hashtable htArgs)
	{
		ArrayList measures = null;

        if( ! computeValues()) {
            configError = true;
            return;
        }

         // An empty datacoll produces no measure row for this run.
         if( ! datacoll.isEmpty() )
        {
            measures = new ArrayList();
            // The order of these values is the order of the nine measures and must stay aligned
            // with it.
            measures.add(checkNull((String)datacoll.get("archive_lag_target"),null));
            measures.add(checkNull((String)datacoll.get("db_file_name_convert"),null));
            measures.add(checkNull((String)datacoll.get("drs_start"),null));
            measures.add(checkNull((String)datacoll.get("fal_client"),null));
            measures.add(checkNull((String)datacoll.get("fal_server"),null));
			measures.add(checkNull((String)datacoll.get("log_file_name_convert"),null));
			measures.add(checkNull((String)datacoll.get("remote_archive_enable"),null));
            measures.add(checkNull((String)datacoll.get("standby_archive_dest"),null));
            measures.add(checkNull((String)datacoll.get("standby_file_management"),null));
			
			addNewMeasure(measures);
		}
    }

   /**
    * Runs one collection from the command-line arguments with an empty argument table.
    */
   public static void main(String args[]) throws Exception
   {
      Hashtable htArgs = new Hashtable();
        new OraStandbyDbInfo_cf(args).computeMeasures(htArgs);
	}
}
