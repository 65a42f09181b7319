/*
 * Polls battery rows over SNMP and reports three measures per battery: state, status and reading.
 * computeMeasures picks vendor routines from three flags. All of them start false, so each call
 * runs all three routines, and only runDellBatteryTest does any work. That routine walks four
 * columns through getMeasure, joins them on the shared row index, and builds a name from the
 * chassis and device parts of the index plus the location text. It maps raw codes through getState
 * and checkNull before calling addNewMeasure. The string and int fields are scratch values
 * overwritten for each row.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class HwBatteryTest extends EgSnmpGenericTest{

    private String key = "";
    private String LocVal = "";
    private String StatusVal = "";
    private String ReadingVal = "";
    private String StatesVal = "";
    private String info = "";
    private int Len = 0;
    private String chasisIndex = "";
    private String deviceIndex = "";

    private boolean isDell = false;
    private boolean isCpq = false;
    private boolean isIbm = false;

    public HwBatteryTest(String args[]) {

        super(args);
        isDynamicInfoTest= true;

		// The SNMP port, version and community are taken from the run parameters.
		snmpPortNo=getValueForParam("snmpPort");
		snmpVersion=getValueForParam("snmpVersion");
		community=getValueForParam("snmpCommunity");
		setMeasureCount(3);

    }

    public void computeMeasures(Hashtable params) {

		boolean statusSupported = false;
        if(isDell || isCpq || isIbm)
            statusSupported = true;

		if( isDell|| statusSupported == false) runDellBatteryTest();
		if( (!isDell && isCpq && !isIbm) || statusSupported == false) runCpqBatteryTest();
		if( (!isDell && !isCpq && isIbm) || statusSupported == false) runIbmBatteryTest();
    }

    public void runDellBatteryTest() {

        String PreciseLocationOid = ".1.3.6.1.4.1.674.10892.1.600.50.1.7";
        String StateOid = ".1.3.6.1.4.1.674.10892.1.600.50.1.4";
        String StatusOid = ".1.3.6.1.4.1.674.10892.1.600.50.1.5";
        String ReadingOid = ".1.3.6.1.4.1.674.10892.1.600.50.1.6";

        Hashtable LocMap = getMeasure(PreciseLocationOid);
        Hashtable StateMap = getMeasure(StateOid);
        Hashtable StatusMap = getMeasure(StatusOid);
        Hashtable ReadingMap = getMeasure(ReadingOid);
        Enumeration Locenums = LocMap.keys();
        while(Locenums.hasMoreElements()){
            ArrayList arrList=new ArrayList();
            key = (String)Locenums.nextElement();
            // Keys are split at their first dot. Key "1.2" gives chassis "1" and device "2", and a
            // name of "chasis1_Battery2_" followed by the location value.
            Len = key.indexOf(".");
            chasisIndex = key.substring(0,Len);
            deviceIndex = key.substring(Len+1);
            info = "";
            info = (String)LocMap.get(key);
            info = "chasis"+chasisIndex+"_"+"Battery"+deviceIndex+"_"+info;

            StatesVal = "";
            StatesVal = (String)StateMap.get(key);
            StatesVal = checkNull(StatesVal);
            double State = getState(StatesVal);

            StatusVal = "";
            StatusVal = (String)StatusMap.get(key);
            StatusVal = checkNull(StatusVal);
            // A status of 3 is reported as 0. Other codes pass through, and a missing one becomes
            // -5 via checkNull.
            double Status = Double.parseDouble(StatusVal);
            if (Status == 3){
                Status = 0;
            }

            ReadingVal = "";
            ReadingVal = (String)ReadingMap.get(key);
            ReadingVal = checkNull(ReadingVal);

            // The order must match setMeasureCount(3): state, status, reading.
            arrList.add(new Double(State));
            arrList.add(new Double(Status));
            arrList.add(new Double(ReadingVal));

            System.out.println("[HwBatteryTest]info========>" + info  + "Measure=======>" + arrList);
            addNewMeasure(info, arrList);
        }
    }

    /**
     * Walks one column and maps each row index to its raw value. A failed walk yields an empty
     * map, so later lookups return null and checkNull turns them into "-5".
     */
    public Hashtable getMeasure(String Oid) {
        boolean val = runSnmpCmdForOid(Oid);
        Hashtable returnMap = new Hashtable();
        String indexString = "";
        String measureString = "";
        if(val) {
            for(int i = 0 ; i < lhs.length; i++) {
                returnMap.put(lhs[i],rhs[i]);
            }
        }
        return returnMap;
    }

    /**
     * Remaps raw state codes: 2 becomes 0, 4 becomes 5 and 6 becomes 3. Any other code, including
     * the -5 placeholder, is returned unchanged.
     */
    public double getState (String resultVal) {
        double ResultValue = Double.parseDouble(resultVal);
        double actualVal = ResultValue;
        if (ResultValue == 2){
            actualVal = 0;
        }
        else if (ResultValue == 4){
            actualVal = 5;
        }
        else if (ResultValue == 6){
            actualVal = 3;
        }
        return actualVal;
    }

    public String checkNull (String result) {
        if (result == null || result.length() == 0) {
            result = "-5";
        }
        return result;
    }

    public void runCpqBatteryTest() {
    }

    public void runIbmBatteryTest() {
    }
    /**
     * Builds a fixed argument list and runs a single poll, so the test can be run by hand.
     */
    public static void main(String p[]) {
        String arg[] = {"-host", "192.168.8.50",
                "-port","NULL",
                "-snmpPort","161",
                "-snmpversion","v1",
                "-snmpCommunity","public"};

        HwBatteryTest test = new HwBatteryTest(arg);
        Hashtable measures = new Hashtable();
        test.computeMeasures(measures);

    }
}
