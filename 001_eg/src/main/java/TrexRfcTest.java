/*
 * Runs a check script, scans its text output for three check sections and reports one measure
 * each, in this order: configuration status, server status and destination count. A section opens
 * at its heading line; its "Result Type" line sets a status of 0 for success, 1 for warning or 2
 * for error, and its "Return Text" line closes it. For a section that did not succeed, the text
 * after "Return Text:" goes into a DD field that TrexRfcTest_DD reads. initData resets the
 * measures and DD fields before each run.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TrexRfcTest extends TrexBase {
	
	String scriptStr = "checkBIARfc.py";
	
  //order of meas
  public static final ArrayList dummyMeasList = new ArrayList();
  /**
   * The configuration and server sections close as soon as they read Success, so only a
   * non-success section reaches its Return Text.
   */
  public static final Double okDbl = new Double(0);
  public static final Double warnDbl = new Double(1);
  public static final Double errorDbl = new Double(2);
  
  static {
  	// Sent unchanged when the script gives no output, and copied into the measures by initData, so
  	// a section whose heading never appears reports these values.
  	dummyMeasList.add(new Double(-5) );
  	dummyMeasList.add(new Double(-5) );
  	dummyMeasList.add(new Double(0) );
  }
  
  static ArrayList refMeasList = new ArrayList();
  static {
  	// Lines in the layout the parse loop scans: a "--> Result: check ..." heading, then Result
  	// Type, Return Code and Return Text lines.
  	refMeasList.add("=================> unknown TableField for serialization found!! SNC_ACTIVE");
  	refMeasList.add("=================> unknown TableField for serialization found!! SNC_ACTIVE");
  	refMeasList.add("--> Result: check multi threaded RfcServers:");
  	refMeasList.add("      Result Type:  Success ");
  	refMeasList.add("      Return Code:  0 ");
  	refMeasList.add("      Return Text:  RFC Check: RFC server mode is multi threaded.");
  	refMeasList.add("--> Result: check RFC configuration:");
  	refMeasList.add("      Result Type:  Warning");
  	refMeasList.add("      Return Code:  19");
  	refMeasList.add("      Return Text:  RFC Check: More than one SAP System connected to TREX. This is not supported for BIA. Config Mode: automatic");
  	refMeasList.add("--> Result: check configured RfcServers and Threads are running:");
  	refMeasList.add("      Result Type:  Error");
  	refMeasList.add("      Return Code:  17");
  	refMeasList.add("      Return Text:  Inactive RfcServers: inactive1, inactive2");
  	refMeasList.add("--> Result: check number of configured RfcServer threads:");
  	refMeasList.add("      Result Type:  Warning");
  	refMeasList.add("      Return Code:  0");
  	refMeasList.add("\t   Return Text:  RFC Check: Number of RfcServer Threads/Processes. Data found: EGS:TREX_EGS numRfcServers=2 (numInstances=2 numTrexHosts=1 numAppServers=1) totalWPs=14 (totalDiaWPs=10 totalBgdWPs=4)");
  	
  }
  
  /**
   * A null DD field means no diagnosis; TrexRfcTest_DD returns without uploading for it.
   */
  String rfcErrorDD = null;
  String rfcServerErrorDD = null;
  String availableDestErrorDD = null;
  
  Double rfcConfigStatDbl = null;
  Double rfcSrvrStatDbl = null;
  Double numAvailDestDbl = null;
  
  public TrexRfcTest(String argv[]) {
    super(argv);
    printOut ("Script is " + scriptStr);
  }
  
  public void initData() {
    rfcConfigStatDbl = (Double)dummyMeasList.get(0); 
    rfcSrvrStatDbl = (Double)dummyMeasList.get(1);
    numAvailDestDbl = (Double)dummyMeasList.get(2);
    
    rfcErrorDD = null;
    rfcServerErrorDD = null;
    availableDestErrorDD = null;
  }
  
  
  /**
   * Runs the RFC check script, parses its output and reports the measures.
   * @param params Hashtable
   */
  public void debugComputeMeasures(Hashtable params, boolean sendMeas) {
    //reset measures
  	initData();
  	
    int checkConfig = 0;
    int checkSrvrStat = 0;
    int checkDestNum = 0;
    
    //get output
    ArrayList retLines = execScript(scriptStr);
    
    if(retLines == null) {
      printOut("No output received. Sending dummy measures");
      if(sendMeas){
      	addNewMeasure(dummyMeasList);
			}
      return;
    }
    
    // Only the first element of the script result is read, as the list of output lines.
    ArrayList retStr = (ArrayList)retLines.get(0);
    ArrayList meas = null;
    
    Double d = null;
    StringTokenizer stok = null;
    
    //main loop to parse
    for (int i=0; i<retStr.size(); i++) {
      String line = (String)retStr.get(i);
      
      // An open section takes precedence, so heading lines are matched only while no section is
      // open.
      if(checkConfig != 0){
      	if( line.indexOf("Result Type") > -1 ){
      		rfcConfigStatDbl = getTypeDbl(line);
      		if(rfcConfigStatDbl.doubleValue() == okDbl.doubleValue()) { //only stop if it's okay
      			checkConfig = 0;
      		}
      	} else {
      		int l = line.indexOf("Return Text");
      		if(l > -1) {
      			// 12 is the length of "Return Text:", so "      Return Text:  Inactive RfcServers:
      			// inactive1" keeps "  Inactive RfcServers: inactive1", with its leading spaces.
      			rfcErrorDD = line.substring(l+12); // text after "Return Text:" -> for dd
      			checkConfig = 0;
      		}
      	}
      } else if(checkSrvrStat != 0) {
      	if( line.indexOf("Result Type") > -1 ){
      		rfcSrvrStatDbl = getTypeDbl(line);
      		if(rfcSrvrStatDbl.doubleValue() == okDbl.doubleValue()) { //only stop if it's okay
      			checkSrvrStat = 0;
      		}
      	} else {
      		int l = line.indexOf("Return Text");
      		if(l > -1) {
      			rfcServerErrorDD = line.substring(l+12); // text after "Return Text:" -> for dd
      			checkSrvrStat = 0;
      		}
      	}
      } else if(checkDestNum != 0) {
      	// Success does not close this section, because the Return Text line is still needed for
      	// the count.
      	if( line.indexOf("Result Type") > -1 ){
      		numAvailDestDbl = getTypeDbl(line);
      		
      	} else {
      		int l = line.indexOf("Return Text");
      		if(l > -1) {
      			checkDestNum = 0;
      			
      			boolean goodCheck = false;
      			// A non-success status stays as the measure and the text goes to the DD; on
      			// success the measure becomes the number of "/"-separated parts, e.g. "a/b/c"
      			// gives 3.0.
      			if(this.numAvailDestDbl.doubleValue() != okDbl.doubleValue()) {
      				availableDestErrorDD = line.substring(l+12); 
      			} else { //count the "/"-separated parts of the text
      				String str = line.substring(l+12);
      				StringTokenizer st = new StringTokenizer(str, "/");
      				numAvailDestDbl = new Double(st.countTokens());
      			}
      		}
      	}
      } else if(line.indexOf("check RFC configuration") > -1){
      	checkConfig=1;
      } else if(line.indexOf("check configured RfcServers and Threads are running") > -1){
      	checkSrvrStat=1;
      } else if(line.indexOf("check number of configured RfcServer threads") > -1){
      	checkDestNum=1;
      }
      
      
    }
    
    // Same order as dummyMeasList, so both paths fill the same positions.
    meas = new ArrayList();
    meas.add(rfcConfigStatDbl);
    meas.add(rfcSrvrStatDbl);
    meas.add(numAvailDestDbl);
    
    
    printOut("Adding data " + meas.toString());
    
    if (sendMeas) {
    	addNewMeasure(meas);
    }
    
    printOut("RFC config error DD : " + rfcErrorDD);
    printOut("RFC server status error DD : " + rfcServerErrorDD);
    printOut("Available destinations error DD : " + availableDestErrorDD);
  }
  
 public Double getTypeDbl(String lineIn){   
	 Double d = NaDbl;
	 String line = null;
	 // Reads the word after the first colon, e.g. "      Result Type:  Warning" gives warnDbl; no
	 // colon or an unknown word gives NaDbl.
	 int ftype = lineIn.indexOf(":");
	 if(ftype>-1){
		 line = lineIn.substring(ftype+1).trim();
		 
		 if( line.equalsIgnoreCase("Success") ) {
			 d = okDbl;
		 } else if( line.equalsIgnoreCase("Warning") ) {
			 d = warnDbl;
		 } else if( line.equalsIgnoreCase("Error") ) {
			 d = errorDbl;
		 }
	 }
	 
	 printOut("getTypeDbl(" + line + ") = " + d.toString());
	 return d;
 }
  
 public void computeMeasures(Hashtable params) {
   debugComputeMeasures(params, true);
 }
  
  public static void main(String argv[]) {
    (new TrexRfcTest(argv)).debugComputeMeasures(null, false);
  }
}
