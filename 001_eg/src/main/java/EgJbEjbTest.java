/*
 * Collects per-bean EJB statistics from one or more management URIs and reports nine values per
 * bean, turning cumulative counters into per-interval figures. On the first computeMeasures call
 * it reads a URI string and server type from getWildFlyURIAndServerType, splits the URI on "#~#"
 * and keeps both for later calls. Each call fetches the JSON behind every URI, ProcessingJson
 * walks the returned array and hands each bean-type section to processData, which builds a
 * descriptor per bean and passes its values to addNewMeasure. The prevMeasure table carries raw
 * readings from one call to the next, so the counters are reported as differences only from the
 * second reading of a bean onward.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class EgJbEjbTest extends EgJbBase {
	/**
	 * Deployment name from the address of the JSON element being processed, overwritten for each
	 * element.
	 */
	String beanInfo = "";
	
	/**
	 * Guards the one-time URI lookup in computeMeasures, so the URI and server type are fetched
	 * once per instance.
	 */
	boolean isfirstTime = true;
	String server_type_name = null;
	String uri = null;
	
	/**
	 * URIs split from uri on "#~#". Index 0 is reported as the deployment and every later index as
	 * a subdeployment.
	 */
	ArrayList uris = new ArrayList();
	
	String deploymentType = null;
	
	// last raw counter values, keyed by measure name + bean descriptor
	Hashtable prevMeasure = new Hashtable();

	public EgJbEjbTest(String[] args) {
		super(args,true);
		// Nine matches the number of values processData adds to each list before addNewMeasure.
		setMeasureCount(9);
		isNewDynamicInfoTest= true;
	}

	@Override
	public void computeMeasures(Hashtable props) {
		try
		{
			if(isfirstTime == true)
			{
				// Reads the "URI" and "ServerType" entries of the returned table. A null URI
				// leaves uris empty, and later calls then fetch nothing.
				Hashtable jbossuritype = getWildFlyURIAndServerType();
				uri = (String) jbossuritype.get("URI");
				server_type_name = (String) jbossuritype.get("ServerType");
				
				if(uri != null)
				{
					uris = myTokenizer(uri,"#~#");
				}
				
				isfirstTime = false;
			}
			
			
			String raw = "";
			
			boolean isWildFly = false;
			if(server_type_name != null && server_type_name.equals("WildFly"))
				isWildFly = true;
			
			if(uri != null)
			{
				// the first URI is the deployment, the rest are subdeployments
				boolean isTimeFor = true;
				if(uris != null && uris.size() > 0)
				{
					// The URIs are read in list order, so the label switch below depends on the
					// first entry being the deployment.
					for(int i=0;i<uris.size();i++)
					{
						raw = getDataFromUrlConnection(uris.get(i).toString());
						
						if(isTimeFor == true)
						{
							deploymentType = "deployment";
							isTimeFor = false;
						}
						else
						{
							deploymentType = "subdeployment";
						}
						ProcessingJson(raw,deploymentType);
					}
					
				}
			}
		}
		catch(Exception ex)
		{
			// Any failure in the lookup, fetch or parsing ends this call. A failure before
			// isfirstTime is cleared means the lookup runs again on the next call.
			ex.printStackTrace();
		}


	}
	
	/**
	 * Expects a JSON array of objects, each with an "address" array whose first object names the
	 * deployment and a "result" object holding the bean sections. Elements missing any of these
	 * are skipped.
	 */
	public void ProcessingJson(String raw_data,String depType)
	{
		try
		{
			if(raw_data != null && raw_data.length() > 0)
			{
				JSONArray jArray = null;
				
				JSONObject result_ejb = new JSONObject();
				
				JSONObject entity_bean = new JSONObject();

				JSONObject message_driven_bean = new JSONObject();
				
				JSONObject stateful_session_bean = new JSONObject();
				
				JSONObject singleton_bean = new JSONObject();
				
				JSONObject stateless_session_bean = new JSONObject();
				
				// The parsed value is cast straight to JSONArray. Input that is not an array
				// throws here and is caught below, so nothing from that URI is reported.
				jArray = (JSONArray) JSONValue.parse(raw_data);
				//Iterate over array
				Iterator itr2 = jArray.iterator();
				JSONObject objInsider;
				JSONArray addressJsonArr;
				JSONObject addressJson;

				JSONObject jsonResult;
				
				while (itr2.hasNext())
				{
					objInsider = (JSONObject) itr2.next();
					addressJsonArr = (JSONArray) objInsider.get("address");
					
					if(addressJsonArr == null)
						continue;
					
					addressJson = (JSONObject) addressJsonArr.get(0);
					
					if(addressJson == null)
						continue;
					
					beanInfo = (String) addressJson.get("deployment"); 
					
					jsonResult  = (JSONObject) objInsider.get("result");
					
					if(jsonResult == null || beanInfo == null)
						continue;
					
					//stateless session beans
					stateless_session_bean = (JSONObject) jsonResult.get("stateless-session-bean");
					// Each of the five bean sections is optional. A present one is handed to
					// processData with its key, which becomes the label suffix.
					if(stateless_session_bean != null)
						processData(stateless_session_bean,"stateless-session-bean",beanInfo,depType);
					//singleton beans
					singleton_bean =  (JSONObject) jsonResult.get("singleton-bean");
					if(singleton_bean != null)
						processData(singleton_bean,"singleton-bean",beanInfo,depType);
					//stateful session beans
					stateful_session_bean = (JSONObject) jsonResult.get("stateful-session-bean");
					if(stateful_session_bean != null)
						processData(stateful_session_bean,"stateful-session-bean",beanInfo,depType);
					//entity beans
					entity_bean = (JSONObject) jsonResult.get("entity-bean");
					if(entity_bean != null)
						processData(entity_bean,"entity-bean",beanInfo,depType);
					//message driven beans
					message_driven_bean = (JSONObject) jsonResult.get("message-driven-bean");
					if(message_driven_bean != null)
						processData(message_driven_bean,"message-driven-bean",beanInfo,depType);
				}
				
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * The json argument maps bean names to their statistics objects. The default of -5 stands in
	 * for a value that is absent or cannot be parsed, matching what convertDouble returns.
	 */
	public void processData(JSONObject json, String beanClass, String deploymentName,String depType)
	{
				double transactions = -5;
				double executions = -5;
				double ttb = -5;
				
				double poolAvailable = -5;
				double creationCount = -5;
				double removalCount = -5;
				double poolMax = -5;
				double poolCurrent = -5;
				double poolUtil = -5;
				
				
				JSONObject obj2 = new JSONObject();
				
				String subName = "";
				String beanClassStr = "";
				
				
				// Takes the text before the first hyphen, so "stateless-session-bean" becomes
				// "stateless" and "message-driven-bean" becomes "message".
				subName = beanClass.substring(0, beanClass.indexOf("-"));
				
				
				for(String str : (Set<String>)json.keySet())
				{
					// The descriptor names the measure row and keys the stored readings, for
					// example "deployment:app.ear#OrderBean (stateless)". The same bean under
					// another deployment label gets separate history.
					beanClassStr = depType + ":" + deploymentName+"#"+str + " (" + subName +")";
					
					obj2 = (JSONObject) json.get(str);
					
					Object txValue = obj2.get("invocations");
					Object execValue = obj2.get("execution-time");
					Object ttbValue = obj2.get("peak-concurrent-invocations");
					
					Object poolValue = obj2.get("pool-available-count");
					Object creationValue = obj2.get("pool-create-count");
					Object removalValue = obj2.get("pool-remove-count");
					Object maxValue = obj2.get("pool-max-size");
					Object currentValue = obj2.get("pool-current-size");
					
					
					if(txValue != null )
						transactions = convertDouble(txValue.toString());
					if(execValue != null)
						executions = convertDouble(execValue.toString());
					if(ttbValue != null)
						ttb = convertDouble(ttbValue.toString());
					
					
					if(poolValue != null )
						poolAvailable = convertDouble(poolValue.toString());
					if(creationValue != null)
						creationCount = convertDouble(creationValue.toString());
					if(removalValue != null)
						removalCount = convertDouble(removalValue.toString());
					
					if(maxValue != null )
						poolMax = convertDouble(maxValue.toString());
					if(currentValue != null)
						poolCurrent = convertDouble(currentValue.toString());
					
					
					
					
					//transactions logic
					double saveThisTransactionValue = transactions;
					
					//if key exists
					if(prevMeasure != null && prevMeasure.containsKey("transactions"+beanClassStr))
					{
						String prevValueVal = (String) prevMeasure.get("transactions"+beanClassStr);
						
						if(prevValueVal != null && prevValueVal.length() > 0)
						{
							double prevValueValDouble = convertDouble(prevValueVal);
							
							// If the counter went down, for example from 100 to 20, the raw 20 is
							// reported instead of a negative delta. From 100 to 130 the result is
							// 30. On a bean's first reading the raw value is reported unchanged.
							if(saveThisTransactionValue >= prevValueValDouble)
							{
								transactions = saveThisTransactionValue - prevValueValDouble;
							}
							
							// The raw reading, not the delta, is stored so the next call subtracts
							// from the true counter value.
							prevMeasure.put("transactions"+beanClassStr,String.valueOf(saveThisTransactionValue));
						}
						
					}
					else
					{
						prevMeasure.put("transactions"+beanClassStr,String.valueOf(saveThisTransactionValue));
					}
					
					
					//Executions computation logic
					double saveExecutions = executions;
					if(prevMeasure != null && prevMeasure.containsKey("executions"+beanClassStr))
					{
						String prevExecutions = (String) prevMeasure.get("executions"+beanClassStr);
						
						if(prevExecutions != null && prevExecutions.length() > 0)
						{
							double prevExecutions_double =  convertDouble(prevExecutions);
							
							if(saveExecutions >= prevExecutions_double)
							{
								executions = saveExecutions - prevExecutions_double;
								// The execution-time delta is divided by 1000 and then by the
								// invocation delta. For example, 5000 to 9000 gives 4.0, and with
								// 8 new invocations the result is 0.5.
								executions = (executions)/1000.0d;
								
								if(transactions > 0)
								{
									executions = executions/transactions;
								}
							}
							
							prevMeasure.put("executions"+beanClassStr,String.valueOf(saveExecutions));
						}
					
					}
					else 
					{
						prevMeasure.put("executions"+beanClassStr,String.valueOf(saveExecutions));
					}
					
					
					
					//Creation count logic
					double saveCreationCount = creationCount;
					if(prevMeasure != null && prevMeasure.containsKey("creationCount"+beanClassStr))
					{
						String prevCreationCount = (String) prevMeasure.get("creationCount"+beanClassStr);
					
						if(prevCreationCount != null && prevCreationCount.length() > 0)
						{
							double prevCreationCount_double = convertDouble(prevCreationCount);
							// Pool creations and removals use the same rule as invocations: a
							// difference when the counter grew, otherwise the raw value.
							if(creationCount >= prevCreationCount_double)
							{
								creationCount = creationCount - prevCreationCount_double;
							}
							prevMeasure.put("creationCount"+beanClassStr,String.valueOf(saveCreationCount));
						}
					}
					else
					{
						prevMeasure.put("creationCount"+beanClassStr,String.valueOf(saveCreationCount));
					}
					
					
					double saveRemovalCount = removalCount;
					if(prevMeasure != null && prevMeasure.containsKey("removalCount"+beanClassStr))
					{
						String prevRemovalCount = (String) prevMeasure.get("removalCount"+beanClassStr);
						
						if(prevRemovalCount != null && prevRemovalCount.length() > 0)
						{
							double prevRemovalCount_double = convertDouble(prevRemovalCount);
							if(removalCount >= prevRemovalCount_double)
							{
								removalCount = removalCount - prevRemovalCount_double; 
							}
						
							prevMeasure.put("removalCount"+beanClassStr,String.valueOf(saveRemovalCount));
						}
					}
					else
					{
						prevMeasure.put("removalCount"+beanClassStr,String.valueOf(saveRemovalCount));
					}
					
					
					
					// For example, a current size of 5 and a max of 20 give 25.0. A size that is
					// zero, negative or the -5 default yields 0.
					if(poolCurrent > 0 && poolMax > 0)
					{
						poolUtil = (poolCurrent/poolMax)*100.0d;
					}
					else
					{
						poolUtil = 0.0d;
					}
					
					// The order of these nine values is the measure order, so a new measure must
					// be added at the matching position and the count in the constructor raised to
					// match.
					ArrayList list = new ArrayList();
					
				    list.add(new Double(transactions));
					list.add(new Double(executions));
					list.add(new Double(ttb));
					list.add(new Double(poolAvailable));
					list.add(new Double(creationCount));
					list.add(new Double(removalCount));
					list.add(new Double(poolMax));
					list.add(new Double(poolCurrent));
					list.add(new Double(poolUtil));
					
					addNewMeasure(beanClassStr, list);
					
					
					
				}
	}
	
	/**
	 * Returns -5 for a null or non-numeric string instead of throwing, so one bad field does not
	 * stop the other beans.
	 */
	public double convertDouble(String value)
	{
		double val = -5;
		
		try
		{
			val = Double.parseDouble(value);
		}
		catch(Exception ex)
		{
			val = -5;
		}
		
		return val;
	}

	/**
	 * Runs one collection pass with the command-line arguments and an empty property table.
	 */
	public static void main(String args[]) {
		EgJbEjbTest obj = new EgJbEjbTest(args);
		obj.computeMeasures(new Hashtable());
	}
}
