import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The class extends GenericTest
 * Delegates to the JCo 2 or JCo 3 background job test depending on the Jco_version parameter.
 */
public class AsAbapBGJobTest extends GenericTest {

	AsAbapBGJobJco2Test jco2Support = null;
	AsAbapBGJobJco3Test jco3Support = null;
	private Hashtable measureHashtable = new Hashtable();
	String jcoVersion = null;

	/*
	//description:	constructor
	//Method_name:	AsAbapBGJobTest
	//parameters:	String args[]- command line arguements
	//return value: None
	*/
	public AsAbapBGJobTest(String args[]) {
		super(args);

		jcoVersion = getValueForParam("Jco_version");
		// A null version or one starting with "2" picks JCo 2; one starting with "3" picks JCo 3;
		// any other value sets neither helper.
		if(jcoVersion != null && !jcoVersion.startsWith("2")){
			if(jcoVersion.startsWith("3"))
				jco3Support = new AsAbapBGJobJco3Test(args);
		}else
			jco2Support = new AsAbapBGJobJco2Test(args);

	}//constructor


	/*
	//description:	computeMeasures() , gateway for other tests depending upon JCO version
	//Method_name:	computeMeasures
	//parameters:	Hashtable params - variable containing arguements
	//return value: None
	*/
	public void computeMeasures(Hashtable params){

		// With a version that is neither 2 nor 3, no helper exists, so the previous measures are
		// reported again, which on the first call is none.
		if(jcoVersion != null && !jcoVersion.startsWith("2")){
			if(jcoVersion.startsWith("3")){
				jco3Support.computeMeasures(params);
				measureHashtable = jco3Support.getMeasureHashtable();
			}
		}else{
			jco2Support.computeMeasures(params);
			measureHashtable = jco2Support.getMeasureHashtable();
		}

		Enumeration enu = measureHashtable.keys();
		while(enu != null && enu.hasMoreElements()){
			String info = (String)enu.nextElement();
			ArrayList attrList = (ArrayList)measureHashtable.get(info);
			System.out.println("Info  :"+info+"  Measure ArrayList  :"+attrList);
			addNewMeasure(info,attrList);
		}

	}//computemeasure


	/*
	//description:	function to call individual printOut functions
	//Method_name:	printOut
	//parameters:	String str- message to be logged
	//return value: None
	*/
	public void printOut(String str){
		// With an unknown version the message is dropped.
		if(jcoVersion != null && !jcoVersion.startsWith("2")){
			if(jcoVersion.startsWith("3"))
				jco3Support.printOut(str);
		}else
			jco2Support.printOut(str);

	}


	/*
	//description:	function to access aborted tbl
	//Method_name:	getAbortedTbl
	//parameters:	None
	//return value: Hashtable abortedDDTbl
	*/
	public Hashtable getAbortedTbl(){
		// Returns null when the version matches neither helper; callers treat null as no data.
		Hashtable abortedTbl = null;
		if(jcoVersion != null && !jcoVersion.startsWith("2")){
			if(jcoVersion.startsWith("3"))
				abortedTbl = jco3Support.abortedDDTbl;
		}else
			abortedTbl = jco2Support.abortedDDTbl;

		return abortedTbl;
	}


	/*
	//description:	function to access long running tbl
	//Method_name:	getLongRunningTbl
	//parameters:	None
	//return value: Hashtable longRunningDDTbl
	*/
	public Hashtable getLongRunningTbl(){
		Hashtable longRunningTbl = null;
		if(jcoVersion != null && !jcoVersion.startsWith("2")){
			if(jcoVersion.startsWith("3"))
				longRunningTbl = jco3Support.longRunningDDTbl;
		}else
			longRunningTbl = jco2Support.longRunningDDTbl;

		return longRunningTbl;
	}


	/*
	//description:	function to access new very delayed tbl
	//Method_name:	getNewVeryDelayedTbl
	//parameters:	None
	//return value: Hashtable newVeryDelayedDDTbl
	*/
	public Hashtable getNewVeryDelayedTbl(){
		Hashtable newVeryDelayedTbl = null;
		if(jcoVersion != null && !jcoVersion.startsWith("2")){
			if(jcoVersion.startsWith("3"))
				newVeryDelayedTbl = jco3Support.newVeryDelayedDDTbl;
		}else
			newVeryDelayedTbl = jco2Support.newVeryDelayedDDTbl;

		return newVeryDelayedTbl;
	}


	public static void main(String[] args) {

		AsAbapBGJobTest obj = new AsAbapBGJobTest(args);

		// Runs the helper's own main with the same arguments; the object created above is used
		// only to read the version.
		if(obj.jcoVersion != null && !obj.jcoVersion.startsWith("2")){
			if(obj.jcoVersion.startsWith("3"))
				AsAbapBGJobJco3Test.main(args);
		}else
			AsAbapBGJobJco2Test.main(args);

	}

}// end of class
