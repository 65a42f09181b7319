/*
 * Reports six dump-related settings as one measure after computeValues fills datacoll. If
 * computeValues fails, configError is set and nothing is added. An empty datacoll also adds
 * nothing.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraDumpInfo_cf extends OraServerBase {

    private int measureCount = 6;
	
	public OraDumpInfo_cf(String[] as) {
		super(as); 
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(false);
		setSid(getValueForParam("info")) ;
	}

    public void computeMeasures(Hashtable hashtable) {
		// The order of these names fixes the order of the values within the measure.
		String[] fieldNames                  = {"background_core_dump", "background_dump_dest", "core_dump_dest", "max_dump_file_size", "shadow_core_dump", "user_dump_dest"};
        
		if(!computeValues()){ configError=true; return;}
		
		if(!datacoll.isEmpty()){

			ArrayList al = new ArrayList();
			int k = fieldNames.length;
			for(int i =0; i<k; i++){
	            al.add(checkNull((String)datacoll.get(fieldNames[i]),null));
			}
			addNewMeasure(al);
		}	    
	}
	

	public static void main(String args[]) throws Exception
	{
		Hashtable hashtable = new Hashtable();
		new OraDumpInfo_cf(args).computeMeasures(hashtable);
	}
}
