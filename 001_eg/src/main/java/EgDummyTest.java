import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The agent's heartbeat test. EgMainAgent adds it to every host section of the agents file (and
 * to an empty one when the AgentHeartbeat setting is on) with "-mCount 1", and EgMgrUpload sends
 * its lines marked with '#'. Every run reports one measure, 1, to show that the agent is running.
 */
public class EgDummyTest extends GenericTest
{
	public EgDummyTest(String[] args)
	{
		super(args);
	}

	public void computeMeasures(Hashtable params)
	{
		ArrayList values = new ArrayList();
		// The value is always 1. What matters is that a measure arrives on every run.
		values.add(new Double(1));
		addNewMeasure(values);
	}
}
