/*
 * Reports the status and mode of each drive in the drive lines from IbmDiskStorageHelper. A DRIVE
 * AT ENCLOSURE line starts a drive, and its whole text becomes the measure name. STATUS: and MODE:
 * lines set two running values, and the USABLE CAPACITY: line adds the measure and ends the drive.
 * Lines outside a drive block are ignored, so a drive's STATUS and MODE lines must come before its
 * capacity line to be counted.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IbmDsDriveStsTest extends GenericTest {

	IbmDiskStorageHelper diskHelper=null;
    public IbmDsDriveStsTest(String p[]) {
        super(p);
        this.isNewDynamicInfoTest = true;
        diskHelper=new IbmDiskStorageHelper(p);
        setMeasureCount(2);
    }

    /**
     * Computes the status and mode of each drive and adds them as measures.
     */
    public void computeMeasures(Hashtable params)
    {
    	diskHelper.setData();
    	ArrayList al = diskHelper.getDriveData();
        
        if (al == null || al.size() < 1) {
            logToErrorFile("Error","[IbmDsDriveStsTest].computeMeasures","Output not available");
            return;
        }

        // True from a DRIVE AT ENCLOSURE line until the next USABLE CAPACITY line.
        boolean i = false;
        ArrayList m = null;
        String curdrv = "";
        String lstate = "";
        String dmode = "";
        String str = "";
        // These start at -5 and keep the previous drive's values until a new STATUS or MODE line
        // sets them.
        double state_val = Double.parseDouble("-5");
        double lstate_val = Double.parseDouble("-5");
        double dmode_val = Double.parseDouble("-5");

        try {
            
            for (int j = 0; j < al.size(); j++ ) {
            	
                str = ((String)al.get(j)).toUpperCase().trim();

                if ( str.length() == 0 )
                    continue;

                
                {
                    if ( str.startsWith("DRIVE AT ENCLOSURE") )
                    {
                    	
                        curdrv = str;
                        i = true;
                        // A new list for each drive, so each addNewMeasure call gets only that
                        // drive's two values.
                        m = new ArrayList();
                    }
                    else if ( i && str.startsWith("STATUS:") )
                    {
                        StringTokenizer st = new StringTokenizer(str,":");
                        if ( st.countTokens() >= 2 ) {
                            st.nextToken();
                            lstate = st.nextToken().trim();
                        }
                        // OPTIMAL maps to 1, ONLINE 2, DEGRADED 3, FAILED 4, OFFLINE 5 and any
                        // other text 6.
                        if ( lstate.equals("OPTIMAL") ) {
                            state_val = Double.parseDouble("1");
                        }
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
                    else if ( i && str.startsWith("MODE:") )
                    {
                        StringTokenizer st = new StringTokenizer(str,":");
                        if ( st.countTokens() >= 2 ) {
                            st.nextToken();
                            dmode = st.nextToken().trim();
                        }
                        // ASSIGNED maps to 1, any mode starting with HOT to 0, anything else 2;
                        // e.g. "MODE: HOT SPARE" gives 0.
                        if ( dmode.equals("ASSIGNED") )
                            dmode_val = Double.parseDouble("1");
                        else if ( dmode.startsWith("HOT") )
                            dmode_val = Double.parseDouble("0");
                        else 
                            dmode_val = Double.parseDouble("2");

                    }
                    else if ( i && str.startsWith("USABLE CAPACITY:") )
                    {
                        // The capacity line closes the drive: status first, then mode, matching
                        // the measure count of 2.
                        m.add(new Double(state_val));
                        m.add(new Double(dmode_val));
                        if(diskHelper.debug)
                        System.out.println("[IbmDsDriveStsTest].computeMeasures " + curdrv + " ==> " + m);

                        addNewMeasure(curdrv, m);
                        // Lines up to the next drive header are ignored, so a second capacity line
                        // cannot add the same drive twice.
                        i = false;
                    }

                    continue;
                }
                
            }
        } catch(Exception e) {
            e.printStackTrace();
            logToErrorFile("Error","[IbmDsDriveStsTest].computeMeasures", e.toString());
        }
    }


    public static void main(String args[])
    {
        new IbmDsDriveStsTest(args).computeMeasures(new Hashtable());
    }
}
