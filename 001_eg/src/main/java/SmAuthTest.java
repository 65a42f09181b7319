/*
 * Reports six authentication measures taken from a log: four message counts and two failure
 * percentages. It keeps the detail lines for SmAuthTest_DD. The constructor splits the
 * comma-separated AgentNames parameter into agentList. computeMeasures passes the log option, path
 * and the name "smauthtest" to getSmMetrics and expects a two-element result: the counts and the
 * detail lines. A result of the wrong shape gives six -1 values, and a lone "1" gives six zeros.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SmAuthTest extends EgSmTestMeasures{
  private String logOption = "";
  private String filePath = "";
  private ArrayList ddData = null;
  private String agentNames = null;
  /**
   * Argument list for getSmMetrics, which stopTest also passes on, so stopTest does nothing before
   * the first measurement.
   */
  private ArrayList al = new ArrayList();
  private ArrayList agentList = new ArrayList();
  public SmAuthTest(String[] params){
	super(params);
	setMeasureCount(6);
    logOption = getValueForParam("logOption");
	filePath = getValueForParam("Path");
	agentNames = getValueForParam("AgentNames");
	// Tokens are trimmed, so "a, b" yields the agents "a" and "b".
	StringTokenizer st = new StringTokenizer(agentNames, ",");
	String agent = "";
	while(st.hasMoreTokens()){
	 agent = st.nextToken().trim();
	 agentList.add(agent);
	}
  }

  public void computeMeasures(Hashtable params){
    try{
      // Any other option reports no measures for this pass.
      if(logOption.equalsIgnoreCase("logFile")){
	    al.add(logOption);
	    al.add(filePath);
	    al.add("smauthtest");
	    ArrayList resultList = getSmMetrics(al);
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
		// Detail lines, which SmAuthTest_DD reads through getDDData.
		ddData = (ArrayList)resultList.get(1);
		ArrayList dataList = new ArrayList();
	    resultList = null;
		// A single "1" entry is reported as all zeros; the printed message ties it to a file size
		// that is unchanged or smaller.
		if(firstList.size() == 1){
		  String str = (String)firstList.get(0);
		  if(str.equals("1")){
	        System.out.println("The file size may be same or less with compare to previous size of the file");
            sendZeros();
		    return;
		  }
        }
        // For counts 6, 2, 1 and 1 the total is 10, giving 20.0 and 10.0 for the second and third
        // counts; the fourth count adds to the total but gets no percentage.
        if(firstList.size() == 4){
		  double successCount = ((Double)firstList.get(0)).doubleValue();
		  double failureCount = ((Double)firstList.get(1)).doubleValue();
	      double failure1Count = ((Double)firstList.get(2)).doubleValue();
	      double failureEJBCount = ((Double)firstList.get(3)).doubleValue();
          double totalCount = successCount + failureCount + failure1Count + failureEJBCount;
		  dataList.add(new Double(successCount));
     	  dataList.add(new Double(failureCount));
		  dataList.add(new Double(failure1Count));
		  dataList.add(new Double(failureEJBCount));
		  if(totalCount > 0){
            dataList.add(new Double((failureCount/totalCount) *100));
		    dataList.add(new Double((failure1Count/totalCount) *100));
          }else{
		    dataList.add(new Double(0));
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
      e.printStackTrace();
      return;
    }
  }

  /**
   * Hands the same argument list to the inherited stopTest, but only after computeMeasures has
   * filled it.
   */
  public void stopTest(){
    if((al != null) && (al.size() != 0)){
      stopTest(al);
	  return;
    }else{
      return;
    }
  }

  private void sendMinusOne(){
    ArrayList sendList = new ArrayList();
    for(int i = 0;i < 6;i++){
      sendList.add(new Double(-1));
    }
    addNewMeasure(sendList);
  }
  private void sendZeros(){
	ArrayList sendList = new ArrayList();
    for(int i = 0;i < 6;i++){
      sendList.add(new Double(0));
    }
    addNewMeasure(sendList); 
  }

  /**
   * Returns null rather than an empty list, so SmAuthTest_DD needs only a null check before
   * parsing.
   */
  public ArrayList getDDData(){
    if((ddData != null) && (ddData.size() != 0)){
      return ddData;
    }else{
      return null;
    }
  }

  /**
   * Null when AgentNames held no names; SmAuthTest_DD then uploads nothing.
   */
  public ArrayList getAgentNamesForDD(){
	if((agentList != null) && (agentList.size() != 0)){
      return agentList;
    }else{
      return null;
    }
  }
}
