/*
 * Turns the SNMP sysUpTime value into a reboot indicator. Each computeMeasures call queries
 * .1.3.6.1.2.1.1.3 through runSnmpCmdForOid, parses rhs[0] into days, hours, minutes, seconds and
 * hundredths, and converts them to hundredths of a second. The previous value is kept in prevTicks
 * and firstTime marks the baseline call, so calls must come in sequence on one instance: the first
 * reports 0, and later ones report 1 when the uptime did not grow. A failed query or an exception
 * reports nothing and leaves that state unchanged.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SysUpTimeTest extends EgSnmpGenericTest{

    private String oid = ".1.3.6.1.2.1.1.3";
    /**
     * Uptime in hundredths of a second from the last successful call; compared only once firstTime
     * is false.
     */
    private double prevTicks;
    private boolean firstTime=true;

    public SysUpTimeTest(String[] args){
        super(args);
        setMeasureCount(1);
    }         
    /**
     * Holds the parsed uptime as text followed by "~" and the tick count, e.g. "2 days
     * 3:4:5.67~1.8384567E7"; it is set only on calls after the first.
     */
    public String ddStrTicks;

    public void computeMeasures(Hashtable params){
        int daysInt=0;
        String result = null;
        String daysToken=null;
        String hrsToken=null;
        String minsToken=null;
        String secsToken=null;
        String hundrsToken=null;
        int hrsInt=0;
        int minsInt=0;
        int secsInt=0;
        int hundrsInt=0;
        double uptimeVal = 0;
        try{
            boolean retVal = runSnmpCmdForOid(oid);
            if(retVal == false)
                return;
            if( retVal == true){
                result = rhs[0];         
                // Splitting on '.' separates the hundredths: "3:04:05:06.78" gives "3:04:05:06"
                // and 78. With any other token count only the first token is kept and hundredths
                // stay 0, and an empty value makes nextToken throw, so the outer catch returns
                // without a measure.
                StringTokenizer st = new StringTokenizer(result, ".");
                int tokensCount = st.countTokens();
                if(tokensCount == 2){
                    result = st.nextToken();
                    hundrsToken = st.nextToken();
                    if(hundrsToken != null){
                        try{
                            hundrsInt = Integer.parseInt(hundrsToken);
                        }catch(Exception invalidTypeException){
                            hundrsInt = 0;
                        }
                    }else{
                        hundrsInt = 0;
                    }
                } else {
                    result = st.nextToken();
                }
                if(result != null){
                    st = new StringTokenizer(result, ":");
                    tokensCount = st.countTokens();
                    // Four colon fields are read as days:hours:minutes:seconds; a field that does
                    // not parse becomes 0.
                    if(tokensCount == 4){
                        daysToken = st.nextToken();
                        hrsToken = st.nextToken();
                        minsToken = st.nextToken();
                        secsToken = st.nextToken();
                        try{
                            daysInt = Integer.parseInt(daysToken);
                        }catch(Exception invalidTypeException){
                            daysInt = 0;
                        }
                        try{
                            hrsInt = Integer.parseInt(hrsToken);
                        }catch(Exception invalidTypeException){
                            hrsInt = 0;
                        }
                        try{
                            minsInt = Integer.parseInt(minsToken);
                        }catch(Exception invalidTypeException){
                            minsInt = 0;
                        }
                        try{
                            secsInt = Integer.parseInt(secsToken);
                        }catch(Exception invalidTypeException){
                            secsInt = 0;
                        }
                    } else {
                        // Otherwise the text is read as words. For "2 days, 3:04:05", "2" is
                        // followed by "days," so days is 2 and the unit word is skipped. Then
                        // "3:04:05" fills hours, minutes and seconds.
                        st = new StringTokenizer(result);
                        ArrayList al = new ArrayList();
                        while(st.hasMoreTokens()){
                            al.add(st.nextToken());
                        }
                        String token=null;
                        for(int i=0;i<al.size();i++){
                            // A clock-style hours:minutes:seconds token has no unit after it.
                            token = (String)al.get(i);
                            if(token.indexOf(':') != -1){
                                st = new StringTokenizer(token, ":");
                                if(st.countTokens() == 3){
                                    try{
                                        hrsInt=Integer.parseInt(st.nextToken());
                                        minsInt=Integer.parseInt(st.nextToken());
                                        secsInt=Integer.parseInt(st.nextToken());
                                    }catch(Exception e){
                                    }
                                }
                                continue;
                            }
                            // Reads a "<number> <unit>" pair; a last number with no unit after it
                            // is ignored.
                            if(i+1 >= al.size())
                                break;
                            token = (String)al.get(i+1);
                            if(token.startsWith("day")){
                                try{
                                    daysInt=Integer.parseInt((String)al.get(i));
                                }catch(Exception e){
                                }
                                i=i+1;
                            }else if(token.startsWith("hour")){
                                try{
                                    hrsInt=Integer.parseInt((String)al.get(i));
                                }catch(Exception e){
                                }
                                i=i+1;
                            }else if(token.startsWith("min")){
                                try{
                                    minsInt=Integer.parseInt((String)al.get(i));
                                }catch(Exception e){
                                }
                                i=i+1;
                            }else if(token.startsWith("sec")){
                                try{
                                    secsInt=Integer.parseInt((String)al.get(i));
                                }catch(Exception e){
                                }
                                i=i+1;
                            }
                        }
                    }
                }
                // For "2 days, 3:04:05.67" this is 2*86400 + 3*3600 + 4*60 + 5 = 183845 seconds,
                // which becomes 18384567 hundredths below.
                uptimeVal =  (daysInt * 24 * 3600) +
                             (hrsInt  *  3600) +
                             (minsInt *  60 ) + secsInt;
                uptimeVal = uptimeVal*100 + hundrsInt;
            }
        }catch(Exception ex){
            ex.printStackTrace();
            return;
        }
        ArrayList measureList = new ArrayList();
        int rebootInt=0;
        // The first successful call has no earlier value to compare, so it only records the
        // baseline and reports 0.
        if(firstTime){
            firstTime = false;
            prevTicks = uptimeVal;
            measureList.add(new Double(0));
            addNewMeasure(measureList);
            return;
        }
        // A zero or negative delta counts as a reboot.
        double diff = (uptimeVal - prevTicks);
        if(diff > 0){
            rebootInt = 0;
        }else{
            rebootInt = 1;
        }

        // The new value becomes the baseline even after a reboot, so a single reboot shows as 1 on
        // one call only.
        prevTicks = uptimeVal;
        if (result != null) {
        ddStrTicks = "";
          ddStrTicks = ddStrTicks + daysInt + " days " + hrsInt + ":" +
              minsInt + ":" + secsInt + "." + hundrsInt;
          ddStrTicks = ddStrTicks + "~" + uptimeVal;
        }
        measureList.add(new Double(rebootInt));
        addNewMeasure(measureList);
    }

    public static void main(String s[]){
        SysUpTimeTest sysUpTimeTest = new SysUpTimeTest(s);
        sysUpTimeTest.computeMeasures(new Hashtable());
    }
}
