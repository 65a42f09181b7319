/**
 * Reports five measures per disk from text lines the SAN helper returns after setData. Lines are
 * read as "name : value" and matched on upper-cased text. Each diskname line starts a new disk and
 * emits the values gathered for the previous one; the last disk is emitted after the loop. The
 * values are operational state, formatted capacity divided by 1,000,000, drive type, media
 * accessible and failure predicted. Any value never seen stays -5.
 */
public class HpEvaDiskStsTest extends GenericTest {

	EgHpEvaSanHelper hpCntlr = null;
	
    public HpEvaDiskStsTest(String[] argv) {
        super(argv);
        hpCntlr = new EgHpEvaSanHelper(argv);
        setMeasureCount(5);
    }

    public void computeMeasures(java.util.Hashtable hshConfiguration) {
    	hpCntlr.setData();
    	java.util.ArrayList diskLst = hpCntlr.getDiskData();
    	if(diskLst == null || diskLst.size() < 1) {
    		logToErrorFile("Error", "HpEvaDiskStsTest.computeMeasures", "Controller Status data not available");
    		return;
    	}
    	String diskName = "";
    	double diskStatus = -5;
    	double capsity = -5;
    	double Drive_Type = -5;
    	double Media_Accessible = -5;
    	double Failure_Predicted = -5;
    	boolean isFound = false;
    	for(int i = 0; i <diskLst.size();i++) {
    	    String rawTxt = (String)diskLst.get(i);
    	    if(rawTxt == null || rawTxt.trim().length() == 0)
    	        continue;
    	    String txt = rawTxt.toUpperCase().trim();
    	    // Keywords need a trailing space, such as "diskname : d1". isFound makes attribute
    	    // lines before the first diskname line be ignored.
    	    if(txt.startsWith("DISKNAME ")) {
    	        if(diskName != null && diskName.length() > 0) {
    	            java.util.ArrayList measureLst = new java.util.ArrayList();
    	            measureLst.add(new Double(diskStatus));
    	            measureLst.add(new Double(capsity));
    	            measureLst.add(new Double(Drive_Type));
    	            measureLst.add(new Double(Media_Accessible));
    	            measureLst.add(new Double(Failure_Predicted));
    	            if(hpCntlr.debug) {
    	            	System.out.println("[HpEvaDiskStsTest] ==> "+diskName+" ==> "+measureLst);
    	            }
    	            addNewMeasure(diskName,measureLst);
    	            // Values are reset so a disk missing a line reports -5 rather than the
    	            // previous disk's value.
    	            diskStatus = -5;
    	            capsity = -5;
    	            Drive_Type = -5;
    	            Media_Accessible = -5;
    	            Failure_Predicted = -5;
    	        }
    	        isFound = true;
            	// The name comes from rawTxt to keep its case, while values are read from the
            	// upper-cased txt so comparisons ignore case.
            	diskName = getRHS(rawTxt);
    	    }else if(isFound && txt.startsWith("OPERATIONALSTATE ")) {
    	        String cntlStsStr = getRHS(txt);
    	        // GOOD, ATTENTION or NORMAL gives 1, FAILED or BAD gives 0, and anything else
    	        // gives 2.
    	        if(cntlStsStr.equals("GOOD") || cntlStsStr.equals("ATTENTION") || cntlStsStr.equals("NORMAL")) 
	    	       diskStatus = 1;
		    	else if(cntlStsStr.equals("FAILED") || cntlStsStr.equals("BAD")) 
		    		 diskStatus = 0;
		    	 else diskStatus = 2;
    	    }else if(isFound && txt.startsWith("FORMATTEDCAPACITY ")) {
    	    	try { 
            		// For example "formattedcapacity : 146800000000" gives 146800; a non-numeric
            		// value gives -5.
            		capsity = Double.parseDouble(getRHS(rawTxt))/1000000;
            	}catch(Exception ite) {
            		capsity = -5;
            	}
    	    }else if(isFound && txt.startsWith("DISKDRIVETYPE ")) {
    	        String dinamicPoolSts = getRHS(txt);
    	        if(dinamicPoolSts.equals("ONLINE")) 
    	         	Drive_Type = 1;
    	         else if(dinamicPoolSts.equals("OFFLINE")){
    	           Drive_Type = 0;
    	         }else Drive_Type = 2;
    	    }else if(isFound && txt.startsWith("MEDIAACCESSIBLE ")) {
    	    	       String mdclPoolSts = getRHS(txt);
    	         	if(mdclPoolSts.equals("YES")) 
    	         		Media_Accessible = 1;
    	         	else if(mdclPoolSts.equals("NO")) {
    	            	Media_Accessible = 0;
    	         	}else Media_Accessible = 2;
    	    }else if(isFound && txt.startsWith("FAILUREPREDICTED ")) {
    	       String fanSts = getRHS(txt);
    	       if(fanSts.equals("NO")) 
    	         	Failure_Predicted = 0;
    	       else if(fanSts.equals("YES")) 
    	            Failure_Predicted = 1;
    	       else Failure_Predicted = 2;
    	   }
   		}
   		if(diskName != null && diskName.length() > 0) {
            java.util.ArrayList measureLst = new java.util.ArrayList();
            measureLst.add(new Double(diskStatus));
            measureLst.add(new Double(capsity));
            measureLst.add(new Double(Drive_Type));
            measureLst.add(new Double(Media_Accessible));
            measureLst.add(new Double(Failure_Predicted));
            System.out.println("[HpEvaDiskStsTest] outside ==> "+diskName+" ==> "+measureLst);
            if(hpCntlr.debug) {
            	System.out.println("[HpEvaDiskStsTest] ==> "+diskName+" ==> "+measureLst);
            }
            addNewMeasure(diskName,measureLst);
        }
    }
	
	/**
	 * Returns the trimmed text between the first and second colon. For example, "x : 12:30" gives
	 * "12", and a line with no colon gives "".
	 */
	private  String  getRHS(String input) {
	    try {
	        java.util.StringTokenizer token = new java.util.StringTokenizer(input,":");
	        token.nextToken();
	        return  token.nextToken().trim();
	    }catch(Exception e) {
	        // no value after the separator
	    }
	    return "";
	 }
     /**
      * One cycle with an empty configuration table.
      */
     public static void main(String[] argv) {
    	 HpEvaDiskStsTest obj = new HpEvaDiskStsTest(argv);
        java.util.Hashtable h1 = new java.util.Hashtable();
        obj.computeMeasures(h1);
    }

}
