/*
 * Counts stored trap rows per entry: for each index of oValue, the number of rows in the matching
 * al_StoreOutput slot becomes one measure added under callName[i].
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class DeltaUpsPwrFailTest extends EgLogSnmpTrapd 
{
        public DeltaUpsPwrFailTest(String[] args)
        {
                super(args);
                setMeasureCount(1);
                isNewDynamicInfoTest = true;
        }
       
	public void computeMeasures(Hashtable h)
	{
		ArrayList data[] = new ArrayList[ this.oValue.length ];
		double pdUpsNoPower = 0.0;
		
		// Fills al_StoreOutput, which the loop reads, so it has to run first.
		storeOutputFromFile();
		
		for(int i = 0;i < this.oValue.length;i++)
		{
			data[i] = new ArrayList();
			if(this.al_StoreOutput != null)
			{
				if(this.al_StoreOutput[i] != null)
				{
					pdUpsNoPower = this.al_StoreOutput[i].size();
				}
			}
			data[i].add( new Double( pdUpsNoPower ) );
			addNewMeasure(this.callName[i],data[i]);
		}	
	}
}
