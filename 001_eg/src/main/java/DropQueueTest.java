/*
 * Runs qshape on the drop queue, optionally through sudo, keeping only the first lines of output
 * through head, and turns that table into measures. The constructor fixes the command once from
 * the useSUDO parameter. Each computeMeasures call reruns it, reports the first data row as one
 * numeric measure through addNewMeasure, and collects later rows as string lists in queue_dd. Both
 * computeMeasures and freeTest clear queue_dd.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DropQueueTest extends	GenericTest
{
	/**
	 * Each entry is a 12-element list holding a row's first token and the eleven columns after it,
	 * as raw strings.
	 */
	public ArrayList queue_dd = new ArrayList();

	private boolean isUseSUDO	= false;
	private String cmdToExec	= "";
	EgUtilities egutil			= null;

	public DropQueueTest(String[] parameters)
	{
		super(parameters);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;

		String useSUDO = getValueForParam("useSUDO");

		// Only "true" or "yes", in any case, turn sudo on; null or any other value keeps plain
		// qshape.
		if (useSUDO !=null && (useSUDO.equalsIgnoreCase("true")|| useSUDO.equalsIgnoreCase("yes") ))
		{
			isUseSUDO = true;
		}

		if (isUseSUDO == true)
		{
			cmdToExec = "sudo qshape  drop | head";
		}
		else
		{
			cmdToExec = "qshape  drop | head";
		}

		egutil = EgUtilities.createInstance();
	}

	public void freeTest()
	{
		queue_dd = new ArrayList();
	}

	public void computeMeasures(Hashtable context)
	{
		ArrayList aList = new ArrayList();
		queue_dd = new ArrayList();

		try
		{
			aList = egutil.getExecOutputLines(cmdToExec);

			String  T_Txt = "";

			ArrayList aOut;

			// Element 0 of the result holds the output lines and element 1 is logged as error
			// output, so fewer than two elements counts as failure and leaves queue_dd empty.
			if (aList == null || aList.size() < 2)
			{
				System.err.println("[" +
								  entity +
								  "] cmdToExec-->" +
								  cmdToExec +
								" aList "
								+ aList
								  );

				return;
			}

			aOut = (ArrayList )aList.get(0);

			if (aOut == null || aOut.size() == 0)
			{
				System.err.println("[" +
								  entity +
								  "] cmdToExec-->" + cmdToExec +
								  " aOut " + aOut +
								  " aErr" + aList.get(1)
								  );
				return;
			}

			int numOfLines = aOut.size();

			// Starts at 1 to skip the header line at index 0.
			for ( int i = 1 ;  i < numOfLines;  i++ )
			{

				String line = (String ) aOut.get(i);

				if ( (line == null) || (line.length() == 0) )
					continue;
				line = line.trim();

				// StringTokenizer treats each character of the delimiter as a separator, so runs
				// of spaces split like single spaces.
				StringTokenizer st =  new StringTokenizer(line,"  ");

				// Rows with fewer than 12 tokens are skipped; any tokens past the twelfth are
				// ignored.
				if ( st.countTokens() < 12 )
				{
					continue;
				}

				//Parse T
				String T = st.nextToken().trim();

				if ( i == 1 )
				{
					T_Txt = st.nextToken().trim();

					// take each 0sec, 1 ... 256  T = 1 records
					String s5S       = st.nextToken().trim();
					String s10S      = st.nextToken().trim();
					String s20S      = st.nextToken().trim();
					String s40S      = st.nextToken().trim();
					String s80S      = st.nextToken().trim();
					String s160S     = st.nextToken().trim();
					String s320S     = st.nextToken().trim();
					String s640S     = st.nextToken().trim();
					String s1280S    = st.nextToken().trim();
					String s128000S  = st.nextToken().trim();

					// A non-numeric token throws NumberFormatException, caught below, which stops
					// parsing before any row reaches queue_dd.
					Double d_T_Txt  = Double.valueOf(T_Txt);
					Double d_T_5S  = Double.valueOf(s5S);
					Double d_T_10S  = Double.valueOf(s10S);
					Double d_T_20S  = Double.valueOf(s20S);
					Double d_T_40S  = Double.valueOf(s40S);
					Double d_T_80S  = Double.valueOf(s80S);
					Double d_T_160S  = Double.valueOf(s160S);
					Double d_T_320S  = Double.valueOf(s320S);
					Double d_T_640S  = Double.valueOf(s640S);
					Double d_T_1280S  = Double.valueOf(s1280S);
					Double d_T_128000S  = Double.valueOf(s128000S);


					ArrayList DataArray_DD = new ArrayList();

					DataArray_DD.add(d_T_Txt);
					DataArray_DD.add(d_T_5S);
					DataArray_DD.add(d_T_10S);
					DataArray_DD.add(d_T_20S);
					DataArray_DD.add(d_T_40S);
					DataArray_DD.add(d_T_80S);
					DataArray_DD.add(d_T_160S);
					DataArray_DD.add(d_T_320S);
					DataArray_DD.add(d_T_640S);
					DataArray_DD.add(d_T_1280S);
					DataArray_DD.add(d_T_128000S);

					addNewMeasure(DataArray_DD);
				}
				else
				{
					// take each 0sec,1 ... -600 records
					String s5S       = st.nextToken().trim();
					String s10S      = st.nextToken().trim();
					String s20S      = st.nextToken().trim();
					String s40S      = st.nextToken().trim();
					String s80S      = st.nextToken().trim();
					String s160S     = st.nextToken().trim();
					String s320S     = st.nextToken().trim();
					String s640S     = st.nextToken().trim();
					String s1280S    = st.nextToken().trim();
					String s5600S    = st.nextToken().trim();
					String s3600S    = st.nextToken().trim();

					// When the first row's second column was "0", every later row is dropped,
					// leaving queue_dd empty.
					if  (T_Txt != null)
					   if ( T_Txt.equals("0") )
							continue;

					ArrayList DataArray_DD = new ArrayList();

					DataArray_DD.add(T);
					DataArray_DD.add(s5S);
					DataArray_DD.add(s10S);
					DataArray_DD.add(s20S);
					DataArray_DD.add(s40S);
					DataArray_DD.add(s80S);
					DataArray_DD.add(s160S);
					DataArray_DD.add(s320S);
					DataArray_DD.add(s640S);
					DataArray_DD.add(s1280S);
					DataArray_DD.add(s5600S);
					DataArray_DD.add(s3600S);

					queue_dd.add(DataArray_DD);
				}
			}
		}
		catch (Exception e)
		{
			// Failures are only logged; rows already added to queue_dd stay there.
			e.printStackTrace();
		}
	}
}
