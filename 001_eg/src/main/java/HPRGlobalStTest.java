/*
 * Reports a device-wide scalar together with the change in six traffic counters since the previous
 * call. computeMeasures reads the first scalar and stops if it is zero or less. Otherwise it reads
 * six more scalars, converts the two byte counters to MB and stores all six in curList. When
 * preList holds an earlier sample, each position is differenced with getDiff and reported with the
 * first scalar; curList then becomes preList. The same instance must be polled repeatedly so that
 * the state in preList carries from one call to the next.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class HPRGlobalStTest extends EgSnmpGenericTest {
	/**
	 * Keeps the "no data" message to one log entry for the life of this object.
	 */
	boolean isFirst=true;
	/**
	 * Bytes per megabyte: 1024 * 1024 = 1048576.
	 */
	double byteToMb 		= 1024 * 1024;
	double recvdData 		= 0.0d;
	double txmdData  		= 0.0d;
	/**
	 * curList holds the latest sample in the order received MB, rxe, rxp, transmitted MB, txe,
	 * txp; preList holds the sample from the previous call that got this far.
	 */
	private ArrayList curList  = new ArrayList();
	private ArrayList preList  = new ArrayList();
	public HPRGlobalStTest(String[] args) {		
		super(args);
		this.setMeasureCount(7);
		this.snmpPortNo=getValueForParam("snmpPort");
		this.snmpVersion=getValueForParam("snmpVersion");
		this.community=getValueForParam("snmpCommunity");
		isNewDynamicInfoTest=true;
	}
	
	
	
	@Override
	public void computeMeasures(Hashtable arg0) {
		 try {
		            double c=0;
		            String cpu = ".1.3.6.1.4.1.25506.2.30.1.3.1";
		            c= getMeasure(cpu);
		            
		            // getMeasure returns 0.0 when the SNMP command fails and -5 for an empty
		            // value. Both cases end the call here without touching preList.
		            if(c<=0){
		            	if(isFirst){
		    				logToErrorFile("Info :", "HPRGlobalStTest error occured in getMeasure for targetHost:", this.targetHost);
		    				isFirst=false;
		    			}
		            	return;
		            }

		            String rxb = ".1.3.6.1.4.1.25506.2.30.1.3.2";
		            String rxe = ".1.3.6.1.4.1.25506.2.30.1.3.3";
		            String rxp = ".1.3.6.1.4.1.25506.2.30.1.3.4";
		            String txb = ".1.3.6.1.4.1.25506.2.30.1.3.9";
		            String txe = ".1.3.6.1.4.1.25506.2.30.1.3.10";
		            String txp = ".1.3.6.1.4.1.25506.2.30.1.3.11";

		            	double rxbval = getMeasure(rxb);
		            	double rxeval = getMeasure(rxe);
		            	double rxpval = getMeasure(rxp);
		            	double txbval = getMeasure(txb);
		            	double txeval = getMeasure(txe);
		            	double txpval = getMeasure(txp);
		            	
		                // For example, 5242880 bytes gives 5242880 / 1048576 = 5.0 MB.
		                recvdData = rxbval / byteToMb;
		                txmdData = txbval / byteToMb;
		            curList = new ArrayList();
		            curList.add(new Double(recvdData));
						curList.add(new Double(rxeval));
						curList.add(new Double(rxpval));
						curList.add(new Double(txmdData));
						curList.add(new Double(txeval));
						curList.add(new Double(txpval));
						
						if(curList != null && curList.size() > 0){
							if(preList != null && preList.size() > 0){
								double cpuUtilVal = -5d ;
								double memUtilVal = -5d ;
								double rxbVal = -5d ;
								double rxeVal = -5d ;
								double rxpVal = -5d ;
								double txbVal = -5d ;
								
								// Positions 0 to 5 follow the order in which curList was built
								// above, and each is compared with the same position of preList.
								double cpuUtilVal2 = (Double) curList.get(0);
								double memUtilVal2 = ((Double)curList.get(1));
								double rxbVal2 = (Double)curList.get(2) ;
								double rxeVal2 = (Double)curList.get(3);
								double rxpVal2 = (Double)curList.get(4);
								double txbVal2 = (Double)curList.get(5);
								
								
								cpuUtilVal = getDiff(cpuUtilVal2, (Double)preList.get(0));
								memUtilVal =  getDiff(memUtilVal2, (Double)preList.get(1));
								rxbVal =  getDiff(rxbVal2, (Double)preList.get(2));
								rxeVal =  getDiff(rxeVal2, (Double)preList.get(3));
								rxpVal =  getDiff(rxpVal2, (Double)preList.get(4));
								txbVal =  getDiff(txbVal2, (Double)preList.get(5));
								
								
								ArrayList MeasureList = new ArrayList();
								// Position 0 is the current scalar itself; positions 1 to 6 are
								// the deltas.
								MeasureList.add(new Double(c));//0
								MeasureList.add(new Double(cpuUtilVal));//1
								MeasureList.add(new Double(memUtilVal));//2
								MeasureList.add(new Double(rxbVal));//3
								MeasureList.add(new Double(rxeVal));//4
								MeasureList.add(new Double(rxpVal));//5
								MeasureList.add(new Double(txbVal));//6
							 	
								this.addNewMeasure(MeasureList);
							}else{
							ArrayList MeasureList = new ArrayList();
							MeasureList.add(new Double(c));//0
							MeasureList.add(new Double(-5d));//1
							MeasureList.add(new Double(-5d));//2
							MeasureList.add(new Double(-5d));//3
							MeasureList.add(new Double(-5d));//4
							MeasureList.add(new Double(-5d));//5
							MeasureList.add(new Double(-5d));//6
						 	
				
							}
							
							// The current sample becomes the baseline for the next call, so each
							// delta covers the interval between two calls that pass the scalar
							// check.
							preList = curList;
						}
					

		        } catch(Exception e){
		        	e.printStackTrace();
		        }
	}
	
	
	
		 
	 /**
	  * For example, getDiff(150, 100) gives 50, while getDiff(90, 100) gives -5. A previous value
	  * below zero also gives -5, so a counter that went down, or an earlier -5 sample, never
	  * produces a negative delta.
	  */
	 private double getDiff(double value1,double value2){
			double d=0,var=0;
					if(value2 >= 0 && value1 >= value2){
						return value1-value2;
					}else{
					return -5.0;
				}
			}
	 
	/**
	 * Returns the last row of the reply parsed as a double, reading a null or blank value as -5. A
	 * failed command returns 0.0. A value that does not parse is logged and leaves the result from
	 * any earlier row, or 0.0.
	 */
	public double getMeasure(String arg0) {
		boolean status = this.runSnmpCmdForOid(arg0);
		String vTemp = "";
		double vmGuest = 0.0;
		try {
			if(status){
				for (int i = 0; i < this.lhs.length; i++) {
						if(this.rhs[i] != null && this.rhs[i].trim().length()>0) vTemp = this.rhs[i].trim();
						else vTemp = "-5";
			  			vmGuest = Double.parseDouble(vTemp);
				}
			
			}
			
			}catch (Exception e) {
				this.logToErrorFile("Error:", "HPRGlobalStTest error occured in getMeasure",e.toString());
				e.printStackTrace();
			}
		return vmGuest;
	}
	

	public static void main(String args[]) {
		

		HPRGlobalStTest obj= new HPRGlobalStTest(args);
		Hashtable ht= new Hashtable();
		obj.computeMeasures(ht);
		
		
		
	}
	
}
