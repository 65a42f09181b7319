import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WLLoggingJTA_cf extends WebLogicConfigBase {
    
    /** Creates a new instance of WLLoggingJTA_cf */
    public WLLoggingJTA_cf(String[] args) {
        super(args);
        setMeasureCount(2);
        setConfigInfoTestFlag(true);
        
    }
    
    public void computeMeasures(java.util.Hashtable hashtable) {
        String fields[] = {
            "TransactionLogFilePrefix"
        };
        
        ArrayList values = null;
        
        
        // With no data, nothing is reported; the base has already set configError.
        if(!computeValues()) {
            return;
        }//end of if(!computeValues()) 
        
        try {
            // Only TransactionLogFilePrefix is read. The category is the second ">" token of each
            // key, and a one-token key throws, ending the loop.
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
        WLLoggingJTA_cf wl = new WLLoggingJTA_cf(args);
        wl.computeMeasures(new Hashtable());
    }//end of main(String[] args) 
}//end of class WLLoggingJTA_cf
