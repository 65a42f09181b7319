/*
 * Reports six native-pool figures per run. computeValues() fills the inherited perfline map, then
 * the Vector under "Native pools" is read by position 0 to 5 into the int fields and added as one
 * measure of Doubles in that same order.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class NativePoolTest extends IPlanetBaseTest
{
	/**
	 * Each field keeps the last value read; -5 stays until a run finds perfline non-empty.
	 */
	int idle = -5;
	int peak = -5;
	int limit = -5;
	int worknp = -5;
	int peaknp = -5;
	int limitnp = -5;

	private int measureCount = 6;
	
	
	public NativePoolTest(String[] args)
	{
		super(args);
		this.isDynamicInfoTest = true;
		setMeasureCount(measureCount);		
	}

	public void computeMeasures(Hashtable htTmp)
	{
		ArrayList values = new ArrayList();
		computeValues();
		Vector npValues = null;
		if (!perfline.isEmpty())
		{
			npValues = (Vector) perfline.get("Native pools");
			
			idle 	 = (Integer)npValues.get(0);    
			peak 	 = (Integer)npValues.get(1);    
			limit	 = (Integer)npValues.get(2);    
			
			worknp 	 = (Integer)npValues.get(3);    
			peaknp 	 = (Integer)npValues.get(4);    
			limitnp	 = (Integer)npValues.get(5);    

			values.add(new Double(idle));
			values.add(new Double(peak));
			values.add(new Double(limit));
			values.add(new Double(worknp));
			values.add(new Double(peaknp));
			values.add(new Double(limitnp));
			
			addNewMeasure(values);
		}
	}

}
