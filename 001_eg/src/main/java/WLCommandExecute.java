import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Runs one WebLogic query in a JVM of its own, with the server's weblogic.jar ahead of the
 * agent's classes on the class path, and returns the lines that the query prints.
 * executeProgram runs WLLocalHelper (runtime measures: -method getWLServerTest and so on),
 * executeProgramWL runs WLMeasuresFactory_cf (configuration: -method getWLCluster_cf and so on).
 * The password goes on as the caller gives it (encrypted when the test's encryptPass is set;
 * WLLocalHelper decrypts it). A query that finds nothing, or cannot reach the server, prints
 * nothing, so the list is empty; null means the JVM could not be run.
 */
public class WLCommandExecute {

	/**
	 * Replaces every occurrence of subString in s by with ("\\" by "/" in a path, say).
	 */
	public static String findAndReplaceString(String s, String subString, String with) {
		// A null s or an empty subString returns s unchanged. An empty subString would match at
		// every index and never advance.
		if (s == null || subString == null || subString.length() == 0) return s;
		StringBuffer sb = new StringBuffer();
		int start = 0, now;
		// The search resumes after the inserted text, so a with that contains subString is not
		// replaced again: "a" to "aa" in "aba" gives "aabaa".
		while ((now = s.indexOf(subString, start)) >= 0) {
			sb.append(s.substring(start, now)).append(with);
			start = now + subString.length();
		}
		sb.append(s.substring(start));
		return sb.toString();
	}

	public ArrayList executeProgram(String weblogicJarLoc, String host, String port, String user,
			String password, String server, String protocol, String method) {
		return executeProgram(weblogicJarLoc, host, port, user, password, server, protocol, method, null);
	}

	/**
	 * The version is handed on as -version (getThreadStats, getWeblogicTestStats and
	 * getWLWorkManagerStats choose between the MBeanHome and the JMX way by it).
	 */
	public ArrayList executeProgram(String weblogicJarLoc, String host, String port, String user,
			String password, String server, String protocol, String method, int version) {
		// The version goes on as text. The overload without it passes null, which leaves -version
		// out.
		return executeProgram(weblogicJarLoc, host, port, user, password, server, protocol, method, String.valueOf(version));
	}

	private ArrayList executeProgram(String weblogicJarLoc, String host, String port, String user,
			String password, String server, String protocol, String method, String version) {
		ArrayList args = new ArrayList();
		args.add("WLLocalHelper");
		addArg(args, "-host", host);
		addArg(args, "-port", port);
		addArg(args, "-user", user);
		addArg(args, "-password", password);
		addArg(args, "-server", server);
		addArg(args, "-protocol", protocol);
		addArg(args, "-method", method);
		if (version != null) addArg(args, "-version", version);
		return run(weblogicJarLoc, args);
	}

	public ArrayList executeProgramWL(String weblogicJarLoc, String host, String port, String user,
			String password, String protocol, String method) {
		ArrayList args = new ArrayList();
		args.add("WLMeasuresFactory_cf");
		addArg(args, "-host", host);
		addArg(args, "-port", port);
		addArg(args, "-user", user);
		addArg(args, "-password", password);
		addArg(args, "-protocol", protocol);
		addArg(args, "-method", method);
		return run(weblogicJarLoc, args);
	}

	private void addArg(ArrayList args, String flag, String value) {
		args.add(flag);
		// Every flag keeps its value slot. A null value becomes an empty argument, so flags and
		// values stay paired for the child's parser.
		args.add(value == null ? "" : value);
	}

	/**
	 * Starts java from this JVM's own java.home with the class path weblogic.jar + this JVM's
	 * class path, and reads the standard output of the run line by line until it ends. Standard
	 * error goes to this JVM's standard error.
	 */
	private ArrayList run(String weblogicJarLoc, ArrayList args) {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String classPath = System.getProperty("java.class.path");
		if (weblogicJarLoc != null && weblogicJarLoc.trim().length() > 0) {
			// weblogic.jar comes first, so its classes are loaded in place of same-named classes
			// on the agent's path.
			classPath = weblogicJarLoc.trim() + File.pathSeparator + classPath;
		}
		ArrayList command = new ArrayList();
		command.add(java);
		command.add("-cp");
		command.add(classPath);
		command.addAll(args);
		Process process = null;
		BufferedReader reader = null;
		try {
			ProcessBuilder pb = new ProcessBuilder(command);
			// Standard error goes straight to this JVM's, so a child writing much there cannot
			// block on a full pipe while only standard output is read.
			pb.redirectError(ProcessBuilder.Redirect.INHERIT);
			process = pb.start();
			// Closing standard input at once gives the child end of input if it reads any.
			process.getOutputStream().close();
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			ArrayList lines = new ArrayList();
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are dropped.
				if (line.trim().length() > 0) lines.add(line);
			}
			// Output is read to the end before waitFor, so the child never blocks on a full output
			// pipe. Its exit code is not looked at.
			process.waitFor();
			return lines;
		} catch (Exception e) {
			System.out.println("WLCommandExecute: could not run " + args.get(0) + " " + e);
			// On failure the child is destroyed, so it does not outlive the call.
			if (process != null) process.destroy();
			return null;
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (Exception e) {
			}
		}
	}
}
