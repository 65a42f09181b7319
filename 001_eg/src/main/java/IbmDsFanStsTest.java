/*
 * Reports the status of each fan in the enclosure lines from IbmDiskStorageHelper. A FAN STATUS
 * line sets the fan's status code, and the next LOCATION line adds that code as a measure named by
 * the location text. Lines outside that pair are ignored.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IbmDsFanStsTest extends GenericTest {
	
	IbmDiskStorageHelper diskHelper=null;

    public IbmDsFanStsTest(String p[]) {
        super(p);
        this.isNewDynamicInfoTest = true;
        diskHelper=new IbmDiskStorageHelper(p);
        setMeasureCount(1);
    }

    /**
     * Computes the status of each fan and adds it as a measure for the fan's location.
     */
    public void computeMeasures(Hashtable params)
    {
        
    	
       diskHelper.setData();
       
       ArrayList al = diskHelper.getEnclosureData();
        
        if (al == null || al.size() < 1) {
            logToErrorFile("Error","[IbmDsFanStsTest].computeMeasures","Output not available");
            return;
        }

        // True from a FAN STATUS line until the LOCATION line that reports it.
        boolean i = false;
        ArrayList m = null;

        String loc = "";
        String lstate = "";
        double state_val = Double.parseDouble("-5");

        try {

            String str = "";
            for (int j = 0; j < al.size(); j++ ) {
            	
                str = ((String)al.get(j)).toUpperCase().trim();
                if ( str.length() == 0 )
                    continue;

                // lstate keeps the previous fan's text if this line has no colon.
                if ( str.startsWith("FAN STATUS") ) {
                    i = true;
                    m = new ArrayList();

                    StringTokenizer st = new StringTokenizer(str,":");
                    if ( st.countTokens() >= 2 ) {
                        st.nextToken();
                        lstate = st.nextToken().trim();
                    }
                    // OPTIMAL maps to 1, ONLINE 2, DEGRADED 3, FAILED 4, OFFLINE 5 and any other
                    // text 6.
                    if ( lstate.equals("OPTIMAL") )
                        state_val = Double.parseDouble("1");
                    else if ( lstate.equals("ONLINE") )
                        state_val = Double.parseDouble("2");
                    else if ( lstate.equals("DEGRADED") )
                        state_val = Double.parseDouble("3");
                    else if ( lstate.equals("FAILED") )
                        state_val = Double.parseDouble("4");
                    else if ( lstate.equals("OFFLINE") )
                        state_val = Double.parseDouble("5");
                    else 
                        state_val = Double.parseDouble("6");

                }
                else if ( i && str.startsWith("LOCATION") )
                {
                    // The second colon part is the name, e.g. "LOCATION: FRONT" gives FRONT;
                    // without a colon the previous fan's location is reused.
                    StringTokenizer st = new StringTokenizer(str,":");
                    if ( st.countTokens() >= 2 ) {
                        st.nextToken();
                        loc = st.nextToken().trim();
                    }

                    m.add(new Double(state_val));
                    if(diskHelper.debug)
                    System.out.println("[IbmDsFanStsTest].computeMeasures " + loc + " ==> " + m);
                    addNewMeasure(loc, m);
                    // Disarmed so that LOCATION lines belonging to other components do not add
                    // more fan measures.
                    i = false;
                }
            }
            
        } catch(Exception e) {
            e.printStackTrace();
            logToErrorFile("Error","[IbmDsFanStsTest].computeMeasures", e.toString());
        }


    }

    public static void main(String args[])
    {
        new IbmDsFanStsTest(args).computeMeasures(new Hashtable());
    }
}
