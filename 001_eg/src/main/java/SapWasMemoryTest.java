/*
 * Stores the inherited measures, fetches those kept under five memory keys, and passes each
 * descriptor's list through procList. computeMeasures then adds each list to the monitor, while
 * displayMeasures only prints it. main takes the printing path when the "debug" parameter is true.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SapWasMemoryTest extends SapWasGenericTest {
	
  ArrayList keysList;
	public SapWasMemoryTest(String[] args) {
		super(args);
		setMeasureCount(5);
		isDynamicInfoTest = true;
		if (keysList == null){
			keysList = new ArrayList();
			keysList.add("UsedMemory");
			keysList.add("AllocatedMemory");
			keysList.add("AvailableMemory");
			keysList.add("AllocatedMemoryRate");
			keysList.add("UsedMemoryRate");
		}
	}
		
	public void computeMeasures(Hashtable params) {
		storeMeasures();
		// The result maps each descriptor key to its list of measures.
		Hashtable hash = getMeasures(keysList, 0);
		Enumeration en = hash.keys();
		String key = null;
		while(en.hasMoreElements()){
			key = (String)en.nextElement();
			ArrayList measureList = (ArrayList) hash.get(key);
			procList(measureList, false);
			addNewMeasure(key, measureList);
			printOut("Added new measure for descriptor " + key + " measures : " + measureList);
		}
	}
	
	/**
	 * Same steps as computeMeasures, but nothing is added to the monitor.
	 */
	public void displayMeasures(){
		storeMeasures();
		Hashtable hash = getMeasures(keysList, 0);
		Enumeration en = hash.keys();
		String key = null;
		while(en.hasMoreElements()){
			key = (String)en.nextElement();
			ArrayList measureList = (ArrayList) hash.get(key);
			procList(measureList, false);
			printOut("Got new measure for descriptor " + key + " measures : " + measureList);
		}
	}

	public static void main(String[] args) {
		SapWasMemoryTest testObj = new SapWasMemoryTest(args);
    testObj.decryptPassword();
    int delay = 0;
    String debug = "false";
    // Boolean.valueOf is true only for "true" in any letter case; a missing or other value runs
    // computeMeasures.
    boolean boolDebug = Boolean.valueOf(testObj.getValueForParam("debug")).booleanValue();
    testObj.printOut("debug value is "+boolDebug);
    if (boolDebug){
      testObj.displayMeasures();
      testObj.printOut("Keys : "+testObj.keysList);
    }else
		  testObj.computeMeasures(new Hashtable());
	}
}
