/*
 * Collects per-program load figures from the database server's master database: computeMeasures
 * runs one grouped query over sysprocesses and adds three measures for each program row. It also
 * fetches per-session details into appsDD, which the matching detail class reads after measuring.
 * freeTest moves appsDD into lastDD so the next detail pass can compare against it, and it resets
 * actualDD.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SybAppsTest extends GenericTest {
	public String user;
	public String passwd;
	public String delim = ";";
	private static final int i_measurecount = 3;
	public ArrayList appsDD = null;
	public ArrayList lastDD = null;
	public ArrayList actualDD = null;
	private ArrayList allApps = new ArrayList();

	public SybAppsTest(String[] args) {
		super(args);
		setMeasureCount(i_measurecount);
		user = this.getValueForParam("user");
		passwd = this.getValueForParam("password");
		this.isNewDynamicInfoTest = true;
	}

	public static void main(String[] args) {
		SybAppsTest ut = new SybAppsTest(args);
		ut.computeMeasures(new Hashtable());
	}

	public void computeMeasures(Hashtable table) {
		ArrayList out_al = null;
		appsDD = null;
		actualDD = new ArrayList();
		SybDbStats stats = new SybDbStats(targetHost, portNo, "master", user,
				passwd);
		double score = -1;
		double io = -1;
		double lt = -1;

		if (out_al != null)
			out_al.clear();

		try {
			// Score is total CPU divided by total seconds logged in, and the badness factor
			// divides that by the client count: CPU 600 over 300 seconds with 4 clients gives a
			// score of 2.0 and a factor of 0.5. Sessions with spid 15 or lower, with an empty
			// program name, or with no elapsed time are excluded, so the divisor is positive.
			String sql = "SELECT convert(varchar(64), program_name)"
					+ " as Program, count(*) as CliCount, "
					+ "convert(float, sum(cpu)) / convert(float, sum(datediff(second, loggedindatetime, getdate()))) as score, "
					+ "convert(float, sum(cpu)) / convert(float, sum(datediff(second, loggedindatetime, getdate()))) / count(*) as ProgramBadnessFactor "
					+ "FROM master.dbo.sysprocesses "
					+ "WHERE datediff(second,loggedindatetime, getdate()) > 0 and spid > 15 "
					+ "and program_name!='' " + "GROUP BY  "
					+ "convert(varchar(64), program_name) "
					+ "ORDER BY score DESC";
			out_al = stats.executeQuery(sql, delim);
			if (out_al == null || out_al.size() == 0) {
				logToErrorFile("Error :", "SybAppsTest   ",
						" test query output is empty ");
				stats.close();
				return;
			}
			appsDD = stats.getAppDetails();
			stats.close();
		} catch (Exception e) {
			logToErrorFile("Error :", "SybAppsTest Exception message ",
					e.toString());
			e.printStackTrace();
			stats.close();
		}

		if (out_al != null && out_al.size() > 0) {
			for (int i = 0; i < out_al.size(); i++) {
				String inner = (String) out_al.get(i);
				StringTokenizer strtokn = new StringTokenizer(inner, ";");
				// Rows that do not split into exactly four fields are skipped; a non-numeric field
				// throws out of this method.
				if (strtokn.countTokens() == 4) {
					String program_name = strtokn.nextToken();
					double cli_count = Double.parseDouble(strtokn.nextToken());
					double score_a = Double.parseDouble(strtokn.nextToken());
					double pgm_badness = Double.parseDouble(strtokn
							.nextToken());
					ArrayList al = new ArrayList();
					al.add(new Double(cli_count));
					al.add(new Double(score_a));
					al.add(new Double(pgm_badness));
					// allApps keeps every program name seen across runs, each name once.
					if (!allApps.contains(program_name)) {
						allApps.add(program_name);
					}
					addNewMeasure(program_name, al);
				}
			}
		}
	}

	public void freeTest() {
		lastDD = appsDD;
		appsDD = null;
		actualDD = new ArrayList();
	}
}
