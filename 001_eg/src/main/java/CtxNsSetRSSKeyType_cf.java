/*
 * After collectMetrics runs, reads the one-value list stored in rssKeyTypeSettingsHash under
 * reportingName. It adds a one-column row holding that string, or "-" when the string is null or
 * empty. A missing or empty list, or any exception, sets configError instead.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsSetRSSKeyType_cf extends CtxNsConfigTestBase {

    public CtxNsSetRSSKeyType_cf(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(false);
    }

    public void computeMeasures(Hashtable params) {
        try {
            collectMetrics();
            ArrayList info = null;

			if (rssKeyTypeSettingsHash != null && rssKeyTypeSettingsHash.containsKey(reportingName)) {
				info = (ArrayList)rssKeyTypeSettingsHash.get(reportingName);
			} 

			// size() < 1 means an empty list, which has no index 0 to read.
			if (info == null || info.size() < 1) {
                configError = true;
                return;
            }

			String rssKeyType = (String)info.get(0);
			rssKeyType = (rssKeyType == null || rssKeyType.length() <= 0) ? "-" : rssKeyType;

            ArrayList libertyConfig = new ArrayList();
			libertyConfig.add(rssKeyType);
 
			addNewMeasure(libertyConfig);
        } catch (Exception e) {
            configError = true;
        }
    }
	
	public static void main(String args[]) {
        CtxNsSetRSSKeyType_cf app = new CtxNsSetRSSKeyType_cf(args);
        app.computeMeasures(new Hashtable());
    }
}
