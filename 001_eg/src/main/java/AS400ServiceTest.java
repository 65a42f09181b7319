/*
 * Checks whether eight host services on the target host answer a ping and reports each as a
 * measure of 100 or 0. The results go to addNewMeasure as one row of eight values; if anything
 * throws, eight -1.0 values are reported instead.
 */
import com.ibm.as400.access.AS400JPing;

import java.util.ArrayList;
import java.util.Hashtable;

public class AS400ServiceTest extends GenericTest{

	
	/**
	 * Must match the number of values each run adds, which is eight in both branches.
	 */
	private int num_Measures = 8;
	
	public AS400ServiceTest(String[] args){
		super(args);
		isNewDynamicInfoTest=true;
		setMeasureCount(num_Measures);
	}
	

	public static void main(String[] args){
		AS400ServiceTest test = new AS400ServiceTest(args);
		Hashtable measure = new Hashtable();
		test.computeMeasures(measure);
	}

	public void computeMeasures(Hashtable params){
		ArrayList measureList  = new ArrayList();

		try{

			// ping each host server by its service number
			AS400JPing ping = new AS400JPing(targetHost);
			// The measures follow the order of these calls, not the numeric order of the service
			// numbers passed.
			boolean returncode0 = ping.ping(0);
			boolean returncode1 = ping.ping(4);
			boolean returncode2 = ping.ping(2);
			boolean returncode3 = ping.ping(7);
			boolean returncode4 = ping.ping(6);
			boolean returncode5 = ping.ping(3);
			boolean returncode6 = ping.ping(5);
			boolean returncode7 = ping.ping(1);
		
			
			// A service that answered gives 100.0, otherwise 0.0.
			if(returncode0){
				measureList.add(new Double(100.0));
			}else{
				measureList.add(new Double(0.0));
			}
	
			if(returncode1){
				measureList.add(new Double(100.0));
			}else{
				measureList.add(new Double(0.0));
			}
				
			if(returncode2){
				measureList.add(new Double(100.0));
			}else{
				measureList.add(new Double(0.0));
			}
	
			if(returncode3){
				measureList.add(new Double(100.0));
			}else{
				measureList.add(new Double(0.0));
			}
	
			if(returncode4){
				measureList.add(new Double(100.0));
			}else{
				measureList.add(new Double(0.0));
			}
				
			if(returncode5){
				measureList.add(new Double(100.0));
			}else{
				measureList.add(new Double(0.0));
			}
	
			if(returncode6){
				measureList.add(new Double(100.0));
			}else{
				measureList.add(new Double(0.0));
			}
	
			if(returncode7){
				measureList.add(new Double(100.0));
			}else{
				measureList.add(new Double(0.0));
			}

			addNewMeasure(measureList);
			
		}catch(Exception e){
			System.out.println("Error "+e);
			e.printStackTrace();
			
			measureList.add(new Double(-1.0));
			measureList.add(new Double(-1.0));
			measureList.add(new Double(-1.0));
			measureList.add(new Double(-1.0));
			measureList.add(new Double(-1.0));
			measureList.add(new Double(-1.0));
			measureList.add(new Double(-1.0));
			measureList.add(new Double(-1.0));
			addNewMeasure(measureList);
			
		}

	}



}
