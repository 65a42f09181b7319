/*
 * Counts the printers of an IBM i system by device status and reports the seventeen counts as one
 * row of measures, keeping a text description of each printer for drill-down. computeMeasures
 * connects through AS400Helper, lists printers with PrinterList, reads a set of attributes per
 * printer, joins them with "~!~" into a description, and files it under the bucket that matches
 * the device status. After the loop it stores each non-empty bucket in ddHash under a status key
 * and passes the counts to addNewMeasure. ddHash is rebuilt on every run and emptied by freeTest.
 */
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.PrintObject;
import com.ibm.as400.access.PrinterList;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class AS400PrinterTest extends GenericTest {

	private String userID = null;
	private String password = null;
	private String system = null;
	/**
	 * Caps how many printers are examined per run; the Printer_limit parameter overrides it.
	 */
	private int pextLimit = 100; // By default only 100 printers are taken.
									
	private String activeStr = "*ACTIVE";
	private String inActiveStr = "*INACTIVE";

	public AS400PrinterTest(String[] args) {
		super(args);
		isNewDynamicInfoTest = true;
		needAgentlessDD = true;
		system = getValueForParam("ServerName");
		userID = getValueForParam("UserID");
		password = getValueForParam("Password");
		String printer_limit = getValueForParam("Printer_limit");
		// A blank or missing Printer_limit keeps the default of 100; a non-numeric value makes
		// parseInt throw out of the constructor.
		if ((printer_limit != null) && (printer_limit.trim().length() > 0)) {
			pextLimit = Integer.parseInt(printer_limit);
		}
		setMeasureCount(measureCount);
	} //end of Constructor	
	
	/**
	 * Drops the drill-down lists by swapping in an empty table.
	 */
	public void freeTest(){
		ddHash = new Hashtable();
		return;
	}

	/**
	 * Maps a status key such as HELD to the descriptions of printers in that status; only keys
	 * with at least one printer are present.
	 */
	public Hashtable ddHash = new Hashtable();
	
	public void computeMeasures(Hashtable params) {
		int count = 0;
		AS400 system_connect = null;
		// A fresh table per run means keys from an earlier run do not survive when their status
		// has no printers now.
		ddHash = new Hashtable();
			try{
				system_connect = AS400Helper.getAS400Instance(system,userID,password,this);
				PrinterList pl = new PrinterList(system_connect);
				// The list is filled synchronously before getObjects is read, so the enumeration
				// below holds every printer found.
				pl.openSynchronously();
				int varied_off_count = 0;
				int varied_off_pend_count = 0;
				int varied_on_pend_count = 0;
				int varied_on_count = 0;
				int conn_pend_count = 0;
				int active_count = 0;
				int active_waiting_writer_count = 0;
				int held_count = 0;
				int power_off_count = 0;
				int recovery_pend_count = 0;
				int recovery_canceled_count = 0;
				int faild_count = 0;
				int faild_waiting1writer_count = 0;
				int being_serviced_count = 0;
				int damaged_count = 0;
				int locked_count = 0;
				int unknown_count = 0;
				// Field separator inside each description string.
				String seperator = "~!~";
				ArrayList varied_offDescriptionList = new ArrayList();
				ArrayList varied_off_pendDescriptionList = new ArrayList();
				ArrayList varied_on_pendDescriptionList = new ArrayList();
				ArrayList varied_onDescriptionList = new ArrayList();
				ArrayList conn_pendDescriptionList = new ArrayList();
				ArrayList activeDescriptionList = new ArrayList();
				ArrayList active_waiting_writerDescriptionList = new ArrayList();
				ArrayList heldDescriptionList = new ArrayList();
				ArrayList power_offDescriptionList = new ArrayList();
				ArrayList recovery_pendDescriptionList = new ArrayList();
				ArrayList recovery_canceledDescriptionList = new ArrayList();
				ArrayList failedDescriptionList = new ArrayList();
				ArrayList failed_waiting1writerDescriptionList = new ArrayList();
				ArrayList being_servicedDescriptionList = new ArrayList();
				ArrayList damagedDescriptionList = new ArrayList();
				ArrayList lockedDescriptionList = new ArrayList();
				ArrayList unknownDescriptionList = new ArrayList();
				
				Enumeration printerList = pl.getObjects();
				// The limit is checked before each printer, so with pextLimit 100 and 150 printers
				// only the first 100 are counted and described.
				while ((printerList.hasMoreElements()) && (count < pextLimit)) {
					HashMap hm = new HashMap();
					count++;
					String status = "";
					String wsc = "";
					String queueName = "";
					String jobUser = "";
					String jobName = "";
					String screenSize = "";
					String drawerTrayMaximum = "";
					String device = "";
					String currentJobName = "";
					String currentWriterJobNumber = "";
					PrintObject device_provider = (PrintObject)printerList.nextElement();
					// update refreshes the printer's attributes before any are read.
					device_provider.update();
					// This read is outside the per-attribute tries; if it throws, the outer catch
					// ends the whole run and no measures are reported.
					String path = device_provider.getStringAttribute(-6);
					int int_status;
					int areaTotal;
					// Each attribute read has its own try and falls back to "-" (or "0" for
					// screenSize), so one unreadable attribute does not lose the printer.
					try{
						status = device_provider.getStringAttribute(89);
					}catch(Exception e){
						status = "-";
					}
					try{
						wsc = device_provider.getStringAttribute(121);
					}catch(Exception e){
						wsc = "-";
					}
					try{
						screenSize = device_provider.getStringAttribute(122);
					}catch(Exception e){
						screenSize = "0";
					}
					try{
						drawerTrayMaximum = device_provider.getStringAttribute(123);
					}catch(Exception e){
						drawerTrayMaximum = "-";
					}
					try{
						device_provider.getIntegerAttribute(111).intValue();
					}catch(Exception e){
						// value not used
					}
					try{
						queueName = device_provider.getStringAttribute(104);
					}catch(Exception e){
						queueName = "-";
					}
					try{
						int_status = device_provider.getIntegerAttribute(105).intValue();
					}catch(Exception e){
						int_status = 0;
					}
					try{
						areaTotal = (device_provider.getIntegerAttribute(310).intValue() * device_provider.getIntegerAttribute(311).intValue());
					}catch(Exception e){
						areaTotal = 0;
					}
					// Takes the text between the last "/" and the last "." of the path, so
					// "/QSYS.LIB/PRT01.DEVD" gives "PRT01"; a path without "/" is used whole, and
					// a null path or one with no "." after the last "/" falls back to "-".
					try{
						if(path.indexOf("/") != -1)
							device = path.substring(path.lastIndexOf("/")+1,path.lastIndexOf("."));
						else
							device = path;
					}catch(Exception e){
						device = "-";
					}
					try{
						jobUser = device_provider.getStringAttribute(75);
					}catch(Exception e){
						jobUser = "-";
					}
					try{
						jobName = device_provider.getStringAttribute(38);
					}catch(Exception e){
						jobName = "-";
					}
					try{
						currentJobName = device_provider.getStringAttribute(65);
					}catch(Exception e){
						currentJobName = "-";
					}
					try{
						currentWriterJobNumber = device_provider.getStringAttribute(197);
					}catch(Exception e){
						currentWriterJobNumber = "-";
					}
					
					// Eleven fields joined in this fixed order, starting with status, jobName and
					// currentJobName; anything splitting on the separator must keep the same
					// order.
					String description=status+seperator+jobName+seperator+currentJobName+seperator+wsc+seperator+screenSize+seperator+drawerTrayMaximum+seperator+currentWriterJobNumber+seperator+queueName+seperator+int_status+seperator+device+seperator+jobUser;
						// Each printer lands in at most one bucket; a status value not listed
						// here, or a failed status read, leaves it uncounted though it still
						// counts toward pextLimit.
						try{
							int device_status = device_provider.getIntegerAttribute(199).intValue();
							if(device_status == 0){ //"Varied off"
								varied_off_count++;
								varied_offDescriptionList.add(new String(description));
							}else if(device_status == 10){ //"Vary off pending"
								varied_off_pend_count++;
								varied_off_pendDescriptionList.add(new String(description));
							}else if(device_status == 20){ //"Varied on pending"
								varied_on_pend_count++;
								varied_on_pendDescriptionList.add(new String(description));
							}else if(device_status == 30){ //"Varied on"
								varied_on_count++;
								varied_onDescriptionList.add(new String(description));
							}else if(device_status == 40){ //"Connect pending"
								conn_pend_count++;
								conn_pendDescriptionList.add(new String(description));
							}else if(device_status == 60){ //"Active"
								active_count++;
								activeDescriptionList.add(new String(description));
							}else if(device_status == 66){ //"Active writer"
								active_waiting_writer_count++;
								active_waiting_writerDescriptionList.add(new String(description));
							}else if(device_status == 70){ //"Held"
								held_count++;
								heldDescriptionList.add(new String(description));
							}else if(device_status == 75){ //"Powered off"
								power_off_count++;
								power_offDescriptionList.add(new String(description));
							}else if(device_status == 80){ //"Recovery pending"
								recovery_pend_count++;
								recovery_pendDescriptionList.add(new String(description));
							}else if(device_status == 90){ //"Recovery canceled"
								recovery_canceled_count++;
								recovery_canceledDescriptionList.add(new String(description));
							}else if(device_status == 100){ //"Failed"
								faild_count++;
								failedDescriptionList.add(new String(description));
							}else if(device_status == 106){ //"Failed writer"
								faild_waiting1writer_count++;
								failed_waiting1writerDescriptionList.add(new String(description));
							}else if(device_status == 110){ //"Being serviced"
								being_serviced_count++;
								being_servicedDescriptionList.add(new String(description));
							}else if(device_status == 111){ //"Damaged"
								damaged_count++;
								damagedDescriptionList.add(new String(description));
							}else if(device_status == 112){ //"Locked"
								locked_count++;
								lockedDescriptionList.add(new String(description));
							}else if(device_status == 113){ //"Unknown"
								unknown_count++;
								unknownDescriptionList.add(new String(description));
							}
						}catch(Exception e){
							String temp_device_status = "-";
						}
					}
					// Seventeen counts in the same order as the status checks above; every run
					// sends all seventeen, zeros included.
					ArrayList measures=new ArrayList();
					measures.add(new Double((double)varied_off_count));
					measures.add(new Double((double)varied_off_pend_count));
					measures.add(new Double((double)varied_on_pend_count));
					measures.add(new Double((double)varied_on_count));
					measures.add(new Double((double)conn_pend_count));
					measures.add(new Double((double)active_count));
					measures.add(new Double((double)active_waiting_writer_count));
					measures.add(new Double((double)held_count));
					measures.add(new Double((double)power_off_count));
					measures.add(new Double((double)recovery_pend_count));
					measures.add(new Double((double)recovery_canceled_count));
					measures.add(new Double((double)faild_count));
					measures.add(new Double((double)faild_waiting1writer_count));
					measures.add(new Double((double)being_serviced_count));
					measures.add(new Double((double)damaged_count));
					measures.add(new Double((double)locked_count));
					measures.add(new Double((double)unknown_count));
					if(debug)System.out.println("[" + entity + "]  MeasureList =" + measures);
					// Only non-empty buckets become ddHash keys, so a run with three held printers
					// and nothing else yields just HELD.
					if((varied_offDescriptionList != null) && (varied_offDescriptionList.size()>0)){
						ddHash.put("VARIED_OFF", varied_offDescriptionList);
					}
					if((varied_off_pendDescriptionList != null) && (varied_off_pendDescriptionList.size()>0)){
						ddHash.put("VARY_OFF_PENDING", varied_off_pendDescriptionList);
					}
					if((varied_on_pendDescriptionList != null) && (varied_on_pendDescriptionList.size()>0)){
						ddHash.put("VARY_ON_PENDING", varied_on_pendDescriptionList);
					}
					if((varied_onDescriptionList != null) && (varied_onDescriptionList.size()>0)){
						ddHash.put("VARY_ON", varied_onDescriptionList);
					}
					if((conn_pendDescriptionList != null) && (conn_pendDescriptionList.size()>0)){
						ddHash.put("CONNECT_PENDING", conn_pendDescriptionList);
					}
					if((activeDescriptionList != null) && (activeDescriptionList.size()>0)){
						ddHash.put("ACTIVE", activeDescriptionList);
					}
					if((active_waiting_writerDescriptionList != null) && (active_waiting_writerDescriptionList.size()>0)){
						ddHash.put("ACTIVE_WRITER", active_waiting_writerDescriptionList);
					}
					if((heldDescriptionList != null) && (heldDescriptionList.size()>0)){
						ddHash.put("HELD", heldDescriptionList);
					}
					if((power_offDescriptionList != null) && (power_offDescriptionList.size()>0)){
						ddHash.put("POWERED_OFF", power_offDescriptionList);
					}
					if((recovery_pendDescriptionList != null) && (recovery_pendDescriptionList.size()>0)){
						ddHash.put("RECOVERY_PENDING", recovery_pendDescriptionList);
					}
					if((recovery_canceledDescriptionList != null) && (recovery_canceledDescriptionList.size()>0)){
						ddHash.put("RECOVER_CANCELED", recovery_canceledDescriptionList);
					}
					if((failedDescriptionList != null) && (failedDescriptionList.size()>0)){
						ddHash.put("FAILED", failedDescriptionList);
					}
					if((failed_waiting1writerDescriptionList != null) && (failed_waiting1writerDescriptionList.size()>0)){
						ddHash.put("FAILED_WRITER", failed_waiting1writerDescriptionList);
					}
					if((being_servicedDescriptionList != null) && (being_servicedDescriptionList.size()>0)){
						ddHash.put("BEING_SERVICED", being_servicedDescriptionList);
					}
					if((damagedDescriptionList != null) && (damagedDescriptionList.size()>0)){
						ddHash.put("DAMAGED", damagedDescriptionList);
					}
					if((lockedDescriptionList != null) && (lockedDescriptionList.size()>0)){
						ddHash.put("LOCKED", lockedDescriptionList);
					}
					if((unknownDescriptionList != null) && (unknownDescriptionList.size()>0)){
						ddHash.put("UNKNOWN", unknownDescriptionList);
					}
					if(debug){
						System.out.println("[" + entity + "] measures =>" + measures + " and the ddHash =>" + ddHash);
					}
					// Counts are reported only after the loop finishes; an error anywhere before
					// this leaves the run with no measures.
					addNewMeasure(measures);
				// Only the command service is disconnected, here and in the catch below; the catch
				// skips it when no connection was made.
				system_connect.disconnectService(com.ibm.as400.access.AS400.COMMAND);
			}catch(Exception e){
				System.out.println("Error "+e);
				if(system_connect != null){
					system_connect.disconnectService(com.ibm.as400.access.AS400.COMMAND);
				} 
			}
		}  //end of computeMeasures(Hashtable params)

	/**
	 * Runs one collection from the command line with an empty parameter table.
	 */
	public static void main(String[] args) {
		AS400PrinterTest test = new AS400PrinterTest(args);
		Hashtable dummy = new Hashtable();
		test.computeMeasures(dummy);
	}
}//end of class
