/*
 * Reports spool processing-group measures. getOutput reads the "Spool System" data lines of the
 * form class|key|value and groups the values by object class. debugComputeMeasures then turns each
 * class's GroupWPs, GroupJobs and GroupPages into a three-value list keyed by class. If no class
 * matches, one list of three -5 values stands in. Lists are reported only when realRun is true;
 * computeMeasures passes true and main passes false.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SpoolProcessTest extends EgSapGenericTest
{

  /**
   * Three placeholders, one for each per-class value, used when no class data is found.
   */
  public static final Double NaDbl = new Double(-5);
  public static final ArrayList dummyMeasList = new ArrayList();
  
  static
  {
    dummyMeasList.add (NaDbl);
    dummyMeasList.add (NaDbl);
    dummyMeasList.add (NaDbl);
  }

	
  public SpoolProcessTest(String[] args)
  {
    super (args);
    setMeasureCount (measureCount);
  }
	
  public void computeMeasures(Hashtable params)
  {
    debugComputeMeasures (params, true);
  }
	
  public void debugComputeMeasures(Hashtable params, boolean realRun)
  {
    ArrayList instanceNames = new ArrayList();

    // Called before getOutput, which reads the data through getData.
    setData();

    Hashtable result = getOutput("ProcessingGroup", "Spool System");

    if(result != null && result.size() != 0)
    {
      Enumeration e = result.keys();
      int i = 0;
      while(e.hasMoreElements())
      {
	String objectClass = (String)e.nextElement();
	Hashtable dataTable = (Hashtable)result.get(objectClass);
			
	if(dataTable != null && dataTable.size() != 0)
	{
	
			
	  ArrayList measureList = new ArrayList();
			
	  
	  double groupWPs = getFromHash(dataTable, "GroupWPs");
	  double groupJobs = getFromHash(dataTable, "GroupJobs");
	  double groupPages = getFromHash(dataTable, "GroupPages");

	  measureList.add(new Double(groupWPs));
	  measureList.add(new Double(groupJobs));
	  measureList.add(new Double(groupPages));
			
	  printOut(new StringBuffer().append("Adding measure for info ").append(objectClass).append(" : ").append(measureList).toString());


	  if(realRun)
	    addNewMeasure(objectClass, measureList);
	}
	i++;	
      }

    }	
    else
    {
      printOut("Adding dummy measure : ");
      if(realRun)
	addNewMeasure(dummyMeasList);
    }
  }

	
  /**
   * Returns -5 when the table or key is missing or when the text is not numeric; "12" gives 12.0.
   */
  private double getFromHash(Hashtable dataTable, String key)
  {
    double defaultValue = -5;
			
    if(dataTable == null)
      return defaultValue;
			
    String valueStr = (String)dataTable.get(key);
			
    if(valueStr == null)
      return defaultValue;
			
    double value;
			
    try
    {
      value = Double.parseDouble(valueStr);
    }
    catch (Exception e)
    {
      value = defaultValue;
    }

    return value;
  }
	
	
  private Hashtable getOutput(String filterClass, String filterHost)
  {
    ArrayList parsedOutputList = getData(filterHost);
	
    Hashtable allTable = new Hashtable();
	
    if(parsedOutputList != null)
    {
      for(int i=0; i<parsedOutputList.size(); i++)
	{
	  String currLine = (String)parsedOutputList.get(i);
					
	  if(currLine != null)
	    {
	      // StringTokenizer skips empty fields, so "ProcessingGroup||3" counts as two tokens and
	      // the line is dropped.
	      StringTokenizer st = new StringTokenizer(currLine, "|");
					
	      if(st.countTokens() != 3)
		{
		  continue;
		}
							
	      String objectClass = st.nextToken();

	      // The match is by substring, so any class whose name contains filterClass is kept, and
	      // each distinct class name becomes its own entry.
	      if(objectClass == null || objectClass.indexOf(filterClass) < 0)
		{
		  continue;
		}

	      String key = st.nextToken();
	      String value = st.nextToken();
	      
	      if(key == null)
		{
		  continue;
		}
	      
	      if(value == null)
		value = "-5";
															
	      Hashtable currTable = (Hashtable)allTable.get(objectClass);
										
	      if(currTable == null)
		currTable = new Hashtable();
					
	      // If a key appears again for the same class, the later value replaces the earlier one.
	      currTable.put(key, value);
					
	      allTable.put(objectClass, currTable);
	    }
	}
			
		
      
      // If nothing matched, this is an empty table, and the caller treats it as no data and
      // reports the placeholders.
      return allTable; 
    }
    
    printOut("ArrayList is null");
    return null;
  }
	
  public static void main(String[] args)
  {
    // Decrypts the argument after "-password" in place before the test is constructed.
    for(int i=0; i< args.length; i++)
      if (args[i].equalsIgnoreCase("-password"))
	{
	  args[i+1] = EgCrypt.decrypt(args[i+1]);
	  break;
	}
		
    SpoolProcessTest instance = new SpoolProcessTest(args);
    Hashtable  params = new Hashtable();
    instance.debugComputeMeasures(params, false);
  }
}
