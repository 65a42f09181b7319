/*
 * Tracks a device's uptime from one SNMP scalar across runs and reports a reboot flag, the seconds
 * gained since the previous run, and the total uptime in minutes. uptimeCalculation turns the
 * uptime text into seconds. prevValue keeps the previous reading in the object between calls to
 * computeMeasures, so the same instance must be reused for the difference to mean anything. A
 * failed read, or a negative timeSinceLastTest, reports three -5 values through defaultMeasure.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class NASUptimeTest extends EgSnmpGenericTest
{
    ArrayList currList=new ArrayList();
    ArrayList prevList=new ArrayList();
    /**
     * Holds the last uptime in seconds; it starts at 0 and is overwritten by each run that reads a
     * value.
     */
    public double prevValue=0.0;
    public double rebooted=0.0;
    double diffUptime=0;
    double totuptimeMins=0;
    double currVal=0;
    
    public NASUptimeTest(String[] args)
    {
       super(args);       
       snmpPortNo = getValueForParam("snmpPort");
       snmpVersion = getValueForParam("snmpVersion");
       community = getValueForParam("snmpCommunity");
	// Three values are added per run, matching both computeMeasures and defaultMeasure.
	setMeasureCount(3);
        isNewDynamicInfoTest = true;

    }

    public void computeMeasures(Hashtable params)
    {
	String measureAttrib = ".1.3.6.1.4.1.24681.1.2.4.0";

	String measureAttribVal = getMeasure(measureAttrib);
	if(measureAttribVal.length() == 0)
	{
		defaultMeasure();
		return;
	}
	ArrayList measureList = new ArrayList();
	System.out.println("uptime:"+measureAttribVal);
	//following method gives the uptime in seconds
	double measureAttribValue = uptimeCalculation(measureAttribVal);

	// No difference is reported on this run, but the reading is stored so that the next run has a
	// baseline.
	if(timeSinceLastTest < 0)
	{
		defaultMeasure();
		prevValue = measureAttribValue;
		return;
	}

	// For example, a previous reading of 7200 and a current one of 7384 give 184 seconds gained
	// and round(7384 / 60) = 123 minutes.
	diffUptime = measureAttribValue - prevValue;
	if(measureAttribValue>=0)
	totuptimeMins=Math.round(measureAttribValue/60);


	if(diffUptime>=0)
	{
		rebooted = 0;
	}
	else
	{
		// uptime went backwards, so the system was rebooted
		rebooted = 100;
		// After a reboot, the whole current uptime counts as time gained, so 7384 followed by 100
		// gives 100, with rebooted set to 100.
		diffUptime = measureAttribValue;
	}
	measureList.add(new Double(rebooted));
	measureList.add(new Double(diffUptime));
	measureList.add(new Double(totuptimeMins));
	System.out.println("[NASUptimeTest]  measureList===>" + measureList);
	addNewMeasure(measureList);

	prevValue = measureAttribValue;
    }

	public String getMeasure(String measureName)
	{
	boolean isOidPerfomed = runSnmpCmdForOid(measureName);
	String snmpMeasure = "";
	if (isOidPerfomed)
	{
	 for (int i=0;i<lhs.length;i++)
		{
		 String returnedMeasureName = lhs[i];
		 snmpMeasure = rhs[i];
		}
	}
	
	return snmpMeasure;
	
	}

	private double getDoubleValue(String strValue)
	{
	  
	  if (strValue == null)
	  {
		return -5;
	  }
	  double x = -5;
	 
	try
	{
		double y=Double.parseDouble(strValue);
	}
	catch(Exception e)
	{
	      e.printStackTrace();
	      return x;
	}
	  return Double.parseDouble(strValue);       
	}
	
	/**
	 * Converts text into seconds, e.g. "2 hours 3 minutes 4 seconds" gives 7384. Each number
	 * must be followed by a unit token, otherwise nextToken throws.
	 */
	public double uptimeCalculation(String uptime)
	{
		 StringTokenizer tokenize = new StringTokenizer("");
		 String hours="";
		 String minutes="";
		 String seconds="";
		 double hours_1=0;
		 double minutes_1=0;
		 double seconds_1=0;
		 double totalUptimeSecs=0;

		// The unit words choose how many value and unit pairs are read: three when "hour" appears,
		// two when "minutes" appears, otherwise one; "3 minutes 4 seconds" gives 184.
		if(uptime.indexOf("hour") > -1)
		{
		tokenize = new StringTokenizer(uptime," ");
	       
		  // each value is followed by its unit label
		  while (tokenize.hasMoreTokens())
		  {

		  hours=tokenize.nextToken();
		  tokenize.nextToken();
		  minutes=tokenize.nextToken();
		  tokenize.nextToken();
		  seconds= tokenize.nextToken();
		  tokenize.nextToken();
		  }
		  
		 hours_1=Double.parseDouble(hours)*60*60;
		 minutes_1=Double.parseDouble(minutes)*60;
		 seconds_1=Double.parseDouble(seconds);
		
		totalUptimeSecs=hours_1+minutes_1+seconds_1;
		}
		else if (uptime.indexOf("minutes") > -1)
		{ 
		tokenize = new StringTokenizer(uptime," ");
		      while (tokenize.hasMoreTokens())
		      {

		     minutes=tokenize.nextToken(); 
		     tokenize.nextToken();  
		     seconds=tokenize.nextToken(); 
		     tokenize.nextToken(); 
		     }

		    hours_1=Double.parseDouble(minutes)*60;
		    seconds_1=Double.parseDouble(seconds);
		 
		       totalUptimeSecs=hours_1+seconds_1;
		}
		else
		{
		tokenize = new StringTokenizer(uptime," ");
		      while (tokenize.hasMoreTokens())
		      {

		     seconds=tokenize.nextToken();
		     tokenize.nextToken();
		     }

		   seconds_1=Double.parseDouble(seconds);
		 
		       totalUptimeSecs= seconds_1;
		}
		return totalUptimeSecs;
    	}
    	
    	/**
    	 * Adds three -5 values, so that a run with no usable uptime still reports a row of the
    	 * configured size.
    	 */
    	public void defaultMeasure()
	{
		ArrayList measureList = new ArrayList();
		measureList.add(new Double(-5));
		measureList.add(new Double(-5));
		measureList.add(new Double(-5));
		System.out.println("Al--->"+measureList);
		addNewMeasure(measureList);
	}


}
