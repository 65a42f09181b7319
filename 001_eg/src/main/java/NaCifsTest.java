/*
 * Reports eight CIFS figures per run from three SNMP requests: session and user totals read
 * directly, plus per-second rates and a bad-call percentage derived from counters. Each counter is
 * compared with the previous run's value kept in the l_prev_ fields, so the first run reports -1
 * for every rate. If the counter request fails, the method returns before adding anything and
 * leaves the stored counters unchanged.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NaCifsTest extends EgSnmpGenericTest {

	/**
	 * -1 means no usable previous sample. Each is overwritten on every run that reaches the
	 * counter section, even with -1 when the counter was missing, which also makes the next run's
	 * rate -1.
	 */
	long l_prev_totalOps = -1;
	long l_prev_calls    = -1;
	long l_prev_badCalls = -1;
	long l_prev_reads    = -1;
	long l_prev_writes   = -1;


	public NaCifsTest(String[] _params)
	{
		super(_params); 

		// Matches the eight values added below, in order: sessions, users, total ops/s, calls/s,
		// bad calls/s, bad-call percentage, reads/s, writes/s.
		setMeasureCount(8);


	}

	public void computeMeasures(Hashtable params){
		try{
			ArrayList alNaCifsValues = new ArrayList(8);
			int ii = 0;
			long sessionTotal = -1;

			// Get number of connected clients
			boolean result = runSnmpCmdForOid(".1.3.6.1.4.1.789.1.7.2.9");
			if(result){
				// Only the first returned entry is read, and only when its lhs is "0". Otherwise,
				// or if rhs is not a number, -1 is still added so later measures keep their
				// positions.
				if(lhs[ii].equals("0")){
					try{
						sessionTotal = Long.parseLong(rhs[ii]);
					}catch(Exception exp){
						exp.printStackTrace();
					}
				}
			}
			alNaCifsValues.add(new Double(sessionTotal));

			// Get number of connected users
			result = runSnmpCmdForOid(".1.3.6.1.4.1.789.1.7.2.12");
			long usersTotal = -1;
			if(result){
				if(lhs[ii].equals("0")){
					try{
						usersTotal = Long.parseLong(rhs[ii]);
					}catch(Exception exp){
						exp.printStackTrace();
					}
				}
			}
			alNaCifsValues.add(new Double(usersTotal));

			// Get CIFS operations related stats <CIFS_operation_statistics>
			result = runSnmpCmdForOid(".1.3.6.1.4.1.789.1.7.3.1.1");
			// Returning here skips addNewMeasure, so no values are reported this run, not even the
			// two totals read above.
			if(!result)
			{
				return;
			}
			long totalOps = -1;
			long calls    = -1;
			long badCalls = -1;
			long reads    = -1;
			long writes   = -1;

			// Entries are matched by their lhs suffix; any other suffix, including "4.0", is
			// ignored, and a counter not seen stays -1.
			for(int i = 0; i < lhs.length; i++)
			{
				if(lhs[i].equals("1.0"))
				{
					try{
						totalOps = Long.parseLong(rhs[i]);
					}catch(Exception exp){
						exp.printStackTrace();
					}
				}
				else if(lhs[i].equals("2.0"))
				{
					try{
						calls = Long.parseLong(rhs[i]);
					}catch(Exception exp){
						exp.printStackTrace();
					}
				}
				else if(lhs[i].equals("3.0"))
				{
					try{
						badCalls = Long.parseLong(rhs[i]);
					}catch(Exception exp){
						exp.printStackTrace();
					}
				}
				else if(lhs[i].equals("5.0"))
				{
					try{
						reads = Long.parseLong(rhs[i]);
					}catch(Exception exp){
						exp.printStackTrace();
					}
				}
				else if(lhs[i].equals("6.0"))
				{
					try{
						writes = Long.parseLong(rhs[i]);
					}catch(Exception exp){
						exp.printStackTrace();
					}
				}
			}

			// raw deltas since the previous run, used for the bad calls percentage
			double callsDiff    = 0;
			double badCallsDiff = 0;

			// total ops/sec
			if(l_prev_totalOps >= 0 && totalOps >= 0){
				double totalOpsPerSecond = totalOps - this.l_prev_totalOps;
				// Example: totalOps going from 5000 to 5600 with timeSinceLastTest 60 gives 10
				// ops/s. A lower count than last time, or a zero interval, gives -1.
				totalOpsPerSecond = (totalOpsPerSecond >= 0 && this.timeSinceLastTest > 0)?(totalOpsPerSecond / this.timeSinceLastTest):-1;
				alNaCifsValues.add(new Double(totalOpsPerSecond));
			}else
				alNaCifsValues.add(new Double(-1));
			this.l_prev_totalOps = totalOps;

			// calls/sec
			if(l_prev_calls >= 0 && calls >= 0){
				callsDiff = calls - this.l_prev_calls;
				// callsDiff is kept outside this block because the percentage below needs it even
				// when the interval is zero.
				double callsPerSecond = (callsDiff >= 0 && this.timeSinceLastTest > 0)?(callsDiff / this.timeSinceLastTest):-1;
				alNaCifsValues.add(new Double(callsPerSecond));
			}else
				alNaCifsValues.add(new Double(-1));

			this.l_prev_calls = calls;

			// badCalls/sec
			if(l_prev_badCalls >= 0 && badCalls >= 0){
				badCallsDiff = badCalls - this.l_prev_badCalls;
				double badCallsPerSecond = (badCallsDiff >= 0 && this.timeSinceLastTest > 0)?(badCallsDiff / this.timeSinceLastTest):-1;
				alNaCifsValues.add(new Double(badCallsPerSecond));

			}else
				alNaCifsValues.add(new Double(-1));

			this.l_prev_badCalls = badCalls;





			/*
		 * Percentage of bad calls among the calls since the previous run
		 */ 
			if(callsDiff > 0)
			{
				// Example: calls 1000 to 1200 and bad calls 10 to 16 give 6/200*100 = 3.0. When
				// callsDiff is zero or negative, including the first run, 0 is reported rather
				// than -1.
				double badCallsPct = (badCallsDiff/callsDiff) * 100;
				alNaCifsValues.add(new Double(badCallsPct));
			}
			else
			{
				alNaCifsValues.add(new Double(0));
			}

			// Reads/sec
			if(l_prev_reads >= 0 && reads >= 0){
				double readsPerSecond = reads - this.l_prev_reads;
				readsPerSecond = (readsPerSecond >= 0 && this.timeSinceLastTest > 0)?(readsPerSecond / this.timeSinceLastTest):-1;
				alNaCifsValues.add(new Double(readsPerSecond));
			}else
				alNaCifsValues.add(new Double(-1));
			l_prev_reads = reads;

			 
			// Writes/sec
			if(l_prev_writes >= 0 && writes >= 0){
				double writesPerSecond = writes - this.l_prev_writes;
				writesPerSecond = (writesPerSecond >= 0 && this.timeSinceLastTest > 0)?(writesPerSecond / this.timeSinceLastTest):-1;
				alNaCifsValues.add(new Double(writesPerSecond));
			}else
				alNaCifsValues.add(new Double(-1));
			this.l_prev_writes = writes;

			// The list goes to addNewMeasure only when every step above succeeded.
			addNewMeasure(alNaCifsValues);

		}catch(Exception exp){
			exp.printStackTrace();
		}
	}
}
