import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Availability and response times of a Microsoft SQL Server. Runs SqlNetExec, the jTDS probe,
 * with this test's own arguments ("-host h -port p -user u -password pw [-database d] [-query q]
 * [-instance i] [-domain d] [-ssl true] ...") in a JVM of its own, so that a server that hangs a
 * connection cannot hold the agent's thread, and reports the seven values SqlNetExec prints on
 * one line, in its order: availability, response time, connection availability, connection time,
 * query availability, query time and number of records.
 */
public class MsSqlNetTest extends EgTest {
	private EgUtilities egutil = EgUtilities.createInstance();

	public MsSqlNetTest(String[] args) {
		super(args);
		numOutputFields = 7;
		// Only portNo is taken here, for the error message. The loop stops one short of the end,
		// so a trailing "-port" with no value is ignored.
		for (int i = 0; i < args.length - 1; i++) {
			if (args[i].equalsIgnoreCase("-port"))
				portNo = args[i + 1];
		}
	}

	public static void main(String[] args) {
		MsSqlNetTest test = new MsSqlNetTest(args);
		test.executeTest();
		System.out.println(test.results);
	}

	public boolean executeTest() {
		initTest();
		errorMsg = "";
		String index = siteName + siteAndInfoSeparator + infoFieldSeparator;
		// Four slots come before the test's own arguments: this JVM's java binary, "-cp", this
		// JVM's class path and the main class SqlNetExec.
		String[] command = new String[arguments.length + 4];
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = "SqlNetExec";
		System.arraycopy(arguments, 0, command, 4, arguments.length);
		ArrayList output = egutil.getExecOutputLines(command);
		double[] values = null;
		if (output != null && output.size() > 0) {
			// Element 0 of the exec output is the list of output lines. Element 1, when present,
			// is added to the error message below.
			ArrayList lines = (ArrayList) output.get(0);
			// the measures are the last line of 7 comma separated numbers
			for (int i = lines.size() - 1; i >= 0 && values == null; i--) {
				StringTokenizer st = new StringTokenizer(((String) lines.get(i)).trim(), ",");
				// A line with another number of fields, or with a field that is not a number, is
				// skipped and the search moves to the line above.
				if (st.countTokens() != numOutputFields)
					continue;
				double[] v = new double[numOutputFields];
				try {
					for (int j = 0; j < v.length; j++)
						v[j] = Double.parseDouble(st.nextToken().trim());
					values = v;
				} catch (NumberFormatException e) {}
			}
		}
		// With no usable line, no value is added, but updateAllResultSets still runs.
		if (values == null) {
			errorMsg = "SqlNetExec gave no measures for " + targetHost + ":" + portNo;
			if (output != null && output.size() > 1)
				errorMsg += " " + output.get(1);
			updateAllResultSets();
			return false;
		}
		for (int j = 0; j < values.length; j++)
			addValueToResultSet(index, j, values[j]);
		updateAllResultSets();
		return true;
	}
}
