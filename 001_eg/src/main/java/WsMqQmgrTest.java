/*
 * Reports queue manager availability and response time as two measures keyed by the queue manager
 * name. The constructor sets the connection attributes, and each computeMeasures call runs the
 * check and then closes the connection.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/* Test to check the availability and response time of the queue manager
*/

public class WsMqQmgrTest extends GenericTest
{
	EgMq mq = new EgMq();
	
	String qmgr = null;
	
	public WsMqQmgrTest(String[] args)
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
		mq.checkQmgr(true);
		mq.end();
		
		if(mq.qmgr != null)
		{
			qmgr = mq.qmgr;
		}
		
		// qmgr keeps the last name seen, so measures are still reported when a later check returns
		// no name.
		if(qmgr != null)
		{
			ArrayList meas = new ArrayList();
			meas.add(new Double(mq.qmgr_avail));
			meas.add(new Double(mq.qmgr_resp));
			
			addNewMeasure(qmgr, meas);
		}
	}
}
