/*
 * Reports two JMX adapter values per descriptor: the cluster-wide notification listener count and
 * the local MBean repository size. Each call runs storeMeasures, then getMeasures for both keys,
 * and passes every returned list through procList before reporting or printing it. No state is
 * kept between calls, so every cycle reports its values directly without a baseline. main runs
 * displayMeasures when the debug parameter is true and computeMeasures otherwise.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**  
 *  This class queries and displays the MBean server registration details:
 *  the cluster wide notification listeners and the local MBean repository size.
**/

public class MBeansRegisterTest extends SapWasGenericTest {


  private static final String CLUSTERWIDE_NOTIFY_LISTENERS = "\"/Services/JMX Adapter/MBeanServer/ClusterWideNotificationListeners\"";
  private static final String REPOSITORY_SIZE = "\"/Services/JMX Adapter/MBeanServer/LocalMBeanRepositorySize\"";


  ArrayList keysList;

  public MBeansRegisterTest(String[] args) {
    
    super(args);

    setMeasureCount(2);
    isDynamicInfoTest = true;

    //
    // this is a dynamic infrastructure test. 
    //
    
    if ( keysList == null )
    {
    	// Key order here fixes the order in which the two keys are requested.
    	keysList = new ArrayList();
    	
       keysList.add(CLUSTERWIDE_NOTIFY_LISTENERS);
       keysList.add(REPOSITORY_SIZE);
    }
  }


  public void computeMeasures(Hashtable params) {

    ArrayList aList = new ArrayList();
    
    storeMeasures();
    
    Hashtable currMeasures = getMeasures(keysList,0);
    
    Enumeration ke = currMeasures.keys();
    
  	while( ke.hasMoreElements() )
  	{
  		String testDesc = (String)ke.nextElement();
    	
      ArrayList valList = (ArrayList)currMeasures.get(testDesc);
      
		// process value list and store it in an array
		
		procList(valList,true);
		
		// The same list object passed to procList is reported, so any change procList makes to it
		// in place carries into the measure.
		aList = valList;
				
    	addNewMeasure(testDesc,aList);
                
		printOut("Added new measure for descriptor "+testDesc+" measures : "+aList);
  	}
  	

  }
  

    
  /**
   * Same fetch and processing as computeMeasures, but it only prints the results and adds no
   * measure.
   */
  public void displayMeasures()
  {

    ArrayList aList = new ArrayList();
    

    storeMeasures();
    
    Hashtable currMeasures = getMeasures(keysList,0);
    
    Enumeration ke = currMeasures.keys();
    
  	while( ke.hasMoreElements() )
  	{
  		String testDesc = (String)ke.nextElement();
    	
      ArrayList valList = (ArrayList)currMeasures.get(testDesc);
  		
		procList(valList,true);
		
		aList = valList;
		
				
		printOut("Got new measure for descriptor "+testDesc+" measures : "+aList);
  	}
  	

    
  }
  
    

  public static void main(String[] args){
    MBeansRegisterTest mbTest = new MBeansRegisterTest(args);
        mbTest.decryptPassword();
    
    int count = 0;
    String testDone  = "false";
    boolean debug = Boolean.valueOf( mbTest.getValueForParam("debug") ).booleanValue();
    mbTest.printOut("debug value is "+debug);
    if ( debug )
    {
    	mbTest.displayMeasures();

        mbTest.printOut("Keys : "+mbTest.keysList);

    }else
    {
    	mbTest.computeMeasures(new Hashtable());
    }

  }
}
