/*
 * Checks whether an SNMP target answers for a configured OID and records one "label$#$status" row
 * per check for the caller. The constructor parses "-key:value" arguments into fields, normalizes
 * community, port and timeout, and builds a status key. It then calls validate, so the row list is
 * complete once construction returns. validate tests reachability first, then walks the requested
 * OID through isValidOID and, when the test and component type call for it, walks netFlowOID and
 * nBarOID through checkNetFlowSupport. Both walk methods build the same positional argument array
 * for snmpgetsubtree and share errorMsg, validationErrorMsg and snmpVersion, so a later walk can
 * overwrite text that an earlier one set.
 */
import com.eg.EgSpecsInfo;
import com.eg.snmpgetsubtree;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Uses inherited isIPReachable, ipStacktrace, sid, logMsgToStatusFile, getCurrentTime and
 * getStackTraceAsString. The public fields below are filled by the constructor and read by the
 * walk methods.
 */
public class SNMPValidator extends EgServerValidator {
	public String community = "public";
	public String snmpWalkCmd = "snmpgetsubtree";
	/**
	 * Parallel arrays set by isValidOID. lhs[i] is the index suffix left after mibName and its
	 * leading dot are removed, and rhs[i] is the matching value after '='. Both are reset to null
	 * before each parse.
	 */
	public String[] lhs;
	public String[] rhs;
	/**
	 * When true, each walk method overwrites snmpVersion with "v2" before it picks an argument
	 * layout.
	 */
	public boolean isSnmpV2 = false;
	private EgUtilities egutil = EgUtilities.createInstance();
	/**
	 * Timeout handed to egutil and to every snmpgetsubtree instance. It keeps its initial 1 when
	 * the timeout text does not parse.
	 */
	private int timeOut = 1;
	public String snmpPortNo = "161";
	public String test = "";
	public String compType = "";
	public String host = "";
	public String port = "";
	public String timeout = "";
	public String oid = "";
	/**
	 * Set to "tcp" only when -data_over_tcp is "yes" in any case, to "udp" for any other value,
	 * and left empty when the flag is absent. It is always the last element of every argument
	 * array.
	 */
	public String transportLayer = "";
	public String defaultOID = ".1.3.6.1.2.1.1.1";
	public String netFlowOID = ".1.3.6.1.4.1.9.9.387.1.7.2";
	public String nBarOID = ".1.3.6.1.4.1.9.9.244.1.1.1.1.1.1";
	public String reportingName = "";
	public String isAgentLess = "";
	public String alMode = "";
	public String alUser = "";
	public String alPassword = "";
	public boolean meAgentLess = false;
	/**
	 * Each row is a label and a status joined by "$#$". The rows are filled by validate and handed
	 * out by getValidationMsgs.
	 */
	public ArrayList validationMsgs = null;
	public String subject = "WORKING_TESTS";
	/**
	 * Status-file key, assigned once at the end of the constructor. reportingName is still "" at
	 * that point, so that segment of the key is empty.
	 */
	public String key = "";
	public String errorMsg = "error";
	/**
	 * validationErrorMsg holds the detail shown in the OID row when both walks in validate fail.
	 * Either walk method may replace it.
	 */
	public String validationMsg = "";
	public String validationErrorMsg = "";
	public boolean isWindowsOS = false;
	public boolean isFromManager = false;
	public boolean isTargetIp = true;
	public boolean isNetFlowSupportToBeValidated = false;
	public boolean isNBarSupportToBeValidated = false;
	/**
	 * Decides isPortRelevantTest from the -test value.
	 */
	EgSpecsInfo specsInfo = new EgSpecsInfo("manager");

	public String username = null;
	public String authPass = null;
	public String authType = null;
	/**
	 * context is what goes to the walk after "-n", and it is "" for an empty value or "none".
	 * contextValue keeps the raw text for error messages.
	 */
	public String context = null;
	public String snmpVersion = "v1";
	public String encryptType = null;
	public String encryptPass = null;
	public boolean isEncryptionEnabled = false;
	/**
	 * The OID last walked by isValidOID, after ".0" stripping. Its entries are matched and trimmed
	 * against it.
	 */
	public String mibName;
	public String contextValue = "";
	public boolean isPortRelevantTest = false;

	/**
	 * Parses the arguments, normalizes the parsed settings, then runs validate, so results exist
	 * as soon as the object does.
	 */
	public SNMPValidator(String[] argsarray, Boolean bool) {

		super(argsarray);

		validationMsgs = new ArrayList();

		if (argsarray != null && argsarray.length > 0) {
			for (int i = 0; i < argsarray.length; i++) {
				String arg = argsarray[i];
				String value, key;

				// Each argument must contain a colon, or substring throws and construction stops.
				// The key is the text before the first colon, matched case-insensitively with its
				// dash, and the value is everything after it, so values may contain colons. Keys
				// that match no branch are ignored.
				key = arg.substring(0, arg.indexOf(":"));
				value = arg.substring(arg.indexOf(":") + 1);
				key = key.trim();

				if (key != null && key.equalsIgnoreCase("-host")) {
					host = value;
				}

				else if (key != null && key.equalsIgnoreCase("-snmpPort")) {
					this.snmpPortNo = value;
					this.port = snmpPortNo;
				}

				else if (key != null && key.equalsIgnoreCase("-timeout")) {
					this.timeout = "1";
				}

				else if (key != null && key.equalsIgnoreCase("-snmpversion")) {
					this.snmpVersion = value;
				}

				else if (key != null && key.equalsIgnoreCase("-snmpCommunity")) {
					this.community = value;
				}
				else if (key != null && key.equalsIgnoreCase("-context")) {
					contextValue = value;

					// Both an empty value and "none" mean no context. This matters because context
					// is passed positionally in the v3 layouts.
					if (value != null && value.length() != 0
							&& !value.equalsIgnoreCase("none")) {
						this.context = value;
					} else {
						this.context = "";
					}

				} else if (key != null && key.equalsIgnoreCase("-username")) {
					this.username = value;
				} else if (key != null && key.equalsIgnoreCase("-data_over_tcp")) {
					String dataOverTcp = value;
					if (dataOverTcp != null
							&& dataOverTcp.equalsIgnoreCase("yes")) {
						this.transportLayer = "tcp";
					} else {
						this.transportLayer = "udp";
					}
				}

				else if (key != null && key.equalsIgnoreCase("-authpass")) {
					this.authPass = value;
				}

				else if (key != null && key.equalsIgnoreCase("-authtype")) {
					this.authType = value;
				}

				else if (key != null && key.equalsIgnoreCase("-oidvalue")) {
					oid = value;
				} else if (key != null && key.equalsIgnoreCase("-oid")) {
					oid = value;
				}

				else if (key != null && key.equalsIgnoreCase("-agentless")) {
					isAgentLess = value;
					// Only "y", in any case, maps to "true". Every other value maps to "false".
					if (isAgentLess != null && isAgentLess.equalsIgnoreCase("y")) {
						isAgentLess = "true";
					} else {
						isAgentLess = "false";
					}
				}

				else if (key != null && key.equalsIgnoreCase("-encryptflag")) {
					this.alMode = value;
					// Only the text "true", in any case, selects the 22-element v3 layout that
					// carries the encryption type and password.
					if (alMode.equalsIgnoreCase("true")) {
						isEncryptionEnabled = true;
					} else {
						isEncryptionEnabled = false;
					}
				}

				else if (key != null && key.equalsIgnoreCase("-encrypttype")) {
					this.encryptType = value;
				}

				else if (key != null && key.equalsIgnoreCase("-encryptpassword")) {
					this.encryptPass = value;
				}

				else if (key != null && key.equalsIgnoreCase("-test")) {
					this.test = value;
					// compType is read here, so -componenttype must come earlier in the array than
					// -test, or the flow flags stay false. When the substring matches, the value
					// must contain "@", or substring throws. For example, a value of "X@1" gives
					// testName "X".
					if (this.compType != null
							&& this.compType.toLowerCase().indexOf("cisco") > -1) {
						String testName = value.substring(0, value.indexOf("@"));
						if (testName.equalsIgnoreCase("NetFlowTest")
								|| testName.equalsIgnoreCase("TopSrcFlowTest")
								|| testName.equalsIgnoreCase("TopDstFlowTest")) {
							this.isNetFlowSupportToBeValidated = true;
						}
						if (testName.equalsIgnoreCase("NBarTest")) {
							this.isNBarSupportToBeValidated = true;
						}
					}
					// Runs for every component type, outside the substring check above.
					if (specsInfo.isPortRelevantForTest(test)) {
						this.isPortRelevantTest = true;
					}

				}

				else if (key != null && key.equalsIgnoreCase("-componenttype")) {
					compType = value;

				}

			}
		}

		// Only records the platform in isWindowsOS. Nothing in the walks reads it.
		String osName = System.getProperty("os.name");
		if (osName.toLowerCase().indexOf("win") >= 0) {
			isWindowsOS = true;
		}

		// The community is never left empty, so the v1/v2 layout always passes something after
		// "-c".
		if (community == null || (community.equals("")))
			community = "none";

		// This only checks that the port parses. On failure snmpPortNo falls back to "161", while
		// port keeps the raw text that goes into key.
		try {
			Integer.parseInt(snmpPortNo);
		} catch (NumberFormatException nfe) {
			snmpPortNo = "161";
			nfe.printStackTrace();
		}

		// A parse failure is swallowed, and timeOut keeps its initial 1.
		if (timeout != null) {
			try {
				timeOut = Integer.parseInt(timeout);
			} catch (Exception ee) {
			}
		} else {
			String sL = System.getProperty("SNMPTIMEOUT");
			if (sL != null) {
				try {
					Integer.parseInt(sL);
				} catch (Exception e) {
				}
			}
		}

		egutil.setTimeout(timeOut);

		// Hostnames fail the dotted-quad test, so isTargetIp becomes false for them.
		if (!isIpAddress(host))
			isTargetIp = false;

		// The loop's local key is out of scope here, so this assigns the field.
		key = test + "#~#" + reportingName + ":" + port + ":" + this.sid;
		validationMsgs = new ArrayList();

		// Runs last, after every field it reads has been parsed and normalized.
		this.validate();

	}

	/**
	 * Adds rows in a fixed order: the host row first, then the OID row. The flow rows come between
	 * them when the OID walk fails, and after them when it succeeds. An exception is printed and
	 * keeps whatever rows were already added.
	 */
	public void validate() {
		try {
			// If the host is unreachable, logs to the status file under subject and key, adds a
			// host row and an "NA" OID row, and skips every walk.
			boolean b = this.isIPReachable();
			if (!b) {
				errorMsg = "Host IP/Name '" + host
						+ "' is invalid or  Host IP/Name is unreachable"
						+ "#Stack Trace: " + ipStacktrace + "#"
						+ this.getCurrentTime();
				this.logMsgToStatusFile(subject, key, errorMsg);
				this.validationMsgs.add("Host IP/Name" + "$#$"
						+ "Host IP/Name  '" + host
						+ "' is invalid or Host IP/Name is unreachable");
				this.validationMsgs.add("OID and other Parameters" + "$#$"
						+ "NA");
				return;
			}

			boolean isValidOID = this.isValidOID(this.oid);

			if (!isValidOID) {
				this.validationMsgs.add("Host IP/Name" + "$#$" + "OK");
				// This walk runs before the flow checks. A failing flow check can therefore
				// replace validationErrorMsg, which the else branch below shows. It also replaces
				// lhs, rhs and mibName.
				boolean defaultOIDFlag = isValidOID(defaultOID);

				// NetFlow

				if (this.isNetFlowSupportToBeValidated) {
					if (!checkNetFlowSupport(netFlowOID)) {
						this.validationMsgs.add("NetFlow Support"
								+ "$#$" + "failed");
					} else {
						this.validationMsgs.add("NetFlow Support"
								+ "$#$" + "OK");
					}

				}

				if (this.isNBarSupportToBeValidated) {

					// nBarOID goes through the same method as netFlowOID, and only the row label
					// differs.
					if (!checkNetFlowSupport(nBarOID)) {
						this.validationMsgs.add("NBar Support"
								+ "$#$" + "failed");
					} else {
						this.validationMsgs.add("NBar Support"
								+ "$#$" + "OK");
					}

				}

				// True means the target answers for defaultOID, so the row blames the requested
				// OID. Otherwise the row carries whatever detail the last failing walk left.
				if (defaultOIDFlag) {
					this.validationMsgs
							.add("OID and other parameters"
									+ "$#$"
									+ "Snmp walk failed for OID '"
									+ this.oid
									+ "',but worked for MIB-II OIDs. Please check if SNMP is enabled for the OID '"
									+ this.oid + "'");
					return;
				} else {
					validationMsgs.add("OID and other parameters" + "$#$"
							+ this.validationErrorMsg);
					return;
				}
			}

			// Success path: the flow checks run only after both rows are already OK.
			this.validationMsgs.add("Host IP/Name" + "$#$" + "OK");
			this.validationMsgs.add("OID and other parameters" + "$#$" + "OK");

			if (this.isNetFlowSupportToBeValidated) {
				if (!checkNetFlowSupport(netFlowOID)) {
					this.validationMsgs.add("NetFlow Enabled" + "$#$"
							+ "NetFlow support not available");
				} else {
					this.validationMsgs.add("NetFlow Enabled" + "$#$"
							+ "OK");
				}
			}

			if (this.isNBarSupportToBeValidated) {
				if (!checkNetFlowSupport(nBarOID)) {
					this.validationMsgs.add("NBar Enabled" + "$#$"
							+ "NBar support not available");
				} else {
					this.validationMsgs.add("Nbar Enabled" + "$#$"
							+ "OK");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live list rather than a copy, so callers see and share later changes.
	 */
	public ArrayList getValidationMsgs() {
		return this.validationMsgs;
	}

	/**
	 * Walks the subtree of the given OID and fills lhs/rhs with the
	 * returned entries; returns true when at least one entry was found.
	 */
	public boolean isValidOID(String oidStr) {
		// Any exception, including a null list from snmpgetsubtree, ends in the catch below and
		// yields false.
		try {
			String targetOID = "";
			if (oidStr == null)
				return false;
			String[] argsarray = null;

			System.currentTimeMillis();
			// A trailing instance ".0" is stripped so the walk covers the subtree, for example
			// ".1.2.3.0" becomes ".1.2.3". The text that remains is the ".0" the last match finds,
			// which is always the terminal one here.
			if (oidStr.endsWith(".0")) {
				oidStr = oidStr.substring(0, oidStr.lastIndexOf(".0"));
			}
			if (isSnmpV2) {
				snmpVersion = "v2";
			}
			// Any version other than v1 or v2, ignoring case, takes a v3 layout. The OID sits at
			// index 8 here, at 14 in the 18-element layout and at 18 in the 22-element one. The
			// retry below patches exactly those slots, so moving an element means changing both
			// places.
			if (snmpVersion.equalsIgnoreCase("v1")
					|| snmpVersion.equalsIgnoreCase("v2")) {

				argsarray = new String[10];
				argsarray[0] = "-p";
				argsarray[1] = snmpPortNo + "";
				argsarray[2] = "-c";
				argsarray[3] = community;
				argsarray[4] = "-o";
				argsarray[5] = "-v";

				if (snmpVersion.equalsIgnoreCase("v1")) {
					argsarray[6] = "1";
				} else {
					argsarray[6] = "2";
				}
				argsarray[7] = host;
				argsarray[8] = oidStr;
				argsarray[9] = transportLayer;

			} else {
				// Without encryption, the "-x" and "-X" pairs are left out, which shifts host,
				// OID, "-n", context and transport four slots earlier.
				if (!isEncryptionEnabled) {

					argsarray = new String[18];
					argsarray[0] = "-o";
					argsarray[1] = "-w";
					argsarray[2] = "2";
					argsarray[3] = "-v";
					argsarray[4] = "3";
					argsarray[5] = "-p";
					argsarray[6] = snmpPortNo + "";
					argsarray[7] = "-u";
					argsarray[8] = username;
					argsarray[9] = "-a";
					argsarray[10] = authType;
					argsarray[11] = "-A";
					argsarray[12] = authPass;
					argsarray[13] = host;
					argsarray[14] = oidStr;
					argsarray[15] = "-n";
					argsarray[16] = context;
					argsarray[17] = transportLayer;

				} else {

					argsarray = new String[22];
					argsarray[0] = "-o";
					argsarray[1] = "-w";
					argsarray[2] = "2";
					argsarray[3] = "-v";
					argsarray[4] = "3";
					argsarray[5] = "-p";
					argsarray[6] = snmpPortNo + "";
					argsarray[7] = "-u";
					argsarray[8] = username;
					argsarray[9] = "-a";
					argsarray[10] = authType;
					argsarray[11] = "-A";
					argsarray[12] = authPass;
					argsarray[13] = "-x";
					argsarray[14] = encryptType;
					argsarray[15] = "-X";
					argsarray[16] = encryptPass;
					argsarray[17] = host;
					argsarray[18] = oidStr;
					argsarray[19] = "-n";
					argsarray[20] = context;
					argsarray[21] = transportLayer;
				}
			}
			// Each returned item is handled below as text of the form oid=value.
			snmpgetsubtree sObj = new snmpgetsubtree(argsarray, timeOut);
			ArrayList itemList = sObj.getSubTree();

			String strKey = "";
			String strValue = "";

			// When the walk returns nothing, the parent OID is walked instead, and only items
			// whose text starts with oidStr are kept. For example, ".1.2.3" is retried as ".1.2".
			// The match is textual, so ".1.2.30=…" also passes. An OID without a dot makes
			// substring throw, which ends in false.
			if (itemList.size() == 0) {
				String oid = oidStr;
				int j = oid.lastIndexOf(".");
				String parentOid = oid.substring(0, j);

				if (isSnmpV2) {
					snmpVersion = "v2";
				}
				if (snmpVersion.equalsIgnoreCase("v1")
						|| snmpVersion.equalsIgnoreCase("v2")) {

					argsarray[8] = parentOid;
				} else {
					if (!isEncryptionEnabled) {
						argsarray[14] = parentOid;
					} else {
						argsarray[18] = parentOid;
					}
				}
				snmpgetsubtree osObj = new snmpgetsubtree(argsarray, timeOut);
				ArrayList arrayList = osObj.getSubTree();
				String oidgot = "";

				if (arrayList != null && arrayList.size() > 0) {
					int size = arrayList.size();
					for (int ctr = 0; ctr < size; ctr++) {
						oidgot = (String) arrayList.get(ctr);
						if (oidgot.startsWith(oidStr)) {
							itemList.add(oidgot);
						}
					}
				}

			}

			this.lhs = null;
			this.rhs = null;
			ArrayList lhsList = new ArrayList();
			ArrayList rhsList = new ArrayList();
			this.mibName = oidStr;

			// Only items that start with mibName and contain '=' become pairs. For ".1.2.3.0=42"
			// with mibName ".1.2.3", replace leaves ".0", dropping the first character gives the
			// key "0", and the value is "42".
			if (itemList != null && itemList.size() > 0) {
				int l = itemList.size();
				for (int X = 0; X < l; X++) {
					String str = (String) itemList.get(X);
					targetOID = str.trim();
					if (targetOID.startsWith(mibName)) {
						int j = targetOID.indexOf('=');
						if (j >= 0) {
							strKey = targetOID.substring(0, j);
							strValue = targetOID.substring(j + 1);
							strKey = replace(strKey, mibName, "");
							if (strKey.length() > 0) {
								strKey = new String(strKey.substring(1));
							}

							// check for quoted strings
							if (strValue.startsWith("\"")) {
								// A value whose only quote is its opening one is joined, with
								// spaces, to the following items until a later quote appears. X
								// advances here, so those items are not parsed again. For example,
								// the items "a and b" yield the value a b.
								j = strValue.lastIndexOf("\"");
								while ((j <= 0) && (++X < l)) {
									String tmpStr = (String) itemList.get(X);
									if (tmpStr == null)
										break;
									strValue = strValue + " " + tmpStr;
									j = strValue.lastIndexOf("\"");
								}
								// The surrounding quotes are stripped. If no closing quote was
								// found before the list ran out, only the opening one is.
								strValue = new String(j > 0 ? strValue.substring(1, j) : strValue.substring(1));
							}

							rhsList.add(strValue);
							lhsList.add(strKey);

						}

					}
				}
				// Copies the collected pairs into String arrays in walk order, so lhs and rhs stay
				// index-aligned.
				Object[] tmpList = rhsList.toArray();
				rhs = new String[tmpList.length];
				for (int x = 0; x < tmpList.length; x++) {
					rhs[x] = tmpList[x].toString();
				}

				Object[] lhsTmpList = lhsList.toArray();
				lhs = new String[lhsTmpList.length];
				for (int y = 0; y < lhsTmpList.length; y++) {
					lhs[y] = lhsTmpList[y].toString();
				}
				// Returns true only when at least one pair was parsed. A non-empty walk whose
				// items all fail the prefix or '=' test returns false without touching
				// validationErrorMsg.
				if (lhs.length > 0) {
					return true;
				} else {
					return false;
				}
			} else {

				StringBuffer oArgList = new StringBuffer(
						"java com/eg/snmpgetsubtree");
				int ln = argsarray.length;
				for (int ii = 0; ii < ln; ii++) {
					oArgList.append(" ").append(argsarray[ii]);
				}

				// Builds the failure text from the settings the chosen layout used, with "~@~"
				// between fields. The passwords appear only after EgCrypt.encrypt.
				if (snmpVersion.equalsIgnoreCase("v1")
						|| snmpVersion.equalsIgnoreCase("v2")) {

					errorMsg = new String(
							"The OID you have provided for the validation or one of the parameters below may be incorrect. Also, check if the system agent's IP address/name  has  access rights to query the SNMP MIB of the target device. ~@~ ");
					errorMsg = errorMsg + "SNMP port :" + snmpPortNo + "~@~";
					errorMsg = errorMsg + "SNMP commnunity:" + community + "~@~";
				} else {
					if (!isEncryptionEnabled) {

						errorMsg = new String(
								"The OID you have provided for the validation or one of the parameters below may be incorrect. Also, check if the system agent's IP address/name  has  access rights to query the SNMP MIB of the target device. ~@~ ");
						errorMsg = errorMsg + "SNMP port :" + snmpPortNo + "~@~";
						errorMsg = errorMsg + "User name :" + username + "~@~";
						errorMsg = errorMsg + "Password :"
								+ EgCrypt.encrypt(authPass) + "~@~";
						errorMsg = errorMsg + "context :" + contextValue + "~@~";
						errorMsg = errorMsg + "Authentication type :"
								+ authType + "~@~";
					} else {
						errorMsg = new String(
								"The OID you have provided for the validation or one of the parameters below may be incorrect. Also, check if the system agent's IP address/name  has  access rights to query the SNMP MIB of the target device. ~@~ ");
						errorMsg = errorMsg + "SNMP port :" + snmpPortNo + "~@~";
						errorMsg = errorMsg + "User name :" + username + "~@~";
						errorMsg = errorMsg + "Password :"
								+ EgCrypt.encrypt(authPass) + "~@~";
						errorMsg = errorMsg + "context :" + contextValue + "~@~";
						errorMsg = errorMsg + "Authentication type :"
								+ authType + "~@~";
						errorMsg = errorMsg + "Encryption type :"
								+ encryptType + "~@~";
						errorMsg = errorMsg + "Encryption password :"
								+ EgCrypt.encrypt(encryptPass) + "~@~";
					}

				}

				// Every colon becomes "|colon|" and each piece is trimmed, so "Reason: The OID"
				// turns into "Reason|colon|The OID" and "SNMP port :161" into "SNMP
				// port|colon|161". StringTokenizer skips empty tokens, so adjacent colons collapse
				// into one marker.
				validationErrorMsg = "Validation Failed; Reason: " + errorMsg;

				if (validationErrorMsg != null
						&& validationErrorMsg.indexOf(":") > 0) {
					StringTokenizer st1 = new StringTokenizer(
							validationErrorMsg, ":");
					StringBuffer tempBuf = new StringBuffer();
					while (st1.hasMoreTokens()) {
						String temp = st1.nextToken();
						tempBuf.append(temp.trim());
						if (st1.hasMoreTokens()) {
							tempBuf.append("|colon|");
						}
					}
					validationErrorMsg = tempBuf.toString();

					validationErrorMsg = validationErrorMsg.trim();
				}

				return false;
			}
		} catch (Exception exception) {
			// Only the stack trace text before the first "at" is searched for the two known
			// messages. Any other exception leaves validationErrorMsg as it was and still returns
			// false.
			String stackTrace = getStackTraceAsString(exception);

			String strError = "";
			int isIndex = stackTrace.indexOf("at");

			strError = stackTrace.substring(0, isIndex);
			if (strError.indexOf("User name has to be provided") > 0) {
				validationErrorMsg = "Validation Failed; Reason: User name has to be provided";
			}

			if (strError.indexOf("TimeoutException") > 0) {
				validationErrorMsg = "Validation Failed; Reason: SNMP walk Timed out";
			}

			return false;
		}
	}

	/**
	 * Walks the given OID and checks the value of its ".0" instance; returns
	 * false when that value is zero or the walk fails.
	 */
	public boolean checkNetFlowSupport(String oidStr) {
		// Starts true, so a walk that returns items but none keyed oidStr plus ".0" still reports
		// support. Only an empty result, an exception or a zero value gives false.
		boolean netFlowSupport = true;

		try {
			String targetOID = "";
			if (oidStr == null)
				return false;
			String[] argsarray = null;
			System.currentTimeMillis();
			// Same ".0" stripping, version override and positional layouts as isValidOID, so the
			// same index rule applies to the retry slots.
			if (oidStr.endsWith(".0")) {
				oidStr = oidStr.substring(0, oidStr.lastIndexOf(".0"));
			}
			if (isSnmpV2) {
				snmpVersion = "v2";
			}
			if (snmpVersion.equalsIgnoreCase("v1")
					|| snmpVersion.equalsIgnoreCase("v2")) {

				argsarray = new String[10];
				argsarray[0] = "-p";
				argsarray[1] = snmpPortNo + "";
				argsarray[2] = "-c";
				argsarray[3] = community;
				argsarray[4] = "-o";
				argsarray[5] = "-v";

				if (snmpVersion.equalsIgnoreCase("v1")) {
					argsarray[6] = "1";
				} else {
					argsarray[6] = "2";
				}
				argsarray[7] = host;
				argsarray[8] = oidStr;
				argsarray[9] = transportLayer;

			} else {
				if (!isEncryptionEnabled) {

					argsarray = new String[18];
					argsarray[0] = "-o";
					argsarray[1] = "-w";
					argsarray[2] = "2";
					argsarray[3] = "-v";
					argsarray[4] = "3";
					argsarray[5] = "-p";
					argsarray[6] = snmpPortNo + "";
					argsarray[7] = "-u";
					argsarray[8] = username;
					argsarray[9] = "-a";
					argsarray[10] = authType;
					argsarray[11] = "-A";
					argsarray[12] = authPass;
					argsarray[13] = host;
					argsarray[14] = oidStr;
					argsarray[15] = "-n";
					argsarray[16] = context;
					argsarray[17] = transportLayer;

				} else {

					argsarray = new String[22];
					argsarray[0] = "-o";
					argsarray[1] = "-w";
					argsarray[2] = "2";
					argsarray[3] = "-v";
					argsarray[4] = "3";
					argsarray[5] = "-p";
					argsarray[6] = snmpPortNo + "";
					argsarray[7] = "-u";
					argsarray[8] = username;
					argsarray[9] = "-a";
					argsarray[10] = authType;
					argsarray[11] = "-A";
					argsarray[12] = authPass;
					argsarray[13] = "-x";
					argsarray[14] = encryptType;
					argsarray[15] = "-X";
					argsarray[16] = encryptPass;
					argsarray[17] = host;
					argsarray[18] = oidStr;
					argsarray[19] = "-n";
					argsarray[20] = context;
					argsarray[21] = transportLayer;
				}
			}
			snmpgetsubtree sObj = new snmpgetsubtree(argsarray, timeOut);
			ArrayList itemList = sObj.getSubTree();

			String strKey = "";
			String strValue = "";

			// Same parent-OID retry with textual prefix matching as in isValidOID.
			if (itemList.size() == 0) {
				String oid = oidStr;
				int j = oid.lastIndexOf(".");
				String parentOid = oid.substring(0, j);

				if (isSnmpV2) {
					snmpVersion = "v2";
				}
				if (snmpVersion.equalsIgnoreCase("v1")
						|| snmpVersion.equalsIgnoreCase("v2")) {

					argsarray[8] = parentOid;
				} else {
					if (!isEncryptionEnabled) {
						argsarray[14] = parentOid;
					} else {
						argsarray[18] = parentOid;
					}
				}
				snmpgetsubtree osObj = new snmpgetsubtree(argsarray, timeOut);
				ArrayList arrayList = osObj.getSubTree();
				String oidgot = "";

				if (arrayList != null && arrayList.size() > 0) {
					int size = arrayList.size();
					for (int ctr = 0; ctr < size; ctr++) {
						oidgot = (String) arrayList.get(ctr);
						if (oidgot.startsWith(oidStr)) {
							itemList.add(oidgot);
						}
					}
				}

			}
			// This method leaves lhs, rhs and mibName alone. It only decides a boolean and may
			// replace validationErrorMsg.
			if (itemList != null && itemList.size() > 0) {
				int l = itemList.size();
				// Collects every trimmed item seen up to and including the deciding one, separated
				// by spaces.
				StringBuffer logsPlaceHolder = new StringBuffer(128);
				for (int X = 0; X < l; X++) {
					String str = (String) itemList.get(X);
					targetOID = str.trim();
					logsPlaceHolder.append(targetOID + " ");
					if (targetOID.startsWith(oidStr)) {
						int j = targetOID.indexOf('=');
						if (j >= 0) {
							strKey = targetOID.substring(0, j);
							strValue = targetOID.substring(j + 1);
							// Only the item whose key is exactly oidStr plus ".0" decides. A
							// positive integer means supported, zero means unsupported, and a
							// negative value keeps scanning. A non-integer value throws and ends
							// in false. For example, "<oid>.0=3" returns true.
							if (strKey != null
									&& strKey
											.equals(oidStr + ".0")
									&& strValue != null
									&& !strValue.equals("")
									&& !strValue
											.equalsIgnoreCase("null")) {
								int valueNum = Integer.parseInt(strValue);
								if (valueNum > 0) {
									netFlowSupport = true;
									break;
								} else if (valueNum == 0) {
									netFlowSupport = false;
									break;
								}
							}

						}

					}
				}
				// When unsupported, the raw walk items become validationErrorMsg, which validate
				// may then show in its failure row.
				if (!netFlowSupport) {
					String logs = logsPlaceHolder.toString();
					if (logs != null && !logs.equals("")) {
						validationErrorMsg = logs;
					}
				}
			} else {

				StringBuffer oArgList = new StringBuffer(
						"java com/eg/snmpgetsubtree");
				int ln = argsarray.length;
				for (int ii = 0; ii < ln; ii++) {
					oArgList.append(" ").append(argsarray[ii]);
				}

				if (snmpVersion.equalsIgnoreCase("v1")
						|| snmpVersion.equalsIgnoreCase("v2")) {

					errorMsg = new String(
							"The OID you have provided for the validation or one of the parameters below may be incorrect. Also, check if the system agent's IP address/name  has  access rights to query the SNMP MIB of the target device. ~@~ ");
					errorMsg = errorMsg + "SNMP port :" + snmpPortNo + "~@~";
					errorMsg = errorMsg + "SNMP commnunity:" + community + "~@~";
				} else {
					if (!isEncryptionEnabled) {

						errorMsg = new String(
								"The OID you have provided for the validation or one of the parameters below may be incorrect. Also, check if the system agent's IP address/name  has  access rights to query the SNMP MIB of the target device. ~@~ ");
						errorMsg = errorMsg + "SNMP port :" + snmpPortNo + "~@~";
						errorMsg = errorMsg + "User name :" + username + "~@~";
						errorMsg = errorMsg + "Password :"
								+ EgCrypt.encrypt(authPass) + "~@~";
						errorMsg = errorMsg + "context :" + contextValue + "~@~";
						errorMsg = errorMsg + "Authentication type :"
								+ authType + "~@~";
					} else {
						errorMsg = new String(
								"The OID you have provided for the validation or one of the parameters below may be incorrect. Also, check if the system agent's IP address/name  has  access rights to query the SNMP MIB of the target device. ~@~ ");
						errorMsg = errorMsg + "SNMP port :" + snmpPortNo + "~@~";
						errorMsg = errorMsg + "User name :" + username + "~@~";
						errorMsg = errorMsg + "Password :"
								+ EgCrypt.encrypt(authPass) + "~@~";
						errorMsg = errorMsg + "context :" + contextValue + "~@~";
						errorMsg = errorMsg + "Authentication type :"
								+ authType + "~@~";
						errorMsg = errorMsg + "Encryption type :"
								+ encryptType + "~@~";
						errorMsg = errorMsg + "Encryption password :"
								+ EgCrypt.encrypt(encryptPass) + "~@~";
					}

				}

				// Same colon-to-"|colon|" rewrite as in isValidOID.
				validationErrorMsg = "Validation Failed; Reason: " + errorMsg;
				if (validationErrorMsg != null
						&& validationErrorMsg.indexOf(":") > 0) {
					StringTokenizer st1 = new StringTokenizer(
							validationErrorMsg, ":");
					StringBuffer tempBuf = new StringBuffer();
					while (st1.hasMoreTokens()) {
						String temp = st1.nextToken();
						tempBuf.append(temp.trim());
						if (st1.hasMoreTokens()) {
							tempBuf.append("|colon|");
						}
					}
					validationErrorMsg = tempBuf.toString();

					validationErrorMsg = validationErrorMsg.trim();
				}

				netFlowSupport = false;
			}
		} catch (Exception exception) {
			// Same stack-trace search as in isValidOID, except that the outcome is stored in
			// netFlowSupport.
			String stackTrace = getStackTraceAsString(exception);

			String strError = "";
			int isIndex = stackTrace.indexOf("at");

			strError = stackTrace.substring(0, isIndex);
			if (strError.indexOf("User name has to be provided") > 0) {
				validationErrorMsg = "Validation Failed; Reason: User name has to be provided";
			}

			if (strError.indexOf("TimeoutException") > 0) {
				validationErrorMsg = "Validation Failed; Reason: SNMP walk Timed out";
			}

			netFlowSupport = false;
		}
		return netFlowSupport;
	}

	/**
	 * Replaces every occurrence of repl, rescanning from the start after each change. repl must be
	 * non-empty and with must not contain repl, or the loop never ends. For example,
	 * replace(".1.2.3.0", ".1.2.3", "") gives ".0".
	 */
	public String replace(String text, String repl, String with) {
		int max = -1;
		while ((max = text.indexOf(repl)) != -1) {
			text = new StringBuffer().append(text.substring(0, max)).append(with)
					.append(text.substring(max + repl.length())).toString();
		}
		return text;
	}

	public boolean isIpAddress(String s) {

		StringTokenizer st = new StringTokenizer(s, ".");
		int tc = st.countTokens();
		if (tc != 4)
			return false;

		tc = st.countTokens();
		for (int i = 0; i < tc; i++) {
			try {
				int x = Integer.parseInt(st.nextToken());
				if (x > 255 || x < 0)
					return false;
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds a sample argument set and runs the whole validation through the constructor. The
	 * returned list is fetched but not printed.
	 */
	public static void main(String[] args) {

		String[] params = new String[] { "-host:192.168.10.10",
				"-test:DeviceUptimeTest", "snmpPort:161", "-timeout:10",
				"-snmpversion:v1", "-snmpCommunity:public", "-username:none",
				"-authpass:none", "-authtype:md5", "-oid:.1.3.6.1.2.1.1.3",
				"-agentless:n", "-encryptflag:false", "-encrypttype:des",
				"-encryptpassword:none"

		};

		SNMPValidator snmpValidator = new SNMPValidator(params, new Boolean(
				true));
		snmpValidator.getValidationMsgs();
	}

}
