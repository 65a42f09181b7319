import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * File name: SystemInfo_cf.java
 *
 */

public class SystemInfo_cf extends GenericTest {

    /**
     * Constructor
     */
    public SystemInfo_cf(String args[]) {
        super(args);
        // Two measures: vendor and model, in that order.
        setMeasureCount(2);
        setConfigInfoTestFlag(false);
    }

    /**
     * computeMeasures Overridden method
     */
    public void computeMeasures(Hashtable params) {

        // Only an agent-based run can execute the local model command.
        if(meAgentless == false) {
            /** The system information consists of information of system vendor and system model */
            ArrayList arrAllVals = new ArrayList();
            File f = null;
            String sSystemVendor = "-",sSystemModel = "-";

            f = new File("/usr/bin/model");
            // A missing model binary is a configuration error, not a data error.
            if(f== null || !f.exists()) {
                configError = true;
                return;
            }
            ArrayList Result = getMeasures("/usr/bin/model");
            if(Result == null || Result.size() == 0) {
                configError = true;
                return;
            }

            // Only the first output line is used as the model.
            sSystemModel  = ((String)Result.get(0)).trim();
            // The vendor is fixed rather than read from the system.
            sSystemVendor = "Hewlett-Packard";

            arrAllVals.add(sSystemVendor);
            arrAllVals.add(sSystemModel);
            
            addNewMeasure(arrAllVals);
        }
    }

	/**
	 * To Get the Output returned from the server
	 * @param sfName Name of the Script
	 * @return Output 
	 */
	private ArrayList getMeasures(String sfName) {
        EgUtilities egutil = EgUtilities.createInstance() ;
		// An empty list is returned instead of null, so callers only test size.
		ArrayList Result = egutil.getCommandOutputLines(sfName,false);
        if(Result!=null && Result.size()>=1)
			return Result;
		return new ArrayList();
	}

	/**
	 * main method
	 */
	public static void main(String args[]) throws Exception {
		Hashtable info = new Hashtable() ;
		SystemInfo_cf tester = new SystemInfo_cf(args);
		tester.computeMeasures(info);
	}

}
