import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*
**
** AsAbapTaskLdTest extends AsAbapSessBase
**
*/
public class AsAbapTaskLdTest extends AsAbapSessBase {

	public AsAbapTaskLdTest(String[] args) {
        super(args);
        //there is an assumption here that numbr of metrics for each task type is same
        //this needs to be updated if the asumption does not hold true in future
        setMeasureCount(finalMetricsList.size());
        isDynamicInfoTest = true;
    }
	
	public void computeMeasures(Hashtable ht) {
	    
	    debugComputeMeasures(true);
	    
	}

    public void debugComputeMeasures(boolean uploadData) {
        Hashtable alldata = getData("TASKS");
        printOut("AsAbapTaskLdTest : Done with getdata from base");
        Hashtable typedata=null;
	
	    ArrayList tmpArrayList=null;
	    String key=null;
	    String attr=null;
	    Double val=null;
	
	    boolean missingTaskType = false;
	    
		// The check loop runs only when the data is non-empty; with null or empty data,
		// missingTaskType stays false and the default measure is added.
		if ((alldata != null) && !alldata.isEmpty() && alldata.size() > 0)        
		for(int i=0 ; i < taskTypesList.size(); i++) {
		    typedata=(Hashtable) alldata.get((String)taskTypesList.get(i));
		    if (typedata == null) {
		        missingTaskType = true;
		    }
		}
	
		// When no data is returned, only the default measure is added and the
		// per-type rows below are skipped.
		if ((alldata == null) || alldata.isEmpty()) {
		    if (uploadData)
		        addNewMeasure(setDefaultMeasure());
		    return;
		}
		    
		// add remaining data where possible
		for(int i=0;i < taskTypesList.size();i++) {
		    key = (String)taskTypesList.get(i);
		    typedata = (Hashtable) alldata.get(key);
		
		    if (typedata == null) {
		        printOut("Adding dummy measures for Task type " + key);
		        if (uploadData)
		            addNewMeasure(key,dummyMeasuresList);
		        continue;
		    }
		
		    tmpArrayList = new ArrayList();
		
		    for (int j=0; j < finalMetricsList.size(); j++){
		        attr=(String) finalMetricsList.get(j);
		        val=(Double) typedata.get(attr);
		
		        // A metric without a value is stored as NaDbl so the row length stays equal to the
		        // measure count.
		        if (val == null )
		            val = NaDbl;
		        
		        tmpArrayList.add(val);
		    }
		    printOut("Adding measures for Task " + key + " : " + tmpArrayList.toString());
		    if (uploadData)
		        addNewMeasure(key,tmpArrayList);
		    tmpArrayList = null;
		    typedata = null;
		}
		
		// add any other task types
		Enumeration e = alldata.keys();
		while (e.hasMoreElements()) {
		    
		    key = (String) e.nextElement();
		    if (taskTypesList.contains(key))
		        continue;
		    
		    typedata = (Hashtable) alldata.get(key);
		    tmpArrayList = new ArrayList();
		    
		    for (int j=0; j < finalMetricsList.size(); j++) {
		        attr=(String) finalMetricsList.get(j);
		        val=(Double) typedata.get(attr);
		        
		        if (val == null )
		            val = NaDbl;
		        
		        tmpArrayList.add(val);
		    }
		    printOut("Adding measures for unknown Task " + key+" : " + tmpArrayList.toString());
		    if (uploadData)
		        addNewMeasure(key,tmpArrayList);
		    tmpArrayList = null;
		    typedata = null;
		}

    }
	
	public static void main(String[] args){
		// decrypt the password argument before running the test
		for(int i=0;i<args.length;i++)
			if(args[i].equalsIgnoreCase("-password")) {
				args[i+1] = EgCrypt.decrypt(args[i+1]);
				break;
			}
		
		AsAbapTaskLdTest obj = new AsAbapTaskLdTest(args);
		// Runs the computation with uploadData set to false, so values are only printed.
		obj.debugComputeMeasures(false);

	}
	
	private ArrayList setDefaultMeasure() {
        ArrayList retVal = new ArrayList();
        
        for (int i = 0 ; i < finalMetricsList.size() ; i++)
            retVal.add(new Double(-5));
        
        return retVal;
    }
}
