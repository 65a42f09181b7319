import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WLLoggingServer_cf extends WebLogicConfigBase {
    
    /** Creates a new instance of WLLoggingServer_cf */
    public WLLoggingServer_cf(String[] args) {
        super(args);
        setMeasureCount(7);
        setConfigInfoTestFlag(true);
    }
    
    public void computeMeasures(java.util.Hashtable hashtable) {
        String fields[] = {
            "FileCount",
            "FileMinSize",
            "FileName",
            "NumberOfFilesLimited",
            "RotationTime",
            "RotationType"
        };
        
        ArrayList values = null;
        
        
        // A failed fetch is flagged as a config error (the base sets it too).
        if(!computeValues()) {
			configError = true;
            return;
        }//end of if(!computeValues()) 
        
        try {
            // The category is the second ">" token of each key. A one-token key throws, is caught
            // below and sets configError; entries already added stay.
            Hashtable measures = EgXmlConfig.getConfigList(data, "Domain>Server", fields);
			System.out.println(measures);			
            Enumeration e = measures.keys();
            String categoryName = "";
            while(e.hasMoreElements()) {
                categoryName = (String) e.nextElement();
                values = (ArrayList) measures.get(categoryName);
                StringTokenizer st = new StringTokenizer(categoryName,">");
                st.nextToken();
                categoryName = st.nextToken();
				System.out.println(categoryName + "&&&" + values);
                addNewMeasure(categoryName, values);
            }//end of while(e.hasMoreElements()) 
        } catch(Exception e) {
			configError = true;
            e.printStackTrace();
        }//end of catch 
    }//end of computeMeasures(java.util.Hashtable hashtable) 
    
    public static void main(String[] args) {
        WLLoggingServer_cf wl = new WLLoggingServer_cf(args);
        wl.computeMeasures(new Hashtable());
    }//end of main(String[] args) 
}//end of class WLLoggingServer_cf
