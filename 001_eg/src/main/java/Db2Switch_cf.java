/*
 * Collects seven DB2 default monitor switch settings as one configuration measure, but only when
 * the server reports version 10.5 or later. computeMeasures looks the version up on its first call
 * and reuses it afterwards. It then calls computeValues and reads the switch values from datacoll
 * in a fixed order.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class Db2Switch_cf extends IBMDb2ConfigBase {

    private double db2Version = 10.0;
    private boolean checkDB2Version = true;

    public Db2Switch_cf(String args[]) {
        super(args);
        this.setMeasureCount(7);
        this.setConfigInfoTestFlag(false);
    }

    @Override
    public void computeMeasures(Hashtable params) {
        // The version is fetched once; below 10.5 every call logs an INFO message and returns
        // without measuring.
        if(checkDB2Version){
            db2Version = getDb2Version(db2DbHost, db2DbPort, db2UserName, db2Password, db2DbName, index);
            checkDB2Version = false;
        }
        if(db2Version < 10.5) {
            logToErrorFile("INFO",entity+" run from DB2 version 10.5 onwards", reportingName);
            return;
        }
        Properties dtlPerfData = null;
        ArrayList tmpArr = null;

        if(!computeValues()){
            configError = true;
            return;
        }
        // The seven values are added as one row in this order, matching the count passed to
        // setMeasureCount.
        if(!datacoll.isEmpty()){

            tmpArr = new ArrayList();
            tmpArr.add(checkNull((String) (datacoll.get("dft_mon_bufpool")),null));
            tmpArr.add(checkNull((String) (datacoll.get("dft_mon_lock")),null));
            tmpArr.add(checkNull((String) (datacoll.get("dft_mon_sort")),null));
            tmpArr.add(checkNull((String) (datacoll.get("dft_mon_stmt")),null));
            tmpArr.add(checkNull((String) (datacoll.get("dft_mon_table")),null));
            tmpArr.add(checkNull((String) (datacoll.get("dft_mon_timestamp")),null));
            tmpArr.add(checkNull((String) (datacoll.get("dft_mon_uow")),null));
            addNewMeasure(tmpArr);
        }
    }

    public static void main(String argv[]) throws Exception{

        Hashtable db2Params = new Hashtable();
        Db2Switch_cf  cfg = new Db2Switch_cf(argv);
        // computeMeasures does not read the params table, so an empty one is enough here.
        cfg.computeMeasures(db2Params);
    }
}
