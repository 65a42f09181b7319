/*
 * Reports eight I/O measures built from six SNMP values: sequential, random and total read and
 * write rates, plus read and write latency. Random counts are total minus sequential. Every value
 * is differenced against the one kept from the previous run and divided by timeSinceLastTest.
 * Latency is the time difference over the count difference, divided by 1000. A failed read clears
 * all kept values and skips the run.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NimbleIOPerfTest extends EgSnmpGenericTest
{

	private double prev_RandomIORead = -5;
	private double prev_RandomIOWrite = -5;
	private double prev_SeqIOReads = -5;
	private double prev_SeqIOWrites = -5;
	private double prev_ioReads = -5;
	private double prev_ioWrites= -5;
	private double prev_ioReadTime= -5;
	private double prev_ioWriteTime= -5;
	/**
	 * Kept as fields and recomputed on each run before they are used.
	 */
	private double randomIOReadOper=-5;
	private double randomIOWriteOper=-5;


	public NimbleIOPerfTest(String[] args)
    {
    	super(args);
    	setMeasureCount(measureCount);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

		isNewDynamicInfoTest = true;

	}

	/*!
	* The method computes the sequential, random & total I/O rates and latencies since the last run & adds the measures to measureList.
	*/
    public void computeMeasures(Hashtable params)
    {
		try{
			double ioReads = getMeasure(".1.3.6.1.4.1.37447.1.3.2");
			double ioWrites = getMeasure(".1.3.6.1.4.1.37447.1.3.4");
			double readsSequential = getMeasure(".1.3.6.1.4.1.37447.1.3.3");
			double writesSequential = getMeasure(".1.3.6.1.4.1.37447.1.3.5");
			double readTime = getMeasure(".1.3.6.1.4.1.37447.1.3.6");
			double writeTime = getMeasure(".1.3.6.1.4.1.37447.1.3.7");

			// Any negative read clears the kept values and adds no measure. On the next run every
			// rate is -5 and both latencies are 0, because getDiff sees -5 as the previous value.
			if ( ioReads < 0 || ioWrites < 0 ||  readsSequential < 0 || writesSequential < 0 || readTime < 0 || writeTime < 0){
				prev_RandomIORead = -5;
				prev_RandomIOWrite = -5;
				prev_SeqIOReads= -5;
				prev_SeqIOWrites= -5;
				prev_ioReads= -5;
				prev_ioWrites= -5;
				prev_ioReadTime= -5;
				prev_ioWriteTime= -5;
				return;
			}

			if( ioReads >= 0 && readsSequential >= 0){
				// For example, 1000 total reads with 400 sequential gives 600 random reads.
				randomIOReadOper = ioReads - readsSequential;
			}else{
				randomIOReadOper = -5;
			}
			if( ioWrites >= 0 && writesSequential >= 0){
				randomIOWriteOper = ioWrites - writesSequential;
			}else{
				randomIOWriteOper = -5;
			}
			
			// Passing true makes getDiff divide by timeSinceLastTest, so these are per-second
			// rates. The time differences below are divided the same way, so the division cancels
			// out in the latency ratios.
			double diff_RandomIORead = getDiff(randomIOReadOper,prev_RandomIORead,true);
			double diff_RandomIOWrite = getDiff(randomIOWriteOper,prev_RandomIOWrite,true);
			double diff_SeqIOReads = getDiff(readsSequential,prev_SeqIOReads,true);
			double diff_SeqIOWrites = getDiff(writesSequential,prev_SeqIOWrites,true);
			double diff_IOReads = getDiff(ioReads,prev_ioReads,true);
			double diff_IOWrites = getDiff(ioWrites,prev_ioWrites,true);
			double diff_ioReadTime = getDiff(readTime,prev_ioReadTime,true);
			double diff_ioWriteTime = getDiff(writeTime,prev_ioWriteTime,true);

			double ioReadLatency = 0;
			if (diff_ioReadTime > 0){
				// For example, a read time difference of 2000 over a read count difference of 4
				// gives 500, and dividing by 1000 gives 0.5.
				ioReadLatency = (diff_IOReads > 0)? (diff_ioReadTime/diff_IOReads)/1000 : 0;
			}

			double ioWriteLatency = 0;
			if (diff_ioWriteTime > 0){
				ioWriteLatency = ( diff_IOWrites > 0 )? (diff_ioWriteTime/diff_IOWrites)/1000 : 0;
			}

			ArrayList measureList = new ArrayList();
			measureList.add(new Double( diff_SeqIOReads));
			measureList.add(new Double( diff_SeqIOWrites));
			measureList.add(new Double( diff_RandomIORead));
			measureList.add(new Double( diff_RandomIOWrite));
			measureList.add(new Double( diff_IOReads));
			measureList.add(new Double( diff_IOWrites));
			measureList.add(new Double( ioReadLatency));
			measureList.add(new Double( ioWriteLatency));

			System.out.println("[NimbleIOPerfTest]  measureList===>"+measureList);

			addNewMeasure(measureList);

			// Reached only after a run in which all six reads succeeded.
			prev_RandomIORead = randomIOReadOper;
			prev_RandomIOWrite = randomIOWriteOper;
			prev_SeqIOReads = readsSequential;
			prev_SeqIOWrites = writesSequential;
			prev_ioReads = ioReads;
			prev_ioWrites = ioWrites;
			prev_ioReadTime = readTime;
			prev_ioWriteTime = writeTime;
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
	 * Both values must be strictly positive, so a counter at zero gives -5, and so does a drop.
	 * When isSecond is false, the raw difference is returned without dividing by time.
	 */
	private double getDiff(double presentVal,double prevVal,boolean isSecond ) {
		double diff = -5;
		if( presentVal > 0 && prevVal > 0 ){
			diff = presentVal - prevVal;
			if (timeSinceLastTest > 0 && diff >= 0 && isSecond){
				diff = diff/timeSinceLastTest;
			}
			if (diff < 0) diff = -5;
		}
		return diff;
	}


	public static void main(String[] args){

		String[] args1 = {"-host", "192.168.10.170", "-port", "NULL",
                        "-snmpPort", "161" , "-snmpversion","v1","-snmpCommunity","public"};

        NimbleIOPerfTest nimIOPerfTest = new NimbleIOPerfTest(args1);

 		try{
			while(true){
				Hashtable<Object,Object> extinfo = new Hashtable<Object,Object>();
				 nimIOPerfTest.computeMeasures(extinfo);
				Thread.sleep(1000);
			}
        }catch(Exception e){
            e.printStackTrace();
        }
	}
}
