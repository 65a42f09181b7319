/*
 * After collectMetrics runs, reads the two-string time zone entry stored in timeZoneSettingsHash
 * under reportingName and adds it as a two-column row, name then value. Null or empty strings are
 * shown as "-". A missing entry, a list of fewer than two values, or any exception sets
 * configError and adds nothing.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsSetTimeZone_cf extends CtxNsConfigTestBase {

    public CtxNsSetTimeZone_cf(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(false);
    }

    public void computeMeasures(Hashtable params) {
        try {
            collectMetrics();
            ArrayList info = null;

			if (timeZoneSettingsHash != null && timeZoneSettingsHash.containsKey(reportingName)) {
				info = (ArrayList)timeZoneSettingsHash.get(reportingName);
			} 

			if (info == null || info.size() < 2) {
                configError = true;
                return;
            } 

			String zname = (String)info.get(0);
			String value = (String)info.get(1);

			zname = (zname == null || zname.length() <= 0) ? "-" : zname;
			value = (value == null || value.length() <= 0) ? "-" : value;

            ArrayList libertyRegConfig = new ArrayList();
			libertyRegConfig.add(zname);
			libertyRegConfig.add(value);
 
			addNewMeasure(libertyRegConfig);
        } catch (Exception e) {
            configError = true;
        }
    }

    public static void main(String args[]) {
        CtxNsSetTimeZone_cf app = new CtxNsSetTimeZone_cf(args);
        app.computeMeasures(new Hashtable());
    }
}
