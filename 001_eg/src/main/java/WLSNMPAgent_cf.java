/*
 * Reports each WebLogic SNMP agent's configuration attributes from domain XML handled by
 * WebLogicConfigBase. computeMeasures picks a path by strServerName. With no server name (null or
 * none), computeValues(true) loads the configuration and every Domain>SNMPAgent entry is added
 * under its own key. Otherwise computeValues(false) fills data, and each entry is named by the
 * second >-separated token of its key. A false computeValues or any exception sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

//This test returns SNMPAgent information 
public class WLSNMPAgent_cf extends WebLogicConfigBase{

	 public WLSNMPAgent_cf( String argParams[] )
	    {
	        super( argParams );
	        setMeasureCount(10);
			setConfigInfoTestFlag( true );
			
	    }

	public void computeMeasures( Hashtable params )
		{
			String requiredEntities[] = { "Name", "CommunityPrefix", 
					"MibDataRefreshInterval","Enabled","SNMPPort","ServerStatusCheckIntervalFactor"
					,"SNMPCounterMonitors","TargetedTrapDestinations","Notes" };
			
	        ArrayList measures = new ArrayList(  );

			try{
				if( strServerName == null || "none".equalsIgnoreCase( strServerName ) )
				{
					if( !computeValues( true ) ){
						configError = true;
						return;
					}
					
		        	String requiredPaths[] = { "Domain>SNMPAgent" };
		            xmlConfig.setRequired( requiredPaths );
		            
		            String dataAll = xmlConfig.getDataAll( "SNMPAgent" );
		            String path = "Domain>SNMPAgent";
		            Hashtable allMeasuresList = EgXmlConfig.getConfigListAll( dataAll, path, requiredEntities );
		            
	                Enumeration en = allMeasuresList.keys(  );
	                String key = "";
	                
	                while ( en.hasMoreElements(  ) ){
	                    key = (String) en.nextElement(  );
	                    measures = (ArrayList) allMeasuresList.get( key );
	                    // Each key of the returned table becomes one row name with its list of
	                    // attribute values.
	                    addNewMeasure( key, measures );
	                }

				}
				else{
					if ( computeValues( false ) ){
		                Hashtable servers = EgXmlConfig.getConfigList( this.data, 
		                		"Domain>SNMPAgent", requiredEntities );
		                Enumeration en = servers.keys(  );
		                String key = "";
		                
		                while ( en.hasMoreElements(  ) ){
		                    key = (String) en.nextElement(  );
		                    ArrayList list = (ArrayList) servers.get( key );
		                    StringTokenizer st = new StringTokenizer( key, ">" );
		                    // Drops the first token, so a key A>B is added under B; a key without
		                    // > makes the second nextToken throw, which the catch turns into
		                    // configError.
		                    st.nextToken(  );

		                    addNewMeasure( st.nextToken(  ), list );
		                }
		            }
					else{
						configError = true;
						return;
					}
				}
	        } catch ( Exception e ) {
	        	configError = true;
	        	e.printStackTrace();
	        }

		}

		public static void main( String args[] )
	    {
	    	WLSNMPAgent_cf monitor = new WLSNMPAgent_cf( args );
	        // Runs one cycle; computeMeasures does not read the empty Hashtable it is given.
	        monitor.computeMeasures( new Hashtable(  ) );
	    }
}
