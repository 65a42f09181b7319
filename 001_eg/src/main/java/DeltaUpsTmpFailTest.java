/*
 * Reports, for each index of oValue, how many rows storeOutputFromFile left in the matching
 * al_StoreOutput slot, as one measure added under callName[i].
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class DeltaUpsTmpFailTest extends EgLogSnmpTrapd 
{

	public DeltaUpsTmpFailTest(String[] args)
	{
		super(args);
		setMeasureCount(1);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable h)
	{	
		ArrayList data[] = new ArrayList[ this.oValue.length ];
		double tmpUpsFailure = 0.0;
		// Runs before the loop because the loop reads al_StoreOutput.
		storeOutputFromFile();
	
		for(int i = 0;i < this.oValue.length;i++)
		{
			data[i] = new ArrayList();
			if(this.al_StoreOutput != null)
			{
				if(this.al_StoreOutput[i] != null)
					tmpUpsFailure = this.al_StoreOutput[i].size();
			}
			data[i].add( new Double( tmpUpsFailure ) );
			addNewMeasure(this.callName[i], data[i]);
		}
	}
}
