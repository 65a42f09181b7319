import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reports the Oracle hash area size and hash join setting
 * 
 */
public class OraHashInfo_cf extends OraServerBase {
	private int measureCount = 2;

	// Constructor for the test
	public OraHashInfo_cf( String[] args ) {
		super( args );

		setMeasureCount(measureCount);
		setConfigInfoTestFlag(false);
		setSid(getValueForParam("info"));
	}

	/**
	 * Compute the measures for the test
	 */
	public void computeMeasures( Hashtable params ) {
		// A failed collection sets configError and reports no measures.
		if( !computeValues() ){
			configError = true;
			return;
		}

		//make sure the collected data isn't empty
		if( !datacoll.isEmpty() ) { //datacoll is of type hashtable

			ArrayList measureList = new ArrayList();
			// Hash area size is reported in bytes; the join setting carries no unit.
			measureList.add(checkNull((String)datacoll.get("hash_area_size"),"Bytes"));
			measureList.add(checkNull((String)datacoll.get("hash_join_enabled"),null));
			
			addNewMeasure(measureList);
		}
	} //computeMeasures( Hashtable service_hts )

   /**
    * TEST DRIVER
    */

	public static void main( String[] args ) throws Exception {
		Hashtable service_hts = new Hashtable();
		OraHashInfo_cf t = new OraHashInfo_cf( args );
		t.computeMeasures( service_hts );

	}
} //class OraHashInfo_cf
