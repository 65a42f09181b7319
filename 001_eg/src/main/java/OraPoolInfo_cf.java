/*
 * Reports one configuration row of five Oracle memory pool sizes, each read from datacoll and
 * suffixed with " Bytes". This happens only after computeValues succeeds; a false return sets
 * configError, and an empty collection adds no row.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraPoolInfo_cf extends OraServerBase {
        public OraPoolInfo_cf(String argv[]) {
                super(argv);

                setMeasureCount(5);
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
				// There is no null check here, so a missing key produces the text "null Bytes".
				tempAL.add((String) datacoll.get("shared_pool_size")+" Bytes");
				tempAL.add((String) datacoll.get("shared_pool_reserved_size")+" Bytes");
				tempAL.add((String) datacoll.get("large_pool_size")+" Bytes");
				tempAL.add((String) datacoll.get("java_pool_size")+" Bytes");
				tempAL.add((String) datacoll.get("olap_page_pool_size")+" Bytes");
				this.addNewMeasure(tempAL);
	}

        public static void main(String[] args) throws Exception {
                Hashtable ht = new Hashtable();
                OraPoolInfo_cf dcObj = new OraPoolInfo_cf(args);
                dcObj.computeMeasures(ht);
        }
}
