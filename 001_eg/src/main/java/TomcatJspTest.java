/*
 * Reports, per JSP monitor scope, how many JSPs were loaded and reloaded since the previous run.
 * computeMeasures reads the cumulative jspCount and jspReloadCount either from JMX JspMonitor
 * beans or from JspMonitor lines of a URL response. doOperations subtracts the counts stored for
 * that scope in lastMeasure, reports the two deltas and stores the current counts.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TomcatJspTest extends EgTomcatBase {

	/**
	 * Previous raw counts per scope as "load,reload"; the two *_last fields are only scratch
	 * copies refreshed from it on each call.
	 */
	Hashtable lastMeasure = new Hashtable();

	double Load_count_last = -5d;

	double Reload_count_last = -5d;

	public TomcatJspTest(String[] args) {
		super(args);
		setMeasureCount(2);
	}

	public static void main(String args[]) {
		new TomcatJspTest(args).computeMeasures(new Hashtable());
	}

	public void computeMeasures(Hashtable params) {


		if(viaJmx)
	    {
			Hashtable response=null;
			String scope = "";

			double Load_count_current = -5d;
		    double Reload_count_current = -5d;

		    Object temp = null;

			// One entry per matching bean, keyed by scope, each holding attribute name to value.
			response = getResults("Catalina:type=JspMonitor,*");

		    if (response != null && response.size() > 0) {

			Enumeration scopes = response.keys();
		    Hashtable currentValue = null;

			while(scopes.hasMoreElements())
			{
				scope = (String)scopes.nextElement();
				currentValue =  (Hashtable) response.get(scope);

				if (currentValue != null && currentValue.size() != 0) {

					if(currentValue.containsKey("jspCount"))
			    	{
				    	temp = currentValue.get("jspCount");
				    	if ( temp!= null)
						{
				    		Load_count_current  = parsingOfDouble(temp.toString());
				    	}
			    	}
			    	if(currentValue.containsKey("jspReloadCount"))
			    	{
				    	temp = currentValue.get("jspReloadCount");
				    if ( temp!= null)
						{
					  Reload_count_current  = parsingOfDouble(temp.toString());
					    }
			    	}

	    		    doOperations(scope, Load_count_current,Reload_count_current);
					}
				}
		   }
	   }
	  else
	    {
			double Load_count_current = -5d;
		    double Reload_count_current = -5d;

		    Object temp = null;

		    ArrayList line = null;

		    try {

				line = getDataFromUrlConnection();

			    if(line != null && line.size() > 0)
				{
					for(int i=0; i< line.size();i++)
					{
					    String whichLabel = (String) line.get(i);

					    // Expected form "JspMonitor: app,12,3"; the colon split must give exactly
					    // two tokens and the value part exactly three comma fields, otherwise the
					    // line is ignored.
					    if ((whichLabel.startsWith("JspMonitor:")))
						{
				       	   StringTokenizer st = new StringTokenizer(whichLabel,":");
				       	   if(st != null && st.countTokens() == 2)
					       {
						      st.nextToken();
							  String actualValues = st.nextToken().trim();

							  StringTokenizer st1 = new StringTokenizer(actualValues,",");

							  if(st1 != null && st1.countTokens() == 3)
						      {
						        // app name, load count, reload count

							     doOperations(st1.nextToken(),(Double.parseDouble(round((Double.parseDouble(st1.nextToken())),4))), (Double.parseDouble(round((Double.parseDouble(st1.nextToken())),4))));

						     }
					       }
				    	}
					}
				}
		    }
	    	catch(Exception ex)
	    	{
	    		// The try covers the whole loop, so one unparsable number ends processing of the
	    		// remaining lines for this run.
	    		System.out.println(ex);
	    	}
    }
  }
  
	/**
	 * Uses two counters: -5 seeds a new scope, and any negative or decreasing value gives -1.
	 * Results pass through round(..., 4) and are parsed back before being reported.
	 */
	public void doOperations(String scope, double Load_count_current, double Reload_count_current) {
			String tempMeasure = (String) lastMeasure.get(scope);

		    double deltaLoad_count=-5d;

			double deltaReload_count=-5d;

		     if (tempMeasure == null || tempMeasure.length() <= 0) {

				Load_count_last = -5d;
				Reload_count_last = -5d;

				tempMeasure = "" + Load_count_last + "," + Reload_count_last;

				lastMeasure.put(scope, tempMeasure);

			}
		   StringTokenizer st = new StringTokenizer(tempMeasure, ",");
		   	if(st.countTokens() == 2)
			{
			   Load_count_last = parsingOfDouble(st.nextToken());
			   Reload_count_last = parsingOfDouble(st.nextToken());
		    }

		   	double lastValue = -1d;
			double deltaCount = -1d;

		    if (Load_count_current >= 0d) {
			    lastValue = Load_count_current;
		    }
		    // With 12 loads stored and 15 now the delta is 3; with 15 stored and 12 now it is -1.
		    if (lastValue >= 0d && Load_count_last >= 0d) {
			    lastValue = lastValue - Load_count_last;
				   if (lastValue >= 0d) {
				       deltaCount  = lastValue;
				  }
			 }
		     deltaLoad_count=parsingOfDouble(round(deltaCount,4));

		     lastValue = -1d;
			 deltaCount = -1d;

			if (Reload_count_current >= 0d) {
			 	lastValue = Reload_count_current;
			}
		    if (lastValue >= 0d && Reload_count_last >= 0d) {
			    lastValue = lastValue - Reload_count_last;
				   if (lastValue >= 0d) {
				       deltaCount  = lastValue;
				   }
		      }

			   deltaReload_count=parsingOfDouble(round(deltaCount,4));

			   ArrayList values = new ArrayList();
			   values.add(new Double(deltaLoad_count));
			   values.add(new Double(deltaReload_count));
			   addNewMeasure(scope,values);

			   // Missing counts are stored as -1, so the next run reports -1 for them too rather
			   // than re-seeding.
			   Load_count_last = Load_count_current >= 0d ? Load_count_current : -1d;
			   Reload_count_last = Reload_count_current >= 0d ? Reload_count_current : -1d;

			   String finalStat = "" + Load_count_last + "," + Reload_count_last;

			   lastMeasure.put(scope,finalStat);

		}

}
