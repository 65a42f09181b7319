/*
 * Reads a name table over SNMP to find the index of one configured PoaName, or of every row when
 * the parameter is missing or all. It then queries five client and server values per index and
 * reports five measures under each name. ht_prev keeps each name's client and server counts
 * between calls for change measures. The first sample for a name reports -1 for those measures. In
 * all-names mode, any change in the set of indices clears all history.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class PoaClientSvrTest extends EgSnmpGenericTest{
	boolean b_firstTime = false;
	/**
	 * Previous raw values per name: [0] nbrofClients, [1] nbrofServers.
	 */
	Hashtable ht_prev = new Hashtable();
	boolean isAllPoa = false;
	Hashtable prev_indexName = new Hashtable();

	public PoaClientSvrTest(String[] test_args )
	{
		super(test_args);
		setMeasureCount(5);	
		b_firstTime = true;
	}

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
		if ((poaName == null)||(poaName.equalsIgnoreCase("all")))
			isAllPoa = true;	

		double[] prev_val;
		int poaIndex = 1;

		boolean result = runSnmpCmdForOid( ".1.3.6.1.4.1.23.2.38.1.1.1.32" );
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

		if ((isAllPoa == false)&& (poaFound == false)){
			System.out.println("PoaClientSvrTest Error:Unable to match PoaName test parameter with the SNMP results");
			return;
		}
		if (isAllPoa == false){
			// History is keyed by name, not by index.
			prev_val = (double[])ht_prev.get(poaName);
			if ( prev_val == null ) {
				b_firstTime = true;
				prev_val = new double[2];
				prev_val[0] = 0;
				prev_val[1] = 0;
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
			// A different set of indices clears every name's history, so all names report
			// first-sample values.
			if (isDiff(newHash,prev_indexName)){
				prev_indexName = newHash;
				ht_prev = new Hashtable();
			}
			Enumeration enum_t = newHash.keys();
			while(enum_t.hasMoreElements()){
				String index = (String)enum_t.nextElement();
				String name = (String)newHash.get(index);
				// prev_val may stay null here; doTheWork reads it only when b_firstTime is false.
				prev_val = (double[])ht_prev.get(name);
				if ( prev_val == null )
					b_firstTime = true;
				else
					b_firstTime = false;
				int poaId = -1;
				try{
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
		double nbrofClients = 0;
		double nbrMaxofClients = -1;
		double nbrofServers = 0;
		double nbrMaxofServers = -1;
		double nbrofSessions = -1;
		// Only slots 0 and 1 are filled and later read back as history.
		double[] ret_vals = new double[3];
		int sessionNum = 0;
		ArrayList alist = new ArrayList(5);
		try{
			// Each reply is read from rhs[0], and a failed query keeps its default. A non-numeric
			// reply throws into the catch, so the queries after it keep their initial values.
			boolean result = runSnmpCmdForOid( ".1.3.6.1.4.1.23.2.38.1.1.1.17."+poaIndex );
			if ( result == false ) 
				nbrofClients = 0;
			else
			{	
				 nbrofClients = Double.parseDouble(rhs[0]);
			}

			result = runSnmpCmdForOid( ".1.3.6.1.4.1.23.2.38.1.1.1.18."+poaIndex );
			if ( result == false ) 
				nbrMaxofClients = -1;
			else
			{	
				 nbrMaxofClients = Double.parseDouble(rhs[0]);
			}

			result = runSnmpCmdForOid( ".1.3.6.1.4.1.23.2.38.1.1.1.19."+poaIndex );
			if ( result == false ) 
				nbrofServers = 0;
			else
			{	
				 nbrofServers = Double.parseDouble(rhs[0]);
			}

			result = runSnmpCmdForOid( ".1.3.6.1.4.1.23.2.38.1.1.1.20."+poaIndex );
			if ( result == false ) 
				nbrMaxofServers = -1;
			else
			{	
				 nbrMaxofServers = Double.parseDouble(rhs[0]);
			}

			result = runSnmpCmdForOid( ".1.3.6.1.4.1.23.2.38.1.1.1.21."+poaIndex );
			if ( result == false ) 
				nbrofSessions = -1;
			else
			{	
				 nbrofSessions = Double.parseDouble(rhs[0]);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

		if ( b_firstTime )
		{
			//First sample: no previous values to compute deltas from
			alist.add(new Double(-1));
			// nbrMaxofClients is reported even on a first sample because it needs no previous
			// value.
			alist.add(new Double(nbrMaxofClients));
			alist.add(new Double(-1));
			ret_vals[0] = nbrofClients;
			ret_vals[1] = nbrofServers ;
		}
		else
		{
			double nbrofClientsPerSec = 0;
			if ( timeSinceLastTest > 0 )
				nbrofClientsPerSec = ( ( nbrofClients - prev_val[0] ) / timeSinceLastTest );
			if ( nbrofClientsPerSec < 0 )
				nbrofClientsPerSec = -1;
			// A plain difference, not divided by time: 4 servers followed by 6 gives 2. A drop is
			// reported as -1.
			double nbrofServersPerSec = ( nbrofServers - prev_val[1] );
			if ( nbrofServersPerSec < 0 )
				nbrofServersPerSec = -1;
			
			ret_vals[0] = nbrofClients;
			ret_vals[1] = nbrofServers ;
			
			alist.add(new Double(nbrofClientsPerSec));
			alist.add(new Double(nbrMaxofClients));
			alist.add(new Double(nbrofServersPerSec));
			
			
		}
		// Five measures in fixed order, matching setMeasureCount(5): client rate, max clients,
		// server change, max servers, sessions.
		alist.add(new Double(nbrMaxofServers));
		alist.add(new Double(nbrofSessions));
		addNewMeasure(poaKey, alist);				
		
		return ret_vals;
	}

	public static void main(String[] args)
	{
		PoaClientSvrTest poaClientSvrTest = new PoaClientSvrTest(args);
		Hashtable testresults = new Hashtable();
		// computeMeasures reads its settings through getValueForParam, not from this table.
		poaClientSvrTest.computeMeasures(testresults);
	}
}
