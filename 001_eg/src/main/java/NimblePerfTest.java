/*
 * Reports sequential and random read and write throughput in MB per second from four SNMP byte
 * counts. Random bytes are total minus sequential. Each value is differenced against the one kept
 * from the previous run, converted to MB and divided by timeSinceLastTest. At the end of every run
 * the present values become the kept ones, including values from failed reads.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NimblePerfTest extends EgSnmpGenericTest
{

	/**
	 * These start at -5, so the first run reports -5 for every measure.
	 */
	private double  prev_RandomIOReadBytes = -5;
	private double  prev_RandomIOWriteBytes = -5;
	private double  prev_SeqIOReadBytes = -5;
	private double  prev_SeqIOWriteBytes = -5;

	/**
	 * Recomputed on each run; they are -5 when either source read fails.
	 */
	double randomIOReadBytes = -5;
	double randomIOWriteBytes = -5;

	private double byteToMB = 1024*1024;


	public NimblePerfTest(String[] args)
    {
    	super(args);
    	setMeasureCount(4);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

		isNewDynamicInfoTest = true;

	}

	/*!
	* The method computes the sequential & random read/write throughput in MB per second & adds the measures to measureList.
	*/
    public void computeMeasures(Hashtable params)
    {
		try{
		
			double currTotalReadBytes = getMeasure(".1.3.6.1.4.1.37447.1.3.8.0");
			double currTotalWriteBytes = getMeasure(".1.3.6.1.4.1.37447.1.3.10.0");
			double currSeqReadBytes = getMeasure(".1.3.6.1.4.1.37447.1.3.9.0");
			double currSeqWriteBytes = getMeasure(".1.3.6.1.4.1.37447.1.3.11.0");

			if( currTotalReadBytes >= 0 && currSeqReadBytes >= 0){
				randomIOReadBytes = currTotalReadBytes - currSeqReadBytes;
			}else{
				randomIOReadBytes = -5;
			}
			if( currTotalWriteBytes >= 0 && currSeqWriteBytes >= 0){
				randomIOWriteBytes = currTotalWriteBytes - currSeqWriteBytes;
			}else
			{
				randomIOWriteBytes = -5;
			}
			
			// The measure list below orders these as sequential read, sequential write, random
			// read, random write, which differs from the order they are computed here.
			double diff_SeqReadBytes = getDiff(currSeqReadBytes,prev_SeqIOReadBytes);
			double diff_ReadandomBytes = getDiff(randomIOReadBytes,prev_RandomIOReadBytes);
			double diff_SeqWriteBytes = getDiff(currSeqWriteBytes,prev_SeqIOWriteBytes);
			double diff_WriteRandomBytes = getDiff(randomIOWriteBytes,prev_RandomIOWriteBytes);


			ArrayList measureList = new ArrayList();
			measureList.add(new Double( diff_SeqReadBytes));
			measureList.add(new Double( diff_SeqWriteBytes));
			measureList.add(new Double( diff_ReadandomBytes));
			measureList.add(new Double( diff_WriteRandomBytes));

			System.out.println("[NimblePerfTest]  measureList===>"+measureList);

			addNewMeasure(measureList);
			// A failed read stores -5 here, so the following run also reports -5 for that measure.
			prev_RandomIOReadBytes = randomIOReadBytes;
			prev_RandomIOWriteBytes = randomIOWriteBytes;
			prev_SeqIOReadBytes = currSeqReadBytes;
			prev_SeqIOWriteBytes = currSeqWriteBytes;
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
	 * For example, a previous value of 10485760 and a present value of 31457280 bytes differ by
	 * 20971520, which is 20 MB, or 2 MB per second over 10 seconds. A value at or below zero, or a
	 * drop, gives -5; an unchanged count gives 0.
	 */
	private double getDiff(double presentVal,double prevVal ) {
		double diff = -5;
		if( presentVal > 0 && prevVal > 0 ){
			diff = presentVal - prevVal;
			if (diff > 0) diff =diff/byteToMB;
			if (timeSinceLastTest > 0 && diff >= 0){
				diff = diff/timeSinceLastTest;
			}
			if (diff < 0) diff = -5;
		}
		return diff;
	}


	public static void main(String[] args){

		String[] args1 = {"-host", "192.168.8.206", "-port", "NULL",
                        "-snmpPort", "161" , "-snmpversion","v1","-snmpCommunity","public"};

        NimblePerfTest nimPerftest = new NimblePerfTest(args1);

 		try{
			while(true){
				Hashtable<Object,Object> extinfo = new Hashtable<Object,Object>();
				 nimPerftest.computeMeasures(extinfo);
				Thread.sleep(1000);
			}
        }catch(Exception e){
            e.printStackTrace();
        }
	}
}
