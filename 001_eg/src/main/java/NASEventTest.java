/*
 * Reports one measure per configured call name: the count of entries that the inherited
 * storeOutputFromFile() loaded into al_StoreOutput for that slot.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NASEventTest extends EgLogSnmpTrapd{
        public NASEventTest(String[] str){
        	super(str);
        	setMeasureCount(1);
        	isNewDynamicInfoTest=true;
        }
        public void computeMeasures(Hashtable params){
            
            ArrayList al_MsgEvent[]=new ArrayList[oValue.length];
        	double eventCount=0;
        	// Must run before the loop, since it fills the al_StoreOutput slots that are counted.
        	storeOutputFromFile();
        	for(int i=0;i<oValue.length;i++){
        		al_MsgEvent[i]=new ArrayList();
        		
				if(al_StoreOutput !=null && al_StoreOutput[i] !=null){
					eventCount=al_StoreOutput[i].size();
				}
        		al_MsgEvent[i].add(new Double(eventCount));
        		addNewMeasure(callName[i],al_MsgEvent[i]);
        	}
        }
        
}
