/*
 * Reports ten DNS figures read over SNMP as one row per cycle. computeMeasures fetches each value
 * as a string through getMeasure, replaces a missing value with "-5" and trims the first two to
 * their last space-separated token. It parses four of the others with getDoubleValue so that
 * positive ones can be divided by one million. Every other entry goes through new Double(String),
 * so a single non-numeric string throws, the catch prints it, and that cycle adds no row.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class IbDNSStateTest extends EgSnmpGenericTest{


		public IbDNSStateTest(String args[]){
				super(args);
				setMeasureCount(10);
				snmpPortNo = getValueForParam("snmpPort");
				snmpVersion = getValueForParam("snmpVersion");
				community = getValueForParam("snmpCommunity");
				isNewDynamicInfoTest=true;

		}

		public void computeMeasures(Hashtable h) {


				try {

						// The first two strings may carry text before the number; the block below
						// keeps only the part after the last space.
						String metric0=getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.5");
						String metric1=getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.6");
						String metric2=getMeasure(".1.3.6.1.4.1.7779.3.1.1.2.1.3.1.2.2.1");
						String metric3=getMeasure(".1.3.6.1.4.1.7779.3.1.1.2.1.3.1.2.2.2");
						String metric4=getMeasure(".1.3.6.1.4.1.7779.3.1.1.2.1.3.1.2.3.1");
						String metric5=getMeasure(".1.3.6.1.4.1.7779.3.1.1.2.1.3.1.2.3.2");
						String metric6=getMeasure(".1.3.6.1.4.1.7779.3.1.1.2.1.3.1.3.2.1");
						String metric7=getMeasure(".1.3.6.1.4.1.7779.3.1.1.2.1.3.1.3.2.2");
						String metric8=getMeasure(".1.3.6.1.4.1.7779.3.1.1.2.1.3.1.3.3.1");
						String metric9=getMeasure(".1.3.6.1.4.1.7779.3.1.1.2.1.3.1.3.3.2");

						//Empty values become -5; otherwise only the last space-separated token is kept
						if (metric0 == null
								|| metric0.trim().length() == 0) {

								metric0 = "-5";
						} else {
								// Example: "x 42" becomes "42", while a value with no space is
								// left as it is.
								if (metric0.lastIndexOf(" ") >= 0) {
										metric0 = metric0.substring(metric0
												.lastIndexOf(" ") + 1);
								}
						}
						if (metric1 == null
								|| metric1.trim().length() == 0) {

								metric1 = "-5";
						} else {
								if (metric1.lastIndexOf(" ") >= 0) {
										metric1 = metric1.substring(metric1
												.lastIndexOf(" ") + 1);
								}
						}

						// The remaining eight only get the empty check and are otherwise used as
						// returned.
						if (metric2 == null
								|| metric2.trim().length() == 0) {

								metric2 = "-5";
						}
						if (metric3 == null
								|| metric3.trim().length() == 0) {

								metric3 = "-5";
						}
						if (metric4 == null
								|| metric4.trim().length() == 0) {

								metric4 = "-5";
						}
						if (metric5 == null
								|| metric5.trim().length() == 0) {

								metric5 = "-5";
						}

						if (metric6 == null
								|| metric6.trim().length() == 0) {

								metric6 = "-5";
						}
						if (metric7 == null
								|| metric7.trim().length() == 0) {

								metric7 = "-5";
						}
						if (metric8 == null
								|| metric8.trim().length() == 0) {

								metric8 = "-5";
						}
						if (metric9 == null
								|| metric9.trim().length() == 0) {

								metric9 = "-5";
						}


						double doubleValueMetric2 = 0.0;
						double doubleValueMetric4 = 0.0;
						double doubleValueMetric6 = 0.0;
						double doubleValueMetric8= 0.0;


						doubleValueMetric2=getDoubleValue(metric2);
						doubleValueMetric4=getDoubleValue(metric4);
						doubleValueMetric6=getDoubleValue(metric6);
						doubleValueMetric8=getDoubleValue(metric8);
						double convertSecValueMetric2=doubleValueMetric2;
						double convertSecValueMetric4=doubleValueMetric4;
						double convertSecValueMetric6=doubleValueMetric6;
						double convertSecValueMetric8=doubleValueMetric8;

						// Only positive values are scaled, so a -5 placeholder stays -5; for
						// example 1500000 becomes 1.5, which the code's comments call seconds.
						if(doubleValueMetric2 > 0){
								convertSecValueMetric2=(doubleValueMetric2/1000000.0);//seconds
						}
						if(doubleValueMetric4 > 0){
								convertSecValueMetric4=(doubleValueMetric4/1000000.0);//seconds
						}

						if(doubleValueMetric6 > 0){
								convertSecValueMetric6=(doubleValueMetric6/1000000.0);//seconds
						}

						if(doubleValueMetric8 > 0){
								convertSecValueMetric8=(doubleValueMetric8/1000000.0);//seconds
						}
						// Entries at indexes 2, 4, 6 and 8 are the scaled values; the rest are the
						// strings above, parsed as they stand.
						ArrayList measureArray=new ArrayList();
						measureArray.add(new Double(metric0));
						measureArray.add(new Double(metric1));
						measureArray.add(new Double(convertSecValueMetric2));//Seconds
						measureArray.add(new Double(metric3));
						measureArray.add(new Double(convertSecValueMetric4));
						measureArray.add(new Double(metric5));
						measureArray.add(new Double(convertSecValueMetric6));
						measureArray.add(new Double(metric7));
						measureArray.add(new Double(convertSecValueMetric8));
						measureArray.add(new Double(metric9));
						System.out.println("[IbDNSStateTest]  value===>"+measureArray);
						addNewMeasure(measureArray);

				} catch (Exception e) {
						e.printStackTrace();

				}

		}





		/**
		 * Returns the value of the last returned entry whose name does not start with a dot. It
		 * returns an empty string when the query fails or no entry qualifies, and computeMeasures
		 * then maps that empty string to "-5".
		 */
		public String getMeasure(String c){



				boolean isOk=runSnmpCmdForOid(c);

				String measure="";
				String actOid="";
				if(isOk){
						for(int i=0;i<lhs.length;i++){
								String mname=lhs[i];
								String mval=rhs[i];
								if( !mname.startsWith(".")){

										actOid=mname;
										measure=mval;

								}

						}
				}

				return measure;

		}


		/**
		 * Parses the string, keeping -5 and printing the stack trace when it is not a number.
		 */
		private double getDoubleValue(String metricValue){
				double doubleMetricValue = -5;

				try{
						doubleMetricValue = Double.parseDouble(metricValue);
				}catch(Exception ex){
						ex.printStackTrace();

				}

				return doubleMetricValue;
		}

}
