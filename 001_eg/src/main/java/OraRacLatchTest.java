/*
 * measures redo latch contention for every instance of an Oracle cluster. The constructor parses
 * the command-line flags and normalises empty credentials. executeTest reads the cumulative gets
 * and misses of the 'redo allocation' and 'redo copy' latches from gv$latch. It turns them into
 * two percentages per instance and latch, using the counters saved from the previous call. The
 * four prev* tables carry that state between calls, so the first call after start or after an
 * error has no baseline and reports defValue.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;

public class OraRacLatchTest extends EgTest 
{
	private String userName, userPasswd, oraSid;
	/**
	 * one row per latch per instance; the sixth column names the instance, e.g. inst_id 2 gives
	 * "DB02".
	 */
	private static String queryStmt = "SELECT name,gets,misses,immediate_gets,immediate_misses,'DB0'||inst_id FROM gv$latch WHERE name IN ('redo allocation','redo copy')";
    
	/**
	 * output field positions: 0 holds the willing-to-wait miss percentage and 1 the no-wait miss
	 * percentage, matching numOutputFields = 2.
	 */
	private static int waitIndex = 0;
    	private static int nowaitIndex = 1;

	private boolean service = true;
	private String serviceName = "";

        private String index;
	/**
	 * last cumulative counters keyed by "instance:latch", kept so the next call can compute
	 * per-interval deltas.
	 */
	private Hashtable prevGets = new Hashtable();
	private Hashtable prevMisses = new Hashtable();
	private Hashtable prevImmGets = new Hashtable();
	private Hashtable prevImmMisses = new Hashtable();

	/**
	 * reported when a percentage cannot be computed: -1 normally, -5 in passive mode.
	 */
	private double defValue = -1.0;

	public static void main(String[] args)
	{
		new OraRacLatchTest(args).executeTest();
	}

	public OraRacLatchTest(String[] args) 
	{
		super(args);
		numOutputFields = 2;
	
		// the first argument must be -host followed by its value; otherwise the whole process
		// exits with -1.
		if((args.length < 2) || !args[0].equalsIgnoreCase("-host")) 
		{
			System.err.println("Usage: OraRacLatchTest -host <hostName> -port <portNo> -info <sidName> -user <userName> -password <passwd>");
			System.exit(-1);
		}
		
		targetHost = new String(args[1]);
		// 1521 unless -port is given.
		portNo = new String("1521");

		if(args.length > 2)
		{
			// flags come in name/value pairs from index 2, and unknown flags are ignored. A flag
			// without a value prints usage and returns from the constructor early, so the
			// normalisation and index setup below do not run.
			for(int i = 2; i < args.length; i++)
			{
				if(args[i].equalsIgnoreCase("-port")) 
				{
					if((i + 1) >= args.length) 
					{
						System.err.println("Usage: OraRacLatchTest -host <hostName> -port <portNo> -info <sidName> -user <userName> " +
								"-password <passwd>");
										
						return;
					}

					portNo = new String(args[++i]);
				} 
				else if(args[i].equalsIgnoreCase("-orasid")) 
				{
					if((i + 1) >= args.length) 
					{
						System.err.println("Usage: OraRacLatchTest -host <hostName> -port <portNo> -info <sidName> -user <userName> " +
								"-password <passwd>");
										
						return;
					}
	
					oraSid = new String(args[++i]);
					sid = oraSid;
				} 
				else if(args[i].equalsIgnoreCase("-username"))
				{
					if((i + 1) >= args.length) 
					{
						System.err.println("Usage: OraRacLatchTest -host <hostName> -port <portNo> -info <sidName> -user <userName> " +
								"-password <passwd>");
									
						return;
					}
		
					userName = new String(args[++i]);
				}
				else if(args[i].equalsIgnoreCase("-password")) 
				{
					if((i + 1) >= args.length) 
					{
						System.err.println("Usage: OraRacLatchTest -host <hostName> -port <portNo> -info <sidName> -user <userName> " +
								"-password <passwd>");
						return;
					}
		
					userPasswd = new String(args[++i]);
				}
				else if(args[i].equalsIgnoreCase("-servicename"))
                {
                    if((i + 1) >= args.length)
                    {
                        System.err.println("Usage: OraRacScanTest -host <hostName> -port <portNo> -info <sidName> -user <userName> " +
                                           "-password <passwd>");
                        return;
                    }
                    serviceName = new String(args[++i]);
                }
			}
		}

		if ((userName == null) || (userName.equalsIgnoreCase("NULL")) || (userName.equalsIgnoreCase("none"))) 
		{
			userName = "";
		}
	
		if ((userPasswd == null) || (userPasswd.equalsIgnoreCase("NULL")) || (userPasswd.equalsIgnoreCase("none"))) 
		{
			userPasswd = "";
		}
	
		if ((oraSid == null) || (oraSid.equalsIgnoreCase("NULL")) || (oraSid.equalsIgnoreCase("none"))) 
		{
			oraSid = "";
		}
	
        // without a usable service name the connection goes by SID
        if ((serviceName == null) || (serviceName.equalsIgnoreCase("NULL")) || (serviceName.equalsIgnoreCase("none")) || (serviceName.length() == 0))
        {
            service = false;
        }

		// prefix of every result key, so the reported keys become index + instance + "_" + latch.
		index = new String(siteName + siteAndInfoSeparator + 
						infoFieldSeparator);
					
		if(isPassive) {
			defValue = -5.0;
		}
	}

	public boolean executeTest() 
	{
		// initTest is called before any values are added to the result sets.
		initTest();
		
		Connection myconn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try 
		{
			System.out.println("OraRacLatchTest before getting connection targetHost:" +targetHost+" CurrentTime:"+new Date());

			myconn = ConnectionManager.getOraClstrConn(entity,targetHost, portNo, oraSid,service,serviceName, userName, userPasswd, debug);

			// passive mode publishes the (empty) result sets and counts the run as done; active
			// mode reports failure.
			if(myconn == null) 
			{
				System.out.println("OraRacLatchTest connection is null targetHost:" +targetHost+" CurrentTime:"+new Date());
				if(isPassive)
				{
					updateAllResultSets();
					return true;
				}
				else
				{
					return false;
				}
			}
			
			System.out.println("OraRacLatchTest connection is established targetHost:" +targetHost+" CurrentTime:"+new Date());
			
			stmt = myconn.createStatement();
			
			System.out.println("OraRacLatchTest statement is created targetHost:" +targetHost+" CurrentTime:"+new Date());

			System.out.println("OraRacLatchTest before excuting query targetHost:" +targetHost+" CurrentTime:"+new Date());

			//Query DB.
			rs = stmt.executeQuery(queryStmt);
			
			System.out.println("OraRacLatchTest after excuting query targetHost:" +targetHost+" CurrentTime:"+new Date());

			while(rs.next()) 
			{
				String key1, key2;
				String name;
				double gets, misses, immGets, immMisses, getsDelta, missesDelta;
				double immGetsDelta, immMissesDelta, ratio, sum;
				String instName, tempStr;
	
				name = rs.getString(1);
				gets = rs.getDouble(2);
				misses = rs.getDouble(3);
				immGets = rs.getDouble(4);
				immMisses = rs.getDouble(5);
				instName = rs.getString(6);
				// key1 is the published key and includes the site prefix; key2 only tracks
				// history, so it leaves the prefix out.
				key1 = new String(index + instName + "_" + name);
				key2 = new String(instName + ":" + name);
				// -1 marks "no usable delta" until a previous sample proves otherwise.
				getsDelta = -1;
				missesDelta = -1;
				immGetsDelta = -1;
				immMissesDelta = -1;
				
				if(prevGets.containsKey(key2)) 
				{
					getsDelta = gets - ((Double)(prevGets.get(key2))).doubleValue();
					// a counter lower than its stored value gives a negative delta, which is
					// turned into -1 so no percentage is computed this round.
					getsDelta = (getsDelta < 0.0 ? -1.0 : getsDelta);
				}
	
				if(prevMisses.containsKey(key2)) 
				{
					missesDelta = misses - 
							((Double)(prevMisses.get(key2))).doubleValue();
	
					missesDelta = (missesDelta < 0.0 ? -1.0 : missesDelta);
				}
	
				if(prevImmGets.containsKey(key2)) 
				{
					immGetsDelta = immGets - 
							((Double)(prevImmGets.get(key2))).doubleValue();
	
					immGetsDelta = (immGetsDelta < 0.0 ? -1.0 : immGetsDelta);
				}
				
				if(prevImmMisses.containsKey(key2)) 
				{
					immMissesDelta = immMisses - 
							((Double)(prevImmMisses.get(key2))).doubleValue();
	
					immMissesDelta = (immMissesDelta < 0.0 ? -1.0 : immMissesDelta);
				}

				ratio = defValue;
	
				// e.g. gets 1000 to 1500 and misses 10 to 15 gives 5 * 100 / 500 = 1.0; zero new
				// gets gives 0.0 rather than a division by zero.
				if((getsDelta >= 0) && (missesDelta >= 0)) 
				{
					ratio = ((getsDelta > 0) ? (missesDelta * 100 / 
												getsDelta) : 0.0);
				}
				else 
				{
					ratio = defValue;
				}
	
				sum = defValue;
	
				// no-wait misses as a share of all no-wait requests, e.g. 90 immediate gets plus
				// 10 immediate misses gives 10 * 100 / 100 = 10.0.
				if((immGetsDelta >= 0) && (immMissesDelta >= 0)) 
				{
					sum = immGetsDelta + immMissesDelta;	
					sum = (sum > 0 ? (immMissesDelta * 100 / sum) : 0.0);
				}
	
				addValueToResultSet(key1, waitIndex, ratio);
				addValueToResultSet(key1, nowaitIndex, sum);
	
				// saved even when a delta was invalid, so the next call diffs against this sample.
				prevGets.put(key2, new Double(gets));
				prevMisses.put(key2, new Double(misses));
				prevImmGets.put(key2, new Double(immGets));
				prevImmMisses.put(key2, new Double(immMisses));
			}
			
			rs.close();
			stmt.close();
			myconn.close(); 
			
			// publishes all values added in the loop.
			updateAllResultSets();
			return true;
		} 
		catch (Exception e) 
		{
			try
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (myconn != null)
					myconn.close();
			}
			catch (Exception et){}

			// publishes what was gathered before the error, then drops all history so the next
			// call starts without a baseline.
			updateAllResultSets();
			prevGets = new Hashtable();
			prevMisses = new Hashtable();
			prevImmGets = new Hashtable();
			prevImmMisses = new Hashtable();
			errorMsg = new String("Exception while executing " + 
	 						" OraRacLatchTest for target: " + targetHost);
			return false;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (myconn != null)
					myconn.close();
			}
			catch (Exception e)
			{}
		}
	}
}
