import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/*JbConnPoolTest is the java class for getting the Managed Connection Pool  statastics.
  This class contains the logic for getting the following parameters
	1. Connection Created Count (Total Number of Connections created since begining)
	2. Max Connections in user count	(The Maximum number of connections in use since beginning)
	3. Connection Count (Total number of connections created currently)
	4. Connection Destroyed Count
	5. Available Connection Count
	6. In-use Connection Count
	7. Min Size
	8. Max Size
 */
public class JbConnPoolTest extends EgJbBase
{       
	/**
	 * This order sets the order of the measures added below. Reordering it changes which value
	 * lands in which measure.
	 */
	String[] attributeNames =  {"ConnectionCreatedCount",
								"ConnectionCount",
	                            "InUseConnectionCount",
	                            "ConnectionDestroyedCount",
	                            "MaxConnectionsInUseCount",
	                            "AvailableConnectionCount",
								"MinSize",
								"MaxSize"
								};
	String s_whoami="JbManagedConnPoolTest";
   /**
	* Constructor calls the parent class and initalize the measure counting
	* @param  args holds the eg parameters
	*/
   
	public JbConnPoolTest(String args[])
	{

		super(args);
		setMeasureCount(8);
	}

	//Call the parent class methods with this classes objectname,attributes etc 
	//to get the JBoss Managed Connection Pool statastics displayed
	public void computeMeasures(Hashtable params)
	{

		Properties connpoolProps = null;

		if (viaJmx)
		{
			// Every MBean whose name contains service=ManagedConnectionPool is queried, and the
			// result is keyed by object name.
			connpoolProps = getJbConnServerDetails("*:service=ManagedConnectionPool,*", attributeNames);
		}
		else
		{
			connpoolProps = encrypt(s_whoami);
		}

		b_printStack=true;

		if (connpoolProps == null || connpoolProps.size() == 0)
		{
			logToErrorFile( "Error", s_servletName, 
							"Got no results from JBoss for JbConnPoolTest." );
			return;
		}



		// Each pool is reported under its object name.
		for (Enumeration e = connpoolProps.keys(); e.hasMoreElements(); )
		{
			ArrayList data = null;
			double currentConnectionCount = 0;
			double destroyedConnectionCount = 0;
			double inUseConnectionCount = 0;
			double availableConnectionCount = 0;
			double maxConnectionsInUseCount =0;
			double minConnectionCount =0;
			double maxConnectionCount =0;


			String connPool_ObjName = (String)e.nextElement();
			Properties connPoolprops = (Properties)connpoolProps.get(connPool_ObjName);

			// A pool with no properties still gets a row, with all eight values set to -1, so it
			// keeps its place in the output.
			if ( ( connPoolprops == null ) || ( connPoolprops.size() == 0 ) )
			{
				data = new ArrayList();
				
				data.add( D_minusOne );
				data.add( D_minusOne );
				data.add( D_minusOne );
				data.add( D_minusOne );
				data.add( D_minusOne );
				data.add( D_minusOne );
				data.add( D_minusOne );
				data.add( D_minusOne );

				addNewMeasure( connPool_ObjName, data );
				continue;
			}
			String tot_connection_created=connPoolprops.getProperty( attributeNames[0] );
			String currentConnectionCount_S=connPoolprops.getProperty( attributeNames[1] );
			String inUseConnectionCount_S=connPoolprops.getProperty( attributeNames[2] );
			String destroyedConnectionCount_S=connPoolprops.getProperty( attributeNames[3] );
			String maxConnectionsInUseCount_S=connPoolprops.getProperty( attributeNames[4] );
			String availableConnectionCount_S=connPoolprops.getProperty( attributeNames[5] );
			String minConnectionCount_S=connPoolprops.getProperty( attributeNames[6] );
			String maxConnectionCount_S=connPoolprops.getProperty( attributeNames[7] );

			double dTotCreated = 0;

			//Chacking for the numeric values
			try
			{
				// Each attribute is parsed separately. A missing attribute or non-numeric text
				// gives -1 for that value only, and the other values are still reported.
				dTotCreated = Double.parseDouble( tot_connection_created);
			}
			catch (Exception e1)		{

				dTotCreated = -1;
			}

			try
			{
				currentConnectionCount= Double.parseDouble(currentConnectionCount_S);
			}
			catch (Exception e1)		{

				currentConnectionCount = -1;
			}


			try
			{
				inUseConnectionCount= Double.parseDouble(inUseConnectionCount_S);
			}
			catch (Exception e1)		{

				inUseConnectionCount = -1;
			}


			try
			{
				destroyedConnectionCount= Double.parseDouble(destroyedConnectionCount_S);
			}
			catch (Exception e1)		{

				destroyedConnectionCount = -1;
			}



			try
			{
				maxConnectionsInUseCount= Double.parseDouble(maxConnectionsInUseCount_S);
			}
			catch (Exception e1)		{

				maxConnectionsInUseCount = -1;
			}



			try
			{
				availableConnectionCount= Double.parseDouble(availableConnectionCount_S);
			}
			catch (Exception e1)	{

				availableConnectionCount = -1;
			}



			try
			{
				minConnectionCount= Double.parseDouble(minConnectionCount_S);
			}
			catch (Exception e1)	{

				minConnectionCount = -1;
			}
			try
			{
				maxConnectionCount= Double.parseDouble(maxConnectionCount_S);
			}
			catch (Exception e1)	{

				maxConnectionCount = -1;
			}

			data= new ArrayList();
			data.add( new Double ( dTotCreated ) );
			data.add( new Double ( currentConnectionCount ) );
			data.add( new Double ( inUseConnectionCount) );
			data.add( new Double ( destroyedConnectionCount ) );
			data.add( new Double ( maxConnectionsInUseCount ) );
			data.add( new Double ( availableConnectionCount ) );
			data.add( new Double ( minConnectionCount ) );
			data.add( new Double ( maxConnectionCount ) );

			addNewMeasure( connPool_ObjName, data);
		}
	}
}
