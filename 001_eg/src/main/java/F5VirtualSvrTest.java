/*
 * Turns one SNMP walk of a table into seven measures per table row. computeMeasures walks oid,
 * routes each name in lhs by its leading column number and reads the matching entry of rhs through
 * getValue. Counter columns become rates against the raw readings saved for each row in the five
 * instance fields on the previous call, so those fields must persist between calls and a row's
 * first call gives -5.0 rates. Each row that has the column kept in currentValues is passed to
 * addNewMeasure under its row suffix exactly as read.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class F5VirtualSvrTest extends EgSnmpGenericTest {
    // Increment this for every measure we are going to return for the current objectType
    private static String oid = ".1.3.6.1.4.1.3375.1.1.3.2.1";
    /**
     * Must match the seven values added per row: state, in traffic, out traffic, in packets, out
     * packets, current value, connections.
     */
    private static int numMeasures = 7;
    /**
     * Each map keeps the last raw reading per row suffix; entries are overwritten each call and
     * never removed.
     */
    private Hashtable inTraffic = new Hashtable();
    private Hashtable outTraffic = new Hashtable();
    private Hashtable inPackets = new Hashtable();
    private Hashtable outPackets = new Hashtable();
    private Hashtable conns = new Hashtable();
    /**
     * Divisor of 1,048,576 used only for the two traffic columns.
     */
    private static double bToMb = 1024.0 * 1024.0;

    public F5VirtualSvrTest( String[] args ) {
        super(args);
        setMeasureCount(numMeasures);
    }

    /**
     * Any exception, from a bad number or an rhs shorter than lhs, is swallowed and gives -5.0;
     * the guard tests only lhs.
     */
    private double getValue(int i){
        if( lhs == null || lhs.length == 0)
          return -5.0;
                              
        double r = -5.0;
        try {
          r = Double.parseDouble(rhs[i]);
        } catch (Exception e) {
        }
        return r;
    }
    
    public void computeMeasures( Hashtable params ){
        // Per-call maps keyed by the name after its column prefix, so every column of one row
        // shares a key.
        Hashtable outPacketRates = new Hashtable();
        Hashtable inPacketRates = new Hashtable();
        Hashtable inTrafficRates = new Hashtable();
        Hashtable states = new Hashtable();
        Hashtable outTrafficRates = new Hashtable();
        Hashtable connRates = new Hashtable();
        Hashtable currentValues = new Hashtable();

        // When the walk fails, all maps stay empty and nothing is added.
        if( runSnmpCmdForOid(oid) ){
            if( lhs == null )
                return;
            
            double currVal = -5.0;
            for( int i=0; i<lhs.length; i++){
                // "3." cannot match a name starting "13." because startsWith checks from the first
                // character. substring(2) strips this one-digit prefix; substring(3) strips the
                // two-digit ones.
                if(lhs[i].startsWith("3.")){
                    states.put(lhs[i].substring(2), new Double(getValue(i)));
                } else if(lhs[i].startsWith("13.")){
                    currVal = getValue(i);
                    String instance = lhs[i].substring(3);
                    Double prev = (Double) inTraffic.get(instance);
                    double prevVal = -5.0;
                    if(prev != null)
                        prevVal = prev.doubleValue();

                    double val = -5.0;
                    // A negative previous value, meaning a new row or an earlier failed read, or a
                    // negative current value gives -5.0; the current reading is still saved, so
                    // -5.0 also carries into the next call.
                    if( prevVal < 0.0 || currVal < 0.0 )
                        val = -5.0;
                    else {
                        // Example: previous 2,097,152, current 12,582,912 and timeSinceLastTest 5
                        // give diff 10.0 and rate 2.0. If the counter goes down, diff is negative
                        // and the rate is -5.0.
                        double diff = (currVal - prevVal)/bToMb;
                        if(timeSinceLastTest > 0.0 && diff >= 0.0) {
                            val = diff/timeSinceLastTest;
                        } else {
                            val = -5.0; // This scenario is unlikely
                        }
                    }
                    inTrafficRates.put(instance, new Double(val));
                    inTraffic.put(instance, new Double(currVal));
                } else if (lhs[i].startsWith("14.")){
                    currVal = getValue(i);
                    String instance = lhs[i].substring(3);
                    Double prev = (Double) outTraffic.get(instance);
                    double prevVal = -5.0;
                    if(prev != null)
                        prevVal = prev.doubleValue();

                    double val = -5.0;
                    if( prevVal < 0.0 || currVal < 0.0 )
                        val = -5.0;
                    else {
                        double diff = (currVal - prevVal)/bToMb;
                        if(timeSinceLastTest > 0.0 && diff >= 0.0) {
                            val = diff/timeSinceLastTest;
                        } else {
                            val = -5.0; // This scenario is unlikely
                        }
                    }
                    outTrafficRates.put(instance, new Double(val));
                    outTraffic.put(instance, new Double(currVal));
                } else if (lhs[i].startsWith("15.")){
                    currVal = getValue(i);
                    String instance = lhs[i].substring(3);
                    Double prev = (Double) inPackets.get(instance);
                    double prevVal = -5.0;
                    if(prev != null)
                        prevVal = prev.doubleValue();

                    double val = -5.0;
                    if( prevVal < 0.0 || currVal < 0.0 )
                        val = -5.0;
                    else {
                        // Packet and connection counters are not scaled: previous 500, current 800
                        // and timeSinceLastTest 30 give 10.0.
                        double diff = (currVal - prevVal);
                        if(timeSinceLastTest > 0.0 && diff >= 0.0) {
                            val = diff/timeSinceLastTest;
                        } else {
                            val = -5.0; // This scenario is unlikely
                        }
                    }
                    inPacketRates.put(instance, new Double(val));
                    inPackets.put(instance, new Double(currVal));
                } else if (lhs[i].startsWith("16.")){
                    currVal = getValue(i);
                    String instance = lhs[i].substring(3);
                    Double prev = (Double) outPackets.get(instance);
                    double prevVal = -5.0;
                    if(prev != null)
                        prevVal = prev.doubleValue();

                    double val = -5.0;
                    if( prevVal < 0.0 || currVal < 0.0 )
                        val = -5.0;
                    else {
                        double diff = (currVal - prevVal);
                        if(timeSinceLastTest > 0.0 && diff >= 0.0) {
                            val = diff/timeSinceLastTest;
                        } else {
                            val = -5.0; // This scenario is unlikely
                        }
                    }
                    outPacketRates.put(instance, new Double(val));
                    outPackets.put(instance, new Double(currVal));
                } else if (lhs[i].startsWith("17.")){
                    currVal = getValue(i);
                    // Taken as read, with no rate, and its keys alone choose which rows are
                    // output.
                    currentValues.put(lhs[i].substring(3), new Double(currVal));
                } else if (lhs[i].startsWith("19.")){
                    currVal = getValue(i);
                    String instance = lhs[i].substring(3);
                    Double prev = (Double) conns.get(instance);
                    double prevVal = -5.0;
                    if(prev != null)
                        prevVal = prev.doubleValue();

                    double val = -5.0;
                    if( prevVal < 0.0 || currVal < 0.0 )
                        val = -5.0;
                    else {
                        double diff = (currVal - prevVal);
                        if(timeSinceLastTest > 0.0 && diff >= 0.0) {
                            val = diff/timeSinceLastTest;
                        } else {
                            val = -5.0; // This scenario is unlikely
                        }
                    }
                    connRates.put(instance, new Double(val));
                    conns.put(instance, new Double(currVal));
                }
            }
            
        }
        
        // Key order of a Hashtable is unspecified. A row without this column is never output,
        // while one with it but missing others gets -5.0 in those slots.
        Enumeration enumerator = currentValues.keys();
        double d = -5.0;
        while( enumerator.hasMoreElements() ){
            String instance = (String) enumerator.nextElement();
            ArrayList l = new ArrayList();

            Double currVal = (Double) states.get(instance);
            if( currVal != null){
                d = currVal.doubleValue();
                // Maps state 2 to 1 and 1 to 0; any other value, -5.0 included, is passed on
                // unchanged.
                if( d == 2.0)
                    d = 1.0;
                else if( d == 1.0)
                    d = 0.0;
            } else 
                    d = -5.0;
            l.add(new Double(d));
                    
            // The order of the adds below sets each measure's position in the list.
            currVal = (Double) inTrafficRates.get(instance);
            if( currVal != null){
                l.add( currVal );
            } else {
                currVal = new Double(-5);
                l.add( currVal);
            }

            currVal = (Double) outTrafficRates.get(instance);
            if( currVal != null){
                l.add( currVal );
            } else {
                currVal = new Double(-5);
                l.add( currVal);
            }
            
            currVal = (Double) inPacketRates.get(instance);
            if( currVal != null){
                l.add( currVal );
            } else {
                currVal = new Double(-5);
                l.add( currVal);
            }

            currVal = (Double) outPacketRates.get(instance);
            if( currVal != null){
                l.add( currVal );
            } else {
                currVal = new Double(-5);
                l.add( currVal);
            }

            currVal = (Double) currentValues.get(instance);
            if( currVal != null){
                l.add( currVal );
            } else {
                currVal = new Double(-5);
                l.add( currVal);
            }

            currVal = (Double) connRates.get(instance);
            if( currVal != null){
                l.add( currVal );
            } else {
                currVal = new Double(-5);
                l.add( currVal);
            }

            // Unlike the address variant, the row suffix is used as the name with no change.
            addNewMeasure( instance, l);
        }
    }
}
