/*
 * Reports the status and the days until replacement of each battery in the enclosure lines from
 * IbmDiskStorageHelper. A BATTERY STATUS: line starts a battery and sets its status, and a
 * LOCATION: line names it. The DAYS UNTIL REPLACEMENT: line parses the day count and adds both
 * values under the location. The name comes from whichever LOCATION: line came last, so that line
 * must appear before the days line.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IbmDsEncBattStsTest extends GenericTest {
	
	IbmDiskStorageHelper diskHelper=null;
    public IbmDsEncBattStsTest(String p[]) {
        super(p);
        this.isNewDynamicInfoTest = true;
        diskHelper=new IbmDiskStorageHelper(p);
        setMeasureCount(2);
    }

    /**
     * Computes the status and the days until replacement of each enclosure battery
     * and adds them as measures.
     */
    public void computeMeasures(Hashtable params)
    {
    	diskHelper.setData();
    	ArrayList al = diskHelper.getEnclosureData();
        
        if (al == null || al.size() < 1) {
            logToErrorFile("Error","[IbmDsEncBattStsTest].computeMeasures","Output not available");
            return;
        }

        // True from a BATTERY STATUS line until its days line adds the measure.
        boolean i = false;
        ArrayList m = null;

        String loc = "";
        String lstate = "";
        String temp = "";
        String readadj = "";
        String readajdt = "";
        double state_val = Double.parseDouble("-5");
        double batteryLife = Double.parseDouble("-5");
        double temprg_val = Double.parseDouble("-5");
        String str = "";
        int j = 0;

        try {
        	
            StringTokenizer st = null; 
            
            for (j = 0; j < al.size(); j++ ) {
            	
                str = ((String)al.get(j)).toUpperCase().trim();

                if ( str.length() == 0 )
                    continue;

                // Status codes: OPTIMAL 1, ONLINE 2, DEGRADED 3, FAILED 4, OFFLINE 5, any other
                // text 6.
                if ( str.startsWith("BATTERY STATUS:") )
                {
                    i = true;
                    m = new ArrayList();

                    st = new StringTokenizer(str,":");
                    if ( st.countTokens() >= 2 ) {
                        st.nextToken();
                        lstate = st.nextToken().trim();
                    }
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
                else if ( str.startsWith("LOCATION:") )
                {
                    // Not gated by the battery flag, so any LOCATION line in the enclosure data
                    // replaces loc, including lines for other components.
                    st = new StringTokenizer(str,":");
                    if ( st.countTokens() >= 2 ) {
                        st.nextToken();
                        loc = st.nextToken().trim();
                    }
                }
                else if ( i && str.startsWith("DAYS UNTIL REPLACEMENT:") )
                {
                    // Splits on spaces, so the fourth token is the count; e.g. "DAYS UNTIL
                    // REPLACEMENT: 1,234" gives 1,234.
                    st = new StringTokenizer(str," ");
                    double batteryLife_val = 0;
                    try {
                        // skip "DAYS", "UNTIL", "REPLACEMENT:"
                        for (int k = 0 ; k < 3 ; k++) {
                            st.nextToken();
                        }
                        temp = st.nextToken().trim();
                        // A count containing a comma goes through diskHelper.replace with "," and
                        // "" before it is parsed.
                        if(temp.indexOf(",")>0){
                        temp=diskHelper.replace(temp, ",", "");	
                        }
                        batteryLife_val = Double.parseDouble(temp);
                    } catch(Exception e) {
                        // A missing token or an unparsable count gives -5 and lets the loop
                        // continue.
                        batteryLife_val = Double.parseDouble("-5");
                    }

                    // Status first, then days, matching the measure count of 2.
                    m.add(new Double(state_val));
                    m.add(new Double(batteryLife_val));
                    if(diskHelper.debug)
                    System.out.println("[IbmDsEncBattStsTest].computeMeasures " + loc + " ==> " + m);
                    addNewMeasure(loc, m);
                    i = false;
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
            logToErrorFile("Error","[IbmDsEncBattStsTest].computeMeasures", e.toString());
        }
    }
    


    public static void main(String args[])
    {
        new IbmDsEncBattStsTest(args).computeMeasures(new Hashtable());
    }
}
