import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Measures groups of processes given as name:pattern pairs. For each group it reports the count,
 * new and gone PIDs since the last run, and summed VSZ and SZ divided by 1024. The PID lists are
 * kept across runs in oldprocs.
 */
public class ProcActivityTest extends EgTest	{

	private EgUtilities egutil = null;
	public Hashtable ht_procs_dd[];
	public String user=null ;
	private ArrayList userList = new ArrayList();
	public int listLength=0 ;
	ArrayList list = new ArrayList();
	private String[] names = null;
	private String[] patterns = null;
	private static int countProcessesIndex = 0;
	private boolean wide = false;
	private boolean isFirstTime = true;
	private ArrayList[] oldprocs;  // Used to maintain list of PIDs

	public ProcActivityTest(String[] args)	{

		super(args);
		egutil = EgUtilities.createInstance();
		numOutputFields = 5;

		// With too few arguments nothing is parsed and listLength stays 0, so executeTest only
		// publishes empty result sets.
		if (args.length < 6)	{
			System.err.println("Usage: ProcessTest -host <host> -port <portNo> -process <name:pattern> ");
			return;
		}

		for (int i=0; i<args.length; i++)	{
			if (args[i].equalsIgnoreCase("-host"))	{
				i++;
				if (i>=args.length ) {
					System.err.println("Usage: ProcessTest -host <host> -port <portNo> -process <name:pattern> ");
					return;
				}
				targetHost = new String(args[i]);
			} else if (args[i].equalsIgnoreCase("-wide"))	{
				i++;
				// A trailing -wide with no value is ignored; only "yes" or "true" set wide.
				if (i>=args.length ) 
				{}
				else 
				{
					if (args[i].equalsIgnoreCase("yes") || args[i].equalsIgnoreCase("true"))
						wide = true;
				}
			} else if (args[i].equalsIgnoreCase("-port"))	{
				i++;
				if (i>=args.length ) {
					System.err.println("Usage: ProcessTest -host <host> -port <portNo> -process <name:pattern> ");
					return;
				}
				portNo = new String(args[i]);
			} else if (args[i].equalsIgnoreCase("-process"))	{
				i++;
				if (i>=args.length ) {
					System.err.println("Usage: ProcessTest -host <host> -port <portNo> -process <name:pattern> ");
					return;
				}
				// One -process value may hold several entries separated by "|"; repeating -process
				// appends more entries.
				StringTokenizer st = new StringTokenizer(args[i],"|");
				int tcount = st.countTokens() ;
				for (int j=0; j<tcount; j++) 
					list.add(st.nextToken()) ;
			} else if (args[i].equalsIgnoreCase("-user"))	{
				i++;
				if (i>=args.length ) {
					System.err.println("Usage: ProcessTest -host <host> -port <portNo> -process <name:pattern> -user <user> ");
					return;
				}
				user = new String(args[i]) ;
				// "none" turns user filtering off; otherwise "#" separates users, e.g.
				// "root#oracle" gives two entries.
				if (user.equalsIgnoreCase("none"))
					user=null;
				else {
					StringTokenizer st = new StringTokenizer(user,"#");
					int tcount = st.countTokens() ;
					for (int j=0; j<tcount; j++) 
						userList.add(st.nextToken()) ;
				}
			}
		}

		listLength = list.size();
		names = new String[listLength] ;
		patterns = new String[listLength] ;
		oldprocs = new ArrayList[listLength];

		for (int i=0; i< listLength; i++)
		{
			String sTest = (String) list.get(i);
			StringTokenizer st = new StringTokenizer(sTest,":");

			// There should be at least a name and a pattern or we ignore
			if (st.countTokens() >= 2)  {
				// Only the first two ":" tokens are used, so "web:httpd:x" gives name "web" and
				// pattern "httpd".
				names[i] = new String(st.nextToken()) ;
				patterns[i] = new String(st.nextToken());
				oldprocs[i] = new ArrayList();
			}
		}

	}

	/**
	Execute the process test
	*/
	public boolean executeTest( )	{

		initTest();

		if (listLength == 0 )	{
		
			updateAllResultSets();
			return true;
		}
		int numProc[] = new int[listLength];
		double vszMb[] = new double[listLength];
		double szMb[] = new double[listLength];
		long newProcs[] = new long[listLength];
		long goneProcs[] = new long[listLength];
		ArrayList matchArrays[] = new ArrayList[listLength];
		this.ht_procs_dd = new Hashtable[this.listLength];

		for (int i=0; i<listLength; i++)	{

			numProc[i] = 0;

			// Before the first run, or after a failed ps, the previous PID list is emptied, so the
			// new and gone counts start from nothing.
			if (isFirstTime)
			{
				oldprocs[i] = new ArrayList();
			}

			vszMb[i] = 0;
			szMb[i] = 0;
			newProcs[i] = 0;
			goneProcs[i] = 0;
			matchArrays[i] = new ArrayList();
			ht_procs_dd[i] = new Hashtable();
		}

		// Will use a diffeent command if filetering by user
		String Command = "export UNIX95=ps;ps -aef -o pid,vsz,sz,args";
		if (user != null)
		{
			// With a user filter the user column comes first, and the parser below skips it.
			Command = "export UNIX95=ps;ps -aef -o user,pid,vsz,sz,args";
		}
		
		ArrayList output = null;
		// First, determine how many user processes match each pattern
		output = egutil.getExecOutputLines(Command);
		// A failed or empty command sets isFirstTime again, so the next good run does not report
		// deltas against stale PIDs.
		if (output == null || output.size() < 2 )
		{
			System.out.println("Failed to run" + Command);
			isFirstTime = true;
			updateAllResultSets();
			return true;
		}

		String cmdOutput = null;
		ArrayList memoryOutput = (ArrayList) output.get(0) ;

		if (memoryOutput == null || memoryOutput.size() == 0)	{
			System.out.println("Failed to run" + Command);

			isFirstTime = true;
			updateAllResultSets();
			return true;
		}

		for (int k=0; k<memoryOutput.size(); k++ )	{
			cmdOutput = (String) memoryOutput.get(k);
			StringTokenizer tokenizer = new StringTokenizer(cmdOutput) ;
			// The user column adds one token, so the minimum rises from 4 to 5.
			if ((user == null && tokenizer.countTokens() >= 4) || 
			  (	user != null && tokenizer.countTokens() >= 5 )) 
			{
				String pid=null, vsz=null, sz=null, args = null, usr=null;
				// If a user is provided, we get the user field
				if (user != null)
					usr = new String(tokenizer.nextToken());
				pid = tokenizer.nextToken();
				vsz = tokenizer.nextToken();
				sz = tokenizer.nextToken();

				// Need to get the first token of args.
				args = tokenizer.nextToken();

				while (tokenizer.hasMoreTokens()) {
					String nextToken = tokenizer.nextToken() ;
					args = args + " " + nextToken;
				}

				for (int j=0; j<listLength; j++)	{

					// One user filters every pattern; as many users as patterns gives the j-th
					// user to the j-th pattern; any other count applies no user filter.
					if (user != null && userList != null && userList.size() > 0 )
					{
						// If there is one username the filter out processes not belonging to this user
						int ul = userList.size();
						String ufilter= null;
						if (ul == 1)
							ufilter = (String) userList.get(0);
						else if (ul == listLength)
							ufilter = (String) userList.get(j);

						if (	usr != null && 
								ufilter != null && 
								usr.equalsIgnoreCase(ufilter) == false)
							continue;
					}

					if (isPatternMatch(args,patterns[j]) )	{
						matchArrays[j].add(pid);
						numProc[j]++;
						// Both columns are divided by 1024, e.g. 2048 becomes 2.0.
						vszMb[j] += (Double.parseDouble(vsz)/1024);
						szMb[j] += (Double.parseDouble(sz)/1024);
						// The key is name#pid; ProcActivityTest_DD splits on "#" to find the name.
						this.ht_procs_dd[j].put(names[j]+"#"+pid, cmdOutput);
					}
				}	// for
			}
		} // for

		// We now have the arrays, compartion with old arrays with new in order to get 
		// newProcs and goneProcs
		for (int i=0; i < listLength; i++)
		{
			// First iterate on processes in the oldprocs array and see if they are still there
			for (int j=0; j < oldprocs[i].size(); j++)
			{
				String newPid = (String) oldprocs[i].get(j);

				// A PID seen last run but not now counts as gone.
				if (matchArrays[i].contains(newPid) == false)
				{
					++goneProcs[i];
				}
			}

			// Next, we iterate on the new process list and add to old list if necessary
			for (int j=0; j < matchArrays[i].size(); j++)
			{
				String newPid = (String) matchArrays[i].get(j);

				if (oldprocs[i].contains(newPid) == false)
				{
					oldprocs[i].add(newPid);
					// A PID not seen last run counts as new.
					++newProcs[i];
				}
			}
			// Finally, we replace oldprocs with matchArrays
			oldprocs[i] = matchArrays[i];
		}


		// Now we are ready to add measurements
		for (int i=0; i<listLength ; i++)	{
			String key =  this.siteName+siteAndInfoSeparator+infoFieldSeparator+names[i];
			addValueToResultSet(key, countProcessesIndex, numProc[i]) ;

			if (isFirstTime)
			{
				// On the first run there is no earlier PID list, so new and gone get -5 instead of
				// a count.
				newProcs[i] = -5;
				goneProcs[i] = -5;		
			}
			addValueToResultSet(key, 1,newProcs[i]);
			addValueToResultSet(key, 2, goneProcs[i]);
			addValueToResultSet(key, 3, vszMb[i]);
			addValueToResultSet(key, 4, szMb[i]);
		}

		// This is cleared only after a full parse, so any failure above makes the next run a first
		// run again.
		isFirstTime = false;
		updateAllResultSets() ;
		return true;
	}

}
