/*
 * Reads four undo settings through the inherited computeValues and datacoll and adds them as one
 * measure with four values.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/*******************************************************

Undo Info Config File Test :
This file computes measures of the Oracle undo information given by
1) undo_management 2) undo_retention 3) undo_suppress_errors and
4) undo_tablespace parameters
********************************************************/

public class OraUndoInfo_cf extends OraServerBase 
{
	public OraUndoInfo_cf( String [] args )
	{
		super(args);
		setMeasureCount(4);
		setConfigInfoTestFlag(false);
		setSid(getValueForParam("info")) ;
	}
	
	public void computeMeasures( Hashtable params)
	{    
		ArrayList valueT = null ;
		// A failed collection sets configError and adds no measure.
		if ( !computeValues() ) {
			configError = true;
			return ;
		}
		// An empty collection adds nothing; otherwise the four values keep this fixed order, and
		// only undo_retention passes Secs to checkNull.
		if ( !datacoll.isEmpty() )	{
			ArrayList values = new ArrayList();   
			values.add( checkNull((String)datacoll.get("undo_management"),null)) ;
            values.add( checkNull((String)datacoll.get("undo_retention"),"Secs")) ;
			values.add( checkNull((String)datacoll.get("undo_suppress_errors"),null)) ;
			values.add( checkNull((String)datacoll.get("undo_tablespace"),null)) ;
			addNewMeasure(values) ;
		}
	}
	/**
	 * Runs one measurement with an empty table.
	 */
	public static void main(String [] args) throws Exception
	{
		Hashtable prevMeasControlT = new Hashtable(); 
		OraUndoInfo_cf tabSpc = new OraUndoInfo_cf(args); 
		tabSpc.computeMeasures(prevMeasControlT) ;
	}
}
