/*
 * Reports six current thread pool settings and sizes for each instance key returned by getResults,
 * keeping no state between calls. The attribute names in list are requested and then read back by
 * the same names from each instance's table. keepAliveTime is divided by 1000, and a missing
 * attribute is reported as -5.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

public class OC4JThreadPoolTest extends OC4JBase
{
	/**
	 * These names are both sent to getResults and used as keys into each instance's result table,
	 * so a rename must be made in both places.
	 */
	String[] list = {"poolSize", "maxPoolSize", "minPoolSize", "keepAliveTime", "queueCapacity", "queueSize"};
		
	String objetString = "oc4j:j2eeType=ThreadPool,*";

	
	public OC4JThreadPoolTest(String [] arg)
	{
		super( arg);
		needAgentlessDD = true;
		isNewDynamicInfoTest = true;
		// Six matches the values added to datas for each instance.
		setMeasureCount(6);
	}//OC4JThreadPoolTest(...)
	
	public void computeMeasures(Hashtable table)
	{
		try
		{
			Hashtable hashResult = getResults(objetString,Arrays.asList(list));

			if(hashResult != null && hashResult.size() > 0)
			{	
				Iterator itInstances = hashResult.keySet().iterator();
				
				while(itInstances.hasNext())
				{
					String modulePrefix = (String)itInstances.next();
					
					// get stats  table
					Hashtable instanceState = (Hashtable)hashResult.get(modulePrefix);
					if(instanceState != null && instanceState.size() > 0)
					{
						// declaration
						double currentPoolSize = -5.0;  
						double currentmaxPoolSize = -5.0;
						double currentMinPoolSize = -5.0;
						double currentKeepAliveTime = -5.0;
						double currentQueueCapacity = -5.0;
						double currentQueueSize = -5.0;		
						// get data
						Object oido = instanceState.get("poolSize");
						if(oido != null) currentPoolSize = convertToDouble(oido.toString());					
												
						oido = instanceState.get("maxPoolSize");
						if(oido != null) currentmaxPoolSize= convertToDouble(oido.toString());					
							
						oido = instanceState.get("minPoolSize");
						if(oido != null) currentMinPoolSize = convertToDouble(oido.toString());					
						
						oido = instanceState.get("keepAliveTime");
						// keepAliveTime is the only value scaled, e.g. 60000 becomes 60.0.
						if(oido != null) currentKeepAliveTime = (convertToDouble(oido.toString()))/1000;					
						
						oido = instanceState.get("queueCapacity");
						if(oido != null) currentQueueCapacity = convertToDouble(oido.toString());					
						
						oido = instanceState.get("queueSize");
						if(oido != null) currentQueueSize = convertToDouble(oido.toString());					
							
						// Add the new measure
						ArrayList datas = new ArrayList();
						
						// The order differs from list: the minimum pool size is added before the
						// maximum pool size.
						datas.add( new Double( currentPoolSize ) );
						datas.add( new Double( currentMinPoolSize ) );
						datas.add( new Double( currentmaxPoolSize ) );
						datas.add( new Double( currentKeepAliveTime ) );
						datas.add( new Double( currentQueueCapacity ) );
						datas.add( new Double( currentQueueSize ) );
						
						// Each call reports fresh readings only; nothing is remembered for the
						// next call.
						addNewMeasure(modulePrefix, datas);
					}
				}
			}
		}
		catch (Exception ex)
		{
			// An exception ends processing of the remaining instances for this call.
			System.err.println("Exception occur OC4JThreadPoolTest !!! "+ex.toString());
		}
	} // computeMeasures(...)
	
} // class OC4JThreadPoolTest
