/*
 * Writes the per-event detail lines for one wait class from the owning OraSysWaitEventTest, then
 * uploads them. The rows come from the DDhash filled by that test's last computeMeasures, so this
 * depends on running after that call and before freeTest empties it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraSysWaitEventTest_DD extends EgTest_DD
{
		/**
		 * Result of the last upload attempt.
		 */
		boolean status=false;
		private OraSysWaitEventTest obj=null;

		public OraSysWaitEventTest_DD(String entity)
		{
			super(entity);
		}

		/**
		 * Writes one line per event of the wait class named in info, built from the owning
		 * test's last DDhash. Errors while building lines are ignored, and the upload still runs.
		 */
		public void Avg_time_per_wait_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info, String msmtHost,String msmtTime,String state, EgTest inst)
		{
			


			try	{
					// An inst that is not an OraSysWaitEventTest, or an info with only one token,
					// throws here and ends line building early.
					obj=(OraSysWaitEventTest )inst;
					Hashtable DDhash =obj.DDhash;
					// the second "+"-separated token names the wait class
					StringTokenizer tokens = new StringTokenizer(info,"+");
					String waitClassName = "";
					if(tokens.countTokens() > 0){
						tokens.nextToken();
						waitClassName = tokens.nextToken();
					}
					
					Hashtable ht = null;
					
					if(DDhash != null && DDhash.size() > 0){
						ht = (Hashtable)DDhash.get(waitClassName);
					}
					
						if(ht != null && ht.size() > 0){
							Enumeration enumEventName = ht.keys();
							
							while(enumEventName.hasMoreElements()){
								String eventName = (String) enumEventName.nextElement();
								ArrayList values = (ArrayList)ht.get(eventName);
									if(values == null)
										continue;
									else{
									String evntName = (String) values.get(0);
									String wClas = (String) values.get(1);
									double totalWaits = ((Double)values.get(2)).doubleValue();
									double timeWaited = ((Double)values.get(3)).doubleValue();
									double averageTime = ((Double)values.get(4)).doubleValue();
									String evntNo = ((String)values.get(5)).trim();
									// Fields are event id, event name, wait delta, time delta
									// divided by 100, and average per wait, joined by fieldSep.
									// Line order follows Hashtable enumeration, not the query
									// order.
									addLine(evntNo+fieldSep+evntName+fieldSep+totalWaits+fieldSep+timeWaited+fieldSep+averageTime);
							}
							}
							
						}
			}
			catch(Exception e)	{ }

			try	{
				status = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			}
			catch(Exception ee2) {
				ee2.printStackTrace();
				logToErrorFile("Error","Exception while uploading");
			}
		}
}
