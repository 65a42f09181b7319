/*
 * Collects a one-row operating-system inventory from shell commands run through EgUtilities and
 * passes it to addNewMeasure as one ordered list. computeMeasures reads the uname name, the
 * release and the uname -i output, then tries up to three memory sources in turn and stops at the
 * first that yields text. Fields with no source are sent as '-', and the row is padded to fit the
 * inherited measureCount.
 */
import com.eg.EgUtils;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class OsInfoTest_cf extends GenericTest
{

	EgUtilities egu = null;

	public OsInfoTest_cf(String args[])
	{
		super(args);
		setMeasureCount( measureCount );
		egu = EgUtilities.createInstance();
	}

	/**
	 * This helper and the three below each return only the first output line of cmd, trimmed. With
	 * no output they print the command and return null, which caption, version and serial number
	 * pass on as is.
	 */
	private String getCaption(String cmd)
	{
		ArrayList alList = egu.getCommandOutputLines(cmd, true);
		if (alList != null && alList.size() >= 1)
		{
			return ((String) alList.get(0)).trim();
		}
		else
		{
			System.out.println("Cannot run the executable : " + cmd);
			return null;
		}
	}

	private String getVersion(String cmd)
	{
		ArrayList alList = egu.getCommandOutputLines(cmd, true);
		if (alList != null && alList.size() >= 1)
		{
			return ((String) alList.get(0)).trim();
		}
		else
		{
			System.out.println("Cannot run the executable : " + cmd);
			return null;
		}
	}

	private String getMemory(String cmd)
	{
		ArrayList alList = egu.getCommandOutputLines(cmd, true);
		if (alList != null && alList.size() >= 1)
		{
			return ((String) alList.get(0)).trim().trim();
		}
		else
		{
			System.out.println("Cannot run the executable : " + cmd);
			return null;
		}
	}

	private String getSerialNumber(String cmd)
	{
		ArrayList alList = egu.getCommandOutputLines(cmd, true);
		if (alList != null && alList.size() >= 1)
		{
			return ((String) alList.get(0)).trim();
		}
		else
		{
			System.out.println("Cannot run the executable : " + cmd);
			return null;
		}
	}

	public void computeMeasures(Hashtable params)
	{
		// In agentless mode nothing is run and no measure is added.
		if (meAgentless)
		{
			return;
		}
		try
		{
			ArrayList data = new ArrayList();
			String ret = null;

			String caption = "-";
			String cName = "-";
			String platform = "-";
			String version = "-";
			String memory = null;
			String userName = "-";
			String systemUp = "-";
			String systemNumProc = "-";
			String systemDate = "-";
			String systemType = "-";
			String SerialNumber = "-";

			caption = getCaption("uname");
			version = getVersion("uname -r");
			SerialNumber = getSerialNumber("uname -i");

			// From the machinfo memory line, the text after '=' (or else ':') up to any '(' is
			// kept. With neither separator, parsing starts at offset 7. Example 'Memory = 8192 MB
			// (8 GB)': '=' at 7, start 8, '(' at 17, giving '8192 MB'.
			File mFile = new File("/usr/contrib/bin/machinfo");
			if (mFile.exists())
			{
				String machinfoMem = getMemory("/usr/contrib/bin/machinfo | grep 'Memory'");

				int colonIndex = machinfoMem.indexOf("=");
				if (colonIndex < 0)
				{
					 colonIndex = machinfoMem.indexOf(":");
				}
				int colIndex = 0;
				if (colonIndex < 0)
				{
					colIndex = 7;
				}
				else
				{
					colIndex = colonIndex+1;
				}

				String memStr = null;

				int leftBrIndex = machinfoMem.indexOf("(");
				if (leftBrIndex < 0)
				{
					memStr = machinfoMem;
				}
				else
				{
					if (leftBrIndex > colIndex)
					{
						memStr = machinfoMem.substring(colIndex, leftBrIndex).trim();
					}
					else
					{
						memStr = machinfoMem.substring(colIndex).trim();
					}
				}
				memory = memStr;
			}

			// If machinfo is absent or yields empty text, the syslog boot line gives a KB figure.
			// It is converted to MB, rounded via EgUtils.round to two places and suffixed with '
			// MB'.
			if (memory == null || memory.length() == 0)
			{
				String cmd = "cat /var/adm/syslog/syslog.log | grep Physical: | cut -d':' -f 5 | cut -d',' -f 1 | cut -d' ' -f 2";
				memory = getMemory(cmd);
				if (memory != null && memory.length() > 0)
				{
					memory = EgUtils.convertMemoryValues(memory, "KB", "MB");
					memory = "" + EgUtils.round(Double.parseDouble(memory.trim()) ,2);
					memory = memory + " MB";
				}

			}
			// As a last resort, the cstm value after the colon is used as printed, with no unit
			// conversion.
			if (memory == null || memory.length() == 0)
			{
				String cmd = "echo 'selclass qualifier memory;info;wait;infolog' | /usr/sbin/cstm | grep 'Total Configured Memory' | cut -d':' -f2";
				memory = getMemory(cmd);
			}


			data.add(caption);
			data.add(cName);
			data.add(platform);
			data.add(version);
			data.add(memory);
			data.add(userName);
			data.add(systemUp);
			data.add(systemNumProc);
			data.add(systemDate);
			data.add(systemType);
			data.add(SerialNumber);
			// More than 11 measures adds one '-', and more than 12 adds two more, so the list
			// holds 11, 12 or 14 entries.
			if (measureCount > 11)
			{
				data.add("-");
				
				if (measureCount > 12)
				{
					data.add("-");
					data.add("-");
				}
			}
			addNewMeasure( data );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception
	{
		OsInfoTest_cf t = new OsInfoTest_cf(args);
		t.computeMeasures(new Hashtable());
	}
}
