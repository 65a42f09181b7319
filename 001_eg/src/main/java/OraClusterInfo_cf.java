/*
 * Reports Oracle cluster-related parameters as a single row of thirteen values, using values
 * gathered by computeValues in OraServerBase. A failed computeValues call sets configError and
 * adds nothing. Each value is looked up by parameter name in datacoll and passed to checkNull with
 * a null default. An empty datacoll adds no row.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class OraClusterInfo_cf extends OraServerBase{

    public OraClusterInfo_cf(String[] argv){
        super(argv);
	// Thirteen matches the number of values added to the row in computeMeasures. The order of
	// those add calls sets the column order of the row.
	setMeasureCount(13);
	setConfigInfoTestFlag(false);
        setSid(getValueForParam("info"));
    }

    @SuppressWarnings("unchecked")
	public void computeMeasures(Hashtable input){
        String dummy = null;
        if(!computeValues()){
            configError = true;
            return;
        }
        
        if(!datacoll.isEmpty()){
            ArrayList al1 = new ArrayList();
            al1.add(checkNull((String)datacoll.get("active_instance_count"),dummy));
            al1.add(checkNull((String)datacoll.get("cluster_interconnects"),dummy));
            al1.add(checkNull((String)datacoll.get("cluster_database_instances"),dummy));
            al1.add(checkNull((String)datacoll.get("cluster_database"),dummy));
            al1.add(checkNull((String)datacoll.get("gc_files_to_locks"),dummy));
            al1.add(checkNull((String)datacoll.get("instance_groups"),dummy));
            al1.add(checkNull((String)datacoll.get("instance_number"),dummy));
            al1.add(checkNull((String)datacoll.get("lock_name_space"),dummy));
            al1.add(checkNull((String)datacoll.get("max_commit_propagation_delay"),dummy));
            al1.add(checkNull((String)datacoll.get("parallel_instance_group"),dummy));
            al1.add(checkNull((String)datacoll.get("parallel_server"),dummy));
            al1.add(checkNull((String)datacoll.get("parallel_server_instances"),dummy));
            al1.add(checkNull((String)datacoll.get("thread"),dummy));
            addNewMeasure(al1);
        }
    }

    /**
     * Runs one collection with the command-line arguments as test parameters and an empty input
     * table.
     */
    public static void main(String args[]) throws Exception{
        Hashtable in = new Hashtable();
        OraClusterInfo_cf obj = new OraClusterInfo_cf(args);
        obj.computeMeasures(in);
    }
}
