/*
 * Polls an HTTP or HTTPS endpoint for bean statistics and turns each returned line into 24
 * per-interval measures for one key. returnMeasures builds the request URL from the constructor's
 * encoded parameters and runs the request through a ConnectionThread. checkForTimeout polls that
 * thread until it finishes or the timeout runs out. computeMeasures splits each line into a key
 * and 24 comma-separated numbers, and compares them with the previous sample for that key held in
 * lastMeasure. It produces counter deltas and per-operation average times (rounded by round) and
 * passes them to addNewMeasure. Results whose string form is unusually long are written to a
 * size-rotated debug log by logToDebugErrorFile.
 */
import com.eg.EgURLEncoder;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

/**
 * Relies on inherited members not declared here (targetHost, portNo, timeout, isDynamicInfoTest,
 * getValueForParam, addNewMeasure), so it only works as a GenericTest subclass.
 */
public class WASBeanTest extends GenericTest {
	/**
	 * Path placed after "host:port/" in every request URL; the query string is appended to it in
	 * returnMeasures.
	 */
	private String uri = "egurkha/egurkha/EgWebSphere";
	private String webServerPort = "80";
	private String url = "";
	/**
	 * The "none" defaults are overwritten by whatever getValueForParam returns; a user value of
	 * "none" (any case) means no Authorization header is sent.
	 */
	private String connectorport = "none";
	private String user = "none";
	private String password = "none";
	private String serverHostName = null;
	private String serverName = null;
	private String nodeName = null;
	private String ssl = null;
	private double defvalue = 9223372036854775807D;
	public boolean isSsl = false;
	/**
	 * Maps each key to the raw comma-separated value string of its last stored sample;
	 * computeMeasures subtracts this from the next sample to get per-interval deltas.
	 */
	private Hashtable lastMeasure = new Hashtable();

	/**
	 * Reads all connection parameters once; every later request reuses the encoded forms stored
	 * here, so they must not be re-encoded elsewhere.
	 */
	public WASBeanTest(String[] param) {
		super(param);
		isDynamicInfoTest = true;
		// Must match the 24 values computeMeasures adds to each key's result list.
		setMeasureCount(24);
		
		this.webServerPort = getValueForParam("appport");
		this.serverHostName = getValueForParam("serverhostname");
		this.nodeName = getValueForParam("nodename");
		this.serverName = getValueForParam("servername");
		this.connectorport = getValueForParam("connectorport");
		this.user = getValueForParam("user");
		this.password = getValueForParam("password");
		this.ssl = getValueForParam("ssl");

		// Only the text "true" (any case) selects HTTPS; any other value, including null, falls
		// back to plain HTTP.
		if ("true".equalsIgnoreCase(this.ssl)) {
			this.url = "https://";
			this.isSsl = true;
		} else {
			this.url = "http://";
		}

		// These values go straight into the query string, so they are encoded here once;
		// URLEncoder.encode throws on null, so these four parameters must be present.
		this.nodeName = URLEncoder.encode(this.nodeName);
		this.serverHostName = URLEncoder.encode(this.serverHostName);
		this.serverName = URLEncoder.encode(this.serverName);
		this.user = URLEncoder.encode(this.user);
		// Only the EgCrypt.encrypt form is kept; returnMeasures passes it through EgURLEncoder for
		// the query string and through EgCrypt.decrypt for the Basic header.
		this.password = EgCrypt.encrypt(this.password, true);
	}

	public static void main(String[] arg) {
	}

	/**
	 * The ht argument is not read; all input comes from returnMeasures. A key's first sample only
	 * primes lastMeasure; numbers are reported from the second sample on, as differences from the
	 * previous one.
	 */
	public void computeMeasures(Hashtable ht) {
		ArrayList arrraydata = returnMeasures();
		// A failed or empty fetch reports no data and clears lastMeasure, so after an outage every
		// key starts again from an unprimed state instead of spanning the gap.
		if ((arrraydata == null) || (arrraydata.size() == 0)) {
			addNewMeasure(null);
			this.lastMeasure = new Hashtable();
		} else {
			for (int i = 0; i < arrraydata.size(); i++) {
				ArrayList retlist = new ArrayList();

				// Null or empty lines are skipped silently, with no report for them.
				if (((String) arrraydata.get(i) != null)
						&& (((String) arrraydata.get(i)).length() > 0)) {
					String dataline = (String) arrraydata.get(i);

					// StringTokenizer drops empty tokens, so a leading colon is ignored; only the
					// first two tokens are used, and anything after a second colon is discarded.
					StringTokenizer outer = new StringTokenizer(dataline, ":");

					if (outer.countTokens() >= 2) {
						String key = outer.nextToken();
						String value = outer.nextToken();

						// A missing or empty previous value sends the key to the else branch
						// below, which stores this sample without reporting.
						String oldvalue = (String) this.lastMeasure
								.get(key);
						if ((oldvalue != null) && (oldvalue.length() > 0)) {
							StringTokenizer valuetk = new StringTokenizer(
									value, ",");
							StringTokenizer oldvaluetk = new StringTokenizer(
									oldvalue, ",");

							try {
								// Both samples must hold exactly 24 fields; otherwise nothing is
								// reported and lastMeasure keeps the old sample. Empty fields are
								// dropped by the tokenizer, so a line such as "1,,2" counts as too
								// short.
								if ((valuetk.countTokens() == 24)
										&& (oldvaluetk.countTokens() == 24)) {
									// Fields are read strictly in pairs from both tokenizers in
									// lockstep: activate, activate time, create, create time,
									// passivate, passivate time, load, load time, remove, remove
									// time, store, store time, ten plain counters, then call and
									// call time. Reordering any read shifts every later field.
									double activate = Double
											.parseDouble(valuetk.nextToken());
									double oldactivate = Double
											.parseDouble(oldvaluetk
													.nextToken());

									Double aactmain = new Double(activate);
									Double aactoldmain = new Double(oldactivate);

									// Delta of a cumulative counter, e.g. 14 now and 10 before
									// gives 4. A negative input or a drop (for example 20 to 5
									// after a counter reset) gives -5.0, which acts as the "not
									// available" value throughout this method.
									double aactivate = (activate >= 0.0D)
											&& (oldactivate >= 0.0D)
											&& (activate - oldactivate >= 0.0D) ? activate
											- oldactivate
											: -5.0D;

									double activatetime = Double
											.parseDouble(valuetk.nextToken());
									double oldactivatetime = Double
											.parseDouble(oldvaluetk
													.nextToken());
									// If the total time grew while the count delta is exactly 0,
									// the count is bumped to 1 so the time can still be averaged;
									// a -5.0 count is not bumped.
									if ((activatetime >= 0.0D)
											&& (oldactivatetime >= 0.0D)) {
										if ((activatetime - oldactivatetime > 0.0D)
												&& (aactivate == 0.0D))
											aactivate += 1.0D;
									}
									// Average time per operation, e.g. time 1000 to 3000 with 4
									// operations gives 2000/4 = 500. Without a positive count or
									// with a time drop, the result is -5.0.
									double aactivatetime = (activatetime >= 0.0D)
											&& (oldactivatetime >= 0.0D)
											&& (aactivate > 0.0D)
											&& (activatetime - oldactivatetime >= 0.0D) ? (activatetime - oldactivatetime)
											/ aactivate
											: -5.0D;

									Double aactmaintime = new Double(
											aactivatetime);

									// The average is divided by 1000 and rounded to 4 decimals,
									// e.g. 500 becomes round(0.5, 4) = "0.5000", parsed back to
									// 0.5. Negative sentinels are left as they are.
									if (aactivatetime > 0.0D) {
										String tmp = round(
												aactivatetime / 1000.0D, 4);
										aactivatetime = Double
												.parseDouble(tmp);
									}
									// A string form of 16 or more characters marks a value worth
									// inspecting; the raw line and all inputs of the calculation
									// are then appended to the debug log.
									int nz = 0;
									if (new Double(aactivatetime).toString()
											.length() >= 16) {
										nz = 1;
									}
									if (nz == 1) {
										logToDebugErrorFile("[WASBeanTest] dataline value inside the activation time flag: ",
												dataline);
										logToDebugErrorFile(" ", " ");

										logToDebugErrorFile(
												"[WASBeanTest] activationCount d : ",
												String.valueOf(aactmain
														.doubleValue()));

										logToDebugErrorFile(
												"[WASBeanTest] activationCount d1 : ",
												String.valueOf(aactoldmain
														.doubleValue()));

										logToDebugErrorFile(
												"[WASBeanTest] activation time calculation d : ",
												String.valueOf(activatetime));

										logToDebugErrorFile(
												"[WASBeanTest] activation time calculation d1 : ",
												String.valueOf(oldactivatetime));

										logToDebugErrorFile(
												"[WASBeanTest] activation time : ",
												String.valueOf(aactmaintime
														.doubleValue()));

										logToDebugErrorFile(
												"[WASBeanTest] activation  time after rounding method :",
												String.valueOf(aactivatetime));

										logToDebugErrorFile(" ", " ");
									}

									// Create, passivate, load, remove, store and call below repeat
									// the activate pattern: counter delta, zero-count bump,
									// average time, scale and round, and a debug log for long
									// results.
									double create = Double
											.parseDouble(valuetk.nextToken());
									double oldcreate = Double
											.parseDouble(oldvaluetk
													.nextToken());

									Double acreatemain = new Double(create);
									Double acreateoldmain = new Double(oldcreate);

									double acreate = (create >= 0.0D)
											&& (oldcreate >= 0.0D)
											&& (create - oldcreate >= 0.0D) ? create
											- oldcreate
											: -5.0D;

									double createtime = Double
											.parseDouble(valuetk.nextToken());
									double oldcreatetime = Double
											.parseDouble(oldvaluetk
													.nextToken());
									if ((createtime >= 0.0D)
											&& (oldcreatetime >= 0.0D)) {
										if ((createtime - oldcreatetime > 0.0D)
												&& (acreate == 0.0D))
											acreate += 1.0D;
									}
									double acreatetime = (createtime >= 0.0D)
											&& (oldcreatetime >= 0.0D)
											&& (acreate > 0.0D)
											&& (createtime - oldcreatetime >= 0.0D) ? (createtime - oldcreatetime)
											/ acreate
											: -5.0D;

									Double acrtmain = new Double(acreatetime);

									if (acreatetime > 0.0D) {
										String tmp = round(
												acreatetime / 1000.0D, 4);
										acreatetime = Double
												.parseDouble(tmp);
									}

									int chk = 0;

									if (new Double(acreatetime).toString()
											.length() >= 16) {
										chk = 1;
									}

									if (chk == 1) {
										logToDebugErrorFile("[WASBeanTest] dataline value inside the create time flag: ",
												dataline);
										logToDebugErrorFile(" ", " ");

										logToDebugErrorFile(
												"[WASBeanTest] createCount d : ",
												String.valueOf(acreatemain
														.doubleValue()));

										logToDebugErrorFile(
												"[WASBeanTest] createCount d1 : ",
												String.valueOf(acreateoldmain
														.doubleValue()));

										logToDebugErrorFile(
												"[WASBeanTest] createTime calculation d : ",
												String.valueOf(createtime));

										logToDebugErrorFile(
												"[WASBeanTest] createTime calculation d1 : ",
												String.valueOf(oldcreatetime));

										logToDebugErrorFile(
												"[WASBeanTest] createTime : ",
												String.valueOf(acrtmain
														.doubleValue()));

										logToDebugErrorFile(
												"[WASBeanTest] createTime after rounding method :",
												String.valueOf(acreatetime));

										logToDebugErrorFile(" ", " ");
									}

									double passivate = Double
											.parseDouble(valuetk.nextToken());
									double oldpassivate = Double
											.parseDouble(oldvaluetk
													.nextToken());

									Double apsmain = new Double(passivate);
									Double apsoldmain = new Double(oldpassivate);

									double apassivate = (passivate >= 0.0D)
											&& (oldpassivate >= 0.0D)
											&& (passivate - oldpassivate >= 0.0D) ? passivate
											- oldpassivate
											: -5.0D;

									double passivatetime = Double
											.parseDouble(valuetk.nextToken());
									double oldpassivatetime = Double
											.parseDouble(oldvaluetk
													.nextToken());
									if ((passivatetime >= 0.0D)
											&& (oldpassivatetime >= 0.0D)) {
										if ((passivatetime - oldpassivatetime > 0.0D)
												&& (apassivate == 0.0D)) {
											apassivate += 1.0D;
										}
									}
									double apassivatetime = (passivatetime >= 0.0D)
											&& (oldpassivatetime >= 0.0D)
											&& (apassivate > 0.0D)
											&& (passivatetime - oldpassivatetime >= 0.0D) ? (passivatetime - oldpassivatetime)
											/ apassivate
											: -5.0D;

									Double apstmain = new Double(apassivatetime);

									if (apassivatetime > 0.0D) {
										String tmp = round(
												apassivatetime / 1000.0D, 4);
										apassivatetime = Double
												.parseDouble(tmp);
									}
									int zn = 0;
									if (new Double(apassivatetime).toString()
											.length() >= 16) {
										zn = 1;
									}
									if (zn == 1) {
										logToDebugErrorFile("[WASBeanTest] dataline value inside the passivatetime flag: ",
												dataline);
										logToDebugErrorFile(" ", " ");

										logToDebugErrorFile(
												"[WASBeanTest] passivateCount d : ",
												String.valueOf(apsmain
														.doubleValue()));

										logToDebugErrorFile(
												"[WASBeanTest] passivateCount d1 : ",
												String.valueOf(apsoldmain
														.doubleValue()));

										logToDebugErrorFile(
												"[WASBeanTest] passivateTime calculation d : ",
												String.valueOf(passivatetime));

										logToDebugErrorFile(
												"[WASBeanTest] passivateTime calculation d1 : ",
												String.valueOf(oldpassivatetime));

										logToDebugErrorFile(
												"[WASBeanTest] passivateTime : ",
												String.valueOf(apstmain
														.doubleValue()));

										logToDebugErrorFile(
												"[WASBeanTest] passivateTime after rounding method :",
												String.valueOf(apassivatetime));

										logToDebugErrorFile(" ", " ");
									}

									double load = Double
											.parseDouble(valuetk.nextToken());
									double oldload = Double
											.parseDouble(oldvaluetk
													.nextToken());

									Double  aloadmain = new Double(load);
									Double  aloadoldmain = new Double(oldload);

									double aload = (load >= 0.0D)
											&& (oldload >= 0.0D)
											&& (load - oldload >= 0.0D) ? load
											- oldload
											: -5.0D;

									double loadtime = Double
											.parseDouble(valuetk.nextToken());
									double oldloadtime = Double
											.parseDouble(oldvaluetk
													.nextToken());
									if ((loadtime >= 0.0D)
											&& (oldloadtime >= 0.0D)) {
										if ((loadtime - oldloadtime > 0.0D)
												&& (aload == 0.0D))
											aload += 1.0D;
									}
									double aloadtime = (loadtime >= 0.0D)
											&& (oldloadtime >= 0.0D)
											&& (aload > 0.0D)
											&& (loadtime - oldloadtime >= 0.0D) ? (loadtime - oldloadtime)
											/ aload
											: -5.0D;

									Double aloadmaintime = new Double(aloadtime);

									if (aloadtime > 0.0D) {
										String tmp = round(aloadtime / 1000.0D,
												4);
										aloadtime = Double.parseDouble(tmp);
									}
									int chkz = 0;
									if (new Double(aloadtime).toString()
											.length() >= 16) {
										chkz = 1;
									}
									if (chkz == 1) {
										logToDebugErrorFile("[WASBeanTest] dataline value inside the loadtime flag : ",
												dataline);
										logToDebugErrorFile(" ", " ");

										logToDebugErrorFile(
												"[WASBeanTest] loadCount d : ",
												String.valueOf(aloadmain
														.doubleValue()));

										logToDebugErrorFile(
												"[WASBeanTest] loadCount d1 : ",
												String.valueOf(aloadoldmain
														.doubleValue()));

										logToDebugErrorFile(
												"[WASBeanTest] loadTime calculation d : ",
												String.valueOf(loadtime));

										logToDebugErrorFile(
												"[WASBeanTest] loadTime calculation d1 : ",
												String.valueOf(oldloadtime));

										logToDebugErrorFile(
												"[WASBeanTest] loadTime : ",
												String.valueOf(aloadmaintime
														.doubleValue()));

										logToDebugErrorFile(
												"[WASBeanTest] loadTime after rounding method :",
												String.valueOf(aloadtime));

										logToDebugErrorFile(" ", " ");
									}

									double remove = Double
											.parseDouble(valuetk.nextToken());
									double oldremove = Double
											.parseDouble(oldvaluetk
													.nextToken());

									Double aremmain = new Double(remove);
									Double aremoldmain = new Double(oldremove);

									double aremove = (remove >= 0.0D)
											&& (oldremove >= 0.0D)
											&& (remove - oldremove >= 0.0D) ? remove
											- oldremove
											: -5.0D;

									// This value is not added to the result list.
									double aremovetimenotinuse = -5.0D;
									double removetime = Double
											.parseDouble(valuetk.nextToken());
									double oldremovetime = Double
											.parseDouble(oldvaluetk
													.nextToken());
									if ((removetime >= 0.0D)
											&& (oldremovetime >= 0.0D)) {
										if ((removetime - oldremovetime > 0.0D)
												&& (aremove == 0.0D))
											aremove += 1.0D;
									}
									double aremovetime = (removetime >= 0.0D)
											&& (oldremovetime >= 0.0D)
											&& (aremove > 0.0D)
											&& (removetime - oldremovetime >= 0.0D) ? (removetime - oldremovetime)
											/ aremove
											: -5.0D;

									Double aremmaintime = new Double(aremovetime);

									if (aremovetime > 0.0D) {
										String tmp = round(
												aremovetime / 1000.0D, 4);
										aremovetime = Double.parseDouble(tmp);
									}
									int vn = 0;
									if (new Double(aremovetime).toString()
											.length() >= 16) {
										vn = 1;
									}
									if (vn == 1) {
										logToDebugErrorFile("[WASBeanTest] dataline value inside the removetime flag: ",
												dataline);
										logToDebugErrorFile(" ", " ");

										logToDebugErrorFile(
												"[WASBeanTest] removeCount d : ",
												String.valueOf(aremmain
														.doubleValue()));

										logToDebugErrorFile(
												"[WASBeanTest] removeCount d1 : ",
												String.valueOf(aremoldmain
														.doubleValue()));

										logToDebugErrorFile(
												"[WASBeanTest] removeTime calculation d : ",
												String.valueOf(removetime));

										logToDebugErrorFile(
												"[WASBeanTest] removeTime calculation d1 : ",
												String.valueOf(oldremovetime));

										logToDebugErrorFile(
												"[WASBeanTest] removeTime : ",
												String.valueOf(aremmaintime
														.doubleValue()));

										logToDebugErrorFile(
												"[WASBeanTest] removeTime after rounding method :",
												String.valueOf(aremovetime));

										logToDebugErrorFile(" ", " ");
									}

									double store = Double
											.parseDouble(valuetk.nextToken());
									double oldstore = Double
											.parseDouble(oldvaluetk
													.nextToken());

									Double astrmain = new Double(store);
									Double astroldmain = new Double(oldstore);

									double astore = (store >= 0.0D)
											&& (oldstore >= 0.0D)
											&& (store - oldstore >= 0.0D) ? store
											- oldstore
											: -5.0D;

									double storetime = Double
											.parseDouble(valuetk.nextToken());
									double oldstoretime = Double
											.parseDouble(oldvaluetk
													.nextToken());
									if ((storetime >= 0.0D)
											&& (oldstoretime >= 0.0D)) {
										if ((storetime - oldstoretime > 0.0D)
												&& (astore == 0.0D))
											astore += 1.0D;
									}
									double astoretime = (storetime >= 0.0D)
											&& (oldstoretime >= 0.0D)
											&& (astore > 0.0D)
											&& (storetime - oldstoretime >= 0.0D) ? (storetime - oldstoretime)
											/ astore
											: -5.0D;
									Double astrmaintime = new Double(astoretime);

									if (astoretime > 0.0D) {
										String tmp = round(astoretime
												/ 1000.0D, 4);
										astoretime = Double.parseDouble(tmp);
									}
									int yn = 0;
									if (new Double(astoretime).toString()
											.length() >= 16) {
										yn = 1;
									}
									if (yn == 1) {
										logToDebugErrorFile("[WASBeanTest] dataline value inside the store time flag: ",
												dataline);
										logToDebugErrorFile(" ", " ");

										logToDebugErrorFile(
												"[WASBeanTest] storeCount d : ",
												String.valueOf(astrmain
														.doubleValue()));

										logToDebugErrorFile(
												"[WASBeanTest] storeCount d1 : ",
												String.valueOf(astroldmain
														.doubleValue()));

										logToDebugErrorFile(
												"[WASBeanTest] storeTime calculation d : ",
												String.valueOf(storetime));

										logToDebugErrorFile(
												"[WASBeanTest] storeTime calculation d1 : ",
												String.valueOf(oldstoretime));

										logToDebugErrorFile(
												"[WASBeanTest] storeTime : ",
												String.valueOf(astrmaintime
														.doubleValue()));

										logToDebugErrorFile(
												"[WASBeanTest] storeTime after rounding method :",
												String.valueOf(astoretime));

										logToDebugErrorFile(" ", " ");
									}

									// These ten counters use only the plain delta rule, with no
									// time averaging and no rounding.
									double a = Double.parseDouble(valuetk
											.nextToken());

									double olda = Double.parseDouble(oldvaluetk
											.nextToken());

									double aa = (a >= 0.0D)
											&& (olda >= 0.0D)
											&& (a - olda >= 0.0D) ? a - olda
											: -5.0D;

									double b = Double.parseDouble(valuetk
											.nextToken());

									double oldb = Double.parseDouble(oldvaluetk
											.nextToken());

									double ab = (b >= 0.0D)
											&& (oldb >= 0.0D)
											&& (b - oldb >= 0.0D) ? b - oldb
											: -5.0D;

									double c = Double.parseDouble(valuetk
											.nextToken());

									double oldc = Double.parseDouble(oldvaluetk
											.nextToken());

									double ac = (c >= 0.0D)
											&& (oldc >= 0.0D)
											&& (c - oldc >= 0.0D) ? c - oldc
											: -5.0D;

									double d = Double.parseDouble(valuetk
											.nextToken());

									double oldd = Double.parseDouble(oldvaluetk
											.nextToken());

									// Fields d, e and f are reported as current values, not
									// deltas. Their old tokens are still read so both tokenizers
									// stay aligned for the fields that follow.
									double ad = d >= 0.0D ? d : -5.0D;

									double e = Double.parseDouble(valuetk
											.nextToken());

									double olde = Double.parseDouble(oldvaluetk
											.nextToken());

									double ae = e >= 0.0D ? e : -5.0D;

									double f = Double.parseDouble(valuetk
											.nextToken());

									double oldf = Double.parseDouble(oldvaluetk
											.nextToken());

									double af = f >= 0.0D ? f : -5.0D;

									double g = Double.parseDouble(valuetk
											.nextToken());

									double oldg = Double.parseDouble(oldvaluetk
											.nextToken());

									double ag = (g >= 0.0D)
											&& (oldg >= 0.0D)
											&& (g - oldg >= 0.0D) ? g - oldg
											: -5.0D;

									double h = Double.parseDouble(valuetk
											.nextToken());

									double oldh = Double.parseDouble(oldvaluetk
											.nextToken());

									double ah = (h >= 0.0D)
											&& (oldh >= 0.0D)
											&& (h - oldh >= 0.0D) ? h - oldh
											: -5.0D;

									double ival = Double.parseDouble(valuetk
											.nextToken());

									double oldi = Double.parseDouble(oldvaluetk
											.nextToken());

									double ai = (ival >= 0.0D)
											&& (oldi >= 0.0D)
											&& (ival - oldi >= 0.0D) ? ival - oldi
											: -5.0D;

									double j = Double.parseDouble(valuetk
											.nextToken());

									double oldj = Double.parseDouble(oldvaluetk
											.nextToken());

									double aj = (j >= 0.0D)
											&& (oldj >= 0.0D)
											&& (j - oldj >= 0.0D) ? j - oldj
											: -5.0D;
									
									// >>>Method Response Time<<<
									
									 double call = Double.parseDouble(valuetk
										        .nextToken());

												      double oldcall = Double
												        .parseDouble(oldvaluetk
												          .nextToken());

													Double acallmain = new Double(call);
													Double acalloldmain = new Double(oldcall);

												      double acall = (call >= 0.0D)
												        && (oldcall >= 0.0D)
												        && (call - oldcall >= 0.0D) ? call
												        - oldcall
												        : -5.0D;
												      
													// Printed before the zero-count bump below, so this
													// output can show 0 while the reported call count is
													// 1.
													System.out.println("[WASBeanTest] methodCall :" + acall);								      

												      double calltime = Double.parseDouble(valuetk
												        .nextToken());

												      double oldcalltime = Double
												        .parseDouble(oldvaluetk
												          .nextToken());
												      if ((calltime >= 0.0D)
												        && (oldcalltime >= 0.0D)) {
												        if ((calltime - oldcalltime > 0.0D)
												          && (acall == 0.0D))
												          acall += 1.0D;
												      }
												      double acalltime = (calltime >= 0.0D)
												        && (oldcalltime >= 0.0D)
												        && (acall > 0.0D)
												        && (calltime - oldcalltime >= 0.0D) ? (calltime - oldcalltime)
												        / acall
												        : -5.0D;

												      Double acallmaintime = new Double(acalltime);

												      if (acalltime > 0.0D) {
												        String tmp = round(acalltime / 1000.0D,
												          4);
												        acalltime = Double.parseDouble(tmp);
												      }
												      
												      int abvc = 0;
												      if (new Double(acalltime).toString()
												        .length() >= 16) {
												        abvc = 1;
												      }
												      if (abvc == 1) {
												        logToDebugErrorFile("[WASBeanTest] dataline value inside the method response time: ",
												          dataline);
												        logToDebugErrorFile(" ", " ");

												        logToDebugErrorFile(
												          "[WASBeanTest] methodCall d : ",
												          String.valueOf(acallmain
												            .doubleValue()));

												        logToDebugErrorFile(
												          "[WASBeanTest] methodCall d1 : ",
												          String.valueOf(acalloldmain
												            .doubleValue()));

												        logToDebugErrorFile(
												          "[WASBeanTest] method response time calculation d : ",
												          String.valueOf(calltime));

												        logToDebugErrorFile(
												          "[WASBeanTest] method response time calculation d1 : ",
												          String.valueOf(oldcalltime));

												        logToDebugErrorFile(
												          "[WASBeanTest] method response time : ",
												          String.valueOf(acallmaintime
												          .doubleValue()));

												        logToDebugErrorFile(
												          "[WASBeanTest] method response time after rounding method :",
												          String.valueOf(acalltime));

												        logToDebugErrorFile(" ", " ");
												      }

									// The output order differs from the input order. It runs
									// create, create time, load, load time, activate, activate
									// time, passivate, passivate time, remove, remove time, store,
									// store time. Then come b, c, f, d, e, a, g, h, j, i, call,
									// call time. Consumers of the 24 positions depend on this
									// order.
									retlist.add(new Double(acreate));

									retlist.add(new Double(acreatetime));

									retlist.add(new Double(aload));

									retlist.add(new Double(aloadtime));

									retlist.add(new Double(aactivate));

									retlist.add(new Double(aactivatetime));

									retlist.add(new Double(apassivate));

									retlist.add(new Double(apassivatetime));

									retlist.add(new Double(aremove));

									retlist.add(new Double(aremovetime));

									retlist.add(new Double(astore));

									retlist.add(new Double(astoretime));

									retlist.add(new Double(ab));

									retlist.add(new Double(ac));

									retlist.add(new Double(af));

									retlist.add(new Double(ad));

									retlist.add(new Double(ae));

									retlist.add(new Double(aa));

									retlist.add(new Double(ag));

									retlist.add(new Double(ah));

									retlist.add(new Double(aj));

									retlist.add(new Double(ai));
									
									//method Response time
									retlist.add(new Double(acall));
									
									retlist.add(new Double(acalltime));
									
									// The new sample replaces the old one only after a successful
									// report. A parse failure therefore leaves the older sample in
									// place, and the next delta spans two intervals.
									addNewMeasure(key, retlist);

									this.lastMeasure.put(key, value);
								}
							} catch (Exception exception) {
								// A NumberFormatException or running out of tokens lands here; the
								// line is printed and the key's stored sample is not updated.
								System.out
										.println("Exception line is " + dataline);
								exception.printStackTrace();
							}
						} else {
							// This is the first sample for the key (or its stored value was
							// empty). No numbers are reported, and the value is stored as the
							// baseline for the next call.
							addNewMeasure(null);
							this.lastMeasure.put(key, value);
						}
					} else {
						// Lines without at least a key and a value token are only printed, not
						// reported.
						System.out.println("Error in WASBeanTest for line "
								+ dataline + " for " + targetHost + " " + portNo);
					}
				}
			}
		}
	}

	/**
	 * Returns the response lines, or null when the request fails, does not finish in time, gets a
	 * status other than 200, or returns no lines. computeMeasures treats null and an empty list
	 * alike.
	 */
	private ArrayList returnMeasures() {
		HttpURLConnection conn = null;

		ConnectionThread ctt = null;
		boolean isTimedOut = false;

		int code = 0;

		ArrayList returnValslist = new ArrayList();

		// Uses the inherited targetHost with the application port, not the connector port; the
		// connector port only travels as a query parameter.
		String measurePath = this.url + targetHost + ":" + this.webServerPort;

		String urlStr = null;
		try {
			// The host, user, server and node values were already URL-encoded in the constructor,
			// and connectorport is inserted unencoded. If the encoding call throws, urlStr stays
			// null and the later new URL(urlStr) fails into the catch block.
			urlStr = measurePath + "/" + this.uri
					+ "?module=beanModule&hostname=" + this.serverHostName
					+ "&connectorport=" + this.connectorport + "&user="
					+ this.user + "&password="
					+ EgURLEncoder.encode(this.password, "UTF-8") + "&server="
					+ this.serverName + "&nodename=" + this.nodeName;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		System.out.println("[WASBeanTest]Measurement url = "
				+ measurePath + "/" + this.uri);

		URL url = null;

		// The HTTPS branch always returns from within itself, so the plain-HTTP code below runs
		// only when isSsl is false.
		if (this.isSsl) {
			// Registers the provider and the handler package before the URL is created, so new
			// URL(urlStr) resolves "https" through that package.
			Security
					.addProvider(new Provider());

			System
					.setProperty(
							"java.protocol.handler.pkgs",
							"com.sun.net.ssl.internal.www.protocol");
			SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory
					.getDefault();

			try {
				KeyManager[] km = null;
				TrustManager[] tm = null;

				// The context is built with null key and trust manager arrays and a fresh
				// SecureRandom. Its socket factory is then set as the default for
				// HttpsURLConnection before the connection is opened, so that connection picks it
				// up.
				SSLContext ctx = SSLContext.getInstance("SSL");
				ctx.init(km, tm, new SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(ctx
						.getSocketFactory());

				url = new URL(urlStr);
				conn = (HttpURLConnection) url.openConnection();

				// Basic authentication uses "user:password" in Base64: the user is decoded back
				// from its URL-encoded form, and the password comes from EgCrypt.decrypt on the
				// stored value.
				if ((this.user != null)
						&& (!this.user.equalsIgnoreCase("none"))) {
					String useridPassword = URLDecoder.decode(this.user) + ":"
							+ EgCrypt.decrypt(this.password);

					String encoding = new BASE64Encoder()
							.encode(useridPassword.getBytes());
					conn.setRequestProperty("Authorization", "Basic "
							+ encoding);
				}
				// The same timeout value also bounds checkForTimeout, which counts it in
				// milliseconds.
				conn.setConnectTimeout((int) this.timeout);
				conn.connect();

				// The response is read by the ConnectionThread, and checkForTimeout returns true
				// only when that thread has finished. So isTimedOut here means "finished in time",
				// and only then are the code and data read from it.
				ctt = new ConnectionThread(conn, false);
				isTimedOut = checkForTimeout(ctt);
				ArrayList returnVals = null;
				if (isTimedOut) {
					code = ctt.code;
					returnVals = ctt.data;
				}
				ctt = null;
				conn.disconnect();
				conn = null;
				// Both branches accept only a finished request with HTTP status 200.
				if ((!isTimedOut) || (code != 200)) {
					return null;
				}
				if ((returnVals == null) || (returnVals.size() == 0))
					return null;
				for (int i = 0; i < returnVals.size(); i++) {
					String dataLine = (String) returnVals.get(i);

					// On this path, repeated lines are kept only once, at the position where they
					// first appear.
					if (!returnValslist.contains(dataLine)) {
						returnValslist.add(dataLine);
					}
				}

				return returnValslist;
			} catch (Exception e) {
				if (conn != null) {
					conn.disconnect();
				}
				e.printStackTrace();

				System.out.println("WASBeanTest error " + measurePath + "/" + this.uri);
			}
			return null;
		}

		try {
			// Same steps as the HTTPS branch, except that the lines are copied without removing
			// repeats.
			url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();

			if ((this.user != null) && (!this.user.equalsIgnoreCase("none"))) {
				String useridPassword = URLDecoder.decode(this.user) + ":"
						+ EgCrypt.decrypt(this.password);

				String encoding = new BASE64Encoder()
						.encode(useridPassword.getBytes());
				conn.setRequestProperty("Authorization", "Basic " + encoding);
			}
			conn.setConnectTimeout((int) this.timeout);
			conn.connect();

			ctt = new ConnectionThread(conn, false);
			isTimedOut = checkForTimeout(ctt);
			ArrayList returnVals = null;
			if (isTimedOut) {
				code = ctt.code;
				returnVals = ctt.data;
			}
			ctt = null;
			conn.disconnect();
			conn = null;
			if ((!isTimedOut) || (code != 200)) {
				return null;
			}
			if ((returnVals == null) || (returnVals.size() == 0))
				return null;
			for (int i = 0; i < returnVals.size(); i++) {
				String dataLine = (String) returnVals.get(i);
				returnValslist.add(dataLine);
			}

			return returnValslist;
		} catch (Exception e) {
			e.printStackTrace();

			System.out.println("WASBeanTest error " + measurePath + "/" + this.uri);
			if (conn != null)
				conn.disconnect();
		}
		return null;
	}

	/**
	 * Returns true as soon as the worker's done flag is seen. Otherwise it interrupts and stops
	 * the thread and returns false once the elapsed sleep time reaches timeout.
	 */
	private boolean checkForTimeout(ConnectionThread thread) {
		int sleepPeriod = 250;
		long totTime = 0L;
		while (true) {
			suspendForPeriod(sleepPeriod);
			// done is checked only after each sleep, so a finished request is noticed up to 250 ms
			// late.
			if (thread.done)
				return true;
			totTime += sleepPeriod;
			// Elapsed time is the sum of requested sleep periods, not wall-clock time, so time
			// spent outside the sleeps is not counted.
			if (totTime >= this.timeout) {
				thread.interrupt();

				Thread.currentThread();
				Thread.yield();

				thread.stop();

				return false;
			}

			// The last slice is shortened so the total lands exactly on timeout. With timeout 600,
			// the sleeps are 250, 250, then 100, after which 600 >= 600 stops the thread.
			sleepPeriod = 250;
			if (this.timeout - totTime < sleepPeriod)
				sleepPeriod = (int) (this.timeout - totTime);
			if (sleepPeriod <= 0)
				break;
		}
		thread.interrupt();

		Thread.currentThread();
		Thread.yield();

		thread.stop();

		return false;
	}

	/**
	 * Formats val with exactly exponent decimal places, rounding half away from zero; results keep
	 * trailing zeros, e.g. round(0.3, 4) gives "0.3000".
	 */
	public String round(double val, int exponent) {
		// With no decimals, the value is rounded to an int by adding or subtracting 0.5 before
		// truncating, e.g. -2.5 becomes -3.
		if (exponent <= 0)
			return "" + (int) (val + (val > 0.0D ? 0.5D : -0.5D));
		String prefixStr = "";

		// The sign is kept aside so the rest of the method works only on a non-negative value.
		if (val < 0.0D) {
			prefixStr = prefixStr + "-";
			val = -val;
		}
		// Adding half of the last decimal place before truncating gives rounding: for 2.34567 with
		// 4 places, upper becomes about 2.34572.
		double upper = val + Math.pow(10.0D, -exponent) * 0.5D;
		String strNum;
		// The integer part is emitted first and removed, leaving only the fraction (about 0.34572
		// in the example).
		if (upper >= 1.0D) {
			long tmp = (long) upper;
			strNum = prefixStr + tmp;
			upper -= tmp;
		} else {
			strNum = prefixStr + "0";
		}

		if (upper > 0.0D) {
			// Adding 1.0 before scaling keeps leading zeros in the fraction. 0.0123 becomes 10123,
			// whose substring(1) is "0123". In the example, 1.34572 gives 13457, so the result is
			// "2.3457".
			long lower = (long) ((upper + 1.0D) * Math.pow(10.0D, exponent));
			String strLower = "" + lower;

			strNum = strNum + "." + strLower.substring(1);
		}

		return strNum;
	}

	/**
	 * Sleeps for the full delay even when interrupted: each time, the remaining time is recomputed
	 * from a fixed end time and the sleep is retried.
	 */
	private void suspendForPeriod(long delay) {
		long endTime = System.currentTimeMillis() + delay;
		while (delay > 0L) {
			try {
				Thread.sleep(delay);
			} catch (Exception ie) {
				System.out.println(ie);
			}
			delay = endTime - System.currentTimeMillis();
		}
	}
	
	 /**
	  * Synchronized and static, so concurrent callers from any instance append whole lines one at
	  * a time to the same file.
	  */
	 public static synchronized void logToDebugErrorFile(String firstStr, String secondStr)
	  {
	    try
	    {
	      String fName = EgInstallInfo.getInstallDir() + "/agent/logs/" + "WASBeanTest" + ".log";

	      File f = new File(fName);
	      // Once the log reaches 1,000,000 bytes, EgInstallInfo.fileRename is called with the ".1"
	      // name before writing, so a fresh file is started.
	      if ((f.exists()) && (f.length() >= 1000000L)) {
	        EgInstallInfo.fileRename(fName, fName + ".1");
	      }

	      PrintWriter pw = null;
	      try {
	        // Opens in append mode; if the file cannot be opened, the entry is dropped without any
	        // message.
	        pw = new PrintWriter(new FileWriter(fName, true));
	      }
	      catch (Exception e) {
	        return;
	      }
	      // Each entry is written as the two strings joined by a single space, so the (" ", " ")
	      // calls write a line of three spaces as a separator.
	      pw.println(new String(firstStr + " " + secondStr));

	      pw.close();
	    } catch (Exception ex) {
	      System.out.println("[WASBeanTest][logToTempFile] : Exception is : " + ex.toString());
	    }
	  }

}
