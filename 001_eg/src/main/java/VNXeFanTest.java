/*
 * Runs the storage CLI fan command, parses its key = value output into one health measure per fan,
 * and reports those measures through addNewMeasure unless dryRun is set. Fans whose health value
 * is positive also get a detail row (ID, slot, health details, model, serial number joined by
 * fieldSep), stored in vnxeFanDDHT under the fan name; VNXeFanTest_DD reads that table for the
 * same run. computeMeasures drives collectMeasures with the SPA address held by the base class,
 * and freeTest replaces the detail table so rows from an earlier run are dropped. When no fan is
 * parsed, a single default measure of -5.0 is reported instead.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class gets VNXeFan values and set it in measure array
 * 
 */
public class VNXeFanTest extends VNXeBase
{

	/**
	 * Number of values in each fan's measure list; it also sizes the default list of -5.0 values
	 * reported when nothing is parsed.
	 */
	private static final int VNXE_FAN_MEASURE_COUNT = 1;

	/**
	 * Maps fan name to a one-element list holding the detail row. collectMeasures fills it,
	 * VNXeFanTest_DD reads it and freeTest empties it.
	 */
	public Hashtable vnxeFanDDHT = new Hashtable();

	public VNXeFanTest(String[] args)
	{
		super(args);

		// Tells the base class that each reported measure list carries VNXE_FAN_MEASURE_COUNT
		// values.
		setMeasureCount(VNXE_FAN_MEASURE_COUNT);
	}

	public void freeTest()
	{
		vnxeFanDDHT = new Hashtable();
	}

	public void computeMeasures(Hashtable params)
	{
		// Normal run: measures are reported, not just printed.
		this.debugComputeMeasures(params, false);
	}

	public void debugComputeMeasures(Hashtable params, boolean dryRun)
	{
		// Uses the SPA address held by the base class.
		collectMeasures(params, spaIP, dryRun);
	}

	public void collectMeasures(Hashtable hyper, String spa, boolean dryRun)
	{
		try
		{
			String commandType = null;

			StringBuffer finalCommand = null;

			String outputLine = null;
			String tmpOutputLine = null;
			ArrayList outputArrayList = null;
			ArrayList errorArrayList = null;

			// Picks the fan command for the detected model; only the 1600 and 3200 tables are
			// consulted.
			if (vnxeVersion.equalsIgnoreCase("1600"))
				commandType = (String) VNXE_1600_CMDS.get("fan");
			else if (vnxeVersion.equalsIgnoreCase("3200"))
				commandType = (String) VNXE_3200_CMDS.get("fan");

			finalCommand = new StringBuffer().append(cmdPath).append(" ").append(commandType);

			// Debug output shows cmdPathDebug rather than cmdPath in front of the same command.
			if (debug)
				printOut(new StringBuffer().append(cmdPathDebug).append(" ").append(commandType).toString());

			String measureName = null;
			String healthState = null;
			double measureValue = -5.0;

			String measureID = null;
			String measureMoveID = null;
			ArrayList measureDDArraylist = null;
			String uploadString = null;
			Hashtable vnxFanCollectionList = new Hashtable();

			String measureSlot = null;
			String measureHealthDetails = null;
			String measureModel = null;
			String measureSerialNumber = null;

			// Runs the command with tmp_timeout and decodes its output as UTF-16. The result is
			// read as standard output lines at index 0 and error lines at index 1.
			ArrayList outarraylist = egu.getExecOutputLines(finalCommand.toString(), tmp_timeout, finalCommand.toString(), "UTF-16");

			// Fewer than two elements means the output and error lists are not both present;
			// nothing is reported, not even the default -5.0.
			if (outarraylist == null || outarraylist.isEmpty() || outarraylist.size() < 2)
			{
				printOut("Error  outarraylist value is null");
				putErrorMessageToLogfile("Error  outarraylist value is null");
				return;
			}
			outputArrayList = (ArrayList) outarraylist.get(0);
			errorArrayList = (ArrayList) outarraylist.get(1);
			// Error lines are logged, but parsing still goes on over whatever standard output came
			// back.
			if (errorArrayList != null && (!errorArrayList.isEmpty()) && errorArrayList.size() > 0)
			{
				printOut(new StringBuffer().append("[Error] OutputArrayList error line ").append(errorArrayList).append(" OutputArrayList lines ")
						.append(outputArrayList).toString(), debug);
				putErrorMessageToLogfile(new StringBuffer().append("[Error] OutputArrayList error line ").append(errorArrayList).append(" OutputArrayList lines ")
						.append(outputArrayList).toString());
				printOut("Error in execute commands", debug);
				putErrorMessageToLogfile("Error in execute commands");
			} else if (outputArrayList == null || outputArrayList.isEmpty() || outputArrayList.size() == 0)
			{
				printOut(new StringBuffer().append("[Error] OutputArrayList error line ").append(errorArrayList).append(" OutputArrayList lines ")
						.append(outputArrayList).toString(), debug);
				putErrorMessageToLogfile(new StringBuffer().append("[Error] OutputArrayList error line ").append(errorArrayList).append(" OutputArrayList lines ")
						.append(outputArrayList).toString());
				printOut("Error in execute commands output null", debug);
				putErrorMessageToLogfile("Error in execute commands output null");
				// Empty output with no error lines ends the run without reporting any measure.
				return;
			}

			if (outputArrayList != null && !outputArrayList.isEmpty() && outputArrayList.size() > 0)
			{
				int outlen = outputArrayList.size();

				for (int i = 0; i < outlen; i++)
				{

					outputLine = (String) outputArrayList.get(i);

					if (outputLine != null && outputLine.trim().length() != 0)
					{

						outputLine = outputLine.trim();
						tmpOutputLine = outputLine.toLowerCase();

						printOut("OutputLine-------> :" + outputLine, debug);
						printOut("OutputTmpLine-------> :" + tmpOutputLine, debug);

						// Connection, access and server errors arrive as ordinary output lines.
						// Each one stops the whole run with no measures reported.
						if (tmpOutputLine.startsWith("the system was unable to connect to the storage server"))
						{
							printOut(outputLine);
							putErrorMessageToLogfile(outputLine);
							return;
						} else if (tmpOutputLine.startsWith("you do not have access to perform the requested operation"))
						{
							printOut("Error in Connection either user/pass incorrect : " + outputLine);
							putErrorMessageToLogfile("Error in Connection either user/pass incorrect : " + outputLine);
							return;
						} else if (tmpOutputLine.startsWith("internal error on server side"))
						{
							printOut("Error Internal error on server side : " + outputLine);
							putErrorMessageToLogfile("Error Internal error on server side : " + outputLine);
							return;
						} else if (tmpOutputLine.startsWith("remote server is not available"))
						{
							printOut("Error Remote server is not available : " + outputLine);
							putErrorMessageToLogfile("Error Remote server is not available : " + outputLine);
							return;
						}

						// a new "name" line closes the previous fan entry
						if (tmpOutputLine.startsWith("name"))
						{
							// Flushes the fan collected so far: its health state becomes a
							// one-value measure list, and only a positive value adds a detail row.
							// Example: for the lines Name = Fan A, Health state = X, Name = Fan B,
							// Fan A is stored when the second name line is read, and Fan B is
							// stored after the loop.
							double healthStateValue = -5.0;
							String returnName = getTokens(outputLine, "=");

							// Skipped on the first name line, when no fan has been seen yet.
							if (measureName != null && measureName.trim().length() != 0)
							{
								healthStateValue = checkState(healthState);
								ArrayList measureArrayList = new ArrayList();
								measureArrayList.add(new Double(healthStateValue));

								if (measureName != null && measureName.trim().length() > 0)
								{
									// Hashtable keys: a repeated fan name replaces the earlier
									// entry.
									vnxFanCollectionList.put(measureName, measureArrayList);
								}

								if (healthStateValue > 0.0)
								{
									measureID = null;
									measureDDArraylist = new ArrayList();
									uploadString = new StringBuffer().append(measureMoveID).append(fieldSep).append(measureSlot).append(fieldSep)
											.append(measureHealthDetails).append(fieldSep).append(measureModel).append(fieldSep).append(measureSerialNumber).toString();
									measureDDArraylist.add(uploadString);

									// A fan named -5 gets a measure but no detail row.
									if (measureName != null && measureName.trim().length() > 0 && !measureName.equalsIgnoreCase("-5"))
										vnxeFanDDHT.put(measureName, measureDDArraylist);
								}
								// The new name is taken only after the old fan is stored, so the
								// flush above still uses the previous name.
								measureName = returnName;
							} else
							{
								measureName = returnName;
							}
						}
						// Matches anywhere in the line, unlike the other fields, which must start
						// the line.
						if ((tmpOutputLine.indexOf("health state") > -1))
							healthState = getTokens(outputLine, "=");

						if (tmpOutputLine.startsWith("slot"))
							measureSlot = getTokens(outputLine, "=");

						if (tmpOutputLine.startsWith("health details"))
							measureHealthDetails = getTokens(outputLine, "=");

						if (tmpOutputLine.startsWith("model"))
							measureModel = getTokens(outputLine, "=");
						
						
						if(tmpOutputLine.startsWith("serial number"))
							measureSerialNumber = getTokens(outputLine, "=");

						// isIdLine decides which lines carry the ID written first in the detail
						// row.
						if ((isIdLine(tmpOutputLine)))
							measureMoveID = getTokens(outputLine, "=");

					}
				}
				// store the last fan entry
				double healthStateValue = checkState(healthState);
				ArrayList measureArrayList = new ArrayList();
				measureArrayList.add(new Double(healthStateValue));

				// If no name line was seen, measureName is null and neither the measure nor a
				// detail row is stored.
				if (measureName != null && measureName.trim().length() > 0)
				{
					vnxFanCollectionList.put(measureName, measureArrayList);
				}

				if (healthStateValue > 0.0)
				{
					measureID = null;
					measureDDArraylist = new ArrayList();
					uploadString = new StringBuffer().append(measureMoveID).append(fieldSep).append(measureSlot).append(fieldSep).append(measureHealthDetails)
							.append(fieldSep).append(measureModel).append(fieldSep).append(measureSerialNumber).toString();
					measureDDArraylist.add(uploadString);

					if (measureName != null && measureName.trim().length() > 0 && !measureName.equalsIgnoreCase("-5"))
						vnxeFanDDHT.put(measureName, measureDDArraylist);
				}
			}

			// Each fan is reported under its own name; Hashtable enumeration gives no fixed order.
			if (vnxFanCollectionList != null && vnxFanCollectionList.size() > 0)
			{
				for (Enumeration fenum = vnxFanCollectionList.keys(); fenum != null && fenum.hasMoreElements();)
				{
					String mName = (String) fenum.nextElement();
					ArrayList measureArrList = (ArrayList) vnxFanCollectionList.get(mName);
					printOut(new StringBuffer().append("Info ").append(mName).append("measureArrayList ").append(measureArrList).toString());
					// In a dryRun each fan's values are still printed, but nothing is reported.
					if (!dryRun)
					{
						addNewMeasure(mName, measureArrList);
					}
				}
			} else
			{
				// When no fan was parsed, one unnamed list of -5.0 values is reported so the test
				// still yields a result.
				ArrayList measureArrayList = new ArrayList();
				for (int i = 0; i < VNXE_FAN_MEASURE_COUNT; i++)
				{
					measureArrayList.add(new Double(-5.0));
				}
				if (!dryRun)
				{
					addNewMeasure(measureArrayList);
				}
				printOut("Error : measureArrayList value is empty.So adding default values");
				putErrorMessageToLogfile("Error : measureArrayList value is empty.So adding default values");
				return;
			}

		} catch (Exception ex)
		{
			// An exception anywhere above is logged, and no default measure is added.
			printOut("Error in adding measure");
			putErrorMessageToLogfile("Error in adding measure");
			ex.printStackTrace();
		}
	}

	public static void main(String[] args)
	{
		// Standalone run with command-line arguments and an empty parameter table.
		VNXeFanTest fan = new VNXeFanTest(args);
		Hashtable hyper = new Hashtable();
		fan.computeMeasures(hyper);
	}
}
