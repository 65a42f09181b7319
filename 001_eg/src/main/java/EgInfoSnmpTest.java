/*
 * Reports, for every element found by an SNMP walk, one value per configured OID. computeMeasures
 * drives each run: getData parses the measure-to-OID mapping and element settings from the tests
 * file, and setMeasures validates them, periodically calls findValidElements to rebuild the
 * element table, and walks every measure OID into v_hashtables. computeMeasures then joins these
 * by element key into one value list per element. Missing or non-numeric values become -1, or "-"
 * in a config test.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class EgInfoSnmpTest extends EgSmartSnmpTest
{
    private double[] objectValues;
    private boolean b_firstTime = false;
    /**
     * One Hashtable per entry of al_oids, in the same order, mapping each lhs of that OID's walk
     * to its rhs; an empty table marks a failed walk.
     */
    Vector v_hashtables;
    
    private String s_elementOID;
    private String s_elementValidOID;
    private String s_elementValidValue;
    /**
     * Element keys (lhs from the ElementOID walk) mapped to element names; only keys present here
     * are reported by computeMeasures.
     */
    private Hashtable validElementNames;
    /**
     * Milliseconds: 60 * 60 * 1000 = 3,600,000. Because l_prevDiscPeriod starts at 0, the first
     * setMeasures call always runs discovery.
     */
    private long l_rediscPeriod = 1000 * 60 * 60; //default to one hour
    private long l_prevDiscPeriod = 0;

    public static void main(String[] args)
    {
        EgInfoSnmpTest infoSnmpTest = new EgInfoSnmpTest(args);
        infoSnmpTest.executeTest();
    }

    public EgInfoSnmpTest(String[] args)
    {
        super(args);
        b_firstTime = true;
        debug = false;
    }

    public void computeMeasures(Hashtable params) {
	
        String disk_name = "";

        if ( ! loadMethods() ) {
            return;
        }
        
        // getData re-parses configuration only while b_firstTime is true, so setting it from
        // fileModified forces a fresh parse after the tests file changes.
        b_firstTime = fileModified;
        if ( ! setMeasures() ) {
            return;
        }

        b_firstTime = fileModified;
        fileModified = false;
        params = null;
	
	Enumeration keysEnum = validElementNames.keys();
	
	while( keysEnum.hasMoreElements()) {
	    Object key = keysEnum.nextElement();
	    disk_name = (String )validElementNames.get(key);
            ArrayList oidValuesList = new ArrayList();
            // j indexes al_oids and v_hashtables together, so position j of each element's list
            // holds the measure named al_measureNames.get(j).
            for (int j = 0; j < v_hashtables.size(); j++) {

		String oid = (String )al_oids.get(j);
		
                Hashtable oidValues = (Hashtable )v_hashtables.elementAt(j);
                if ( oidValues.size() > 0 ) {

		    // An element missing from this OID's walk still gets a placeholder, so later positions
		    // stay aligned with al_measureNames.
		    if ( (!(oidValues.containsKey(key)))) {
                        if( ! isConfigTest ) {
                            oidValuesList.add(new Double(-1));
                        } else {
                            oidValuesList.add("-");
                        }
                    } else {
                        try {
                            if( ! isConfigTest ) {
                                String s_oidStr = (String )oidValues.get(key);
				sop(entity+"Adding = "+s_oidStr);
				
                                oidValuesList.add(new Double(Double.parseDouble(s_oidStr)));
                            } else {
                                String s_oidStr = (String )oidValues.get(key);sop(entity+"Adding = "+s_oidStr);
                                oidValuesList.add(s_oidStr);
                            }
                        } catch (Exception e) {
                            if( ! isConfigTest ) {
                                oidValuesList.add(new Double(-1));
                            } else {
                                oidValuesList.add("-");
                            }
                            logToErrorFile("Warn", entity, "Value for the oid "+oid + "=" + (String )oidValues.get(key) +" for the element "+disk_name+" is not a numeric value");
                        }
		    }
		    
                } else {
                    if( ! isConfigTest ) {
                        oidValuesList.add(new Double(-1));
                    } else {
                        oidValuesList.add("-");
                    }
                }
            }
            
            if( ! isConfigTest ) {
                oidValuesList = processMeasures(disk_name, oidValuesList);
            }
	    // commas in element names are replaced by colons
	    if(disk_name!=null){
		if(disk_name.indexOf(",")!=-1){
		    disk_name = disk_name.replace(',',':');
		}
	    }
	    sop(entity+"S_INFO = "+disk_name);
            addNewMeasure(disk_name, oidValuesList);
        }
    }

    private boolean setMeasures() {
        getData();
        if (this.s_elementOID == null || this.s_elementOID.equals("")) {
            logToErrorFile("ERROR", entity, "No elementOID defined");
            return false;
        }
        if (this.s_elementValidOID == null || this.s_elementValidOID.equals("")) {
            logToErrorFile("ERROR", entity, "No elementValidOID defined");
            return false;
        }
        if (this.s_elementValidValue == null || this.s_elementValidValue.equals("")) {
            logToErrorFile("ERROR", entity, "No elementValidValue defined");
            return false;
        }
        
        //to discover valid elements, once per rediscovery period
     
        long now = System.currentTimeMillis();
        // With a 30-minute period, for example, discovery reruns once more than 1,800,000 ms have
        // passed since the previous discovery.
        if ((now - l_prevDiscPeriod) > l_rediscPeriod) {
            findValidElements();
            l_prevDiscPeriod = now;
        }
        
        if ( ( al_measureNames == null ) || ( al_measureNames.size() == 0 ) ) {
            sop(entity+":No measures Defined");
            logToErrorFile("ERROR", entity, "No measures defined");
            return false;
        }
        
        if (( al_oids == null ) || ( al_oids.size() == 0 ) ) {
            sop(entity+":No oids Defined" );
            logToErrorFile("ERROR", entity, "No oids defined");
            return false;
        }
        
        // Measures and OIDs are paired by position, so the two lists must have equal length.
        if ( al_measureNames.size() != al_oids.size() ) {
            logToErrorFile("ERROR", entity, "Measure_oid mapping not unique");
            return false;
        }
        
        v_hashtables = new Vector();
        
        for ( int i = 0 ; i < al_oids.size() ; i++ ) {
            boolean b_success = runSnmpCmdForOid((String )al_oids.get(i));
            // Every branch appends exactly one table, keeping v_hashtables the same length as
            // al_oids; a failed walk yields an empty table that computeMeasures turns into
            // placeholders.
            if  (( rhs != null ) && ((!b_success) || (rhs.length < 1) ) ) {
                logToErrorFile("ERROR", entity, "Snmpwalk failed for oid "+(String )al_oids.get(i));
                v_hashtables.addElement(new Hashtable());
            } else {
                Hashtable oidValues = new Hashtable();
                if (lhs!=null){
		    for( int j = 0 ; j < lhs.length;j++) {
			// lhs and rhs are parallel arrays filled by the last runSnmpCmdForOid call.
			oidValues.put(lhs[j],rhs[j]);
		    }
		}
                v_hashtables.addElement(oidValues);
            }
        }

        return true;
    }

    private void getData()
    {
        // The early returns below leave b_firstTime true, so parsing is retried on the next call.
        if ( b_firstTime ) {
            this.al_measureNames = new ArrayList();
            this.al_oids = new ArrayList();
            String measure_oids = this.testsFilePtr.getValue("MEASURE_OID_MAPPING",this.entity);
	    sop("MOP = "+measure_oids);
            if ( ( measure_oids == null ) || measure_oids.equals("") ) {
                logToErrorFile("ERROR", entity, "No measure_oid mapping available");
                return;
            }
            // Expects name:oid pairs separated by commas, e.g. "a:1.2.3,b:1.2.4" gives measures a
            // and b; a pair without exactly two colon-separated parts is logged and skipped.
            StringTokenizer stk = new StringTokenizer(measure_oids,",");
            while ( stk.hasMoreTokens() ) {
                String s_tok = stk.nextToken();
		sop("Token = "+s_tok);
                StringTokenizer stk1 = new StringTokenizer(s_tok,":");
                if ( stk1.countTokens() != 2 ) {
                    logToErrorFile("ERROR", entity, "Wrong measure_oid mapping");
                    continue;
                }
                String measure_name = "";
                String oid = "";
                measure_name = stk1.nextToken();
                oid = stk1.nextToken();
                al_measureNames.add(measure_name);
                al_oids.add(oid);
            }
            String threshold_oids = this.testsFilePtr.getValue("SNMP_INFO_OID",this.entity);
	    sop("MOP = "+threshold_oids);
            if ( (threshold_oids == null ) || threshold_oids.equals("") ) {
                logToErrorFile("ERROR", entity, "No ElementOID or ElementValidOID or ElementValidValue or ElementRediscPeriod available");
                return;
            }
            stk = new StringTokenizer(threshold_oids,",");
            // Exactly four comma-separated name:value settings are required; otherwise the element
            // fields are cleared so setMeasures rejects the run.
            if ( stk.countTokens() != 4 ) {
                logToErrorFile("ERROR", entity, "ElementOID or ElementValidOID or ElementValidValue or ElementRediscPeriod not available");
                s_elementOID = null;
                s_elementValidOID = null;
                s_elementValidValue = null;
                return;
            }
            while ( stk.hasMoreTokens() ) {
                String s_tok = stk.nextToken();
		sop("Token = "+s_tok);
                StringTokenizer stk1 = new StringTokenizer(s_tok,":");
                if ( stk1.countTokens() != 2 ) {
                    logToErrorFile("ERROR", entity, "No ElementOID or ElementValidOID or ElementValidValue or ElementRediscPeriod available");
                    continue;
                }
                String name = stk1.nextToken();
                String val = stk1.nextToken();
                // Setting names match case-insensitively, and unrecognised names are ignored.
                if ( name.equalsIgnoreCase("ElementOID") ) {
                    s_elementOID = val;
                } else if (name.equalsIgnoreCase("ElementValidOID")) {
                    s_elementValidOID = val;
                } else if (name.equalsIgnoreCase("ElementValidValue")) {
                    s_elementValidValue = val;
                }else if (name.equalsIgnoreCase("ElementRediscPeriod")) {
                    try {
                        Long L = new Long(val);
                        long l = L.longValue();
                        // The period is given in minutes, e.g. 30 becomes 30 * 60 * 1000 =
                        // 1,800,000 ms; a non-number falls back to one hour.
                        l_rediscPeriod = l * 60 * 1000;
                    } catch (NumberFormatException e) {
                        l_rediscPeriod = 1000 * 60 * 60; //default to 1 hour
                        e.printStackTrace();
                    }
                }
            }
            b_firstTime = false;
        }
    }
    
    public void findValidElements() {
        validElementNames = new Hashtable();
        if ( runSnmpCmdForOid(s_elementOID)) {
                // Every element from the ElementOID walk starts out valid, keyed by lhs with rhs
                // as its name; if this walk fails the table stays empty and no element is
                // reported.
                for ( int j = 0 ; j < lhs.length;j++) {
                    validElementNames.put(lhs[j],rhs[j]);
                }
            
            if(s_elementValidOID.equalsIgnoreCase("none")) return; // no valid OIDs to check, so all are valid.

            if ( runSnmpCmdForOid(s_elementValidOID) ) {
                for ( int j = 0 ; j < lhs.length;j++) {
                    // The comparison is exact and case-sensitive: an element whose value differs
                    // from ElementValidValue is dropped, while elements absent from this walk are
                    // kept, as are all elements if the walk fails.
                    if(!rhs[j].equals(s_elementValidValue)) {
                        validElementNames.remove(lhs[j]);
                    }
                }
            }
        }
    }
}
