import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Class to monitor the sessions running in the database
 */
public class DbSessionsTest extends DbBaseTest {
    private static String sessionId = "SESSIONID";
    private static String sessionType = "SESSIONTYPE";
    private static String userName = "USERNAME";
    private static String startDate = "STARTDATE";
    private static String appNode = "APPLICATIONNODE";
    private static String appProcs = "APPLICATIONPROCESS";
    private static String appType = "APPLICATIONTYPE";
	private static String catalogCacheUsedSize = "CATALOGCACHEUSEDSIZE";

    /**
     * Eight-column rows read by DbSessionsTest_DD; the count must stay in step with the width
     * check there.
     */
    ArrayList ddResults = null;
	
    public DbSessionsTest(String args[]) {
        super(args);
        setMeasureCount(1);
	}
	
	public void freeTest() {
		ddResults = new ArrayList();
	}
	
    public static void main(String args[]) {
        DbSessionsTest sess = new DbSessionsTest(args);
        sess.computeMeasures(new Hashtable());
    }

    /** Called from framework */
    public void computeMeasures(Hashtable h) {
        ArrayList al = null;
        
        // get the list of sessions
        String query = "select sessionid, username, sessiontype, startdate, applicationnode, applicationprocess, applicationtype, catalogcacheusedsize from sessions";
		
        // get the output from the command
		ArrayList output = getOutput(query);
		
        al = parseOutput(output);
        if(al == null || al.size() == 0) {
            // no rows were available so just add -5 to the al
			if (al == null)
				al = new ArrayList();
				
            al.add(new Double(-5D));
        } 
        
		System.out.println("al upload:" + al);
		addNewMeasure(al);
	}
    
    /** parses the result and returns the number of sessions */
    private ArrayList parseOutput(ArrayList aParam) {
        Hashtable htData = null;
        ArrayList al = new ArrayList();
		
        String strVal = null, strHVal = null, strIPAddr = null, tmpToken = ".";
        int indx = 0;
        double dVal = -5D;
        
		ddResults = new ArrayList();
		
        // check for validity of data
        if((aParam == null) || (aParam.size() <= 0)) {
            return null;
        }
        // the measure is the number of sessions
        ArrayList alReturn = new ArrayList();
        // The count is taken before rows are checked, but an empty row still makes the whole
        // result null.
        alReturn.add(new Double(aParam.size()));
        
        // parse to create hash tables for each of the rows
        for(int i = 0; i < aParam.size(); i++) {
            // get the Hashtable for this row
            dVal = -5.0;
            htData = (Hashtable) aParam.get(i);
            if((htData == null) || (htData.size() <= 0)) {
                return null;
            } 

            al = new ArrayList();
            // HH is the 0-23 hour field, so the start time is read and printed with its hour of
            // the day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat output = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            // The parse position is created for each row because a successful parse moves it
            // forward.
            ParsePosition pp = new ParsePosition(0);
			
			String strSDate = null;
			
            strSDate = null;
            strVal = null;
            
			// row 1, session id
			String strSessId = getMeasureValue(htData, sessionId);
			
			// row 2, session type
			strHVal = getMeasureValue(htData, sessionType);
			
			// row 3, user name
			strIPAddr = getMeasureValue(htData, userName);
			
			// row 4, start date
            strVal = getMeasureValue(htData, startDate);
            if(strVal != null) {
                // Cuts the fractional seconds at the first dot so the pattern can parse the rest.
                indx = strVal.indexOf(tmpToken);
                if(indx >= 0) {
                    strVal = strVal.substring(0, indx);    
                }
                strSDate = null;
                
                // If the text does not match the pattern, parse returns null and format throws,
                // which is not caught here.
                strSDate = output.format(sdf.parse(strVal, pp));
            }
			
			// row 5, app node
			String strAppNode = getMeasureValue(htData, appNode);
			
			// row 6, app procs
			String strAppProcesses = getMeasureValue(htData, appProcs);
			
			// row 7, app type
			String strAppType = getMeasureValue(htData, appType);
			
			// row 8, cache size
            double dSize = getValue(getMeasureValue(htData, catalogCacheUsedSize));
			
			// scale down by 1024
			if(dSize > 0.0) {
				// Example: 2048 becomes 2.0; a -5 or zero size is kept as it is.
				dSize = dSize / 1024.0;
			}

			// Column order here defines the uploaded line layout.
			al.add(strSessId);
			al.add(strHVal);
			al.add(strIPAddr);
			al.add(strSDate);
			al.add(strAppNode);
			al.add(strAppProcesses);
			al.add(strAppType);
			al.add(new Double(dSize));
				
			ddResults.add(al);
        }
        
		System.out.println("ddresults:" + ddResults);
		
        return alReturn;
    }
 
	/** returns the value for the given column */
	private String getMeasureValue(Hashtable ht, String s) {
		String vReurn = null;
		
        String strVal = (String) ht.get(s);
		return strVal;		
	}
	
    /** utility function to get the double value */
    private double getValue(String aParam) {
        double dReturn = 0.0;
        
        // no value, return -5
        if(aParam == null) {
            return -5D;    
        }
        
        // parse the value, -5 if it is not a number
        try {
            dReturn = Double.parseDouble(aParam);    
        } catch (NumberFormatException ne) {
            dReturn = -5.0;
        }   
        
        return dReturn;
    }

}
