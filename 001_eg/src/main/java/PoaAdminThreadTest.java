/*
 * Reads a name table over SNMP to find the index of one configured PoaName, or of every row when
 * the parameter is missing or all. It then queries six values per index and reports six measures
 * under each name. ht_prev keeps each name's raw counters between calls so that later calls can
 * report rates and deltas. The first sample for a name reports -1 for those measures instead. In
 * all-names mode, a change in the set of indices clears all history.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class PoaAdminThreadTest extends EgSnmpGenericTest{
	boolean b_firstTime = false;
	/**
	 * Previous raw values per name: [0] nbrofCompletions, [1] nbrofCompletionsPerSec, [2]
	 * nbrofDbErrors.
	 */
	Hashtable ht_prev = new Hashtable();
	boolean isAllPoa = false;
	/**
	 * Index-to-name table from the last all-names poll, used only to detect that the set of rows
	 * has changed.
	 */
	Hashtable prev_indexName = new Hashtable();

	public PoaAdminThreadTest(String[] test_args )
	{
		super(test_args);
		setMeasureCount(6);	
		b_firstTime = true;
	}

	/**
	 * Compares keys only, so names that change under the same indices count as equal. Example:
	 * {1,2} against {1,3} has the same size, but key 3 is absent, so the result is true.
	 */
	private boolean isDiff(Hashtable ht_new,Hashtable ht_prev){
		if ((ht_new == null) && (ht_prev != null))
			return true;
		else if ((ht_new != null) && (ht_prev == null))
			return true;
		else if ((ht_new != null) && (ht_prev != null)){
			if (ht_new.size() != ht_prev.size())
				return true;
			Enumeration enm = ht_new.keys();
			while (enm.hasMoreElements()){
				String key = (String) enm.nextElement();
				if (!ht_prev.containsKey(key))
					return true;
			}
			return false;
		}
		return false;
	}
    
	public void  computeMeasures(Hashtable params) {
		
		String poaName = getValueForParam("PoaName");
		// A missing parameter or the value all selects every row of the name table.
		if ((poaName == null)||(poaName.equalsIgnoreCase("all")))
			isAllPoa = true;	

		double[] prev_val;
		int poaIndex = 1;

		boolean result = runSnmpCmdForOid( ".1.3.6.1.4.1.23.2.38.1.1.1.32" );
		// On failure all history is dropped, so the next successful poll reports first-sample
		// values.
		if ( result == false ) {			
			ht_prev = new Hashtable();
			return ;
		}
		boolean poaFound = false;
		Hashtable newHash = new Hashtable();
		String val = "";
		for ( int i=0; i<lhs.length; i++){
			if ( isAllPoa == false ){
				if (rhs[i].trim().equalsIgnoreCase(poaName)){
					try{
						// The index is the text after the first dot of the row key; when several
						// rows match the name, the last one wins.
						poaIndex = Integer.parseInt(lhs[i].substring(lhs[i].indexOf(".")+1));
					}
					catch (Exception e){
						e.printStackTrace();
					}
					poaFound = true;
				}
			}
			else{
				newHash.put( lhs[i].substring(lhs[i].indexOf(".")+1), rhs[i].trim() );
			}
		}

		// A single name absent from the table ends the call with no measures and leaves the
		// history untouched.
		if ((isAllPoa == false)&& (poaFound == false)){
			System.out.println("PoaAdminThreadTest Error:Unable to match PoaName test parameter with the SNMP results");
			return;
		}
		if (isAllPoa == false){
			// History is keyed by name, so a name that moves to another index keeps its previous
			// values.
			prev_val = (double[])ht_prev.get(poaName);
			if ( prev_val == null ) {
				b_firstTime = true;
				prev_val = new double[3];
				prev_val[0] = 0;
				prev_val[1] = 0;
				prev_val[2] = 0;
			}
			else
			{
				b_firstTime = false;
			}
			double[] ret_values = doTheWork( poaIndex, prev_val, b_firstTime,poaName );
			if (ret_values == null){
				ht_prev.remove(poaName);
				return;
			}
			ht_prev.put( poaName, ret_values );
		}
		else{
			// Any change in the set of indices clears all history, so every name restarts as a
			// first sample.
			if (isDiff(newHash,prev_indexName)){
				prev_indexName = newHash;
				ht_prev = new Hashtable();
			}
			Enumeration enum_t = newHash.keys();
			while(enum_t.hasMoreElements()){
				String index = (String)enum_t.nextElement();
				String name = (String)newHash.get(index);
				prev_val = (double[])ht_prev.get(name);
				// prev_val stays null on a first sample; doTheWork reads it only when b_firstTime
				// is false.
				if ( prev_val == null )
					b_firstTime = true;
				else
					b_firstTime = false;
				int poaId = -1;
				try{
					// Indices that are not integers are skipped and get no measures.
					poaId = Integer.parseInt(index);
				}
				catch (Exception e){
					continue;
				}
				double[] ret_values = doTheWork( poaId, prev_val, b_firstTime,name );
				if (ret_values == null){
					ht_prev.remove(name);
					continue;
				}
				ht_prev.put( name, ret_values );
			}
		}
	}

	private double[] doTheWork(int poaIndex, double[] prev_val, boolean b_firstTime,String poaKey)
	{
		ArrayList alist = new ArrayList(6);
		String disposition = "";
        double nbrofCompletionsPerSec = 0;
		double nbrofCompletions = 0;
		double nbrOfQueueRequest = -1;
		String dbState = "";
		double nbrofDbErrors = 0;
		double[] ret_vals = new double[3];
		int sessionNum = 0;
		try{
			// Each reply is read from rhs[0], and a failed query keeps its default. A non-numeric
			// reply throws into the catch and skips the remaining queries, so those values keep
			// their initial settings.
			boolean result = runSnmpCmdForOid( ".1.3.6.1.4.1.23.2.38.1.1.1.25."+poaIndex );
			if ( result == false ) 
				disposition = "Unknown";
			else
			{	
				 disposition = rhs[0];
			}

			 result = runSnmpCmdForOid( ".1.3.6.1.4.1.23.2.38.1.1.1.26."+poaIndex );
			if ( result == false ) 
				nbrofCompletions = 0;
			else
			{	
				 nbrofCompletions = Double.parseDouble(rhs[0]);
			}

			 result = runSnmpCmdForOid( ".1.3.6.1.4.1.23.2.38.1.1.1.27."+poaIndex );
			if ( result == false ) 
				nbrofCompletionsPerSec = 0;
			else
			{	
				 nbrofCompletionsPerSec = Double.parseDouble(rhs[0]);
			}

			 result = runSnmpCmdForOid( ".1.3.6.1.4.1.23.2.38.1.1.1.28."+poaIndex );
			if ( result == false ) 
				nbrOfQueueRequest = -1;
			else
			{	
				 nbrOfQueueRequest = Double.parseDouble(rhs[0]);
			}

			 result = runSnmpCmdForOid( ".1.3.6.1.4.1.23.2.38.1.1.1.29."+poaIndex );
			if ( result == false ) 
				dbState = "Unknown";
			else
			{	
				 dbState = rhs[0];
			}
			 result = runSnmpCmdForOid( ".1.3.6.1.4.1.23.2.38.1.1.1.31."+poaIndex );
			if ( result == false ) 
				nbrofDbErrors = 0;
			else
			{	
				 nbrofDbErrors = Double.parseDouble(rhs[0]);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		// Running gives 1, Suspended gives 0, and anything else gives -1.
		if ( disposition.trim().equalsIgnoreCase("Running") )
			alist.add(new Double(1));
		else if ( disposition.trim().equalsIgnoreCase("Suspended") )
			alist.add(new Double(0));
		else if ( disposition.trim().equalsIgnoreCase("Unknown") )
			alist.add(new Double(-1));
		else
			alist.add(new Double(-1));
		if ( b_firstTime )
		{
			//First sample: no previous values to compute rates from
			alist.add(new Double(-1));
			alist.add(new Double(-1));
			ArrayList arr = new ArrayList(3);
			ret_vals[0] = nbrofCompletions;
			ret_vals[1] = nbrofCompletionsPerSec ;
			ret_vals[2] = nbrofDbErrors ;
		}
		else
		{
			double nbrofRequestsPerSec = 0;
			double nbrofReqCompletionsPerSec = 0;
			if ( timeSinceLastTest > 0 ) {
				// Example: prev_val[0]=100, a current value of 160 and timeSinceLastTest 30 give
				// 2. A drop below the previous value is reported as -1, and a non-positive
				// interval leaves both rates at 0.
				nbrofRequestsPerSec = ( ( nbrofCompletions - prev_val[0] ) / timeSinceLastTest );
				nbrofReqCompletionsPerSec = ( (nbrofCompletionsPerSec - prev_val[1] ) / timeSinceLastTest );
			}
			if ( nbrofRequestsPerSec < 0 )
				nbrofRequestsPerSec = -1;
			if ( nbrofReqCompletionsPerSec < 0 )
				nbrofReqCompletionsPerSec = -1;
			ret_vals[0] = nbrofCompletions;
			ret_vals[1] = nbrofCompletionsPerSec ;
			
			alist.add(new Double(nbrofRequestsPerSec));
			alist.add(new Double(nbrofReqCompletionsPerSec));
		}		
		
		// The measure order must stay fixed and match setMeasureCount(6): disposition, two rates,
		// this value, db state, then the db error delta.
		alist.add(new Double(nbrOfQueueRequest));

		double nbrofDbErrorPerSec = Double.NaN;
		if ( dbState.trim().equalsIgnoreCase("Normal") )
			alist.add(new Double(1));
		else if ( dbState.trim().equalsIgnoreCase("DB Error") )
			alist.add(new Double(0));
		else if ( dbState.trim().equalsIgnoreCase("Unknown") )
			alist.add(new Double(-1));
		else
			alist.add(new Double(-1));
		if ( b_firstTime ) {
			nbrofDbErrorPerSec = -1;
			alist.add(new Double(-1));
		}	
		else
		{
			// A plain difference, not divided by time: 3 errors followed by 5 gives 2. On later
			// samples ret_vals[2] is set only here.
			nbrofDbErrorPerSec = ( nbrofDbErrors - prev_val[2] );
			ret_vals[2] = nbrofDbErrors;
			
			if ( nbrofDbErrorPerSec < 0 )
				nbrofDbErrorPerSec = -1;
			alist.add(new Double(nbrofDbErrorPerSec));
		}		
		addNewMeasure(poaKey, alist);				
		return ret_vals;
	}

	public static void main(String[] args)
	{
		PoaAdminThreadTest poaAdminThreadTest = new PoaAdminThreadTest(args);
		Hashtable testresults = new Hashtable();
		// computeMeasures reads its settings through getValueForParam, not from this table.
		poaAdminThreadTest.computeMeasures(testresults);
	}
}
