/*
 * Reports two values per cache entry from HitachiVSPGxHelper: the write pending rate and the cache
 * usage rate. Both come from nested tables stored under "PHY_Write_Pending_Rate" and
 * "PHY_Cache_Usage_Rate". setData runs on the helper before its cache table is read, and a null
 * table or a NullPointerException stops the run after logging. Each entry's name is rewritten
 * before the measure is added and printed.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPGxCPRateTest extends GenericTest{
	HitachiVSPGxHelper vspGxHelper = null;

	public HiVSPGxCPRateTest(String[] param){
		super(param);
		vspGxHelper = new HitachiVSPGxHelper(param);
        // Two values per measure, matching the write pending and cache usage values added to each
        // vector below.
        setMeasureCount(2);
	}

	public void computeMeasures(Hashtable params) {

    	vspGxHelper.setData();
        Hashtable ht = null;
        Hashtable WritePendingRate = null;
        Hashtable CacheUsageRate = null;
        Hashtable CacheData = null;
        try{
        	CacheData = vspGxHelper.getVSPGxCacheData();
        	if(CacheData == null){
        		logToErrorFile("Error", "HiVSPGxCPRateTest.computeMeasures", "Hitachi VSPGx Cache pending rate Information not available");
        		return;
        	}
        }catch(NullPointerException npe){
        	logToErrorFile("Error", "HiVSPGxCPRateTest.computeMeasures", npe.toString());
        	return;
        }

        try{
        	WritePendingRate  = (Hashtable)CacheData.get("PHY_Write_Pending_Rate");
        	CacheUsageRate  = (Hashtable)CacheData.get("PHY_Cache_Usage_Rate");
        }catch(Exception e){
        	logToErrorFile("Error", "HiVSPGxCPRateTest.computeMeasures", e.toString());
        }

        String InstName = "";
        String MonName = "";
        String tmpstr = "";

        // The entries come only from the write pending table, and cache usage is looked up by the
        // same raw key. A key that is missing from the usage table, or a value that is not
        // numeric, adds -5 in its place, so the vector always has two values.
        for(Enumeration e = WritePendingRate.keys();e.hasMoreElements();){

        	ArrayList vector = new ArrayList();

        	String key = (String)e.nextElement();

        	try{
        		String DataVal = (String)WritePendingRate.get(key);
        		vector.add(new Double(DataVal));

        	}catch(Exception ex){
				vector.add(new Double("-5"));
			}

			try{
				String DataVal = (String)CacheUsageRate.get(key);
				vector.add(new Double(DataVal));

        	}catch(Exception ex){
				vector.add(new Double("-5"));
			}

			// The key is rewritten only after both lookups, so the lookups use the original form.
			// For example, " A(B) " becomes " A:B " and then "A:B" after trimming.
			if((key.indexOf("(")) > -1){
				key = vspGxHelper.replaceAll(key, "(", ":");
			}
			if((key.indexOf(")")) > -1){
				key = vspGxHelper.replaceAll(key, ")", "");
			}

			key = key.trim();
    		System.out.println("["+this.getClass().getName()+"]=Hitachi VSPGx Cache usage FINAL=> " + key + "==>"+vector);
    		addNewMeasure(key, vector);
        }

    }

	public static void main(String[] argv) {
        Hashtable excol = new Hashtable();
        HiVSPGxCPRateTest d = new HiVSPGxCPRateTest(argv);
        d.computeMeasures(excol);
    }
}
