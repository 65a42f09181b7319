/*
 * Reports one configuration row of nine PL/SQL-related parameter values from an Oracle server.
 * computeValues, inherited from OraServerBase, runs first. A false return sets configError and
 * ends the call. If it succeeds, the values are read from datacoll, and an empty collection yields
 * no row. Each value passes through checkNull and is added in a fixed order.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraPlsqlInfo_cf extends OraServerBase {
        public OraPlsqlInfo_cf(String argv[]) {
                super(argv);

                setMeasureCount(9);
                setConfigInfoTestFlag(false);
                String input=getValueForParam("info");
                setSid(input);
        }
        public void computeMeasures(Hashtable params) {

            if(!computeValues()) {
					configError=true;
					return;
                    }
            if (datacoll.isEmpty()) {
				return ;
                    } 

				ArrayList tempAL=new ArrayList();
				// The key order here fixes the column order of the nine-value row; a missing key
				// passes null to checkNull.
				tempAL.add(checkNull((String) datacoll.get("plsql_code_type"),null));
				tempAL.add(checkNull((String) datacoll.get("plsql_compiler_flags"),null));
				tempAL.add(checkNull((String) datacoll.get("plsql_debug"),null));
				tempAL.add(checkNull((String) datacoll.get("plsql_native_library_dir"),null));
				tempAL.add(checkNull((String) datacoll.get("plsql_native_library_subdir_count"),null));
				tempAL.add(checkNull((String) datacoll.get("plsql_optimize_level"),null));
				tempAL.add(checkNull((String) datacoll.get("plsql_v2_compatibility"),null));
				tempAL.add(checkNull((String) datacoll.get("plsql_warnings"),null));
				tempAL.add(checkNull((String) datacoll.get("utl_file_dir"),null));
				this.addNewMeasure(tempAL);
	}

        public static void main(String[] args) throws Exception {
                Hashtable ht = new Hashtable();
                OraPlsqlInfo_cf dcObj = new OraPlsqlInfo_cf(args);
                dcObj.computeMeasures(ht);
        }
}
