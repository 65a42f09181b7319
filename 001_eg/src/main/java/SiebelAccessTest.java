/*
 * Turns cumulative application hit and session lifespan counters into per-interval differences,
 * one row per application. collectValues fills measureTable. computeMeasures splits its keys into
 * hit entries, which end with "/", and lifespan entries, which end with "Session Lifespan", pairs
 * them by key and derives an application name. The first run, or any run with no stored values,
 * only stores baselines and reports -5.0 twice. Later runs report the current minus the previous
 * value for each counter, then store the current values. prevApp_Hits and prevSession_Lifespan
 * carry these baselines between calls, keyed by application name.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SiebelAccessTest extends SiebelSWSEBase
{
	private int numMeasures = 2;

	private double app_Hits = 0.0;
	private double session_Lifespan = 0.0;

	private double Currapp_Hits =0.0;
	private double Currsession_Lifespan =0.0;

	private double prevAppHits = 0.0;
	private double prevSessionLifespan = 0.0;

	private Hashtable prevApp_Hits = new Hashtable();
	private Hashtable prevSession_Lifespan = new Hashtable();

	public SiebelAccessTest(String[] iArgs)
	{
		super(iArgs);
		setMeasureCount(numMeasures);
	}

	public void computeMeasures(Hashtable params)
	{
		boolean status = collectValues();
		// If collection fails, nothing is reported and the stored baselines stay as they were.
		if(status==false)
		return;
		String measureString="";
		String application=null;
		Hashtable app_hit = new Hashtable();
		Hashtable session_lifespan = new Hashtable();
		Enumeration enumer = measureTable.keys();
		while(enumer.hasMoreElements())
		{
			ArrayList finalList = new ArrayList();
			String compString = (String)enumer.nextElement();
			// Only the first element of each measureTable list is used.
			if (compString.endsWith("/"))
			{
				String app_hits = (String)((ArrayList)measureTable.get(compString)).get(0);
				ArrayList app_hitList = new ArrayList();
				app_hitList.add(app_hits);
				app_hit.put(compString,app_hitList);
			}
			else if (compString.endsWith("Session Lifespan"))
			{
				String session = (String)((ArrayList)measureTable.get(compString)).get(0);
				ArrayList sessionList = new ArrayList();
				sessionList.add(session);
				session_lifespan.put(compString,sessionList);
			}
		}
		if(timeSinceLastTest <= 0.0 || prevApp_Hits.size() == 0)
		{
			Enumeration enumer3 = app_hit.keys();
			while(enumer3.hasMoreElements())
			{
				ArrayList finalList = new ArrayList();
				String compString = (String)enumer3.nextElement();
				ArrayList appHit = (ArrayList)app_hit.get(compString);
				if(appHit == null )
					continue;
				// The lifespan key is the hit key followed by "Session Lifespan", with or without
				// a space; a hit entry with neither is skipped.
				ArrayList sessionHit = (ArrayList)session_lifespan.get(compString + "Session Lifespan");
				if(sessionHit == null)
				{
					sessionHit = (ArrayList)session_lifespan.get(compString + " Session Lifespan");
					if(sessionHit == null)
						continue;
				}
				String app = (String)appHit.get(0);
				String session = (String)sessionHit.get(0);
				// A non-numeric value throws NumberFormatException out of computeMeasures.
				app_Hits = Double.parseDouble(app);
				session_Lifespan =  Double.parseDouble(session);

				if ( compString.startsWith("/") || compString.endsWith("/") )
				{
				 	// The name is the text between the first character and the next slash: "/app/"
				 	// gives index 4 and the name "app". Searching from index 1 never yields 0, so
				 	// the check for < 0 here and for < 1 below reject the same case.
				 	int Sequence = compString.indexOf("/",1);
					if ( Sequence < 0)
						continue;
					compString = compString.substring(1,Sequence);
				}
				// Stored under the short name, which is the key that later runs look up.
				prevApp_Hits.put(compString,new Double(app_Hits));
				prevSession_Lifespan.put(compString,new Double(session_Lifespan));
				finalList.add(new Double(-5.0));
				finalList.add(new Double(-5.0));

				addNewMeasure(compString,finalList);
			}
		}
		else
		{
			Enumeration enumer3 = app_hit.keys();
			while(enumer3.hasMoreElements())
			{
				ArrayList finalList = new ArrayList();
				String compString = (String)enumer3.nextElement();
				ArrayList appHit = (ArrayList)app_hit.get(compString);
				if(appHit == null )
					continue;
				ArrayList sessionHit = (ArrayList)session_lifespan.get(compString + "Session Lifespan");
				if(sessionHit == null)
				{
					sessionHit = (ArrayList)session_lifespan.get(compString + " Session Lifespan");
					if(sessionHit == null)
						continue;
				}
				String app = (String)appHit.get(0);
				String session = (String)sessionHit.get(0);
				Currapp_Hits = Double.parseDouble(app);
				Currsession_Lifespan =  Double.parseDouble(session);
				if ( compString.startsWith("/") || compString.endsWith("/") )
				{
					int Sequence = compString.indexOf("/",1);
					if ( Sequence < 1)
						continue;
					compString = compString.substring(1,Sequence);
				}
				if(prevApp_Hits.containsKey(compString))
				{
					 prevAppHits=((Double)prevApp_Hits.get(compString)).doubleValue();
					if(Currapp_Hits < 0.0)
					{
						 Currapp_Hits=-5.0;
					}
				  	else
					{
						// A drop in a counter gives -5.0 instead of a negative difference:
						// previous 120 and current 150 give 30, while current 100 gives -5.0.
						app_Hits=Currapp_Hits-prevAppHits;
						if(app_Hits < 0.0 )
						{
							 app_Hits = -5.0;
						}
					}
					finalList.add(new Double(app_Hits));
				}
        		else
        		{
          			finalList.add(new Double(-5.0));
				}
				if(prevSession_Lifespan.containsKey(compString))
				{
					prevSessionLifespan=((Double)prevSession_Lifespan.get(compString)).doubleValue();
					if(Currsession_Lifespan < 0.0)
					{
						 Currsession_Lifespan=-5.0;
					}
				  	else
					{
				     		session_Lifespan=Currsession_Lifespan-prevSessionLifespan;
				     		if(session_Lifespan < 0.0 )
						{
						     	session_Lifespan = -5.0;
				     		}
			      		}
					finalList.add(new Double(session_Lifespan));
				}
        		else
        		{
          			finalList.add(new Double(-5.0));
				}
				addNewMeasure(compString,finalList);
				// Baselines are replaced only after the row is added, so each run compares against
				// the previous run; a negative reading is stored as -5.0.
				prevApp_Hits.put(compString,new Double(Currapp_Hits));
				prevSession_Lifespan.put(compString,new Double(Currsession_Lifespan));
			}
		}
	}

	public static void main(String[] args)
	{
		SiebelAccessTest obj = new SiebelAccessTest(args);
	    Hashtable oResults = new Hashtable();
	    obj.computeMeasures(oResults);
	}
}
