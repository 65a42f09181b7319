/*
 * Gathers status, state and current speed for each processor over SNMP and registers one named
 * measure row per processor. computeMeasures picks the vendor runners from three flags.
 * runDellProcessorTest reads four OID columns through getMeasure and joins them on each instance
 * key. It replaces missing values with -5 via checkNull, remaps state codes through getState and
 * passes each row to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class HwProcessorTest extends EgSnmpGenericTest {
    /**
     * Scratch values overwritten on every loop pass of runDellProcessorTest; nothing in them
     * carries over between rows.
     */
    private String key = "";
    private String StatusVal = "";
    private String StateVal = "";
    private String SpeedVal = "";
    private String info = "";
    private int Len =0 ;
    private String chasisIndex = "";
    private String deviceIndex = "";
    private boolean isDell = false;
    private boolean isCpq = false;
    private boolean isIbm = false;
    public HwProcessorTest(String args[])
    {
        super(args);
        isDynamicInfoTest=true;
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion  = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
	// The three values per row are, in order, status, state and speed.
	setMeasureCount(3);
    }
    public void computeMeasures( Hashtable params )
    {
        boolean matched = false;
        
        // With every flag false, as initialized, matched stays false and all three runners are
        // called; if isDell is set, only the Dell runner is called.
        if(isDell ||isCpq || isIbm)
            matched=true;
        if(isDell ||!matched)
            runDellProcessorTest();
        if((!isDell && isCpq && !isIbm) ||!matched)
            runCpqProcessorTest();
        if((!isDell && !isCpq && isIbm) ||!matched)
            runIbmProcessorTest();
    }
    public void runDellProcessorTest()
    {
        Hashtable lStatusIndexInfo      =getMeasure(".1.3.6.1.4.1.674.10892.1.1100.30.1.8");
        Hashtable lStatusVal            =getMeasure(".1.3.6.1.4.1.674.10892.1.1100.30.1.5");
        Hashtable lStateIndexInfo                =getMeasure(".1.3.6.1.4.1.674.10892.1.1100.30.1.9");
        Hashtable lCpuCurrentSpeed       =getMeasure(".1.3.6.1.4.1.674.10892.1.1100.30.1.12");
        
        // Only instances present in the name table produce rows; if that query fails, the table is
        // empty and no measure is added.
        Enumeration space = lStatusIndexInfo.keys();
        while( space.hasMoreElements() )
        {
            ArrayList arrlst = new ArrayList();
            // keys have the form <chassis index>.<device index>
            key = (String)space.nextElement();
            // Splits on the first dot: key "2.1" named "X" gives "chasis2_Processor1_X". A key
            // without a dot makes substring(0, -1) throw.
            Len = key.indexOf(".");
            chasisIndex = key.substring(0,Len);
            deviceIndex = key.substring(Len+1);
            info = (String) lStatusIndexInfo.get(key);
            info = "chasis"+chasisIndex+"_"+"Processor"+deviceIndex+"_"+info;
            
            StatusVal = (String)lStatusVal.get(key);
            StatusVal = checkNull(StatusVal);
            double ProcessorStatus = Double.parseDouble(StatusVal);
            // Status 3 becomes 0; any other parsed code, including -5 for a missing value, is
            // kept.
            if (ProcessorStatus ==3)
                ProcessorStatus=0;
            StateVal = (String)lStateIndexInfo.get(key);
            StateVal = checkNull(StateVal);
             // A missing state arrives here as "-5" and comes back as -5.0.
             double  ProcessorState = getState(StateVal);
            SpeedVal =  (String)lCpuCurrentSpeed.get(key);
            SpeedVal = checkNull(SpeedVal);
            
            arrlst.add(new Double(ProcessorStatus));
            arrlst.add(new Double(ProcessorState));
            // new Double(String) throws NumberFormatException if the speed text is not numeric.
            arrlst.add(new Double(SpeedVal));
           System.out.println("[HwProcessorTest]info========>"+info+"Measure=======>"+arrlst);
            addNewMeasure( info, arrlst );
            
        }
        
    }
    public Hashtable getMeasure(String Oid)
    {
        // After a successful query, lhs[i] maps to rhs[i]; after a failed one the table is empty,
        // so later get calls return null and checkNull substitutes "-5".
        boolean snmpRunStatus = runSnmpCmdForOid( Oid );
        Hashtable pressures = new Hashtable();
        
        String instName = "";
        String val = "";
        
        if( snmpRunStatus )
        {
            for( int i=0; i < lhs.length; i++ )
            {
                pressures.put(lhs[i], rhs[i] );
            }
        }
        return pressures;
    }
    public String checkNull(String checkVal){
        // Null or empty input becomes "-5"; other text is returned unchanged.
        if(  checkVal == null || checkVal.length() == 0 )
        {
            checkVal = "-5";
        }
        return(checkVal);
    }
    // swaps the state codes 4 and 6
    public double getState(String Stateval){
        double  ProcessorState = Double.parseDouble(Stateval);
        // Because of the else, a value just changed from 6 to 4 is not swapped back: "6" gives
        // 4.0, "4" gives 6.0, "5" stays 5.0.
        if (ProcessorState==6.0 )
            ProcessorState=4.0;
        else if (ProcessorState==4.0 )
            ProcessorState=6.0;
        
        
        return(ProcessorState);
    }
    public void runCpqProcessorTest()
    {
        
    }
    public void runIbmProcessorTest()
    {
        
    }
   
    public static void main( String args[] )
    {
        String args1[]= {"-host","192.168.8.50","-port","NULL","-snmpPort","161","-snmpversion","v1","-snmpCommunity","public" };
        HwProcessorTest obj = new HwProcessorTest( args1 );
        Hashtable prevMsrmnt = new Hashtable();
        obj.computeMeasures( prevMsrmnt );
    }
}
