/*
 * Reports the status of each power-fan canister in the enclosure lines from IbmDiskStorageHelper,
 * naming each canister after the enclosure it belongs to. An enclosure header line sets a prefix
 * that applies to every canister line until the next header. Each canister line holding STATUS is
 * split at the colon into a name and a status, and one measure is added for it.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IbmDsFanCanStsTest extends GenericTest {

	 IbmDiskStorageHelper diskHelper=null;

    public IbmDsFanCanStsTest(String p[]) {

        super(p);
        this.isNewDynamicInfoTest = true;
        diskHelper = new IbmDiskStorageHelper(p);
        setMeasureCount(1);

    }

    /**
     * Computes the status of each power-fan canister, prefixed by its enclosure,
     * and adds it as a measure.
     */
    public void computeMeasures(Hashtable params)
    {
    	diskHelper.setData();
    	
    	ArrayList al = diskHelper.getEnclosureData();

        if (al == null || al.size() < 1) {
            logToErrorFile("Error","[IbmDsFanCanStsTest].computeMeasures","Output not available");
            return;
        }

        String str = "";
        int j = 0;      
        String canister = "";
        String sts = "";
        double sts_val = 0;
        StringTokenizer st = null;
        ArrayList m = null;
    	// Stays empty until the first enclosure header, so a canister before it is named "/"
    	// followed by its own text.
    	String infoPrefix ="";
    	String enclosureName = "";
        try {
            
            for (j = 0; j < al.size(); j++ ) {
                str = ((String)al.get(j)).toUpperCase().trim();
                if ( str.length() == 0 )
                    continue;
                // Each header is expected to contain "OVERALL COMPONENT INFORMATION". Without it,
                // the whole line is used as the enclosure text.
                if(str.indexOf("CONTROLLER/DRIVE EXPANSION")>-1 || str.indexOf("DRIVE ENCLOSURE") > -1 || str.indexOf("CONTROLLER ENCLOSURE") > -1 || str.indexOf("DRIVE EXPANSION") > -1){
                	// Enclosure header line: remember the enclosure for the following canisters
                	int markerIdx = str.indexOf("OVERALL COMPONENT INFORMATION");
                	// e.g. "DRIVE ENCLOSURE 1 OVERALL COMPONENT INFORMATION" gives "DRIVE
                	// ENCLOSURE 1".
                	infoPrefix = (markerIdx > -1 ? str.substring(0,markerIdx) : str).trim();
                	if(infoPrefix != null && infoPrefix.trim().length() > 0){
                		// Keeps the text from the last space onward, space included, so the
                		// example becomes "ENCLOSURE  1" with two spaces.
                		enclosureName = infoPrefix.substring(infoPrefix.lastIndexOf(" "));
                		infoPrefix = "ENCLOSURE " +enclosureName;
                	}
                	System.out.println("IbmDsFanCanStsTest infoPrefix:"+infoPrefix);
                }else{
                
                if ( str.indexOf("POWER-FAN CANISTER") > -1 || str.indexOf("POWER-FAN CRU") > -1 ) {
                    if ( str.indexOf("STATUS") > -1 ) {
                        m = new ArrayList();
                        // The first colon part is the canister name and the second is the status;
                        // a line without a colon keeps the previous canister's name and status.
                        st = new StringTokenizer(str,":");
                        if ( st.countTokens() >= 2 ) {
                            canister = st.nextToken().trim();
                            sts = st.nextToken().trim();
                        }
                        // OPTIMAL maps to 1, ONLINE 2, DEGRADED 3, FAILED 4, OFFLINE 5 and any
                        // other text 6.
                        if ( sts.equals("OPTIMAL") )
                            sts_val = Double.parseDouble("1");
                        else if ( sts.equals("ONLINE") )
                            sts_val = Double.parseDouble("2");
                        else if ( sts.equals("DEGRADED") )
                            sts_val = Double.parseDouble("3");
                        else if ( sts.equals("FAILED") )
                            sts_val = Double.parseDouble("4");
                        else if ( sts.equals("OFFLINE") )
                            sts_val = Double.parseDouble("5");
                        else 
                            sts_val = Double.parseDouble("6");
                        
                        // e.g. "ENCLOSURE  1/POWER-FAN CANISTER (LEFT) STATUS" for a line
                        // "POWER-FAN CANISTER (LEFT) STATUS: OPTIMAL" under that enclosure.
                        canister = infoPrefix+"/" +canister;
                        m.add(new Double(sts_val));
                        if(diskHelper.debug)
                        System.out.println("[IbmDsFanCanStsTest].computeMeasures " + canister + " ==> " + m);
                        addNewMeasure(canister, m);
                    }
                    continue;
                }
            }
            }
        } catch(Exception e) {
            e.printStackTrace();
            logToErrorFile("Error","[IbmDsFanCanStsTest].computeMeasures", e.toString());
        }

    }

    public static void main(String args[])
    {
        new IbmDsFanCanStsTest(args).computeMeasures(new Hashtable());
    }
}
