/*
 * Turns the SOAPInput statistics table from getData into seven measures per key and passes each
 * list to addNewMeasure. It keeps no previous table: each count read in the current call is
 * divided directly by timeSinceLastTest, with no difference taken. The main method repeats
 * computeMeasures every two minutes without end.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class IIBSOAPStTest extends IIBResourceStatisticsBase{

    /**
     * Matches the seven entries added per key: three rates, the raw fault-before-flow count, its
     * rate, the raw fault-reply count and its rate.
     */
    private static final int SOAP_INPUT_STAT_MEASURE_COUNT = 7;

    public IIBSOAPStTest(String[] args) {
        super(args);
        this.setMeasureCount(SOAP_INPUT_STAT_MEASURE_COUNT);
    }

    public void computeMeasures(Hashtable params){
      setData();
      Hashtable data = new Hashtable();
      data = getData("SOAPInput");

        // A null or empty table ends the call with no measures.
        if(data == null || data.size() == 0)
        {
            return;
        }
		else
            {
			Enumeration enu = data.keys();
			// Declared once and reused for every key; each iteration overwrites the six counts and
			// all five rates before they are read, so no value carries over between keys.
			double inboundMessagesTotal = 0;
			double repliesSentTotal = 0;
			double inboundMessagesMadeFlow =0;
			double inboundMsgFaultBefFlow = 0;
			double successfulRepliesSent = 0;
			double faultRepliesSent = 0;
			double inboundMessagesRate =0;
	        double repliesSentRate = 0;
	        double inboundMessagesFlowRate = 0;
	        double msgFaultRate = 0;
	        double faultRepliesRate = 0;

			while (enu.hasMoreElements()) {
				String key = (String) enu.nextElement();
				printOut("IIB Node name  :" +key);
				ArrayList tempArrayList = (ArrayList)data.get(key);
				printOut("IIB tempArrayList  :" +tempArrayList);
				// Each list needs Double entries at indices 0 to 5, or the casts and reads throw.
				inboundMessagesTotal = ((Double)tempArrayList.get(0)).doubleValue();
				repliesSentTotal = ((Double)tempArrayList.get(1)).doubleValue();
			    inboundMessagesMadeFlow = ((Double)tempArrayList.get(2)).doubleValue();
			    inboundMsgFaultBefFlow = ((Double)tempArrayList.get(3)).doubleValue();
			    successfulRepliesSent = ((Double)tempArrayList.get(4)).doubleValue();
			    faultRepliesSent = ((Double)tempArrayList.get(5)).doubleValue();

			    ArrayList measureArrayList = new ArrayList();
			    // Example: 120 inbound messages with an interval of 60 gives a rate of 2.0. A zero
			    // or negative interval sets all five rates to -5.0 instead.
			    if(this.timeSinceLastTest > 0)
			    {
			    	inboundMessagesRate=inboundMessagesTotal/this.timeSinceLastTest;
			    	repliesSentRate=repliesSentTotal/this.timeSinceLastTest;
			    	inboundMessagesFlowRate=inboundMessagesMadeFlow/this.timeSinceLastTest;
			    	msgFaultRate=inboundMsgFaultBefFlow/this.timeSinceLastTest;
			    	faultRepliesRate=faultRepliesSent/this.timeSinceLastTest;
			    } else {
			    	printOut("WARNING : timeSinceLastTest value less than zero ");
			    	inboundMessagesRate=-5.0;
			    	repliesSentRate=-5.0;
			    	inboundMessagesFlowRate=-5.0;
			    	msgFaultRate=-5.0;
			    	faultRepliesRate=-5.0;
			    }

			    // This order fixes each measure's position and must stay in step with
			    // SOAP_INPUT_STAT_MEASURE_COUNT.
			    measureArrayList.add(new Double(inboundMessagesRate));
			    measureArrayList.add(new Double(repliesSentRate));
			    measureArrayList.add(new Double(inboundMessagesFlowRate));
			    measureArrayList.add(new Double(inboundMsgFaultBefFlow));
			    measureArrayList.add(new Double(msgFaultRate));
			    measureArrayList.add(new Double(faultRepliesSent));
			    measureArrayList.add(new Double(faultRepliesRate));
			    printOut("Key   :" +key+"    Measure ArrayList  :" +measureArrayList);
			    this.addNewMeasure(key,measureArrayList);
			}
		}

    }

    public static void main(String args[]){

       IIBSOAPStTest obj = new IIBSOAPStTest(args);
        for(;;){
           obj.computeMeasures(new Hashtable());
            try{
                // 120000 milliseconds, a two-minute pause between calls.
                Thread.sleep(120000);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }

    }
}
