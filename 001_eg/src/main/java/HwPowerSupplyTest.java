/*
 * Collects three readings for each power supply over SNMP and registers one named measure row per
 * supply. computeMeasures chooses the vendor runners from three flags. runDellSupplyTest fetches
 * four OID columns through getMeasure and joins them on their shared instance key. It fills gaps
 * with -5 through checkNull and hands each row to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class HwPowerSupplyTest extends EgSnmpGenericTest {
    private String key = "";
    private String StVal = "";
    private String SupplyVal = "";
    private String SensorVal = "";
    private String OutputVal = "";
    private String info = "";
    private int Len =0 ;
    private String chasisIndex = "";
    private String deviceIndex = "";
    private boolean isDell = false;
    private boolean isCpq = false;
    private boolean isIbm = false;
    public HwPowerSupplyTest(String args[])
    {
        super(args);
        isDynamicInfoTest=true;
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion  = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        // Each row holds three values, in this order: status, sensor current and output power.
        setMeasureCount(3);
    }
    public void computeMeasures( Hashtable params )
    {
        boolean matched = false;

        // With all three flags false, as they start, matched stays false and every runner below is
        // called; a set isDell calls only the Dell runner, because the other two conditions
        // require !isDell.
        if(isDell ||isCpq || isIbm)
            matched=true;
        if(isDell ||!matched)
            runDellSupplyTest();
        if((!isDell && isCpq && !isIbm) ||!matched)
            runCpqSupplyTest();
        if((!isDell && !isCpq && isIbm) ||!matched)
            runIbmSupplyTest();
    }
    public void runDellSupplyTest()
    {
        Hashtable lSupplyIndexInfo =getMeasure(".1.3.6.1.4.1.674.10892.1.600.12.1.8");
        Hashtable lSupplyStatus     =getMeasure(".1.3.6.1.4.1.674.10892.1.600.12.1.5");
        Hashtable lSensorCurrent    =getMeasure(".1.3.6.1.4.1.674.10892.1.600.12.1.11");
        Hashtable lOutputPower      =getMeasure(".1.3.6.1.4.1.674.10892.1.600.12.1.6");
        
        // The name table drives the loop, so a supply missing from it gets no row, and a failed
        // query adds nothing.
        Enumeration space = lSupplyIndexInfo.keys();
        
        while( space.hasMoreElements() )
        {
            ArrayList arrlst = new ArrayList();
         
            // keys have the form <chassis index>.<device index>
            key = (String)space.nextElement();
            // Text before the first dot is the chassis index and the rest is the device index: key
            // "1.2" named "X" gives "chasis1_PS2_X", and "1.2.3" gives device "2.3". A key with no
            // dot makes indexOf return -1 and substring throw.
            Len = key.indexOf(".");
            chasisIndex = key.substring(0,Len);
            deviceIndex = key.substring(Len+1);
            info = (String) lSupplyIndexInfo.get(key);
            info = "chasis"+chasisIndex+"_"+"PS"+deviceIndex+"_"+info;
            
            StVal = (String)lSupplyStatus.get(key);
            StVal = checkNull(StVal);
            double SupplyStatus = Double.parseDouble(StVal);
            // Code 3 is reported as 0; other codes, including the -5 placeholder, pass through
            // unchanged.
            if (SupplyStatus ==3)
                SupplyStatus=0;
            SensorVal = (String)lSensorCurrent.get(key);
            SensorVal = checkNull(SensorVal);
             
            OutputVal =  (String)lOutputPower.get(key);
            OutputVal = checkNull(OutputVal);
            
            arrlst.add(new Double(SupplyStatus));
            // new Double(String) parses the text and throws NumberFormatException on a non-numeric
            // reply.
            arrlst.add(new Double(SensorVal));
            arrlst.add(new Double(OutputVal));
           System.out.println("[HwPowerSupplyTest]info========>"+info+"Measure=======>"+arrlst);
            addNewMeasure( info, arrlst );

        }

        
    }
public Hashtable getMeasure(String Oid)
    {
        // On success, lhs[i] is paired with rhs[i] from the query just run; on failure the table
        // stays empty and get returns null. A repeated lhs entry keeps its last rhs.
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
        // Null or empty text becomes "-5"; any other text is returned unchanged.
        if(  checkVal == null || checkVal.length() == 0 )
        {
            checkVal = "-5";
        }
        return(checkVal);
    }
    
    public void runCpqSupplyTest()
    {
        
    }
    public void runIbmSupplyTest()
    {
        
    }
   
    public static void main( String args[] )
    {
        String args1[]= {"-host","192.168.8.50","-port","NULL","-snmpPort","161","-snmpversion","v1","-snmpCommunity","public" };
        HwPowerSupplyTest obj = new HwPowerSupplyTest( args1 );
        Hashtable prevMsrmnt = new Hashtable();
        obj.computeMeasures( prevMsrmnt );
    }
}
