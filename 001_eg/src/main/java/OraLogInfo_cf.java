/*
 * Collects archive-log and redo-log settings for one database instance into a single measure row.
 * The constructor fixes the measure count at 74 and takes the instance from the "info" argument.
 * computeMeasures calls the inherited computeValues, then reads 74 named keys from datacoll in a
 * fixed order, passes each value through checkNull and sends the finished row with one
 * addNewMeasure call. If computeValues fails, configError is set and no row is produced.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraLogInfo_cf extends OraServerBase {

 	//member variables
 	private int measureCount = 74;

 	public OraLogInfo_cf(String args[]) {
		super(args);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(false);
		// The instance identifier is the "info" argument exactly as returned; unlike
		// OraLoginSessTest, this class does not map null or "none" to an empty string here.
		setSid(getValueForParam("info"));
	}

	/**
	 * The params table is not read; all input comes from computeValues through datacoll.
	 */
	public void computeMeasures(Hashtable params) {
		ArrayList tmplist = null;
		// When computeValues reports failure, the method sets configError and returns before
		// reading anything, so that run adds no measure row.
		if (!computeValues()) {
			configError = true;
			return;
		}
		// An empty datacoll yields no row at all rather than a row of placeholders; a single
		// missing key is instead handed to checkNull as null.
		if (!datacoll.isEmpty()) {
			// A value's position in this list is its measure identity, so the add order must not
			// change; inserting a key in the middle shifts every later value into the wrong
			// measure.
			ArrayList measure = new ArrayList();
 			measure.add(checkNull((String) datacoll.get("log_archive_dest"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_1"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_10"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_2"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_3"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_4"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_5"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_6"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_7"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_8"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_9"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_1"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_10"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_2"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_3"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_4"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_5"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_6"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_7"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_8"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_9"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_duplex_dest"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_format"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_max_processes"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_min_succeed_dest"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_start"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_trace"),null));
			// Only the buffer and the two checkpoint interval and timeout entries pass a non-null
			// second argument to checkNull ("Bytes" or "Secs"); every other entry passes null.
			measure.add(checkNull((String) datacoll.get("log_buffer"),"Bytes"));
			measure.add(checkNull((String) datacoll.get("log_checkpoint_interval"),"Secs"));
			measure.add(checkNull((String) datacoll.get("log_checkpoint_timeout"),"Secs"));
			measure.add(checkNull((String) datacoll.get("log_checkpoints_to_alert"),null));
			measure.add(checkNull((String) datacoll.get("log_parallelism"),null));

 			// The first block holds destinations 1 to 10 in string order (1, 10, 2 to 9), then
 			// their states in the same order, then the other log settings. Destinations 11 to 31
 			// and then states 11 to 31 are appended after that block, not interleaved with 1 to
 			// 10.
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_11"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_12"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_13"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_14"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_15"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_16"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_17"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_18"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_19"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_20"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_21"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_22"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_23"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_24"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_25"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_26"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_27"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_28"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_29"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_30"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_31"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_11"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_12"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_13"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_14"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_15"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_16"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_17"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_18"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_19"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_20"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_21"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_22"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_23"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_24"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_25"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_26"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_27"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_28"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_29"),null));
 			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_30"),null));
			measure.add(checkNull((String) datacoll.get("log_archive_dest_state_31"),null));

			// The whole list goes out as one measure row.
			addNewMeasure(measure);
		}
 	}

 	/**
 	 * Runs one collection from the command line, using the same argument array the constructor
 	 * parses and an empty params table.
 	 */
 	public static void main( String args[] ) throws Exception {
		Hashtable h1 = new Hashtable();
		OraLogInfo_cf theTest = new OraLogInfo_cf(args);
 		theTest.computeMeasures( h1);
 	}
}
