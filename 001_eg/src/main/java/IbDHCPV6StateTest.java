/*
 * Reports nine DHCPv6 message counters read over SNMP as rates per interval. Each cycle reads the
 * counters with getMeasure and takes the difference from the readings stored in the prev fields.
 * It divides by timeSinceLastTest when that is positive, maps negative results to -5, prints the
 * row to standard output and passes it to addNewMeasure. The readings are then saved for the next
 * cycle, so a rate needs two cycles in a row and the first cycle reports -5 throughout.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class IbDHCPV6StateTest extends EgSnmpGenericTest{
		/**
		 * Readings from the previous cycle; -5 means none yet and suppresses the difference for
		 * that counter.
		 */
		double prevSolicitMsgRecived=-5;
		double prevReqReceived=-5;
		double prevReleaseReceived=-5;
		double prevAdvertiseMsgSent = -5;
		double prevReplyMsgSent = -5;
		double prevRenewMsgSent = -5;
		double prevRebindMsgSent = -5;
		double prevDeclineReceived = -5;
		double prevInformReqReceived = -5;
		boolean isFirst = true;

		public IbDHCPV6StateTest(String args[]){
				super(args);
				setMeasureCount(9);
				// These SNMP settings come from the test's parameters and are in place before
				// computeMeasures first queries.
				snmpPortNo = getValueForParam("snmpPort");
				snmpVersion = getValueForParam("snmpVersion");
				community = getValueForParam("snmpCommunity");
				isNewDynamicInfoTest=true;
		}

		public void computeMeasures(Hashtable h) {

				try {

						double solicitMsgRecived=getMeasure(".1.3.6.1.4.1.7779.3.1.1.4.2.3.1");
						double reqReceived=getMeasure(".1.3.6.1.4.1.7779.3.1.1.4.2.3.2"); //request receieved
						double releaseReceived=getMeasure(".1.3.6.1.4.1.7779.3.1.1.4.2.3.3");//Release Received
						double advertiseMsgSent=getMeasure(".1.3.6.1.4.1.7779.3.1.1.4.2.3.4"); //AdvertiseMsgSent
						double replyMsgSent=getMeasure(".1.3.6.1.4.1.7779.3.1.1.4.2.3.5");
						double renewMsgSent=getMeasure(".1.3.6.1.4.1.7779.3.1.1.4.2.3.6");
						double rebindMsgSent=getMeasure(".1.3.6.1.4.1.7779.3.1.1.4.2.3.7");
						double declineReceived=getMeasure(".1.3.6.1.4.1.7779.3.1.1.4.2.3.8"); //DECLINE RECEIVED
						double informReqReceived=getMeasure(".1.3.6.1.4.1.7779.3.1.1.4.2.3.9"); //INFORM REQUEST RECEIVED


						ArrayList measureArray=new ArrayList();

						double solicitMsgRecivedRate=-5;
						double reqReceivedRate=-5;
						double releaseReceivedRate=-5;
						double advertiseMsgSentRate=-5;
						double replyMsgSentRate=-5;
						double renewMsgSentRate=-5;
						double rebindMsgSentRate=-5;
						double declineReceivedRate=-5;
						double informReceivedRate=-5;

						// Example: a solicit count of 1000 last cycle and 1090 now gives 90, and a
						// timeSinceLastTest of 45 turns that into 2. A previous value of -5 leaves
						// the rate at -5.
						if(prevSolicitMsgRecived>=0 ) solicitMsgRecivedRate=solicitMsgRecived-prevSolicitMsgRecived;
						if(prevReqReceived>=0 ) reqReceivedRate=reqReceived-prevReqReceived;
						if(prevReleaseReceived>=0) releaseReceivedRate=releaseReceived-prevReleaseReceived;
						if(prevAdvertiseMsgSent>=0) advertiseMsgSentRate=advertiseMsgSent-prevAdvertiseMsgSent;
						if(prevReplyMsgSent>=0) replyMsgSentRate=replyMsgSent-prevReplyMsgSent;
						if(prevRenewMsgSent>=0) renewMsgSentRate=renewMsgSent-prevRenewMsgSent;
						if(prevRebindMsgSent>=0) rebindMsgSentRate=rebindMsgSent-prevRebindMsgSent;
						if(prevDeclineReceived>=0) declineReceivedRate=declineReceived-prevDeclineReceived;
						if(prevInformReqReceived>=0) informReceivedRate=informReqReceived-prevInformReqReceived;


						// With a non-positive interval the differences are kept as raw counts.
						if (timeSinceLastTest > 0) {
								solicitMsgRecivedRate = solicitMsgRecivedRate / timeSinceLastTest;
								reqReceivedRate = reqReceivedRate / timeSinceLastTest;
								releaseReceivedRate = releaseReceivedRate / timeSinceLastTest;
								advertiseMsgSentRate = advertiseMsgSentRate / timeSinceLastTest;
								replyMsgSentRate = replyMsgSentRate / timeSinceLastTest;
								renewMsgSentRate = renewMsgSentRate / timeSinceLastTest;
								rebindMsgSentRate = rebindMsgSentRate / timeSinceLastTest;
								declineReceivedRate = declineReceivedRate / timeSinceLastTest;
								informReceivedRate = informReceivedRate / timeSinceLastTest;

						}

						// Negatives come from a counter that went down between cycles or from a
						// failed current read of -5. For example, prev 40 and now -5 give -45,
						// which is reported as -5.
						if(solicitMsgRecivedRate<0)solicitMsgRecivedRate=-5;
						if(reqReceivedRate<0)reqReceivedRate=-5;
						if(releaseReceivedRate<0)releaseReceivedRate=-5;
						if(advertiseMsgSentRate<0)advertiseMsgSentRate=-5;
						if(replyMsgSentRate<0)replyMsgSentRate=-5;
						if(renewMsgSentRate<0)renewMsgSentRate=-5;
						if(rebindMsgSentRate<0)rebindMsgSentRate=-5;
						if(declineReceivedRate<0)declineReceivedRate=-5;
						if(informReceivedRate<0)informReceivedRate=-5;

						// Nine entries in the same order as the reads above, matching
						// setMeasureCount(9).
						measureArray.add(new Double(solicitMsgRecivedRate));
						measureArray.add(new Double(reqReceivedRate));
						measureArray.add(new Double(releaseReceivedRate));
						measureArray.add(new Double(advertiseMsgSentRate));
						measureArray.add(new Double(replyMsgSentRate));
						measureArray.add(new Double(renewMsgSentRate));
						measureArray.add(new Double(rebindMsgSentRate));
						measureArray.add(new Double(declineReceivedRate));
						measureArray.add(new Double(informReceivedRate));
						System.out.println("[IbDHCPV6StateTest]  value===>"+measureArray);
						addNewMeasure(measureArray);

						// Updated only once addNewMeasure has returned; if anything above throws,
						// the previous readings carry into the next cycle.
						prevSolicitMsgRecived=solicitMsgRecived;
						prevReqReceived=reqReceived;
						prevReleaseReceived=releaseReceived;
						prevAdvertiseMsgSent = advertiseMsgSent;
						prevReplyMsgSent = replyMsgSent;
						prevRenewMsgSent = renewMsgSent;
						prevRebindMsgSent = rebindMsgSent;
						prevDeclineReceived = declineReceived;
						prevInformReqReceived= informReqReceived;

				} catch (Exception e) {
						e.printStackTrace();

				}

		}

		/**
		 * Issues one SNMP query for the OID and parses the value of every returned entry, keeping
		 * the last. It returns -5 when the query fails, returns nothing, or its last value does
		 * not parse.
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
