/*
 * Turns the cumulative request-processor counters of each Tomcat connector scope into per-run
 * deltas. computeMeasures collects five raw counters (request count, cumulative processing time,
 * bytes sent, bytes received and error count), either from JMX GlobalRequestProcessor beans or
 * from ReqProcessor lines of a URL response. It hands each scope's set to doOperations.
 * doOperations keeps the previous raw values per scope as a comma-separated string in lastMeasure
 * and subtracts them. It converts time to a per-request average and bytes to kilobytes, reports
 * five values through addNewMeasure, then stores the new raw values for the next run.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TomcatConnectorTest extends EgTomcatBase {

	/**
	 * Holds, per scope, the previous raw counters as "request,time,sent,received,errors"; it is
	 * the only memory carried between runs for a scope, since the five *_last fields are
	 * overwritten from it on every doOperations call.
	 */
	Hashtable lastMeasure = new Hashtable();

	/**
	 * -5 marks "no previous sample"; any negative last value makes the matching delta come out as
	 * -1.
	 */
	double Request_count_last = -5d;

	double Avg_processing_time_last = -5d;

	double Data_sent_last = -5d;

	double Data_received_last = -5d;

	double Error_count_last = -5d;

	public TomcatConnectorTest(String[] args) {
		super(args);
		setMeasureCount(5);
	}

	public static void main(String args[]) {
		new TomcatConnectorTest(args).computeMeasures(new Hashtable());
	}

	public void computeMeasures(Hashtable params) {


		if(viaJmx)
	    {   
			Hashtable response=null;

			double Request_count_current = -5d;
		    double Avg_processing_time_current = -5d;
		    double Data_sent_current = -5d;
		    double Data_received_current = -5d;
		    double Error_count_current = -5d;

		    Object temp = null;

			// The wildcard pattern returns one entry per matching bean, keyed by scope, each value
			// a table of attribute name to value.
			response = getResults("Catalina:type=GlobalRequestProcessor,*");

		    if (response != null && response.size() > 0) {

			Enumeration scopes = response.keys();
		    Hashtable currentValue = null;
			String scope = "";
			while(scopes.hasMoreElements())
			{
				scope = (String)scopes.nextElement();
				currentValue =  (Hashtable) response.get(scope);
				if (currentValue != null && currentValue.size() != 0) {

                // Reset per scope so a counter missing from this bean is not carried over from the
                // bean handled before it.
                Request_count_current = -5d;
			    Avg_processing_time_current = -5d;
			    Data_sent_current = -5d;
			    Data_received_current = -5d;
			    Error_count_current = -5d;

				// A missing or null attribute leaves its counter at -5, which doOperations turns
				// into a -1 delta and stores as -1.
				if(currentValue.containsKey("requestCount"))
		    	{
			    	temp = currentValue.get("requestCount");
			    	if ( temp!= null)
					{
			    		Request_count_current  = parsingOfDouble(temp.toString());
			    	}
		    	}
		    	if(currentValue.containsKey("processingTime"))
		    	{
			    	temp = currentValue.get("processingTime");
			    if ( temp!= null)
					{
				  Avg_processing_time_current  = parsingOfDouble(temp.toString());
				    }
		    	}
		    	if(currentValue.containsKey("bytesSent"))
		    	{
			    	temp = currentValue.get("bytesSent");
			    if ( temp!= null)
					{
				  Data_sent_current  = parsingOfDouble(temp.toString());
				    }
		    	}
		    	if(currentValue.containsKey("bytesReceived"))
		    	{
			    	temp = currentValue.get("bytesReceived");
			    if ( temp!= null)
					{
				  Data_received_current  = parsingOfDouble(temp.toString());
				    }
		    	}
		    	if(currentValue.containsKey("errorCount"))
		    	{
			    	temp = currentValue.get("errorCount");
			    if ( temp!= null)
					{
				  Error_count_current  = parsingOfDouble(temp.toString());
				    }
		    	}
		    	doOperations(scope, Request_count_current, Avg_processing_time_current,Data_sent_current,Data_received_current,Error_count_current);
				}
			}
		}

	   }//end of via Jmx
	  else
		{
			double Request_count_current = -5d;
		    double Avg_processing_time_current = -5d;
		    double Data_sent_current = -5d;
		    double Data_received_current = -5d;
		    double Error_count_current = -5d;

		    Object temp = null;

		    ArrayList line = null;

		    try {

				// Each element is one text line of the response; only lines starting with
				// ReqProcessor: are used.
				line = getDataFromUrlConnection();

			    if(line != null && line.size() > 0)
				{
					for(int i=0; i< line.size();i++)
					{
					    String whichLabel = (String) line.get(i);

					    // A line like "ReqProcessor: http-8080,120,4500,20480,1024,2" splits on
					    // the colon into the label and the value list; a scope that itself
					    // contained a colon would give more than two tokens and the line would be
					    // skipped.
					    if ((whichLabel.startsWith("ReqProcessor:")))
						{
				       	   StringTokenizer st = new StringTokenizer(whichLabel,":");
				       	   if(st != null && st.countTokens() == 2)
					       {
						      st.nextToken();
							  String actualValues = st.nextToken().trim();
							
							  StringTokenizer st1 = new StringTokenizer(actualValues,",");

							  // Lines without exactly six fields are ignored; each counter is
							  // parsed, passed through round(..., 4) and parsed again before use.
							  if(st1 != null && st1.countTokens() == 6)
						      {
								// scope name followed by the five counter values
								doOperations(st1.nextToken(),(Double.parseDouble(round((Double.parseDouble(st1.nextToken())),4))), (Double.parseDouble(round((Double.parseDouble(st1.nextToken())),4))), (Double.parseDouble(round((Double.parseDouble(st1.nextToken())),4))), (Double.parseDouble(round((Double.parseDouble(st1.nextToken())),4))), (Double.parseDouble(round((Double.parseDouble(st1.nextToken())),4))));
							  }
					       }
				    	}
					}
				}
		    }
	    	catch(Exception ex)
	    	{
	    		// Because the try wraps the whole loop, a malformed number in one line stops
	    		// processing of all later lines for this run.
	    		System.out.println(ex);
	    	}

	}
     }

	/**
	 * Computes the five reported values for one scope from its current raw counters and the ones
	 * stored in lastMeasure, using -1 for any value that cannot be derived, and then replaces the
	 * stored counters with the current ones.
	 */
	public void doOperations(String scope, double Request_count_current, double Avg_processing_time_current, double Data_sent_current, double Data_received_current, double Error_count_current)
	{
		String tempMeasure = (String) lastMeasure.get(scope);

		 // The first sighting of a scope seeds it with -5 for every counter, so the first run
		 // reports -1 for all five values and only establishes a baseline.
		 if (tempMeasure == null || tempMeasure.length() <= 0) {
			 	Request_count_last = -5d;
				Avg_processing_time_last = -5d;
				Data_sent_last = -5d;
				Data_received_last = -5d;
				Error_count_last = -5d;

				tempMeasure = "" + Request_count_last + "," + Avg_processing_time_last + "," + Data_sent_last + "," + Data_received_last + "," + Error_count_last;

				lastMeasure.put(scope, tempMeasure);

		}
		 StringTokenizer st = new StringTokenizer(tempMeasure, ",");
		 	if(st.countTokens() == 5) {
		 		Request_count_last = parsingOfDouble(st.nextToken());
		 		Avg_processing_time_last = parsingOfDouble(st.nextToken());
		 		Data_sent_last = parsingOfDouble(st.nextToken());
		 		Data_received_last = parsingOfDouble(st.nextToken());
		 		Error_count_last = parsingOfDouble(st.nextToken());
		 }

        double lastValue = -1d;
	    if (Request_count_current >= 0d) {
		    lastValue = Request_count_current;
	    }
	   // change in the request count since the last run
		double deltaCount = -1d;
	    // A delta is produced only when both values are non-negative and the counter has not gone
	    // down: 100 then 130 gives 30, while 100 then 90 gives -1.
	    if (lastValue >= 0d && Request_count_last >= 0d) {
		    lastValue = lastValue - Request_count_last;
			   if (lastValue >= 0d) {
			       deltaCount = lastValue;
			    }
	    }

	    double deltaRequest_count=parsingOfDouble(round(deltaCount,4));

	   // this calculates avg processing time per request.

	    lastValue = -1d;
	    if (Avg_processing_time_current >= 0d) {
		    lastValue = Avg_processing_time_current;
	    }
		double dlta = -1d;
		 if (lastValue >= 0d && Avg_processing_time_last >= 0d && deltaRequest_count >= 0d) {
			 lastValue = lastValue - Avg_processing_time_last;
			 // Extra processing time divided by extra requests: 500 ms over 10 requests gives 50,
			 // which /1000 makes 0.05. If the request delta is -1, this is skipped and the result
			 // stays -1.
			 lastValue = lastValue / deltaRequest_count;
			 // 0/0 when there were no new requests
			 if(Double.isNaN(lastValue))
			     lastValue = 0d;
			 if (lastValue >= 0d) {
			      dlta = lastValue;
			 }
		 }

		double Avg_processing_time = -1d;

		// scaled down by 1000
		if(dlta >= 0d)
		{
			Avg_processing_time = dlta / 1000;
		}

		double deltaAvg_processing_time=parsingOfDouble(round(Avg_processing_time,4));

	   // this calculates kbytes sent since the last run.
	    lastValue = -1d;
	    if (Data_sent_current >= 0d) {
	    lastValue = Data_sent_current;
	    }
		deltaCount = -1d;
	    if (lastValue >= 0d && Data_sent_last >= 0d) {
			    lastValue = lastValue - Data_sent_last;
				   if (lastValue >= 0d) {
				       deltaCount = lastValue;
				    }
		    }

	    double deltaData_sent=parsingOfDouble(round(deltaCount,4));

		// bytes to kbytes
		if(deltaData_sent >= 0d)
		{
			// 2048 new bytes become 2.0; a -1 delta is left as -1 rather than divided.
			deltaData_sent = deltaData_sent / 1024 ;
		}

	    lastValue = -1d;
	    if (Data_received_current >= 0d) {
	    lastValue = Data_received_current;
	    }
		deltaCount = -1d;
	    if (lastValue >= 0d && Data_received_last >= 0d) {
		    lastValue = lastValue - Data_received_last;
			   if (lastValue >= 0d) {
			       deltaCount = lastValue;
			    }
	    }

	    double deltaData_received=parsingOfDouble(round(deltaCount,4));

	   // bytes to kbytes
	    if(deltaData_received >= 0)
		   {
			   deltaData_received = deltaData_received / 1024;
			 }

	    lastValue = -1d;
	    if (Error_count_current >= 0d) {
		    lastValue = Error_count_current;
	    }
		deltaCount = -1d;
	    if (lastValue >= 0d && Error_count_last >= 0d) {
		    lastValue = lastValue - Error_count_last;
			   if (lastValue >= 0d) {
			       deltaCount = lastValue;
			    }
	    }

        double deltaError_count=parsingOfDouble(round(deltaCount,4));

//      adding all five values to array...

	    ArrayList values = new ArrayList();
		  values.add(new Double(deltaRequest_count));
		  values.add(new Double(deltaAvg_processing_time));
		  values.add(new Double(deltaData_sent));
		  values.add(new Double(deltaData_received));
		  values.add(new Double(deltaError_count));
		   addNewMeasure(scope,values);

		  // Counters missing on this run are stored as -1, not -5, so the next run also reports -1
		  // for them rather than seeding afresh.
		  Request_count_last = Request_count_current >= 0d ? Request_count_current : -1d;
		  Avg_processing_time_last = Avg_processing_time_current >= 0d ? Avg_processing_time_current : -1d;
		  Data_sent_last = Data_sent_current >= 0d ? Data_sent_current : -1d;
		  Data_received_last = Data_received_current >= 0d ? Data_received_current : -1d;
		  Error_count_last = Error_count_current >= 0d ? Error_count_current : -1d;

		  String finalStat = "" + Request_count_last + "," + Avg_processing_time_last + "," + Data_sent_last + "," + Data_received_last + "," + Error_count_last;

		  // Overwrites the scope's entry so the next call subtracts from these counters.
		  lastMeasure.put(scope,finalStat);
    }
}
