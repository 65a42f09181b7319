/*
 * Reads drive channel lines from IbmDiskStorageHelper and reports three numbers for each channel:
 * its status and the states of its controller A and B links. computeMeasures calls setData, then
 * walks the lines from getDrChannData. Nothing counts until a SUMMARY line is seen. Each DRIVE
 * CHANNEL header names a channel, and the STATUS and link lines after it fill three running
 * values. A channel is reported when the next, different header arrives, or after the loop for the
 * last one, through addNewMeasure under the header text.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

public class IbmDsDrChanStsTest extends GenericTest {

    EgUtilities egu;
    /**
     * Built in the constructor from the same arguments as the test; computeMeasures uses it
     * without a null check.
     */
    IbmDiskStorageHelper diskHelper =null;

    public IbmDsDrChanStsTest(String p[]) {

        super(p);
        diskHelper = new IbmDiskStorageHelper(p);
        this.isNewDynamicInfoTest = true;
        // Three values per channel, in the order computeMeasures adds them: status, controller A
        // link, controller B link.
        setMeasureCount(3);

    }

    /**
     * Computes the status and controller link states of each drive channel
     * listed after the summary line and adds them as measures.
     */
    public void computeMeasures(Hashtable params)
    {
    	// setData is called before the channel lines are fetched, the same order every IbmDs test
    	// here follows on each run.
    	diskHelper.setData();
    	ArrayList al = new ArrayList();

        al = diskHelper.getDrChannData();
        
        if (al == null || al.size() < 1) {
            logToErrorFile("Error","[IbmDsDrChanStsTest].computeMeasures","Output not available");
            return;
        }

        // Set once a SUMMARY line is seen and never cleared, so every line before it is skipped
        // and every line after it is parsed.
        boolean i = false; 
        // -5 marks a value no line has set yet; these three are not reset when a new channel
        // header starts.
        double status = Double.parseDouble("-5");
        double linka_status = Double.parseDouble("-5");
        double linkb_status = Double.parseDouble("-5");

        try {
        	String str = "";       
        	String curInfo = "";
            
            for (int j = 0; j < al.size(); j++ ) {
            	
                // Lines are upper-cased and trimmed, so the header and prefix matches below ignore
                // case and surrounding spaces.
                str = ((String)al.get(j)).toUpperCase().trim();

                if ( str == null || str.length() == 0 )
                    continue;

                if ( str.equalsIgnoreCase("SUMMARY") )
                {
                    i = true;
                    continue;
                }

                if ( !i ) continue;

                String temp  = "";
                if ( str.startsWith("DRIVE CHANNEL") )
                {
                	info = str;

                    // A new channel starts: report the values collected for the previous one
                    if ( !curInfo.equals("") && !curInfo.equals(info) ) {
                        ArrayList m = new ArrayList();
                        
                        m.add(new Double(status));
                        m.add(new Double(linka_status));
                        m.add(new Double(linkb_status));
                        
                        if(diskHelper.debug)
                        System.out.println("[IbmDsDrChanStsTest].1111computeMeasures " + curInfo + " ==> " + m);

                        if ( curInfo != null && !curInfo.equals("") && m != null && m.size() > 0 ) {
                        	System.out.println("IbmDsDrChanStsTest :Before addNew Measure :"+ curInfo +"  Measures :"+m);
                            addNewMeasure(curInfo, m);                           
                        }
                    }

                    // Remember this header; a repeat of the same header text does not report
                    // anything.
                    curInfo = info;
                }
                else if ( str.startsWith("STATUS:") )
                {
                    // Takes the text after the first colon, e.g. "STATUS: DEGRADED" gives DEGRADED
                    // and status 3; unrecognised text gives 6.
                    temp = str.substring(str.indexOf(":")+1).trim();
                    if ( temp == null || temp.length() == 0 ) {
                        status = Double.parseDouble("-5");
                    }
                    if ( temp.equals("OPTIMAL") )
                        status = Double.parseDouble("1");
                    else if ( temp.equals("ONLINE") )
                        status = Double.parseDouble("2");
                    else if ( temp.equals("DEGRADED") )
                        status = Double.parseDouble("3");
                    else if ( temp.equals("FAILED") )
                        status = Double.parseDouble("4");
                    else if ( temp.equals("OFFLINE") )
                        status = Double.parseDouble("5");
                    else 
                        status = Double.parseDouble("6");
                }
                else if ( str.startsWith("CONTROLLER A LINK STATUS:") )
                {
                    // 25 is the length of the prefix, so "CONTROLLER A LINK STATUS: UP" leaves UP,
                    // mapped to 0; FAILED is 1, DOWN 2, other text 3 and an empty value -5.
                    temp = str.substring(str.indexOf("CONTROLLER A LINK STATUS:")+25).trim();
                    if ( temp == null || temp.length() == 0 ) {
                        linka_status = Double.parseDouble("-5");
                    }
                    else if ( temp.equals("UP") )
                        linka_status = Double.parseDouble("0");
                    else if ( temp.equals("FAILED") )
                        linka_status = Double.parseDouble("1");
                    else if ( temp.equals("DOWN") )
                        linka_status = Double.parseDouble("2");
                    else 
                        linka_status = Double.parseDouble("3");
                }
                else if ( str.startsWith("CONTROLLER B LINK STATUS:") )
                {
                    // Same prefix length and mapping as link A, applied to controller B.
                    temp = str.substring(str.indexOf("CONTROLLER B LINK STATUS:")+25).trim();
                    if ( temp == null || temp.length() == 0 ) {
                        linkb_status = Double.parseDouble("-5");
                    }
                    else if ( temp.equals("UP") )
                        linkb_status = Double.parseDouble("0");
                    else if ( temp.equals("FAILED") )
                        linkb_status = Double.parseDouble("1");
                    else if ( temp.equals("DOWN") )
                        linkb_status = Double.parseDouble("2");
                    else 
                        linkb_status = Double.parseDouble("3");
                }
            }

            
            // The last channel has no following header, so it is reported here; if no DRIVE
            // CHANNEL line followed SUMMARY, nothing is added.
            if ( !curInfo.equals("") )
            {
                ArrayList m = new ArrayList();

                m.add(new Double(status));
                m.add(new Double(linka_status));
                m.add(new Double(linkb_status));
                
                if(diskHelper.debug)
                System.out.println("[IbmDsDrChanStsTest].22222computeMeasures " + info + " ==> " + m);
                if ( curInfo != null && !curInfo.equals("") && m != null && m.size() > 0 ) {
                	System.out.println("[IbmDsDrChanStsTest].22222computeMeasures " + info + " ==> " + m);
                    addNewMeasure(curInfo, m);
                }
            }
            
        } catch(Exception e) {
            // Any exception ends the walk, but channels already passed to addNewMeasure stay
            // added.
            e.printStackTrace();
            logToErrorFile("Error","[IbmDsDrChanStsTest].computeMeasures", e.toString());
		}
    }

    /**
     * Replaces every occurrence of findStr in src with replaceStr, scanning src from the end so
     * earlier match positions in the buffer are still valid. For replace("1,234,567", ",", ""),
     * matches are found at 5 and then 1, giving "1234567".
     */
    public static final String replace(String src, String findStr,String replaceStr)
    {
        StringBuffer sBuf = new StringBuffer(src);

        int findStrLen = findStr.length();
        int idx = src.length();

        while ((idx = src.lastIndexOf(findStr,idx - 1)) > -1)
            sBuf.replace(idx,idx + findStrLen,replaceStr);

        return (sBuf.toString());
    }
   
    /**
     * Runs one collection with the command-line arguments and an empty parameter table.
     */
    public static void main(String args[])
    {
        new IbmDsDrChanStsTest(args).computeMeasures(new Hashtable());
    }
}
