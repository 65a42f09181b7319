/**
 * The control session started from EgMgrHelper's reply handling; it is the same session as
 * RemoteControlThread.
 */
public class AgentControlThread extends RemoteControlThread
{
	public AgentControlThread(EgMainAgent parent, String mgrUrl)
	{
		// It passes parent and mgrUrl unchanged to RemoteControlThread and adds no behaviour of
		// its own.
		super(parent, mgrUrl);
	}
}
