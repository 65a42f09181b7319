/*
 * Reports port availability and connection availability of the MQ server as two measures with no
 * descriptor key. The channel defaults to SYSTEM.DEF.SVRCONN when it is missing or set to none.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/* Test to check the port and connection availability of the MQ server
*/

public class WsMqTest extends GenericTest
{
	EgMq mq = new EgMq();
	
	public WsMqTest(String[] args)
	{
		super(args);
		setMeasureCount(2);
		
		int port = Integer.parseInt(portNo);
			
		String chn = getValueForParam("serverConnChannel");
		if (chn == null || chn.equalsIgnoreCase("none"))
			chn = "SYSTEM.DEF.SVRCONN";
		
		String username = getValueForParam("user");
		String pwd = getValueForParam("password");		
		
		mq.setAttributes(targetHost, port, chn, username, pwd);

	}
	
	public void computeMeasures(Hashtable params)
	{
		mq.checkPorts();
		// The connection is closed before the results stored by checkPorts are read.
		mq.end();
		
		ArrayList meas = new ArrayList();
		
		meas.add(new Double(mq.port_avail));
		meas.add(new Double(mq.conn_avail));
		addNewMeasure(meas);
	}

	
}
