/*
 * Parses the array section of a storage report, fetched through IbmDiskStorageHelper, into four
 * measures per array and a table of each array's logical drives. computeMeasures walks the
 * uppercased lines as a small state machine. A name line opens an array and emits the one before
 * it, and a status line sets the status and resets the capacity sums. A capacity line sets the
 * total, and rows between a logical-drive header and a FREE or ASSOCIATED DRIVES line add to the
 * used sum and to ddLogDrive. The last array is emitted after the loop, and ddLogDrive is read by
 * IbmDsArrayStsTest_DD and reset by freeTest.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IbmDsArrayStsTest extends GenericTest
{
	/**
	 * Maps an array name, as parsed and without any ARRAY_ prefix, to a list of strings of the
	 * form drive name, fieldSep, capacity and unit; it is rebuilt on every computeMeasures call.
	 */
	public Hashtable ddLogDrive = new Hashtable();
	/**
	 * Static and shared by all instances; the constructor fills it from the agent's separator only
	 * while it is still empty.
	 */
	private static String fieldSep = new String("");
	private static String separatorLock = new String("x");
	IbmDiskStorageHelper diskHelper = null;
	EgUtilities egu;

	public IbmDsArrayStsTest(String argArray[])
	{
		super(argArray);
		isDynamicInfoTest = true;
		diskHelper = new IbmDiskStorageHelper (argArray);
		// Four measures per array, in the order they are added: status code, total capacity, used
		// capacity (the sum of the logical drives) and free capacity as a percentage of the total.
		setMeasureCount(4);
		if(fieldSep == null || fieldSep.length() == 0)
			synchronized(separatorLock)
			{
				fieldSep = new EgTesterInfo("agent").getDDSeparator1();
			}
	}

public void computeMeasures(Hashtable params)
{
		ArrayList logicalDrivesData = new ArrayList();
		ArrayList arrayName = new ArrayList();
		ddLogDrive = new Hashtable();
		diskHelper.setData();
		ArrayList data = diskHelper.getArrayData();
		if(data == null || data.size() < 1)
		{
			logToErrorFile("Error","[IbmDsArrayStsTest].computeMeasures","Output not available");
			System.out.println("IbmDsArrayStsTest: output not available  for target "+reportingName);
			return;
		}
        ArrayList array = null;
        String arrayNameStr = "";
        String statusStr = "";
        String uidStr = "";
        String capacityStr = "";
        String usedCapacityStr = "";
        String freeCapacityStr = "";
        String ldevName = "";
        String ldevCapacityStr = "";
        // -5 marks an array whose status line was never seen; the same value marks a capacity that
        // failed to parse.
        double arrayStatus = -5.0D;
        double totalCapacity = 0.0D;
        double freeCapacity = 0.0D;
        // Nonzero while the parser is inside the logical-drive table of the current array.
        int inLogicalDrive = 0;
        int member = 0;
        double ldevCapacity = 0.0D;
        String ldrStr = "";
        try
        {
        	// Name of the array whose measures are still being gathered; they are emitted when a
        	// different name appears or after the loop.
        	String previousArrayName = "";
            for (int i = 0; i < data.size(); i++)
              {
                // A new list is made for every line, so the list filled when an array is emitted
                // always starts empty.
                array = new ArrayList();
                String line = ((String)data.get(i)).toUpperCase().trim();
                if (line.length() != 0)
                {
                  // An ARRAY line that contains STATUS: is left to the status branch below. For
                  // example, "NAME: DATA1" gives DATA1, while "ARRAY 1" has no colon and keeps the
                  // whole line as the name.
                  if ((line.startsWith("NAME:")) || ((line.startsWith("ARRAY ")) && (line.indexOf("STATUS:") == -1)))
                  {
                    StringTokenizer st = new StringTokenizer(line, ":");
                    if (st.countTokens() == 2) {
                      st.nextToken();
                      arrayNameStr = st.nextToken().trim();
                      System.out.println("IbmDsArrayStsTest:  Info :"+arrayNameStr);
                    } else {
                      arrayNameStr = line;
                    }

                    // A repeated name line for the same array does not emit anything, so its
                    // values keep accumulating.
                    if ((!previousArrayName.equals("")) && (!previousArrayName.equals(arrayNameStr)))
                    {
                      array.add(new Double(arrayStatus));
                      // With no usable CAPACITY line the total falls back to used plus free, and
                      // it is then raised so it is never below the used sum.
                      if (totalCapacity <= 0.0D) {
                        totalCapacity = ldevCapacity + freeCapacity;
                      }
                      if (ldevCapacity > totalCapacity) {
                        totalCapacity = ldevCapacity;
                      }
                      array.add(new Double(totalCapacity));
                      array.add(new Double(ldevCapacity));
                      array.add(new Double(freeCapacity));
                      if (this.diskHelper.debug) {
                        System.out.println("[IbmDsArrayStsTest].1111computeMeasures " + previousArrayName + " ==> " + array);
                      }
                      if ((previousArrayName != null) && (!previousArrayName.equals("")) && (array != null) && (array.size() > 0)) {
                        // Names without ARRAY get a prefix, so DATA1 is reported as ARRAY_DATA1;
                        // ddLogDrive still uses the bare name.
                        if (previousArrayName.indexOf("ARRAY") == -1) {
                          previousArrayName = "ARRAY_" + previousArrayName;
                        }
                        System.out.println("IbmDsArrayStsTest :Before addNew Measure :"+previousArrayName+"  Measures :"+array);
                        addNewMeasure(previousArrayName, array);
                      }
                    }
                    previousArrayName = arrayNameStr;
                  }
                  if ((line.startsWith("ARRAY STATUS:")) || (line.startsWith("STATUS:")))
                  {
                    // The sums are cleared here, so every capacity counted after this line belongs
                    // to the array of this status line.
                    totalCapacity = 0.0D;
                    freeCapacity = 0.0D;
                    ldevCapacity = 0.0D;
                    StringTokenizer st = new StringTokenizer(line, ":");
                    if (st.countTokens() == 2) {
                      st.nextToken();
                      statusStr = st.nextToken().trim();
                    }
                    // Codes: OPTIMAL 1, ONLINE 2, DEGRADED 3, FAILED 4, OFFLINE 5, any other text
                    // 6. If the line did not split into exactly two parts, the previous status
                    // text is reused.
                    if (statusStr.equals("OPTIMAL")) {
                      arrayStatus = 1.0D;
                    } else if (statusStr.equals("ONLINE")) {
                      arrayStatus = 2.0D;
                    } else if (statusStr.equals("DEGRADED")) {
                      arrayStatus = 3.0D;
                    } else if (statusStr.equals("FAILED")) {
                      arrayStatus = 4.0D;
                    } else if (statusStr.equals("OFFLINE")) {
                      arrayStatus = 5.0D;
                    } else {
                      arrayStatus = 6.0D;
                    }
                  }
                  else if (line.startsWith("CAPACITY"))
                  {
                    try {
                      // The second token is the amount. For example, "CAPACITY 1,200.5 GB" parses
                      // to 1200.5, while the same line ending in TB gives 1200.5 × 1024.
                      StringTokenizer st = new StringTokenizer(line, " ");
                      st.nextToken();
                      capacityStr = st.nextToken().trim();
                      if (capacityStr.indexOf(",") > -1) {
                        capacityStr = replace(capacityStr, ",", "");
                      }
                      totalCapacity = Double.parseDouble(capacityStr);
                      if (line.indexOf("TB") > -1) {
                        totalCapacity *= 1024.0D;
                      }
                    } catch (Exception e) {
                      System.out.println("[IbmDsArrayStsTest] Exception parsing total capacity : " + e.toString());
                      totalCapacity = -5.0D;
                    }
                  }
                  else if ((line.startsWith("LOGICAL DRIVE")) && (line.endsWith("CAPACITY"))) {
                    inLogicalDrive = 1;
                  }
                  else if ((inLogicalDrive != 0) && (line.startsWith("ASSOCIATED DRIVES")))
                  {
                    inLogicalDrive = 0;
                    freeCapacity = 0.0D;
                  }
                  else if ((inLogicalDrive != 0) && (!line.startsWith("FREE")))
                  {
                    try
                    {
                      StringTokenizer st = new StringTokenizer(line, " ");
                      ldevName = st.nextToken().trim();
                      ldevCapacityStr = st.nextToken().trim();
                      if (ldevCapacityStr.indexOf(",") > -1) {
                        ldevCapacityStr = replace(ldevCapacityStr, ",", "");
                      }
                      String useCap = st.nextToken().trim();
                      String ldevCapacityWithUnit = ldevCapacityStr + " " + useCap;
                      System.out.println("[IbmDsArrayStsTest] Inside !FREE useCap :" + ldevCapacityStr);
                      double logicalDevice = Double.parseDouble(ldevCapacityStr);
                      if (useCap.indexOf("TB") > -1) {
                        logicalDevice *= 1024.0D;
                      }
                      ldevCapacity += logicalDevice;

                      // The first row seen for an array name starts a new list; later rows for the
                      // same name append to that list.
                      if(!arrayName.contains(arrayNameStr))
                      {
                      	logicalDrivesData = new ArrayList();
                      	arrayName.add(arrayNameStr);
                      }
                      logicalDrivesData.add(ldevName+fieldSep+ldevCapacityWithUnit);
                      ddLogDrive.put(arrayNameStr, logicalDrivesData);
                    }
                    catch (Exception e) {
                      System.out.println("[IbmDsArrayStsTest] Exception parsing Ldev capacity : " + e.toString());
                    }
                  }
                  else if (line.startsWith("FREE"))
                  {
                    System.out.println("[IbmDsArrayStsTest] Inside  FREE  capacity:" + line);
                    try {
                      // The FREE row also closes the logical-drive table.
                      inLogicalDrive = 0;
                      // Expects "FREE CAPACITY <number> ..."; the third token is the amount, with
                      // a TB value scaled by 1024 like the totals.
                      StringTokenizer st = new StringTokenizer(line, " ");
                      st.nextToken();
                      st.nextToken();
                      freeCapacityStr = st.nextToken().trim();
                      if (freeCapacityStr.indexOf(",") >= 0) {
                        freeCapacityStr = replace(freeCapacityStr, ",", "");
                      }
                      double free = Double.parseDouble(freeCapacityStr);
                      if (line.indexOf("TB") > -1) {
                        free *= 1024.0D;
                      }
                      if (totalCapacity <= 0.0D) {
                        totalCapacity = ldevCapacity + free;
                      }
                      // Stored as a percentage of the total. For example, with no CAPACITY line,
                      // 400 used and 100 free give a total of 500 and a free value of 20.
                      freeCapacity = free / totalCapacity * 100.0D;
                    } catch (Exception e) {
                      freeCapacity = -5.0D;
                    }
                  }
                }
              }

            // The last array has no following name line to trigger its output, so its pending
            // values are emitted here.
            if (!previousArrayName.equals(""))
            {
              if (totalCapacity <= 0.0D) {
                totalCapacity = ldevCapacity + freeCapacity;
              }
              if (ldevCapacity > totalCapacity) {
                totalCapacity = ldevCapacity;
              }
              array.add(new Double(arrayStatus));
              array.add(new Double(totalCapacity));
              array.add(new Double(ldevCapacity));
              array.add(new Double(freeCapacity));
              if (this.diskHelper.debug) {
                System.out.println("[IbmDsArrayStsTest].22222computeMeasures " + arrayNameStr + " ==> " + array);
              }
              if ((previousArrayName != null) && (!previousArrayName.equals("")) && (array != null) && (array.size() > 0)) {
                if (previousArrayName.indexOf("ARRAY") == -1) {
                  previousArrayName = "ARRAY_" + previousArrayName;
                }
                System.out.println("[IbmDsArrayStsTest].22222computeMeasures " + arrayNameStr + " ==> " + array);
                addNewMeasure(previousArrayName, array);
              }
            }
        }
        catch (Exception e) {
            // Any exception ends parsing; arrays already passed to addNewMeasure keep their
            // measures.
            e.printStackTrace();
            logToErrorFile("Error","[IbmDsArrayStsTest].computeMeasures",e.toString());
          }

        return;

}

public void freeTest()
{
	// Drops the logical-drive table between runs.
	ddLogDrive = new Hashtable();
}

// Replaces each occurrence of find, searching backwards from the end of the input.
public static final String replace(String instring, String find, String substitute )
{
			// Working backwards from the end means each replacement never shifts the positions
			// still to be searched. For example, "1,234,567" with "," and "" becomes "1234567".
			StringBuffer outstring = new StringBuffer(instring);
			int findlen = find.length();
			int idx, pos = instring.length();
			while((idx=instring.lastIndexOf(find, pos - 1)) > -1)
			{
				outstring.replace( idx, idx+findlen, substitute);
				pos = idx;
			}

		return(outstring.toString());
}

	 public static void main(String args[])
	 {
		 // Runs a single collection pass from the command line with empty parameters.
		 new IbmDsArrayStsTest(args).computeMeasures(new Hashtable());
	 }

}
