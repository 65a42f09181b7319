/*
 * Reports the link status of each drive interface found in the controller lines from
 * IbmDiskStorageHelper. A DRIVE INTERFACE: line arms the parser, and CHANNEL: and CURRENT ID:
 * lines name the interface. The first LINK STATUS: line after that adds one measure and disarms
 * the parser until the next DRIVE INTERFACE: line.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IbmDsDriveIfStsTest extends GenericTest {
	
	IbmDiskStorageHelper diskHelper=null;

    public IbmDsDriveIfStsTest(String p[]) {
        super(p);
        this.isNewDynamicInfoTest = true;
        diskHelper=new IbmDiskStorageHelper(p);
        setMeasureCount(1);
    }

    /**
     * Computes the link status of each drive interface channel and adds it as a measure.
     */
    public void computeMeasures(Hashtable params)
    {
    	diskHelper.setData();
        ArrayList al = diskHelper.getControllerData();

        
        if (al == null || al.size() < 1) {
            logToErrorFile("Error","[IbmDsDriveIfStsTest].computeMeasures","Output not available");
            return;
        }
        
        // Non-zero while inside a drive interface block; it is reset after the block's first LINK
        // STATUS line, so later link lines in the same block are ignored.
        int i = 0;
        int j = 0;       
        String channel = "";
        String cur_id = "";
        double ls_val = Double.parseDouble("-5");
        double dloc_val = Double.parseDouble("-5");
        String dloc = null;
        String lstate = "";

        try {
            String str = "";
            
            for ( j = 0; j < al.size(); j++ )
            {
                str = ((String)al.get(j)).toUpperCase().trim();

                if ( str.length() == 0 ) continue;

                   
                if ( str.startsWith("DRIVE INTERFACE:") )
                {
                    i = 1;
                }
                else if ( i != 0 && str.startsWith("CHANNEL:") )
                {
                    // Joins the first two colon-separated parts, so "CHANNEL: 1" becomes
                    // "CHANNEL_1"; channel keeps its previous value if the line has no colon.
                    StringTokenizer st = new StringTokenizer(str,":");
                    if ( st.countTokens() >= 2 )
                        channel = st.nextToken().trim() + "_" + st.nextToken().trim();
                }
                else if ( i != 0 && str.startsWith("CURRENT ID:") )
                {
                    StringTokenizer st = new StringTokenizer(str,":");
                    if ( st.countTokens() >= 2 )
                        cur_id = st.nextToken().trim() + "_" + st.nextToken().trim();
                }
                else if ( i != 0 && str.startsWith("LINK STATUS:") )
                {
                    StringTokenizer st = new StringTokenizer(str,":");
                    // Reset so that a LINK STATUS line with no value maps to 2 rather than reusing
                    // the previous interface's state.
                    lstate = "";
                    if ( st.countTokens() >= 2 ) {
                        st.nextToken();
                        lstate = st.nextToken().trim();
                    }
                    // UP maps to 1, FAILED to 0 and anything else to 2.
                    if ( lstate.equals("UP") )
                        ls_val = Double.parseDouble("1");
                    else if ( lstate.equals("FAILED") )
                        ls_val = Double.parseDouble("0");
                    else 
                        ls_val = Double.parseDouble("2");

                    ArrayList m = new ArrayList();
                    // The measure name joins both parts, e.g. "CHANNEL: 1" and "CURRENT ID: 5"
                    // give "CHANNEL_1_CURRENT ID_5".
                    info = channel + "_" + cur_id;
                    m.add(new Double(ls_val));
                    if(diskHelper.debug)
                    System.out.println("[IbmDsDriveIfStsTest].compute ==>"+info+"  ==> "+m);
                    addNewMeasure(info, m);
                    i = 0;

                }

            }
        
    } catch(Exception e) {
        e.printStackTrace();
        logToErrorFile("Error","[IbmDsDriveIfStsTest].computeMeasures", e.toString());
    }

    }

    public static void main(String args[])
    {
        new IbmDsDriveIfStsTest(args).computeMeasures(new Hashtable());
    }
}
