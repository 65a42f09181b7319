/*
 * Chooses between the JCo 2 and JCo 3 session-memory helpers from the Jco_version parameter and
 * presents one interface over both. A null value, or one starting with 2, selects the JCo 2
 * helper; one starting with 3 selects the JCo 3 helper. Any other value creates neither, so
 * computeMeasures and freeTest do nothing and the getters return null. computeMeasures turns each
 * user's measure list into one measure, and the getters give the detail-diagnosis class the
 * selected helper's tables.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class AsAbapSessMemTest extends GenericTest 
{
    AsAbapSessMemJco2Test jco2Support = null;
    AsAbapSessMemJco3Test jco3Support = null;
    private ArrayList measureArrayList = new ArrayList();
	
    String jcoVersion = null;

    // Constructor 
    public AsAbapSessMemTest(String[] args) {
		super(args);        
        jcoVersion = getValueForParam("Jco_version");
        if ( jcoVersion == null || jcoVersion.startsWith( "2" )) {
			// Initiate JCO2 Support class
			jco2Support = new AsAbapSessMemJco2Test(args);
		} else if ( jcoVersion.startsWith( "3" ) ) {
			// Initiate JCO3 Support class
			jco3Support = new AsAbapSessMemJco3Test(args);
        }
	}
    
    /**
     * Each map entry becomes one measure through addNewMeasure, keyed by user name and carrying
     * that user's measure list. A null or empty map adds nothing.
     */
    public void computeMeasures( Hashtable values ) {
    	TreeMap tm = null;
		
		if( jcoVersion == null || jcoVersion.startsWith( "2" )) {
			// Get the measures from the JCO2 Support class
			tm = jco2Support.getSessionMeasures();
		} else if ( jcoVersion.startsWith( "3" ) ) {
			// Get the measures from the JCO3 Support class
			tm = jco3Support.getSessionMeasures();
        }
        if( (tm != null ) && (tm.size() > 0) ) {
    		Map.Entry me = null;
    		Iterator i = (tm.entrySet()).iterator();
    		String tKey = null;

    		while (i.hasNext()) {
    			me = (Map.Entry)(i.next());
    			tKey = (String)(me.getKey());
    			ArrayList measureArrayList = (ArrayList)(me.getValue());
    			addNewMeasure(tKey, measureArrayList);
    		}			
        }
    }

    /**
     * Each getter returns the helper's own table, not a copy, so it reflects whatever the helper's
     * last poll stored there.
     */
    Hashtable getRollDDTbl() {
    	if ( jcoVersion == null || jcoVersion.startsWith( "2" )) {
			return jco2Support.rollDDTbl;
		} else if ( jcoVersion.startsWith( "3" ) ) {
			return jco3Support.rollDDTbl;
		}
        return null;
    }

    Hashtable getPageDDTbl() {
    	if ( jcoVersion == null || jcoVersion.startsWith( "2" )) {
			return jco2Support.pageDDTbl;
		} else if ( jcoVersion.startsWith( "3" ) ) {
			return jco3Support.pageDDTbl;
		}
        return null;
    }

    Hashtable getTotMemDDTbl() {
    	if ( jcoVersion == null || jcoVersion.startsWith( "2" )) {
			return jco2Support.totMemDDTbl;
		} else if ( jcoVersion.startsWith( "3" ) ) {
			return jco3Support.totMemDDTbl;
		}
        return null;
    }

    Hashtable getPrivMemDDTbl() {
    	if ( jcoVersion == null || jcoVersion.startsWith( "2" )) {
			return jco2Support.privMemDDTbl;
		} else if ( jcoVersion.startsWith( "3" ) ) {
			return jco3Support.privMemDDTbl;
		}
        return null;
    }

    Hashtable getExtMemDDTbl() {
    	if ( jcoVersion == null || jcoVersion.startsWith( "2" )) {
			return jco2Support.extMemDDTbl;
		} else if ( jcoVersion.startsWith( "3" ) ) {
			return jco3Support.extMemDDTbl;
		}
        return null;
    }

    /**
     * Forwards to whichever helper was created, so that its detail tables are replaced before the
     * next poll.
     */
    public void freeTest() {
    	if ( jcoVersion == null || jcoVersion.startsWith( "2" )) {
			jco2Support.freeTest();
		} else if ( jcoVersion.startsWith( "3" ) ) {
			jco3Support.freeTest();
		}
    	return;
    }

    /**
     * Decrypts the value after -password in place, builds this object only to read Jco_version,
     * then runs the matching helper's own main with the same arguments.
     */
    public static void main(String[] args) 
    {
		for(int i=0; i<args.length; i++) {
			if(args[i].equalsIgnoreCase("-password") ) {
				String p1 = args[i+1];p1 = EgCrypt.decrypt(p1);
				args[i+1]=p1;
				break;
			}
		}
		AsAbapSessMemTest cacheTest = new AsAbapSessMemTest(args);
		if ( cacheTest.jcoVersion == null || cacheTest.jcoVersion.startsWith( "2" )) {
			AsAbapSessMemJco2Test.main(args);
		} else if ( cacheTest.jcoVersion.startsWith( "3" ) ) {
			AsAbapSessMemJco3Test.main(args);
		}
    }

}
