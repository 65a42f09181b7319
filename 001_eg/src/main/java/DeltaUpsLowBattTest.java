import java.util.ArrayList;
import java.util.Hashtable;

public class DeltaUpsLowBattTest extends EgLogSnmpTrapd
{
    /**
     * Creates new DeltaUpsLowBattTest test
     *
     */
    public DeltaUpsLowBattTest(String args[])
    {
        super (args);
		setMeasureCount(1);
		isNewDynamicInfoTest=true;
    }
  
    /**
     * Method to compute the measures
     * @param input_map Hashtable for data to be published
     */
	 public void computeMeasures(Hashtable input_map)
    {
		ArrayList alarmList[] = new ArrayList[oValue.length];	
		double msgCount=0;
		storeOutputFromFile();	
		// msgCount is not reset per group, so a group with no stored output repeats the previous
		// group's count.
		for(int i=0;i<oValue.length;i++){
			alarmList[i] = new ArrayList();
			if(al_StoreOutput != null && al_StoreOutput[i] != null ){
				msgCount=al_StoreOutput[i].size();
				
			}
			alarmList[i].add(new Double(msgCount));
			addNewMeasure(callName[i],alarmList[i]);
		}
			
    }
}
