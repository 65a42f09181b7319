import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WLLoggingHTTP_cf extends WebLogicConfigBase {
    
    /** Creates a new instance of WLLoggingHTTP_cf */
    public WLLoggingHTTP_cf(String[] args) {
        super(args);
        setMeasureCount(7);
        setConfigInfoTestFlag(true);
    }
    
    public void computeMeasures(java.util.Hashtable hashtable) {
        String fields[] = {
            "LogFileName",
            "LogFileBufferKBytes",
            "MaxLogFileSizeKBytes",
            "LogRotationPeriodMins",
            "LogRotationTimeBegin",
            "LogFileCount"
        };
        
        ArrayList values = null;
        
        
        // With no data, nothing is reported; the base has already set configError.
        if(!computeValues()) {
            return;
        }//end of if(!computeValues()) 
        
        try {
            // Each key is ">"-separated, and only its second token is kept, so "a>b" reports as
            // "b". A key with a single token throws, which ends the loop for all remaining keys.
            Hashtable measures = EgXmlConfig.getConfigList(data, "Domain>Server", fields);
            Enumeration e = measures.keys();
            String categoryName = "";
            while(e.hasMoreElements()) {
                categoryName = (String) e.nextElement();
                values = (ArrayList) measures.get(categoryName);
                StringTokenizer st = new StringTokenizer(categoryName,">");
                st.nextToken();
                categoryName = st.nextToken();
                addNewMeasure(categoryName, values);
            }//end of while(e.hasMoreElements()) 
        } catch(Exception e) {
            e.printStackTrace();
        }//end of catch 
    }//end of computeMeasures(java.util.Hashtable hashtable) 
    
    public static void main(String[] args) {
        WLLoggingHTTP_cf wl = new WLLoggingHTTP_cf(args);
        wl.computeMeasures(new Hashtable());
    }//end of main(String[] args) 
}//end of class WLLoggingHTTP_cf
