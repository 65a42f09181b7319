/*
 * Reports four DB2 instance memory settings (audit buffer size, instance memory, Java heap size
 * and restart light memory) as one measure, from DB2 10.5 onwards. The version is looked up once
 * per object. computeValues then fills datacoll, and no measure is added when datacoll is empty.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class Db2Memory_cf extends IBMDb2ConfigBase {

	private double db2Version = 10.0;

	private boolean checkDB2Version = true;
	
	public Db2Memory_cf(String[] args) {
		super(args);
		setMeasureCount(4);
		setConfigInfoTestFlag(false);
	}

	public void computeMeasures(Hashtable params) {
		if (checkDB2Version) {
			db2Version = getDb2Version(db2DbHost, db2DbPort, db2UserName,
					db2Password, db2DbName, index);
			checkDB2Version = false;
		}

		if (db2Version < 10.5) {
			logToErrorFile("INFO",
					new StringBuffer().append(entity)
							.append(" run from DB2 version 10.5 onwards")
							.toString(), reportingName);
			return;
		}
		
		ArrayList channelData = null;
		
		// A failed collection marks a configuration error and adds no measure.
		if(!computeValues()) {
			this.configError = true;
			return;
		}
		
		if(!this.datacoll.isEmpty()){
			channelData = new ArrayList();
			// This order defines the four measures counted by setMeasureCount(4).
			channelData.add(checkNull((String)datacoll.get("audit_buf_sz"), null));
			channelData.add(checkNull((String)datacoll.get("instance_memory"), null));
			channelData.add(checkNull((String)datacoll.get("java_heap_sz"), null));
			channelData.add(checkNull((String)datacoll.get("rstrt_light_mem"), null));
			this.addNewMeasure(channelData);
		}
		
	}
	
	public static void main(String[] args) throws Exception {
		Hashtable newThresholds = new Hashtable();
		Db2Memory_cf test = new Db2Memory_cf(args);
		test.computeMeasures(newThresholds);
	}

}
