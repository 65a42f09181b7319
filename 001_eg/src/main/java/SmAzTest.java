/*
 * Reports three authorization measures from a log: successes, failures and the failure percentage.
 * It exposes detail lines and agent names through getDDData and getAgentNamesForDD.
 * computeMeasures sends the log option, path and the name "smaztest" to getSmMetrics, whose result
 * must hold exactly two lists: the counts and the detail lines. A wrongly shaped result gives
 * three -1 values and a lone "1" gives three zeros.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SmAzTest extends EgSmTestMeasures{
  private String logOption = "";
  private String filePath = "";
  private ArrayList ddData = null;
  private ArrayList agentList = new ArrayList();
  private String agentNames = null;
  /**
   * Arguments for getSmMetrics, reused by stopTest once filled.
   */
  private ArrayList al = new ArrayList();
  public SmAzTest(String[] params){
	super(params);
	setMeasureCount(3);
	logOption = getValueForParam("logOption");
	filePath = getValueForParam("Path");
	agentNames = getValueForParam("AgentNames");
	// Comma-separated agent names, each trimmed.
	StringTokenizer st = new StringTokenizer(agentNames, ",");
	String agent = "";
	while(st.hasMoreTokens()){
	 agent = st.nextToken().trim();
	 agentList.add(agent);
	}
  }

  public void computeMeasures(Hashtable params){
    try{
      if(logOption.equalsIgnoreCase("logFile")){
	    al.add(logOption);
	    al.add(filePath);
	    al.add("smaztest");
	    ArrayList resultList = getSmMetrics(al);
	    // A missing or wrongly sized result also clears the detail lines.
	    if((resultList == null) || (resultList.size() != 2)){
	      ddData = null;
		  sendMinusOne();
          return;
	    }
	    ArrayList firstList = (ArrayList)resultList.get(0);
		if(firstList == null || firstList.size() == 0){
		  ddData = null;
  		  sendMinusOne();
		  return;
		}
		ddData = (ArrayList)resultList.get(1);
		ArrayList dataList = new ArrayList();
	    resultList = null;
		// A single "1" entry means no new data and is reported as zeros.
		if(firstList.size() == 1){
		  String str = (String)firstList.get(0);
		  if(str.equals("1")){
            sendZeros();
		    return;
		  }
        }
        // For 8 successes and 2 failures the third measure is 2 / 10 * 100 = 20.0.
        if(firstList.size() == 2){
		  double successCount = ((Double)firstList.get(0)).doubleValue();
		  double failureCount = ((Double)firstList.get(1)).doubleValue();
          double totalCount = successCount + failureCount;
		  dataList.add(new Double(successCount));
     	  dataList.add(new Double(failureCount));
		  if(totalCount > 0){
            dataList.add(new Double((failureCount/totalCount) *100));
          }else{
		    dataList.add(new Double(0));
          }
		  addNewMeasure(dataList);
		  dataList = null;
		  firstList = null;
		  return;
		}else{
		 sendMinusOne();
		 return;
		}
	  }else{
        System.out.println("Some other value for \"logOption\" config parameter....");
	    return;
	  }
    }catch(Exception e){
      // Exceptions are dropped without output, and no measure is added for this pass.
      return;
    }
  }

  public void stopTest(){
    if((al != null) && (al.size() != 0)){
      stopTest(al);
	  return;
    }else{
      return;
    }
  }

  public void sendMinusOne(){
    ArrayList sendList = new ArrayList();
    for(int i = 0;i < 3;i++){
      sendList.add(new Double(-1));
    }
	addNewMeasure(sendList);
  }
  public void sendZeros(){
    ArrayList sendList = new ArrayList();
    for(int i = 0;i < 3;i++){
      sendList.add(new Double(0));
    }
	addNewMeasure(sendList); 
  }

  /**
   * Returns null instead of an empty list.
   */
  public ArrayList getDDData(){
    if((ddData != null) && (ddData.size() != 0)){
      return ddData;
    }else{
      return null;
    }
  }

  public ArrayList getAgentNamesForDD(){
    if((agentList != null) && (agentList.size() != 0)){
      return agentList;
    }else{
      return null;
    }
  }
}
