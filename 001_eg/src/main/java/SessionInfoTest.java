/*
 * Reports three session values from the "SessionCreationInfo" vector that computeValues leaves in
 * perfline: active sessions, sessions created since the previous call, and the third entry as it
 * stands. The created count is a delta, so state carries over between calls in prevTSessCre and
 * firstTime.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class SessionInfoTest extends IPlanetBaseTest
{
	int ActSess;
	int TSessCre;
	int TSess;
	private int measureCount=3;
	int prevTSessCre;
	boolean firstTime = true;
	public SessionInfoTest(String[] args)
	{
		super(args);
		isDynamicInfoTest = true;
		ActSess = -5;
		TSessCre = -5;
		TSess = -5;
		setMeasureCount(measureCount);
	}

		public void computeMeasures(Hashtable params)
	{
				
			ArrayList al = new ArrayList();
			computeValues();
			Vector v = null;
			int tsesst = -5;
			if(!perfline.isEmpty())
			{
				v = (Vector)perfline.get("SessionCreationInfo");
				ActSess = ((Integer)v.get(0)).intValue();
				TSessCre = ((Integer)v.get(1)).intValue();
				if(firstTime)
				{
					prevTSessCre = TSessCre;
					firstTime = false;
				}
				else
				{
					// Example: a previous count of 100 and a current count of 130 give 30; the
					// first call reports -5.
					tsesst = TSessCre-prevTSessCre;
					// a negative difference means the counter was reset; rebase on the current value
					if(tsesst < 0)
					{
						tsesst = -5;
						prevTSessCre = TSessCre;
					}
					else
							prevTSessCre = TSessCre;
				}
				TSess = ((Integer)v.get(2)).intValue();
				al.add(new Double(ActSess));
				al.add(new Double(tsesst));
				al.add(new Double(TSess));
							
				addNewMeasure(al);
				
			}
	
	}
}
