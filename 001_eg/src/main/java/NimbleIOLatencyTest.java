/*
 * Reports average read and write latency from four SNMP values: read time, write time, read count
 * and write count. Each run takes the difference from the values kept from the previous run and
 * divides the time difference by the count difference, then scales the result by 1.0e6. If any
 * read fails, all kept values are reset, so the next run starts again from scratch.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NimbleIOLatencyTest extends EgSnmpGenericTest
{

	/**
	 * All four stay at -5 until a run reads every value successfully.
	 */
	private double prevIOReadTime = -5;
	private double prevIOWriteTime = -5;
	private double prevIOReads = -5;
	private double prevIOWrites= -5;



	public NimbleIOLatencyTest(String[] args)
    {
    	super(args);
    	setMeasureCount(2);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

		isNewDynamicInfoTest = true;

	}

	/*!
	* The method computes the read & write latency since the last run & adds the measures to measureList.
	*/
    public void computeMeasures(Hashtable params)
    {
		try{
			double ioReadTime = getMeasure(".1.3.6.1.4.1.37447.1.3.6");
			double ioWriteTime = getMeasure(".1.3.6.1.4.1.37447.1.3.7");
			double ioReads = getMeasure(".1.3.6.1.4.1.37447.1.3.2");
			double ioWrites = getMeasure(".1.3.6.1.4.1.37447.1.3.4");

			// Because all kept values are reset, no difference is ever taken across a failed run;
			// no measure is added on this path.
			if ( ioReadTime < 0 || ioWriteTime < 0 ||  ioReads < 0 || ioWrites < 0 ){
				prevIOReadTime = -5;
				prevIOWriteTime = -5;
				prevIOReads= -5;
				prevIOWrites= -5;
				return;
			}

			double diff_IOReadTime = getDiff(ioReadTime,prevIOReadTime);
			double diff_IOWriteTime = getDiff(ioWriteTime,prevIOWriteTime);
			double diff_IOReads = getDiff(ioReads,prevIOReads);
			double diff_IOWrites = getDiff(ioWrites,prevIOWrites);

			System.out.println("[NimbleIOLatencyTest] ReportingName :"+reportingName+" diff_ioReadTime :"+diff_IOReadTime);
			System.out.println("[NimbleIOLatencyTest] ReportingName :"+reportingName+" diff_ioWriteTime :"+diff_IOWriteTime);
			System.out.println("[NimbleIOLatencyTest] ReportingName :"+reportingName+" diff_ioReads :"+diff_IOReads);
			System.out.println("[NimbleIOLatencyTest] ReportingName :"+reportingName+" diff_ioWrites :"+diff_IOWrites);

			// For example, a read time difference of 5000000 over 10 reads gives 500000, and
			// dividing by 1.0e6 gives 0.5. If either difference is not positive, including on the
			// first run when getDiff returns -5, the latency stays 0.
			double ioReadLatency =0;
			if (diff_IOReadTime > 0){
				ioReadLatency = (diff_IOReads > 0)? (diff_IOReadTime/diff_IOReads)/1.0e6 : 0;
			}

			double ioWriteLatency =0;
			if (diff_IOWriteTime > 0) {
				ioWriteLatency =(diff_IOWrites > 0)? (diff_IOWriteTime/diff_IOWrites)/1.0e6 : 0;
			}

			ArrayList measureList = new ArrayList();
			measureList.add(new Double( ioReadLatency));
			measureList.add(new Double( ioWriteLatency));

			System.out.println("[NimbleIOLatencyTest]  measureList===>"+measureList);

			addNewMeasure(measureList);

			prevIOReadTime = ioReadTime;
			prevIOWriteTime = ioWriteTime;
			prevIOReads = ioReads;
			prevIOWrites = ioWrites;
		}catch(Exception e){
			e.printStackTrace();
		}

    }

    public double getMeasure(String OID){

		// The value from the last rhs entry is returned; a failed command or an unparsable value
		// gives -5.
		boolean status = runSnmpCmdForOid(OID);

		String agentName="",string="";
		double oidResult = -5;
		if (status){
			for(int i=0; i < lhs.length;i++)
			{
				string = rhs[i];
				try{
					oidResult = Double.parseDouble(string);
				}catch(Exception e){
					oidResult = -5;
					e.printStackTrace();
				}
			}
		}
		return oidResult;
	}

	/**
	 * Zero is accepted as a valid value here. The result is -5 when either value is negative or
	 * when the present value is lower than the previous one.
	 */
	private double getDiff(double presentVal,double prevVal) {
		double diff = -5;
		if( presentVal >= 0 && prevVal >= 0){
			diff = presentVal - prevVal;
			if (diff < 0) diff = -5;
		}
		return diff;
	}


	public static void main(String[] args){

		String[] args1 = {"-host", "192.168.10.170", "-port", "NULL",
                        "-snmpPort", "161" , "-snmpversion","v1","-snmpCommunity","public"};

        NimbleIOLatencyTest nimIOTest = new NimbleIOLatencyTest(args1);

 		try{
			while(true){
				Hashtable<Object,Object> extinfo = new Hashtable<Object,Object>();
				 nimIOTest.computeMeasures(extinfo);
				Thread.sleep(1000);
			}
        }catch(Exception e){
            e.printStackTrace();
        }
	}
}
