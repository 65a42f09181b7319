/*
 * Reports the /SYS/SP row held at position 3 of the shared list for its reportingName, refreshing
 * the tables through collectMetrics first when the period has passed.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class ILOMProcessorTest extends ILOMHwBaseTest {
	
	/**
	 * Constructor for the <code>ILOMProcessorTest</code> object
	 */
	public ILOMProcessorTest(String[] Parameters) {
		
		super(Parameters);
		// Matches the three values per row: sensor value, lower and upper critical threshold.
		this.setMeasureCount(3);
		this.isNewDynamicInfoTest = true;
		
	}//endconstructor


	public void computeMeasures(Hashtable params) {
		
		try{
			collectMetrics();
			ArrayList processorList = (ArrayList)totalHash.get(reportingName);
			// Returns without measures when no list exists yet for this reportingName.
			if(processorList == null || processorList.size() == 0)
				return;
			Hashtable processorHash = (Hashtable)processorList.get(3);
			if(processorHash != null && processorHash.size() > 0){
				String keyStr = null;
				Enumeration etnumerate = processorHash.keys();
				while(etnumerate.hasMoreElements()){
					keyStr = (String)etnumerate.nextElement();
					this.addNewMeasure(keyStr,(ArrayList)processorHash.get(keyStr));
				}//endwhile
			}//endif
		}catch (Exception ex){
				ex.printStackTrace();
		}//endtry Catch
	
	}//endmet
		 
		 
}//endclass
