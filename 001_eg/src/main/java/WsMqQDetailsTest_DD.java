/*
 * Builds detailed-diagnosis lines for the delayed messages that WsMqQDetailsTest.computeMeasures
 * stored in ddMsgs, so it finds data only after that test's computeMeasures has run. For the queue
 * named in info, it writes one line per message, at most 24 lines, and then uploads them in a
 * single call.
 */
import java.util.ArrayList;
import java.util.Date;

/* Detailed diagnosis of the delayed messages found by WsMqQDetailsTest
*/
public class WsMqQDetailsTest_DD extends EgTest_DD
{
	boolean uploadStatus=false;
	public WsMqQDetailsTest_DD(String args)
	{
		super(args);
	}
	
	public void Delayed_msgs_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost,
							String msmtTime, String state, EgTest test)
	{
		WsMqQDetailsTest mqTest = (WsMqQDetailsTest)test;
		String queue = info;
		// The info value may begin with a separator; stripping it gives the queue name that keys
		// ddMsgs.
		if(info.startsWith(EgConfigInfo.infoFieldSeparator))
		{
			queue = info.substring(EgConfigInfo.infoFieldSeparator.length());
		}
		
		if(mqTest.ddMsgs == null || mqTest.ddMsgs.size() == 0)
		{
			//no msgs delayed
			return;
		}
		else
		{
			ArrayList msgs = (ArrayList)mqTest.ddMsgs.get(queue);
			if(msgs == null || msgs.size() == 0)
			{
				//no delayed msgs for this queue
				return;
			}
			else
			{
				int cntMsgs = 0;
				for(int i = 0; i < msgs.size(); i++)
				{
					ArrayList msg = (ArrayList)msgs.get(i);
					// Fields 0 to 6 are read, so shorter entries are skipped; field 2 is never
					// reported.
					if(msg == null || msg.size() < 7) continue;
					
					Date dt = (Date)msg.get(0);
					String msgid = (String)msg.get(1);
					String msgtype = (String)msg.get(3);
					Long msglen = (Long)msg.get(4);
					String puton = (String)msg.get(5);
					Long msgAge = (Long)msg.get(6);
					
					// Minutes since the message timestamp; for example, a put time 90000 ms ago
					// gives 1.5.
					double afterLimit = (System.currentTimeMillis() - dt.getTime())/60000.0; //delay time in mins
					
					cntMsgs++;					
					addLine( round(afterLimit, 4) + fieldSep +
										dt.toString() + fieldSep +
										msgid + fieldSep +
										msgtype + fieldSep +
										msglen + fieldSep +
										puton + fieldSep +
										msgAge
										);
					
					//add at most 24 records for each queue
					if(cntMsgs == 24) break;
				}
				
			try
			{
				// The upload runs once per queue, after all lines are added, and is reached only
				// when the queue has delayed messages.
				uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);	
				if(uploadStatus==true)
				{
					
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				logToErrorFile("Error","Exception while uploading");
			}
			}
		}
		return;
	}
}
