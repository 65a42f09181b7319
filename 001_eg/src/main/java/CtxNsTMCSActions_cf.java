/*
 * Converts the action table in csActionsHash for the current reportingName into one two-string row
 * per nickname. collectMetrics() runs first. Each list gives a select string and an action
 * checkpoint string, with "-" replacing null or empty values. A missing or empty table prints a
 * notice and returns, and any exception prints the error and sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsTMCSActions_cf extends CtxNsConfigTestBase {
	
	
	/**
	 * CTOR that calls the base class CTOR to do initialization
	 */
	public CtxNsTMCSActions_cf(String[] commandArgs) {
		super(commandArgs);		
		
		setMeasureCount(measureCount);	
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params) {

		try{

			collectMetrics();

			Hashtable csActions = null;

			if((csActionsHash != null) && csActionsHash.containsKey(reportingName) )
				csActions = (Hashtable) csActionsHash.get(reportingName);

			if ((csActions == null ) || (csActions.size() == 0)){
				System.out.println("["+entity+"] csActionHash is null or csActionHash Size is zero, So return!");
				return;
			}

			for( Enumeration e = csActions.keys(); e.hasMoreElements(); ){

				String nickName = (String) e.nextElement();	

				ArrayList csActionsList = (ArrayList) csActions.get(nickName);	

				// Lists with fewer than two items are skipped, and items past the second are
				// ignored.
				if ((csActionsList== null ) || (csActionsList.size() < 2))
					continue;

				// Select -
				// Action Checkpoint -
				String sSelect = (String) csActionsList.get(0);
				String sActionCheckPoint = (String) csActionsList.get(1);

				sSelect = ((sSelect != null) && (sSelect.length() > 0)) ? sSelect : "-";
				sActionCheckPoint = ((sActionCheckPoint != null) && (sActionCheckPoint.length() > 0)) ? sActionCheckPoint : "-";

				ArrayList measureEntry = new ArrayList();

				measureEntry.add(sSelect);
				measureEntry.add(sActionCheckPoint);

				// Rows are added in the unspecified order of Hashtable key enumeration.
				addNewMeasure(nickName ,measureEntry);
			}

		}catch (Exception e) {
			System.out.println("["+entity+"] Exception occur at computeMeasures() method runnning time "+ e);
			configError = true;
		}

	}
	/**
	 * Builds the test from the command-line arguments and runs one pass; computeMeasures never
	 * reads the empty Hashtable passed to it.
	 */
	public static void main(String[] args) {
		CtxNsTMCSActions_cf ctxNsCfObj = new CtxNsTMCSActions_cf(args);
		
		Hashtable newMeasures = new Hashtable();
		ctxNsCfObj.computeMeasures(newMeasures);
	}
}
