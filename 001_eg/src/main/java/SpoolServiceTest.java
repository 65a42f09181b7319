/*
 * Reports one set of nine spool-service measures. getOutput keeps the "Spool System" lines whose
 * class equals "SpoolService", ignoring case, and parses each value to a Double.
 * debugComputeMeasures then reads nine named keys, in a fixed order, into a single list. A key
 * that is absent becomes -5. If no line matches, a list of nine -5 values is used instead, and
 * that list is reported only when realRun is true.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SpoolServiceTest extends EgSapGenericTest
{
  /**
   * Nine placeholders, matching the nine keys read in debugComputeMeasures.
   */
  public static final Double NaDbl = new Double(-5);
  public static final ArrayList dummyMeasList = new ArrayList();

  
  static
  {
    dummyMeasList.add (NaDbl);
    dummyMeasList.add (NaDbl);
    dummyMeasList.add (NaDbl);
    dummyMeasList.add (NaDbl);
    dummyMeasList.add (NaDbl);
    dummyMeasList.add (NaDbl);
    dummyMeasList.add (NaDbl);
    dummyMeasList.add (NaDbl);
    dummyMeasList.add (NaDbl);
  }

  public SpoolServiceTest(String[] args)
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
    setData();

    Hashtable result = getOutput("SpoolService", "Spool System");

    ArrayList measureList = new ArrayList();

    if(result != null && result.size() != 0)
    {

	Hashtable dataTable = result;
			
	if(dataTable != null && dataTable.size() != 0)
	{
	  // The list is built in this key order; a key missing from the output yields -5 in its
	  // position.
	  Double utilisation 	= getValue("Utilisation", dataTable);
	  Double nrWPs 	= getValue("NumberOfWpSPO", dataTable);
	  Double qLength 	= getValue("QueueLength", dataTable);
	  Double commonQLength = getValue("ServiceQueue", dataTable);
	  Double privateQLength = getValue("ServiceQueuePriv", dataTable);
	  Double blocksQueued = getValue("ServiceQueuePages", dataTable);

	  Double cacheUsed = getValue("DeviceCacheUsed", dataTable);
	  Double cacheFixed = getValue("DeviceCacheFixed", dataTable);

	  Double printQLength = getValue("HostspoolListUsed", dataTable);


	  measureList.add(utilisation);
	  measureList.add(nrWPs);
	  measureList.add(qLength);
	  measureList.add(commonQLength);
	  measureList.add(privateQLength);
	  measureList.add(blocksQueued);
	  measureList.add(cacheUsed);
	  measureList.add(cacheFixed);
	  measureList.add(printQLength);
		
	  printOut(new StringBuffer().append("Adding measures : ").append(measureList).toString());

	  addNewMeasure(measureList);
	  return;
      }

    }	
    else
    {
      printOut (new StringBuffer().append("Adding dummy measures : ").append(dummyMeasList).toString());
      if(realRun)
	addNewMeasure(dummyMeasList);
    }

  }

  private Double getValue(String key, Hashtable table)
  {
    // The cast holds because getOutput stores only Double values.
    Double val = (Double)table.get(key);

    if(val == null)
      val = new Double(-5);

    return val;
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
	      StringTokenizer st = new StringTokenizer(currLine, "|");
					
	      if(st.countTokens() != 3)
		{
		  continue;
		}
							
	      String objectClass = st.nextToken();

	      // Requires the whole class name to match, ignoring case; unlike the processing-group
	      // test, a substring is not enough.
	      if(objectClass == null || !objectClass.equalsIgnoreCase(filterClass))
		{
		  continue;
		}

	      String key = st.nextToken();
	      String value = st.nextToken();

	      if(key == null)
	      {
		continue;
	      }


	      // Only the first value seen for a key is kept; later lines with the same key are
	      // ignored.
	      int dupFlag = 0;
	      if(allTable.containsKey(key))
	      {
	        dupFlag = 1;
	      }

	      if(dupFlag == 0)
	      {
		Double num = null;
		try
		{
		  num = new Double(Double.parseDouble(value));
		}
		catch(NumberFormatException e)
		{
		  // Text that is not numeric, such as "n/a", is stored as -5.
		  num = new Double(-5);
		}

		allTable.put(key, num);
	      }
	    }
	}
      // If no line matched, the table is empty, which sends the caller to the placeholder branch.
      return allTable; 
    }
    
    printOut ("ArrayList is null");
    return null;
  }
	
		
	
  public static void main(String[] args)
  {
    // Decrypts the argument after "-password" in place before the test is built.
    for(int i=0; i< args.length; i++)
      if (args[i].equalsIgnoreCase("-password"))
	{
	  args[i+1] = EgCrypt.decrypt(args[i+1]);
	  break;
	}
  	
    SpoolServiceTest instance = new SpoolServiceTest(args);
    Hashtable  params = new Hashtable();
    instance.debugComputeMeasures(params, false);
  }
}
