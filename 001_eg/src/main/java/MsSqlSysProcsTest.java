/*
 * Reports session counts per status from the results that MsSqlSysProcessTest publishes for this
 * reportingName:portNo key. Each computeMeasures call first asks the parent to collect, which its
 * timing check may skip. It then reads whatever results are stored for the key, even results from
 * an earlier pass, and adds one row of counts as a new measure.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class MsSqlSysProcsTest extends MsSqlSysProcessTest{

	 /**
	  * Set to -1, or to -5 for passive tests, and used to initialise the measure locals.
	  */
	 int defValue=-1;
         public MsSqlSysProcsTest(String args[]) {
                super(args);
                isNewDynamicInfoTest = true;
                if(isPassive) defValue= -5;
		needAgentlessDD = true;
        }

         public void computeMeasures(Hashtable hashtable){

		 double total = defValue;
		 double background = defValue;
		 double running = defValue;
		 double sleeping = defValue;
		 double rollback = defValue;
		 double dormant = defValue;
		 double pending = defValue;
		 double spinloop = defValue;
		 double suspended = defValue;
		 double blocked = defValue;

		 ArrayList output = null;

                try{
                	getSysProcesses();
			// Nothing is added while no results exist for this key, e.g. when the version check
			// failed before any pass.
			if(dataForDDTable != null && dataForDDTable.size() > 0)
			{
				Hashtable ddInformation = (Hashtable)dataForDDTable.get(new StringBuffer().append(reportingName).append(":").append(portNo).toString());
				if(ddInformation != null && ddInformation.size() > 0)
				{
					double backgroundc = 0 ;
					double runningc = 0 ;
					double sleepingc = 0 ;
					double rollbackc = 0 ;
					double dormantc = 0 ;
					double pendingc = 0 ;
					double spinloopc = 0 ;
					double suspendedc = 0 ;
					double blockedc = 0 ;
					double blockingc = 0 ;

					// A non-empty entry from the parent holds every bucket, so each lookup here
					// finds a list.
					ArrayList thisArray = (ArrayList)ddInformation.get("background") ;
					backgroundc = thisArray.size();

					thisArray = (ArrayList)ddInformation.get("running") ;
					runningc = thisArray.size();

					thisArray = (ArrayList)ddInformation.get("sleeping") ;
					sleepingc = thisArray.size();

					thisArray = (ArrayList)ddInformation.get("rollback") ;
					rollbackc = thisArray.size();

					thisArray = (ArrayList)ddInformation.get("dormant") ;
					dormantc = thisArray.size();

					thisArray = (ArrayList)ddInformation.get("pending") ;
					pendingc = thisArray.size();

					thisArray = (ArrayList)ddInformation.get("spinloop") ;
					spinloopc = thisArray.size();

					thisArray = (ArrayList)ddInformation.get("suspended") ;
					suspendedc = thisArray.size();

					thisArray = (ArrayList)ddInformation.get("blocked") ;
					blockedc = thisArray.size();

					// Blocked rows also sit in their status buckets, so blocked is left out of the
					// total to avoid counting them twice.
					double totalc = backgroundc+runningc+rollbackc+sleepingc+dormantc+pendingc+spinloopc+suspendedc ;

					// Field order: total, background, running, sleeping, rollback and blocked,
					// then dormant, pending, spinloop and suspended only when numOutputFields
					// exceeds 6.
					output = new ArrayList();
					output.add(new Double(totalc));
					output.add(new Double(backgroundc));
					output.add(new Double(runningc));
					output.add(new Double(sleepingc));
					output.add(new Double(rollbackc));
					output.add(new Double(blockedc));

					if(numOutputFields > 6)
					{
						output.add(new Double(dormantc));
						output.add(new Double(pendingc));
						output.add(new Double(spinloopc));
						output.add(new Double(suspendedc));
					}
                        		addNewMeasure(output);
				}
			}
                }
                catch (Exception exception) {
                // Failures are logged, and no measure is added for this call.
                logToErrorFile("Error :",new StringBuffer().append(entity).append(" computeMeasures targetHost :").append(targetHost).append(" reportingName :").append(reportingName).append(" Port :").append(portNo).toString(),exception.toString());                 System.out.println("Exception in MsSqlSysProcsTest..");
                exception.printStackTrace();
                }
        }
        /**
         * Runs one pass with the command-line arguments and an empty table.
         */
        public static void main(String args[]){
                MsSqlSysProcsTest tested = new MsSqlSysProcsTest(args);
                tested.computeMeasures(new Hashtable());
        }       
}
