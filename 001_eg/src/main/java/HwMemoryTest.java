/*
 * Reports one row per memory module with four values: state, status, size in MB and speed.
 * computeMeasures uses the same flag routing as the other hardware tests. Nothing in this class
 * sets its three private flags, so each call runs all three probes. runDellMemoryTest reads five
 * columns through getMeasure, joins them by row key and names each row from that key and the
 * module text.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class HwMemoryTest extends EgSnmpGenericTest 
{

	private String key="",LocVal="",StVal="",SizeVal="",StatesVal="",StatusVal="",SpeedVal="",info="";
	private  int Len=0;
	private String chasisIndex="";
	private String deviceIndex="";
	private boolean isDell = false;
	private boolean isCpq  = false;
	private boolean isIbm  = false;	

	/**
	 * Copies the snmpPort, snmpVersion and snmpCommunity parameters into the inherited connection
	 * fields and declares four values per row.
	 */
	public HwMemoryTest(String args[])
	{

		super(args);
		this.isDynamicInfoTest=true;
		this.snmpPortNo=(this.getValueForParam("snmpPort"));
		this.snmpVersion=(this.getValueForParam("snmpVersion"));
		this.community=(this.getValueForParam("snmpCommunity"));
		setMeasureCount(4);

	}

	public void computeMeasures(Hashtable params)
	{
		boolean cpqFound = false;
		if (isDell || isCpq || isIbm)
			cpqFound = true;
		// Check for Dell first.
		if (isDell || !cpqFound)
			runDellMemoryTest();
		if ((!isDell && isCpq && !isIbm) || !cpqFound)
			runCpqMemoryTest();
		if ((!isDell && !isCpq && isIbm) || !cpqFound)
			runIbmMemoryTest();

	}


	//DellMemoryModule Test

	public void runDellMemoryTest() 
	{

		Hashtable measure=getMeasure(".1.3.6.1.4.1.674.10892.1.1100.50.1.8");
		Hashtable states=getMeasure(".1.3.6.1.4.1.674.10892.1.1100.50.1.4");
		Hashtable status=getMeasure(".1.3.6.1.4.1.674.10892.1.1100.50.1.5");
		Hashtable Size=getMeasure(".1.3.6.1.4.1.674.10892.1.1100.50.1.14");
		Hashtable Speed=getMeasure(".1.3.6.1.4.1.674.10892.1.1100.50.1.15");
		
		double sizeval=-5;
		double statusval=-5;
		double stateval=-5;
		ArrayList measValues=null;
		Enumeration keys = measure.keys();	


		while (keys.hasMoreElements())
		{
			
			measValues=new ArrayList();
			key = (String) keys.nextElement();
			
			// The key splits at its first dot. For example, key "1.2" with module text A1 gives
			// chassis 1, device 2 and the row name chasis1_Memory2_A1.
			Len=key.indexOf(".");
			chasisIndex=key.substring(0,Len);
			
			deviceIndex=key.substring(Len + 1);
			
			info = (String) measure.get(key);
			
			info="chasis"+chasisIndex+"_"+"Memory"+deviceIndex+"_"+info;
			
			StatesVal=(String) states.get(key);
			
			StatesVal=checkNull(StatesVal);
			
			stateval=getState(StatesVal);
			
			
			StatusVal = (String) status.get(key);
			StatusVal=checkNull(StatusVal);
			// A missing status becomes -5 through checkNull. A raw 3 is reported as 0, and other
			// codes pass through unchanged.
			statusval=Double.parseDouble(StatusVal);
			if(statusval==3)
				statusval=0;
			
			SizeVal = (String) Size.get(key);
			// Size is reported in bytes; convert to MB.
			if(SizeVal != null && SizeVal.length()>0)
				sizeval=Double.parseDouble(SizeVal)/1048576;
			
			SpeedVal =(String) Speed.get(key);
			SpeedVal=checkNull(SpeedVal);
			
			
			measValues.add(new Double(stateval));
			measValues.add(new Double(statusval));
			measValues.add(new Double(sizeval));
			measValues.add(new Double(SpeedVal));
			System.out.println("[HwMemoryTest]"+"info========>"+info+"Measure=======>"+measValues);
			
			addNewMeasure(info,measValues);
		}		


	}



	/**
	 * Walks one column and maps each lhs row key to its rhs text. A failed walk gives an empty
	 * table, so every lookup on it returns null.
	 */
	public Hashtable getMeasure(String name) 
	{

		boolean isPresent = runSnmpCmdForOid(name);

		Hashtable currentSensorMap = new Hashtable();
		String key="",value="";
		if(isPresent)
		{
			for (int i = 0; i<lhs.length; ++i) 
			{
				currentSensorMap.put(lhs[i],rhs[i]);
			}
		}
		return currentSensorMap;
	}


	//getstatus
	public  double  getState(String StatesVal)
	{
		// Raw state 2 becomes 0, 4 becomes 5 and 6 becomes 3. Any other number, such as the -5
		// from checkNull, is returned unchanged, and text that is not a number throws.
		double stateval=Double.parseDouble(StatesVal);
		if(stateval==2)
		{
			stateval=0;
		}
		else if(stateval==4)
		{
			stateval=5;
		}
		else if(stateval==6)
		{
			stateval=3;
		}
		return stateval;


	}
	/**
	 * Null or empty input becomes the text "-5", so callers can parse it as a number.
	 */
	public String checkNull(String val)
	{
		if(val==null ||val.length()==0)
		{
			val = "-5" ;

		}
		return val;
	}

	//CompaqMemoryModule Test

	public void  runCpqMemoryTest()
	{

	}


	//IBMMemoryModule Test

	public void  runIbmMemoryTest()
	{

	}







	public static void main(String[] args)
	{


		String[] ip={"-host","192.168.8.50","-port","NULL","-snmpPort","161","-snmpversion","v1","-snmpCommunity","public"};
		HwMemoryTest test = new HwMemoryTest(ip);
		test.computeMeasures(new Hashtable());
	}
}
