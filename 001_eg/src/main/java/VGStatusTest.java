/*
 * Runs "vgdisplay -v", optionally prefixed with sudo at a configured path. It reports one value
 * from the first line that begins with "VG Status": 1 for available, 0 for available/inactive and
 * -5 for any other status. The sudo prefix is built once in the constructor and reused on every
 * run. If no status line is found, an empty list is reported.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

public class VGStatusTest extends GenericTest

{

	private static String cmd = "vgdisplay -v";

	private String sudoCmd="";

	public VGStatusTest(String[] targs) {

		super(targs);

		isNewDynamicInfoTest = true;

		String usesudo = getValueForParam("use_sudo");

		String temppath = getValueForParam("sudo_path");

		boolean usingSudo = false;

		String path = "";

		// Only "true" or "yes", in any case, enable sudo.
		if (usesudo != null) {

			if (usesudo.equalsIgnoreCase("True") || usesudo.equalsIgnoreCase("Yes"))

				usingSudo = true;

		}

		// Example: "/usr/bin/" becomes "/usr/bin", and "/usr/bin/sudo" also becomes "/usr/bin". In
		// both cases path is "/usr/bin/" and sudoCmd becomes "/usr/bin/sudo ".
		if (temppath != null && !temppath.equalsIgnoreCase("None") && !temppath.equalsIgnoreCase("Null"))

		{

			if (temppath.endsWith("/"))

				temppath = temppath.substring(0, temppath.lastIndexOf("/"));

			if (temppath.endsWith("/sudo"))

				temppath = temppath.substring(0, temppath.lastIndexOf("/"));

			path = temppath + "/";

		}

		if (usingSudo) {

			sudoCmd = "sudo ";

			if (path != null && path.trim().length() > 0)

				sudoCmd = path + sudoCmd;

		}

	}

	public void computeMeasures(Hashtable ht) {

		try

		{

			String vgStatusCmd = sudoCmd + cmd;

			EgUtilities eUtil = EgUtilities.createInstance();

			ArrayList topLines = eUtil.getExecOutputLines(vgStatusCmd);

			ArrayList vgsOutputLines;

			// At least two elements are required, but only element 0 is read as the command's
			// output lines.
			if ((topLines == null) || (topLines.size() < 2))

				return;

			vgsOutputLines = (ArrayList)topLines.get(0);

			if ((vgsOutputLines == null) || vgsOutputLines.size() == 0)

				return;

			ArrayList vgMeas = new ArrayList();

			String line = "";

			int lCount = vgsOutputLines.size();

			for (int i = 0; i < lCount; i++) {

				line = (String)vgsOutputLines.get(i);

				if (line == null || line.trim().length() == 0)

					continue;

				line = line.trim();

				if (line.toLowerCase().startsWith("vg status")) {

					// Drops the first ten characters, the nine of "VG Status" plus one more. For
					// example, "VG Status available" leaves "available". Case is ignored only in
					// the comparisons.
					line = line.substring(10).trim();

					if (line.equalsIgnoreCase("available"))

						vgMeas.add(new Double(1));

					else if (line.equalsIgnoreCase("available/inactive")) {

						vgMeas.add(new Double(0));

					} else {

						vgMeas.add(new Double(-5));

					}

					// Only the first matching line is used, so at most one value is reported.
					break;

				}

			}

			// Reported without a key, as a single row.
			addNewMeasure(vgMeas);

		} catch (Exception e) {

			System.out.println("[VGStatusTest] Exception occured while calling the computeMeasures method " + e);

			logToErrorFile("ERROR", "VGStatusTest", EgInstallInfo.getStackTraceAsString(e));

			e.printStackTrace();

		}

	}

	public static void main(String[] args)

	{

		VGStatusTest testObj = new VGStatusTest(args);

		Hashtable ht = new Hashtable();

		testObj.computeMeasures(ht);

	}

}
