package com.egurkha.util;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Helpers of the agent's tests: running operating system commands and collecting what they
 * print, waiting for an HTTP reader thread with a time limit, and matching names against
 * patterns with '*' wildcards.
 *
 * The getExecOutputLines... methods run a command line through the system's shell ("/bin/sh -c"
 * or "cmd.exe /c"), so pipes and redirections work, and return a list of two lists: index 0
 * the lines the command wrote to its standard output, index 1 the lines of its error stream. A
 * command that cannot be started, or is stopped at its time limit, has the reason as a line of
 * the error list.
 */
public class EgUtilities
{
	private static final boolean isWindows = (System.getProperty("os.name") != null)
			&& System.getProperty("os.name").toLowerCase().startsWith("windows");

	/**
	 * Guarded by the synchronized createInstance(boolean); the unsynchronized createInstance()
	 * never touches it.
	 */
	private static EgUtilities sharedInstance = null;

	/** Time limit in seconds of the commands run with no limit of their own; 0: none. */
	private int timeout = 0;

	private EgUtilities()
	{
	}

	/** A new instance; its settings (setTimeout) are its own. */
	public static EgUtilities createInstance()
	{
		return new EgUtilities();
	}

	/**
	 * @param newInstance true for a new instance of the caller's own, false for the one
	 * instance the callers share
	 */
	public static synchronized EgUtilities createInstance(boolean newInstance)
	{
		if(newInstance)
			return new EgUtilities();
		if(sharedInstance == null)
			sharedInstance = new EgUtilities();
		return sharedInstance;
	}

	/** Sets the time limit, in seconds, of the commands this instance runs without a limit of their own; 0 or less: none. */
	public void setTimeout(int timeout)
	{
		// A negative limit is stored as 0, which means no limit.
		this.timeout = (timeout < 0) ? 0 : timeout;
	}

	/**
	 * The agent's name for the operating system it runs on: "Solaris" for SunOS, "HPUX" for
	 * HP-UX, else the JVM's name of it (e.g. "Linux", "AIX", "Windows 2012").
	 */
	public static String getOSName()
	{
		String os = System.getProperty("os.name");
		if(os == null)
			return "";
		os = os.trim();
		// Both spellings give the same name, so callers compare with one string per system.
		if(os.equalsIgnoreCase("SunOS") || os.equalsIgnoreCase("Solaris"))
			return "Solaris";
		if(os.equalsIgnoreCase("HP-UX") || os.equalsIgnoreCase("HPUX"))
			return "HPUX";
		return os;
	}

	// ------------------------------------------------------------------ patterns

	/** Whether the line matches the pattern, ignoring case. See isMatch(String,String,boolean). */
	public static boolean isMatch(String line, String pattern)
	{
		return isMatch(line, pattern, false);
	}

	/**
	 * Whether the whole line matches the pattern, in which '*' stands for any text (also none).
	 * For example "ora*" matches "oracle", "*log*" matches "alert.log.1", "abc" only "abc".
	 * A null line or pattern matches nothing.
	 */
	public static boolean isMatch(String line, String pattern, boolean caseSensitive)
	{
		if(line == null || pattern == null)
			return false;
		if(!caseSensitive)
		{
			line = line.toLowerCase();
			pattern = pattern.toLowerCase();
		}
		// greedy wildcard match, going back to the last '*' when a literal part fails
		int l = 0, p = 0, star = -1, mark = 0;
		int ll = line.length(), pl = pattern.length();
		while(l < ll)
		{
			// A literal character must be equal; a '*' in the pattern never matches a literal '*'
			// here.
			if(p < pl && pattern.charAt(p) != '*' && pattern.charAt(p) == line.charAt(l))
			{
				l++;
				p++;
			}
			else if(p < pl && pattern.charAt(p) == '*')
			{
				star = p++;
				mark = l;
			}
			else if(star >= 0)
			{
				// A literal part failed after a '*': the '*' takes one more character and the part
				// after it is tried again; "a*c" on "abxc" retries at 'x', then matches at 'c'.
				p = star + 1;
				l = ++mark;
			}
			else
			{
				// A mismatch with no '*' before it cannot be recovered.
				return false;
			}
		}
		// Trailing '*'s match the empty rest, so "ab*" matches "ab".
		while(p < pl && pattern.charAt(p) == '*')
			p++;
		return p == pl;
	}

	/** The index of the first place where strPat stands in str, ignoring case; -1 if none or if either is empty. */
	public int indexOfIgnoreCase(String str, String strPat)
	{
		if(str == null || str.length() == 0 || strPat == null || strPat.length() == 0)
			return -1;
		return str.toUpperCase().indexOf(strPat.toUpperCase());
	}

	// ------------------------------------------------------------------ HTTP

	/**
	 * Waits up to timeout milliseconds for the connection's reader to finish.
	 * @return true if it finished (its code and data can be read), false if the time ran out;
	 * the reader is then interrupted
	 */
	public boolean checkForTimeout(EgCheckConnUtil connUtil, long timeout)
	{
		if(connUtil == null)
			return false;
		// A timeout of 0 or less waits without a limit.
		long end = System.currentTimeMillis() + timeout;
		try
		{
			while(!connUtil.done)
			{
				long left = end - System.currentTimeMillis();
				if(timeout > 0 && left <= 0)
					break;
				// Joins in slices of at most 250 ms, so done is looked at again even while the
				// thread is still alive after setting it.
				connUtil.join((timeout > 0) ? Math.min(left, 250L) : 250L);
			}
		}
		catch(InterruptedException e)
		{
			// The interrupt flag is kept; the result then depends only on done.
			Thread.currentThread().interrupt();
		}
		if(connUtil.done)
			return true;
		// Interrupting only asks the reader to stop; false comes back without waiting for it.
		connUtil.interrupt();
		return false;
	}

	// ------------------------------------------------------------------ commands

	/** Runs the command line through the shell. Returns { output lines, error lines }. */
	public ArrayList getExecOutputLines(String command)
	{
		// The forms without a limit use this instance's timeout from setTimeout.
		return runCommand(shellCommand(command), null, null, timeout, command, false);
	}

	/** Runs the command line through the shell, reading its output in the given character set. */
	public ArrayList getExecOutputLines(String command, String encoding)
	{
		return runCommand(shellCommand(command), null, encoding, timeout, command, false);
	}

	/** Runs the program with its arguments as given (no shell). Returns { output lines, error lines }. */
	public ArrayList getExecOutputLines(String[] command)
	{
		// The program name is what messages use; a null or empty array gives "" there.
		String name = (command != null && command.length > 0) ? command[0] : "";
		return runCommand(command, null, null, timeout, name, false);
	}

	/**
	 * Runs the command line through the shell for at most timeout seconds (0: no limit); a
	 * command still running then is stopped, with its children. procName names it in messages.
	 */
	public ArrayList getExecOutputLines(String command, long timeout, String procName)
	{
		return runCommand(shellCommand(command), null, null, timeout, procName, false);
	}

	/** As getExecOutputLines(command, timeout, procName), reading the output in the given character set. */
	public ArrayList getExecOutputLines(String command, long timeout, String procName, String encoding)
	{
		return runCommand(shellCommand(command), null, encoding, timeout, procName, false);
	}

	/** As getExecOutputLines(command, timeout, procName); with debug, the run is traced on standard output. */
	public ArrayList getExecOutputLines(String command, long timeout, String procName, boolean debug)
	{
		return runCommand(shellCommand(command), null, null, timeout, procName, debug);
	}

	/**
	 * Runs the command line through /bin/sh with the given environment ("NAME=value" entries;
	 * null: the agent's own). Returns { output lines, error lines }.
	 */
	public ArrayList getExecOutputLinesForUnix(String command, String[] envp)
	{
		return runCommand(new String[] { "/bin/sh", "-c", command }, envp, null, timeout, command, false);
	}

	/**
	 * Runs a PowerShell command line (a script with its arguments, or a command) with
	 * powershell.exe, or PowerShell's "pwsh" off Windows. Returns { output lines, error lines }.
	 */
	public ArrayList getExecOutputLinesForPSCommand(String command)
	{
		String ps = isWindows ? "powershell.exe" : "pwsh";
		// -NonInteractive keeps PowerShell from waiting on a prompt, since its input is closed at
		// once.
		String[] cmd = new String[] { ps, "-NoProfile", "-NonInteractive", "-ExecutionPolicy", "Bypass",
				"-Command", command };
		if(!isWindows)
			cmd = new String[] { ps, "-NoProfile", "-NonInteractive", "-Command", command };
		return runCommand(cmd, null, null, timeout, command, false);
	}

	/**
	 * Runs a command line that starts the agent's run-as helper (which runs a command as another
	 * user), through the shell. Returns { output lines, error lines }.
	 */
	public ArrayList getExecOutputLinesFromeGRunas(String command)
	{
		return runCommand(shellCommand(command), null, null, timeout, command, false);
	}

	/** The lines the command line (run through the shell) writes to its standard output. */
	public ArrayList getCommandOutputLines(String command)
	{
		return getCommandOutputLines(command, true, false);
	}

	/**
	 * The lines the command line (run through the shell) writes to its standard output.
	 * @param waitForExit true: the command's end is waited for (within this instance's time
	 * limit); false: the lines are returned as soon as its output ends
	 */
	public ArrayList getCommandOutputLines(String command, boolean waitForExit)
	{
		return getCommandOutputLines(command, waitForExit, false);
	}

	/**
	 * As getCommandOutputLines(command, waitForExit); with includeErrors, the result is
	 * { output lines, error lines } instead of the output lines.
	 */
	public ArrayList getCommandOutputLines(String command, boolean waitForExit, boolean includeErrors)
	{
		// A limit of -1 returns as soon as both streams end, without waiting for the process,
		// which may still be running.
		ArrayList result = runCommand(shellCommand(command), null, null, waitForExit ? timeout : -1, command, false);
		if(includeErrors)
			return result;
		// Index 0 holds the output lines; the error lines are dropped.
		return (ArrayList)result.get(0);
	}

	/**
	 * Runs a Java helper command line through the shell, writes the input Vector to its standard
	 * input as one serialized object and reads back the objects it writes to its standard output.
	 * Returns { objects read, error lines }.
	 */
	public ArrayList getExecOutputObject(String command, Vector input)
	{
		ArrayList objects = new ArrayList();
		ArrayList errors = new ArrayList();
		ArrayList result = new ArrayList();
		result.add(objects);
		result.add(errors);
		Process proc = null;
		try
		{
			proc = Runtime.getRuntime().exec(shellCommand(command));
		}
		catch(Exception e)
		{
			errors.add("Cannot run " + command + ": " + e.getMessage());
			return result;
		}
		// The error stream is drained from the start so the helper cannot block on a full error
		// pipe.
		EgStreamReaderThread err = new EgStreamReaderThread(proc.getErrorStream());
		err.start();
		final Process p = proc;
		final ArrayList read = objects;
		// Output is read on its own thread before the input is written, so a helper that writes
		// while still reading cannot block with both pipes full.
		Thread reader = new Thread() {
			public void run()
			{
				ObjectInputStream ois = null;
				try
				{
					ois = new ObjectInputStream(p.getInputStream());
					// Ends at the EOFException thrown once the helper closes its output, or at any
					// other failure; objects read before stay.
					while(true)
					{
						Object o = ois.readObject();
						synchronized(read)
						{
							read.add(o);
						}
					}
				}
				catch(Exception e)
				{
					// end of the helper's output
				}
				finally
				{
					try
					{
						if(ois != null)
							ois.close();
						else
							p.getInputStream().close();
					}
					catch(Exception e) {}
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		try
		{
			ObjectOutputStream oos = new ObjectOutputStream(proc.getOutputStream());
			oos.writeObject(input);
			oos.flush();
			// Closing the stream gives the helper the end of its input.
			oos.close();
		}
		catch(Exception e)
		{
			errors.add("Cannot send the input to " + command + ": " + e.getMessage());
		}
		try
		{
			// The limit is this instance's timeout; 0 waits for the end without a limit.
			if(timeout > 0 && !proc.waitFor(timeout, TimeUnit.SECONDS))
			{
				kill(proc);
				errors.add("Timed out after " + timeout + " seconds: " + command);
			}
			else
			{
				proc.waitFor();
			}
			// Waits without a limit until the output stream ends, so every object written is in
			// the result.
			reader.join();
		}
		catch(InterruptedException e)
		{
			kill(proc);
			Thread.currentThread().interrupt();
		}
		// The helper's error lines go first, before this method's own messages; getData waits for
		// that stream's end.
		errors.addAll(0, err.getData());
		return result;
	}

	private static String[] shellCommand(String command)
	{
		if(isWindows)
			return new String[] { "cmd.exe", "/c", command };
		return new String[] { "/bin/sh", "-c", command };
	}

	/**
	 * Runs the command and collects its output and error lines.
	 * @param limit time limit in seconds; 0: wait for the end; negative: return when the output
	 * ends, without waiting for the process's end
	 */
	private ArrayList runCommand(String[] command, String[] envp, String encoding, long limit,
			String procName, boolean debug)
	{
		ArrayList output = new ArrayList();
		ArrayList errors = new ArrayList();
		ArrayList result = new ArrayList();
		result.add(output);
		result.add(errors);

		long start = System.currentTimeMillis();
		if(debug)
			System.out.println("[EgUtilities] running " + procName + " (time limit " + limit + " s) " + new Date());

		Process proc = null;
		try
		{
			// A null envp gives the command the agent's own environment.
			proc = Runtime.getRuntime().exec(command, envp);
		}
		catch(Exception e)
		{
			errors.add("Cannot run " + procName + ": " + e.getMessage());
			if(debug)
				System.out.println("[EgUtilities] " + errors.get(0));
			return result;
		}
		try
		{
			// the command reads no input
			OutputStream in = proc.getOutputStream();
			// Closing the command's input gives it end of input at once, so a command that reads
			// input cannot wait for it forever.
			in.close();
		}
		catch(Exception e) {}

		// Both streams are drained at the same time, so a command filling one pipe never blocks
		// while the other is read.
		EgStreamReaderThread out = new EgStreamReaderThread(proc.getInputStream(), encoding);
		EgStreamReaderThread err = new EgStreamReaderThread(proc.getErrorStream(), encoding);
		out.start();
		err.start();

		boolean timedOut = false;
		try
		{
			if(limit > 0)
			{
				if(!proc.waitFor(limit, TimeUnit.SECONDS))
				{
					timedOut = true;
					kill(proc);
				}
			}
			else if(limit == 0)
			{
				proc.waitFor();
			}
			if(timedOut)
			{
				// the streams end once the killed processes are gone
				out.join(5000);
				err.join(5000);
				output.addAll(out.getDataRead());
				errors.addAll(err.getDataRead());
				errors.add("Timed out after " + limit + " seconds: " + procName);
			}
			else
			{
				// getData waits for each stream's end: after the process's exit for limit 0, only
				// the streams' end for a negative limit.
				output.addAll(out.getData());
				errors.addAll(err.getData());
			}
		}
		catch(InterruptedException e)
		{
			// On interrupt the command is stopped, the lines read so far kept, and the interrupt
			// flag set again.
			kill(proc);
			output.addAll(out.getDataRead());
			errors.addAll(err.getDataRead());
			errors.add("Interrupted: " + procName);
			Thread.currentThread().interrupt();
		}
		if(debug)
			System.out.println("[EgUtilities] " + procName + " ended after " + (System.currentTimeMillis() - start)
					+ " ms: " + output.size() + " output lines, " + errors.size() + " error lines");
		return result;
	}

	/** Stops the process and every process it started. */
	private static void kill(Process proc)
	{
		try
		{
			// Children are stopped first: once the process is gone, its children can no longer be
			// reached through it.
			proc.descendants().forEach(ph -> ph.destroyForcibly());
		}
		catch(Exception e) {}
		proc.destroyForcibly();
	}
}
