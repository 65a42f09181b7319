/*
 * Reports, for each network interface of the current reporting name, five state values and eight
 * traffic counters turned into per-run deltas. It also keeps descriptive details for
 * UCSCsSrvNicsTest_DD to read. computeMeasures reads two inherited tables keyed by reportingName,
 * one of interface entries and one of vnic statistics, and joins each interface to its statistics
 * by appending "/vnic-stats" to its key. It then passes a 13-value list to addNewMeasure. The raw
 * counters of each run are kept in prevValueHash so the next run can subtract them, and
 * vNicsDDHash is rebuilt on each run for the detail class.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UCSCsSrvNicsTest extends UCSTestBase
{
	/**
	 * Maps a trimmed interface key to a nine-element list: id, vendor, vnicDn, pciAddr, mac,
	 * originalMac, purpose, name, ifType, with "-" for missing values. It is public because
	 * UCSCsSrvNicsTest_DD reads it by casting its EgTest to this class and relies on this order.
	 */
	public Hashtable vNicsDDHash = new Hashtable();

	/**
	 * Maps a trimmed interface key to the eight raw counters of the last completed run, in the
	 * order bytesRx, bytesTx, packetsRx, packetsTx, droppedRx, droppedTx, errorsRx, errorsTx.
	 */
	private Hashtable prevValueHash = new Hashtable();

	public UCSCsSrvNicsTest(String[] argus) {
		super(argus);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	/**
	 * Empties the detail table so the detail class finds nothing until the next computeMeasures;
	 * prevValueHash is left as it is.
	 */
	public void freeTest() {
		vNicsDDHash = new Hashtable();
	}

	/**
	 * This function gets the server network adapter parameters
	 * @param params
	 */
	public void computeMeasures(Hashtable params)
	{
		try {
			collectMetrics();
			
			//Collecting Adaptor EthIf Metrics
			ArrayList adaptorEthIfMetricsList 	= 	null;
			ArrayList adaptorVnicStatsMetricsList = 	null;
			
			if (equipmentChassisServersAdaptorHostEthIfHash.containsKey(reportingName)) {
				adaptorEthIfMetricsList = (ArrayList)equipmentChassisServersAdaptorHostEthIfHash.get(reportingName);
			}
			
			if (equipmentChassisServersAdaptorVnicStatsHash.containsKey(reportingName)) {
				adaptorVnicStatsMetricsList = (ArrayList)equipmentChassisServersAdaptorVnicStatsHash.get(reportingName);
			}

			Hashtable adaptorEthIfMetricsHash 	= 	null;
			Hashtable adaptorVnicStatsHash		=	null;
			
			if (adaptorEthIfMetricsList != null && adaptorEthIfMetricsList.size() > 0) {
				adaptorEthIfMetricsHash = getValueAsHashtable(adaptorEthIfMetricsList);
			}
			
			if (adaptorVnicStatsMetricsList != null && adaptorVnicStatsMetricsList.size() > 0) {
				adaptorVnicStatsHash = getValueAsHashtable(adaptorVnicStatsMetricsList);
			}

			// With no interface entries the stored counters are discarded, so the next run that
			// sees interfaces has no previous values to subtract.
			if (adaptorEthIfMetricsHash == null || adaptorEthIfMetricsHash.size() == 0) {
				prevValueHash = new Hashtable();
				return;
			}

			String adminState 			= "";
			String operState 			= "";
			String operability			= "";
			String discovery 			= "";
			String presence = "";
			String id       = "";
			String vendor   = "";
			String vnicDn   = "";
			String pciAddr  = "";
			String mac      = "";
			String originalMac  = "";
			String purpose      = "";
			String name     = "";
			String ifType   = "";
			
			Hashtable adaptorEthIfMeasureHash = null;
			Hashtable adaptorVnicStatsMeasureHash =	null;
			// New counters go into a separate table that replaces prevValueHash only after the
			// loop ends. Lookups in this run therefore still see the previous run, interfaces
			// missing from this run are dropped, and an exception keeps the older table.
			Hashtable prevValueHashTemp = new Hashtable();

			// Rebuilt on each run so that interfaces which vanished stop getting detail lines.
			vNicsDDHash = new Hashtable();			
			
			for (Enumeration e = adaptorEthIfMetricsHash.keys(); e.hasMoreElements();)
			{
				String srvNICHashKey = (String)e.nextElement();
				if (srvNICHashKey == null || srvNICHashKey.length() == 0)
					continue;

				adaptorEthIfMeasureHash = (Hashtable)adaptorEthIfMetricsHash.get(srvNICHashKey);
				
				if (adaptorEthIfMeasureHash == null || adaptorEthIfMeasureHash.size() == 0)
					continue;

				// These can be null when a property is absent; the detail fields among them are
				// replaced with "-" further down.
				adminState							= (String)adaptorEthIfMeasureHash.get("adminState");
				operState							= (String)adaptorEthIfMeasureHash.get("operState");
				operability							= (String)adaptorEthIfMeasureHash.get("operability");
				discovery							= (String)adaptorEthIfMeasureHash.get("discovery");
				presence 							= (String)adaptorEthIfMeasureHash.get("presence");
				id									= (String)adaptorEthIfMeasureHash.get("id");
				vendor								= (String)adaptorEthIfMeasureHash.get("vendor");
				vnicDn								= (String)adaptorEthIfMeasureHash.get("vnicDn");
				pciAddr								= (String)adaptorEthIfMeasureHash.get("pciAddr");
				mac									= (String)adaptorEthIfMeasureHash.get("mac");
				originalMac							= (String)adaptorEthIfMeasureHash.get("originalMac");
				purpose								= (String)adaptorEthIfMeasureHash.get("purpose");
				name								= (String)adaptorEthIfMeasureHash.get("name");
				ifType								= (String)adaptorEthIfMeasureHash.get("ifType");
				
				String bytesRx		= 	"";
				String bytesTx		= 	"";
				String packetsRx	=	"";
				String packetsTx	=	"";
				String droppedRx	=	"";
				String droppedTx	=	"";
				String errorsRx		=	"";
				String errorsTx		=	"";
				
				//Collecting Adaptor Vnic Stats From Hashtable
				if (adaptorVnicStatsHash != null &&
						adaptorVnicStatsHash.containsKey(srvNICHashKey + "/vnic-stats")){
					adaptorVnicStatsMeasureHash	= (Hashtable)adaptorVnicStatsHash.get(srvNICHashKey + "/vnic-stats");
					if (adaptorVnicStatsMeasureHash != null && adaptorVnicStatsMeasureHash.size() > 0){
						bytesRx		= 	(String)adaptorVnicStatsMeasureHash.get("bytesRx");
						bytesTx		= 	(String)adaptorVnicStatsMeasureHash.get("bytesTx");
						packetsRx	=	(String)adaptorVnicStatsMeasureHash.get("packetsRx");
						packetsTx	=	(String)adaptorVnicStatsMeasureHash.get("packetsTx");
						droppedRx	=	(String)adaptorVnicStatsMeasureHash.get("droppedRx");
						droppedTx	=	(String)adaptorVnicStatsMeasureHash.get("droppedTx");
						errorsRx	=	(String)adaptorVnicStatsMeasureHash.get("errorsRx");
						errorsTx	=	(String)adaptorVnicStatsMeasureHash.get("errorsTx");
					}
				}
				
				double adminStateValue 			= 	getAdapterAdminState(adminState);
				double operStateValue 			= 	getEquipmentOperabilityState(operState);
				double operabilityValue 		= 	getEquipmentOperabilityState(operability);
				double discoveryValue 			= 	getEtherSatelliteConnDiscoveryState(discovery);
				double presenceValue			= 	getEquipmentPresenceState(presence);
				
				double bytesRxValue				=	getDoubleValue(bytesRx);
				double bytesTxValue				=	getDoubleValue(bytesTx);
				double packetsRxValue			=	getDoubleValue(packetsRx);
				double packetsTxValue			=	getDoubleValue(packetsTx);
				double droppedRxValue			=	getDoubleValue(droppedRx);
				double droppedTxValue			=	getDoubleValue(droppedTx);
				double errorsRxValue			=	getDoubleValue(errorsRx);
				double errorsTxValue			=	getDoubleValue(errorsTx);

				// Only the first segment is removed, e.g. "a/b/c" becomes "b/c". This trimmed key
				// names the measure and keys both vNicsDDHash and prevValueHash, so it must come
				// out the same between runs.
				if (srvNICHashKey.indexOf("/") > -1) {
					srvNICHashKey 	=	srvNICHashKey.substring(srvNICHashKey.indexOf("/") + 1);
				}
								
				ArrayList ddList = new ArrayList();
				id      = (id != null && id.length() > 0)		    ? id		: "-";
				vendor  = (vendor != null && vendor.length() > 0)	? vendor	: "-";
				vnicDn  = (vnicDn != null && vnicDn.length() > 0)	? vnicDn	: "-";
				pciAddr = (pciAddr != null && pciAddr.length() > 0)	? pciAddr	: "-";
				mac     = (mac != null && mac.length() > 0)	? mac		: "-";
				originalMac = (originalMac != null && originalMac.length() > 0)	? originalMac	: "-";
				purpose = (purpose != null && purpose.length() > 0)	? purpose	: "-";
				name    = (name != null && name.length() > 0)	? name		: "-";
				ifType 	= (ifType != null && ifType.length() > 0)	? ifType	: "-";

				ddList.add(id);
				ddList.add(vendor);
				ddList.add(vnicDn);
				ddList.add(pciAddr);
				ddList.add(mac);
				ddList.add(originalMac);
				ddList.add(purpose);
				ddList.add(name);
				ddList.add(ifType);
				vNicsDDHash.put(srvNICHashKey, ddList);
				
				// -1 marks a missing previous value; a stored list with fewer than eight entries
				// is ignored as well.
				double prevValueBytesRx 		=	-1;
				double prevValueBytesTx			=	-1;
				double prevValuePacketsRx		=	-1;
				double prevValuePacketsTx		=	-1;
				double prevValueDroppedRx		=	-1;
				double prevValueDroppedTx		=	-1;
				double prevValueErrorsRx		=	-1;
				double prevValueErrorsTx		=	-1;
												
				if (prevValueHash != null && prevValueHash.containsKey(srvNICHashKey)) {
					ArrayList prevValueList = (ArrayList)prevValueHash.get(srvNICHashKey);
					if (prevValueList != null && prevValueList.size() >= 8) {
						prevValueBytesRx	=	((Double)prevValueList.get(0));
						prevValueBytesTx	=	((Double)prevValueList.get(1));
						prevValuePacketsRx	=	((Double)prevValueList.get(2));
						prevValuePacketsTx	=	((Double)prevValueList.get(3));
						prevValueDroppedRx	=	((Double)prevValueList.get(4));
						prevValueDroppedTx	=	((Double)prevValueList.get(5));
						prevValueErrorsRx	=	((Double)prevValueList.get(6));
						prevValueErrorsTx	=	((Double)prevValueList.get(7));						
					} 
				} 
				
				// The current raw values are saved for the next run whether or not a delta is
				// produced now.
				ArrayList prevValArrayList	= 	new ArrayList();
				prevValArrayList.add(new Double(bytesRxValue));
				prevValArrayList.add(new Double(bytesTxValue));
				prevValArrayList.add(new Double(packetsRxValue));
				prevValArrayList.add(new Double(packetsTxValue));
				prevValArrayList.add(new Double(droppedRxValue));
				prevValArrayList.add(new Double(droppedTxValue));
				prevValArrayList.add(new Double(errorsRxValue));
				prevValArrayList.add(new Double(errorsTxValue));
				
				prevValueHashTemp.put(srvNICHashKey,prevValArrayList);
								
				// Each delta is current minus previous. It is -1 when timeSinceLastTest is
				// negative or there is no previous value; a previous value below zero counts as
				// none.
				double bytesRxDeltaValue		=	-1;
				double bytesTxDeltaValue		=	-1;
				double packetsRxDeltaValue		=	-1;
				double packetsTxDeltaValue		=	-1;
				double droppedRxDeltaValue		=	-1;
				double droppedTxDeltaValue		=	-1;
				double errorsRxDeltaValue		=	-1;
				double errorsTxDeltaValue		=	-1;
				// 1024 × 1024, used to scale the byte deltas.
				double mUnit					=	1048576;
				
				if (timeSinceLastTest < 0 || prevValueBytesRx < 0) {
					bytesRxDeltaValue		=	-1;
					
				} else {

					bytesRxDeltaValue 	=	bytesRxValue - prevValueBytesRx;
				
				}
				
				if (timeSinceLastTest < 0 || prevValueBytesTx < 0) {
					bytesTxDeltaValue		=	-1;
				} else {
					bytesTxDeltaValue 		=	bytesTxValue - prevValueBytesTx;
				}
				
				if (timeSinceLastTest < 0 || prevValuePacketsRx < 0) {
					packetsRxDeltaValue	=	-1;
				} else {
					packetsRxDeltaValue 	=	packetsRxValue - prevValuePacketsRx;
				}

				if (timeSinceLastTest < 0 || prevValuePacketsTx < 0) {
					packetsTxDeltaValue	=	-1;
				} else {
					packetsTxDeltaValue 	=	packetsTxValue - prevValuePacketsTx;
				}
				
				if (timeSinceLastTest < 0 || prevValueDroppedRx < 0) {
					droppedRxDeltaValue	=	-1;
				} else {
					droppedRxDeltaValue 	=	droppedRxValue - prevValueDroppedRx;
				}
				
				if (timeSinceLastTest < 0 || prevValueDroppedTx < 0) {
					droppedTxDeltaValue	=	-1;
				} else {
					droppedTxDeltaValue 	=	droppedTxValue - prevValueDroppedTx;
				}
				
				if (timeSinceLastTest < 0 || prevValueErrorsRx < 0) {
					errorsRxDeltaValue	=	-1;
				} else {
					errorsRxDeltaValue 	=	errorsRxValue - prevValueErrorsRx;
				}
				
				if (timeSinceLastTest < 0 || prevValueErrorsTx < 0) {
					errorsTxDeltaValue	=	-1;
				} else {
					errorsTxDeltaValue 	=	errorsTxValue - prevValueErrorsTx;
				}
								
				// With a positive timeSinceLastTest, any negative delta becomes -5, including the
				// -1 for a missing previous value and a counter that went down. With
				// timeSinceLastTest exactly zero, deltas stay as computed, so a decrease can
				// remain negative.
				if (timeSinceLastTest > 0) {
					bytesRxDeltaValue = (bytesRxDeltaValue < 0) ? -5 : bytesRxDeltaValue;
					bytesTxDeltaValue = (bytesTxDeltaValue < 0) ? -5 : bytesTxDeltaValue;
					packetsRxDeltaValue = (packetsRxDeltaValue < 0) ? -5 : packetsRxDeltaValue;
					packetsTxDeltaValue = (packetsTxDeltaValue < 0) ? -5 : packetsTxDeltaValue;
					droppedRxDeltaValue = (droppedRxDeltaValue < 0) ? -5 : droppedRxDeltaValue;
					droppedTxDeltaValue = (droppedTxDeltaValue < 0) ? -5 : droppedTxDeltaValue;
					errorsRxDeltaValue = (errorsRxDeltaValue < 0) ? -5 : errorsRxDeltaValue;
					errorsTxDeltaValue = (errorsTxDeltaValue < 0) ? -5 : errorsTxDeltaValue;
				}
				
				// Only positive byte deltas are scaled, which keeps zero and the -1 and -5 markers
				// intact; e.g. previous 1048576 and current 3145728 give 2097152, reported as 2.0.
				// Packet, dropped and error deltas stay as plain counts.
				if(bytesRxDeltaValue > 0) {
					bytesRxDeltaValue	=	bytesRxDeltaValue / mUnit;
				}
				
				if(bytesTxDeltaValue > 0) {
					bytesTxDeltaValue	=	bytesTxDeltaValue / mUnit;
				}	
				
				// Thirteen values in fixed positions: operState, operability, adminState,
				// discovery, presence (not the order they were computed in), then the eight deltas
				// in counter order.
				ArrayList measureDataArray = new ArrayList();
				
				measureDataArray.add(new Double(operStateValue));					
				measureDataArray.add(new Double(operabilityValue));
				measureDataArray.add(new Double(adminStateValue));
				measureDataArray.add(new Double(discoveryValue));
				measureDataArray.add(new Double(presenceValue));
				
				//Storing Collected Value As MeasureArrayList				
				measureDataArray.add(new Double(bytesRxDeltaValue));
				measureDataArray.add(new Double(bytesTxDeltaValue));
				measureDataArray.add(new Double(packetsRxDeltaValue));
				measureDataArray.add(new Double(packetsTxDeltaValue));
				measureDataArray.add(new Double(droppedRxDeltaValue));
				measureDataArray.add(new Double(droppedTxDeltaValue));
				measureDataArray.add(new Double(errorsRxDeltaValue));
				measureDataArray.add(new Double(errorsTxDeltaValue));

				addNewMeasure(srvNICHashKey,measureDataArray);

			}
			prevValueHash =	prevValueHashTemp;
		}
		catch (Exception e) {
			System.out.println("[UCSCsSrvNicsTest] Exception occured while calling the computeMeasures method " + e);
			String stackTrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity, stackTrace);
			e.printStackTrace();
		}
	}

}
