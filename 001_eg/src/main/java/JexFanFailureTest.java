/*
 * Reports, for each configured entry, how many stored trap outputs it has, as one measure under
 * that entry's callName. storeOutputFromFile is called before the loop, which reads
 * al_StoreOutput, oValue and callName at the same index m.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class JexFanFailureTest extends EgLogSnmpTrapd{
	 
    public JexFanFailureTest(String as1[])	{
        super(as1);
        setMeasureCount(1);
        
        this.isNewDynamicInfoTest = true;
  
    }


    public void computeMeasures(Hashtable ignoreThis) 	{
    	
    	
    	ArrayList[] al_list = new ArrayList[oValue.length];
 
    	double l_value 	= 0;
    	
    	storeOutputFromFile();
    	
    	
    	for(int m =0 ; m < oValue.length ; m++)	{
    		
    		al_list[m]  	= new ArrayList();
    		if(al_StoreOutput != null && al_StoreOutput[m] != null)
				l_value=al_StoreOutput[m].size();
    		
    		al_list[m].add(new Double(l_value));    		    		    		
    		
    		addNewMeasure(callName[m],al_list[m]);
    		
    	}
    	    	
    }		 
	
}
