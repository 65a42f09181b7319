/*
 * Turns eight cumulative DHCP counters read over SNMP into per-interval rates. Each
 * computeMeasures call reads the counters through getMeasure and subtracts the values kept in the
 * prev fields from the last cycle. It divides by timeSinceLastTest when that is positive and
 * replaces any negative result with -5 before calling addNewMeasure. The prev fields are updated
 * only after the row is added, so the first cycle always reports -5 for every measure.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class IbDHCPStateTest extends EgSnmpGenericTest{
		/**
		 * Previous counter readings, starting at -5 so that no difference is taken until a real
		 * reading has been stored.
		 */
		double prevDiscMsgRecived=-5;
		double prevReqReceived=-5;
		double prevReleaseReceived=-5;
		double prevOfferSent = -5;
		double prevAcksSent = -5;
		double prevNAcksSent = -5;
		double prevDeclineReceived = -5;
		double prevInformReceived = -5;
		boolean isFirst = true;

		public IbDHCPStateTest(String args[]){
				super(args);
				setMeasureCount(8);
				// SNMP port, version and community come from the test's parameters before any
				// query runs.
				snmpPortNo = getValueForParam("snmpPort");
				snmpVersion = getValueForParam("snmpVersion");
				community = getValueForParam("snmpCommunity");
				isNewDynamicInfoTest=true;
		}

		public void computeMeasures(Hashtable h) {

				try {

						double discMsgRecived=getMeasure(".1.3.6.1.4.1.7779.3.1.1.4.1.3.1"); //discovery message recived
						double reqReceived=getMeasure(".1.3.6.1.4.1.7779.3.1.1.4.1.3.2"); //request receieved
						double releaseReceived=getMeasure(".1.3.6.1.4.1.7779.3.1.1.4.1.3.3");//Release Received
						double offerSent=getMeasure(".1.3.6.1.4.1.7779.3.1.1.4.1.3.4"); //Offer sent
						double acksSent=getMeasure(".1.3.6.1.4.1.7779.3.1.1.4.1.3.5"); //Acks sent
						double nAcksSent=getMeasure(".1.3.6.1.4.1.7779.3.1.1.4.1.3.6"); //Nacks sent
						double declineReceived=getMeasure(".1.3.6.1.4.1.7779.3.1.1.4.1.3.7"); //Decline received
						double informReceived=getMeasure(".1.3.6.1.4.1.7779.3.1.1.4.1.3.8"); //Inform received

						ArrayList measureArray=new ArrayList();

						double discMsgRecivedRate=-5;
						double reqReceivedRate=-5;
						double releaseReceivedRate=-5;
						double offerSentRate=-5;
						double acksSentRate=-5;
						double nAcksSentRate=-5;
						double declineReceivedRate=-5;
						double informReceivedRate=-5;

						// Example: a previous reading of 100 and a current one of 160 give a
						// difference of 60; with a timeSinceLastTest of 30 below, the rate becomes
						// 2.
						if(prevDiscMsgRecived>=0 ) discMsgRecivedRate=discMsgRecived-prevDiscMsgRecived;
						if(prevReqReceived>=0 ) reqReceivedRate=reqReceived-prevReqReceived;
						if(prevReleaseReceived>=0) releaseReceivedRate=releaseReceived-prevReleaseReceived;
						if(prevOfferSent>=0) offerSentRate=offerSent-prevOfferSent;
						if(prevAcksSent>=0) acksSentRate=acksSent-prevAcksSent;
						if(prevNAcksSent>=0) nAcksSentRate=nAcksSent-prevNAcksSent;
						if(prevDeclineReceived>=0) declineReceivedRate=declineReceived-prevDeclineReceived;
						if(prevInformReceived>=0) informReceivedRate=informReceived-prevInformReceived;


						// When timeSinceLastTest is zero or less, the raw differences are reported
						// unchanged.
						if (timeSinceLastTest > 0) {
								discMsgRecivedRate = discMsgRecivedRate / timeSinceLastTest;
								reqReceivedRate = reqReceivedRate / timeSinceLastTest;
								releaseReceivedRate = releaseReceivedRate / timeSinceLastTest;
								offerSentRate = offerSentRate / timeSinceLastTest;
								acksSentRate = acksSentRate / timeSinceLastTest;
								nAcksSentRate = nAcksSentRate / timeSinceLastTest;
								declineReceivedRate = declineReceivedRate / timeSinceLastTest;
								informReceivedRate = informReceivedRate / timeSinceLastTest;

						}

						// A negative rate appears when a counter falls, for example from 500 to 20
						// after a reset, or when the current read failed and returned -5. Both
						// cases are reported as -5.
						if(discMsgRecivedRate<0)discMsgRecivedRate=-5;
						if(reqReceivedRate<0)reqReceivedRate=-5;
						if(releaseReceivedRate<0)releaseReceivedRate=-5;
						if(offerSentRate<0)offerSentRate=-5;
						if(acksSentRate<0)acksSentRate=-5;
						if(nAcksSentRate<0)nAcksSentRate=-5;
						if(declineReceivedRate<0)declineReceivedRate=-5;
						if(informReceivedRate<0)informReceivedRate=-5;

						measureArray.add(new Double(discMsgRecivedRate));
						measureArray.add(new Double(reqReceivedRate));
						measureArray.add(new Double(releaseReceivedRate));
						measureArray.add(new Double(offerSentRate));
						measureArray.add(new Double(acksSentRate));
						measureArray.add(new Double(nAcksSentRate));
						measureArray.add(new Double(declineReceivedRate));
						measureArray.add(new Double(informReceivedRate));

						addNewMeasure(measureArray);

						// Stored after reporting, even a failed -5 reading, which makes that
						// counter skip its difference and report -5 on the next cycle. An
						// exception earlier in the try leaves every prev value from the cycle
						// before.
						prevDiscMsgRecived=discMsgRecived;
						prevReqReceived=reqReceived;
						prevReleaseReceived=releaseReceived;
						prevOfferSent = offerSent;
						prevAcksSent = acksSent;
						prevNAcksSent = nAcksSent;
						prevDeclineReceived = declineReceived;
						prevInformReceived= informReceived;

				} catch (Exception e) {
						e.printStackTrace();

				}

		}


		/**
		 * Runs one SNMP query and parses each returned value, so the last entry wins. A failed
		 * query, an empty reply or a last value that is not a number returns -5.
		 */
		public double getMeasure(String c){

				boolean isOk=runSnmpCmdForOid(c);
				double measure=-5;
				String val="";


				if(isOk){
						for(int i=0;i<lhs.length;i++){
								String mval=rhs[i];
								try{
										measure=(Double.parseDouble(mval));
								}catch(Exception ex){
										measure=-5;
										ex.printStackTrace();
								}
						}
				}

				return measure;

		}



}
