/*
 * Checks whether a HANA database accepts a connection and how long the connection takes to open.
 * Each computeMeasures call reports availability (100 or 0) and the response time in whole
 * seconds, or -5.0 when no connection was obtained.
 */
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Tests the connectivity to a HANA database.
 */
public class HanaConnAvailTest extends GenericTest
{
	//default measure count for connectionavailabilitytest
	private static final int CONNECTIVITY_MEASURE_COUNT = 2;


	private String userName = "";
	private String password = "";

	//constructor
	public HanaConnAvailTest(String[] argsx)
	{
		super(argsx);
		setMeasureCount(CONNECTIVITY_MEASURE_COUNT);
		this.needAgentlessDD=true;
		//get connection params
		userName = getValueForParam("user");
		// "NULL" or "none" in any case becomes an empty password.
		password = getValueForParam("password");
		String debugString = getValueForParam("debug");


		if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")) {

			userName = "";

		}
		if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {

			password = "";

		}

		if (debugString != null && (debugString.trim().equalsIgnoreCase("true") || debugString.trim().equalsIgnoreCase("yes"))) {

			debug = true;

		}

	}

	public void computeMeasures(Hashtable params)
	{
		Connection conn = null;
		long stime = 0l;
		long etime = 0l;
		long responseTime = 0l;
		double availability = 0.0;

		try
		{
			// The timing covers only opening the connection, not any query.
			stime = System.currentTimeMillis();

			conn = ConnectionManager.getConnection(entity, targetHost, portNo, userName, password, debug);

			etime = System.currentTimeMillis();

			responseTime = etime - stime;

			// Integer division drops the fraction, so 1800 ms is reported as 1 second and anything
			// under 1000 ms as 0.
			responseTime = responseTime / 1000;

			if(conn != null){
				availability = 100.0;
			}else{
				availability = 0.0;
			}

			if(debug) System.out.println("Response Time in Sec " + responseTime);

			if(availability == 100.0){

					ArrayList measure =new ArrayList();

					measure.add(new Double(availability));
					measure.add(new Double(responseTime));

					addNewMeasure(measure);


			}else{


						ArrayList measure =new ArrayList();

						measure.add(new Double(availability));
						// -5.0 stands in for the response time when the connection is null,
						// keeping the two-value measure shape.
						measure.add(new Double(-5.0));

						addNewMeasure(measure);
			}
		}
		catch(Exception ex)
		{
			// An exception means no measure is added for this call.
			logToErrorFile("Error :", entity, ex.toString());

			System.out.println("Error " + ex);
		}
		finally
		{
			// Runs on every path, so a connection opened before an exception is still closed.
			try{closeConn(conn);}catch (Exception e){e.printStackTrace();}
		}
	}



	private void closeConn(Connection conn) {

		try{

			if(conn!=null){

				conn.close();

			}
		}catch (Exception e){}

	}




	public static void main(String[] args) {
		HanaConnAvailTest hca = new HanaConnAvailTest(args);
		hca.computeMeasures(new Hashtable());
	}

}
