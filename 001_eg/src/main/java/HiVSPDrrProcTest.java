/*
 * Turns the key-to-string table from HitachiVSPHelper.getVSPDrrProcData into one single-value
 * measure per key. setData is called on the helper before the table is read. If the table is null,
 * or reading it throws a NullPointerException, the error is logged and nothing is reported.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPDrrProcTest extends GenericTest {
    HitachiVSPHelper vsphelp = null;

    public HiVSPDrrProcTest(String[] param) {
        super(param);
        vsphelp = new HitachiVSPHelper(param);
        setMeasureCount(1);
    }

    public void computeMeasures(Hashtable params) {

    	vsphelp.setData();
        Hashtable ht = null;
        Hashtable CacheData = null;
        try{
        	CacheData = vsphelp.getVSPDrrProcData();
        	if(CacheData == null){
        		logToErrorFile("Error", "HiVSPDrrProcTest.computeMeasures", "Hitachi VSP DRR Information not available");
        		return;
        	}
        }catch(NullPointerException npe){
        	logToErrorFile("Error", "HiVSPDrrProcTest.computeMeasures", npe.toString());
        	return;
        }
        String InstName = "";
        String MonName = "";

        for(Enumeration e = CacheData.keys();e.hasMoreElements();){

        	ArrayList vector = new ArrayList();

        	String key = (String)e.nextElement();

        	try{
        		String DataVal = (String)CacheData.get(key);
        		// A value that is null or cannot be parsed as a number is recorded as -5 instead.
        		// For example, "12.5" gives [12.5] and "n/a" gives [-5.0], so each key still
        		// yields one value.
        		vector.add(new Double(DataVal));

        	}catch(Exception ex){
				vector.add(new Double("-5"));
			}

    		vsphelp.printOut("["+this.getClass().getName()+"]=Hitachi VSP Processor DRR FINAL=> " + key + "==>"+vector);
    		addNewMeasure(key, vector);
        }

    }

    public static void main(String[] argv) {
        Hashtable excol = new Hashtable();
        HiVSPDrrProcTest d = new HiVSPDrrProcTest(argv);
        d.computeMeasures(excol);
    }

}
