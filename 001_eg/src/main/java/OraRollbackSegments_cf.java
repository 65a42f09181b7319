import java.util.ArrayList;
import java.util.Hashtable;

//****************************CONFIG CLASS FILE****************************
/**
 * This Java Class lists contents of Rollback Segments
 * It is dependent on OraServerBase.java
 * The computeMeasures() method in this class does all the work
 */

public class OraRollbackSegments_cf extends OraServerBase {
	/**
	 * Produces one row of three values; the count here must match what computeMeasures adds.
	 */
	public OraRollbackSegments_cf(String[] args) {
		super(args);
		setMeasureCount(3);
		setConfigInfoTestFlag(false);
		String sid = getValueForParam("info");
		setSid(sid);
	}// end of constructor

	
	 
	 
	public void computeMeasures(Hashtable params) {
		String error = null;
		boolean computeFlag = false;
		// computeValues fills datacoll. When it fails, configError is set and nothing is reported.
		computeFlag = computeValues();//from OraServerBase class
		   if(!computeFlag){
				configError = true;
			  	return;
		}
		// An empty datacoll reports no row but is not flagged as an error.
		if(!datacoll.isEmpty()){
			ArrayList valList = new ArrayList();

			//max_rollback_segments
			String tmpVal = (String)datacoll.get("max_rollback_segments");
			// error is always null here, so checkNull receives null as its second argument.
			valList.add(checkNull(tmpVal,error));
			
			//rollback_segments
			tmpVal = (String)datacoll.get("rollback_segments");
			valList.add(checkNull(tmpVal,error));
			
			//transactions_per_rollback_segment
			tmpVal = (String)datacoll.get("transactions_per_rollback_segment");
			valList.add(checkNull(tmpVal,error));
			
			// The values are in a fixed order: max segments, segments, transactions per segment.
			addNewMeasure(valList);
		}//end if datacoll not empty
		 
	 }//end compute measures
	
	public static  void main(String[] args) throws Exception {
		Hashtable mList= new Hashtable();
		OraRollbackSegments_cf server = new OraRollbackSegments_cf(args);
		server.computeMeasures(mList);
	}
	
	
}
