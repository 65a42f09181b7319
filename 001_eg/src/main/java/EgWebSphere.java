/*
 * Gathers measure lines from a URL, parses them into per-tag tables, and turns raw counters into
 * plain values, deltas or per-event averages. Each returnMeasures overload hands a connection to a
 * WsHelper and polls its done flag with doubling sleeps until the inherited timeout runs out.
 * tokenizeMeasureString then fills finalHashtable, which getInfo and getValue read, so it must run
 * first on each cycle. getValue keeps the last raw reading of each measure in prevValues between
 * calls. getParams, run from the constructor, splits command-line options into inherited fields
 * and the params table.
 */
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

public class EgWebSphere extends EgTest {
	public boolean print = true;
	/**
	 * Keyed "subName:mainName"; holds the raw string from the previous getValue call so the next
	 * call can compute a difference.
	 */
	Hashtable prevValues = new Hashtable();// collection for all previous values
	/**
	 * Maps each normalised tag to a Hashtable of measure name to raw value string; entries from
	 * earlier calls stay unless a tag is put again.
	 */
	Hashtable finalHashtable = new Hashtable();

	protected Hashtable params = new Hashtable();

	/**
	 * Field initialisers run after super returns, so params already exists when getParams fills
	 * it.
	 */
	public EgWebSphere(String[] args) {
		super(args);
		getParams(args);
	}

	/**
	 * Each entry is split on ':' as type, tag, name=value; text after a third ':' is dropped. Runs
	 * of consecutive entries with the same tag form one group, flushed when the tag changes and
	 * again at the last entry. Example: "t:X:n=1", "t:X:m=2", "t:Y#1:k=3" gives X → {n=1, m=2} and
	 * "Y:1" → {k=3}. A tag that comes back later, not adjacent to its first run, replaces the
	 * earlier group.
	 */
	public void tokenizeMeasureString(ArrayList al) {
		if (al == null) {
			finalHashtable = null;
			return;
		}

		String tempTag = null;
		String presentTag = null;

		int size = al.size();
		ArrayList measures = new ArrayList();

		for (int i = 0; i < size; i++) {
			String temp = (String) al.get(i);
			StringTokenizer tempSt = new StringTokenizer(temp, ":");
			// skip the type
			tempSt.nextToken();
			String tag = tempSt.nextToken().trim();
			temp = tempSt.nextToken().trim();

			// The tag cannot hold ':' because that is the split character, so '#' stands in for it
			// and is turned back here; spaces become '_'.
			presentTag = tag.replace('#', ':');
			presentTag = presentTag.replace(' ', '_');

			if (tempTag != null && !tempTag.equals(presentTag)) {
				Hashtable outer = tokenizeMeasures(measures);
				finalHashtable.put(tempTag, outer);
				outer = null;
				measures = new ArrayList();
				measures.add(temp);
				tempTag = new String(presentTag);
			} else {
				measures.add(temp);
				tempTag = presentTag;
			}

			if (i == size - 1) {
				Hashtable outer = tokenizeMeasures(measures);
				finalHashtable.put(tempTag, outer);
			}
		}// for

	}

	/**
	 * Works like the one-argument form, but first keeps only entries whose normalised tag appears
	 * in arr; with arr null or no match, nothing is added.
	 */
	public void tokenizeMeasureString(ArrayList al, ArrayList arr) {
		if (al == null) {
			finalHashtable = null;
			return;
		}

		String tempTag = null;
		String presentTag = null;

		int size = al.size();
		ArrayList measures = new ArrayList();
		ArrayList list = new ArrayList();

		for (int i = 0; i < size; i++) {
			String temp = (String) al.get(i);
			StringTokenizer tempSt = new StringTokenizer(temp, ":");
			// skip the type
			tempSt.nextToken();
			String tag = tempSt.nextToken().trim();
			tempSt.nextToken();

			presentTag = tag.replace('#', ':');
			presentTag = presentTag.replace(' ', '_');

			// keep only the entries whose tag was asked for
			if (arr != null && arr.indexOf(presentTag) >= 0)
				list.add(temp);
		}

		for (int i = 0; i < list.size(); i++) {
			String temp = (String) list.get(i);
			StringTokenizer tempSt = new StringTokenizer(temp, ":");
			// skip the type
			tempSt.nextToken();
			String tag = tempSt.nextToken().trim();
			temp = tempSt.nextToken().trim();
			// Gives the same result as the normalisation in the first loop, so the tags grouped
			// here match the ones that passed the filter.
			presentTag = replace(tag, " ", "_");
			presentTag = presentTag.replace('#', ':');

			if (tempTag != null && !tempTag.equals(presentTag)) {
				Hashtable outer = tokenizeMeasures(measures);
				finalHashtable.put(tempTag, outer);
				outer = null;
				measures = new ArrayList();
				measures.add(temp);
				tempTag = new String(presentTag);
			} else {
				measures.add(temp);
				tempTag = new String(presentTag);
			}

			if (i == list.size() - 1) {
				Hashtable outer = tokenizeMeasures(measures);
				finalHashtable.put(tempTag, outer);
			}
		}// for

	}

	/**
	 * Splits each "name=value" at '='; "a=b=c" stores a → b, and an entry with no '=' throws
	 * NoSuchElementException.
	 */
	public Hashtable tokenizeMeasures(ArrayList al) {
		Hashtable result = new Hashtable();
		StringTokenizer outer = null;
		String global = null;
		for (int i = 0; i < al.size(); i++) {
			global = (String) al.get(i);
			outer = new StringTokenizer(global, "=");
			String name = outer.nextToken();
			String value = outer.nextToken();
			result.put(name, value);

		}
		return result;
	}

	/**
	 * Returns the tags in Hashtable enumeration order, which is unspecified, or null when
	 * finalHashtable is empty.
	 */
	public String[] getInfo() {
		String[] result = null;
		Enumeration e = finalHashtable.keys();

		ArrayList tempAL = new ArrayList();
		while(e.hasMoreElements()) {
			tempAL.add(e.nextElement());
		}
		
		result = toStringArray(tempAL);
		return result;

	}

	/**
	 * Returns null rather than an empty array for a null or empty list.
	 */
	public String[] toStringArray(ArrayList al) {
		if (al != null && al.size() != 0) {
			String[] stringArray = new String[al.size()];
			for (int i = 0; i < al.size(); i++) {
				stringArray[i] = (String) al.get(i);

			}
			return stringArray;
		}
		return null;
	}

	// to get the "double" value of the required value
	public double getValue(String mainName, String subName, boolean rate) {

		// -1 is the result for a missing tag or name, for a first reading, and for a counter that
		// went backwards.
		Hashtable inner = (Hashtable) finalHashtable.get(mainName);
		if (inner == null)
			return -1;

		String obtainedVal = (String) inner.get(subName);
		if (obtainedVal == null)
			return -1;

		int enabledIndex = obtainedVal.indexOf("@");

		// Values containing '@' are handled as "count@total" pairs even when rate is false.
		if (rate == true || enabledIndex >= 0) {
			String prevVal = (String) prevValues.get(subName + ":" + mainName);

			if (prevVal != null) {
				// means value already exists in the prevValues hashtable

				if (enabledIndex < 0) {
					// Rate case: prev "100", now "130" gives 30; a drop such as 130 to 100 returns
					// -1.
					Double presVal = new Double(obtainedVal);
					Double prevVal1 = new Double(prevVal);

					prevValues.put((subName + ":" + mainName), obtainedVal);

					double returnVal = (presVal.doubleValue() - prevVal1
							.doubleValue());
					if (returnVal < 0)
						returnVal = -1;
					return returnVal;
				} else {
					int prevEnabledIndex = prevVal.indexOf("@");
					prevValues.put((subName + ":" + mainName), obtainedVal);
					// If the earlier reading had no '@', there is nothing to pair with, so only
					// the new reading is kept.
					if (prevEnabledIndex < 0) {
						return -1;
					} else {

						String presFreqVal = obtainedVal.substring(0,
								enabledIndex);
						String presDurationVal = obtainedVal.substring(
								enabledIndex + 1, obtainedVal.length());
						Double presFreqValD = new Double(presFreqVal);
						Double presDurationValD = new Double(
								presDurationVal);

						String prevFreqVal = prevVal.substring(0,
								prevEnabledIndex);
						String prevDurationVal = prevVal.substring(
								prevEnabledIndex + 1, prevVal.length());
						Double prevFreqValD = new Double(prevFreqVal);
						Double prevDurationValD = new Double(
								prevDurationVal);
						// Average of the total per added count: prev "10@500", now "14@900" gives
						// 400 / 4 = 100; no new counts gives 0.
						double durationDiff = presDurationValD
								.doubleValue()
								- prevDurationValD.doubleValue();
						double freqDiff = presFreqValD.doubleValue()
								- prevFreqValD.doubleValue();
						if (durationDiff < 0 || freqDiff < 0)
							return -1;
						if (freqDiff == 0)
							return 0;
						else
							return (durationDiff / freqDiff);

					}
				}

			} else {
				// First reading of this pair: stored as a baseline and reported as -1.
				prevValues.put((subName + ":" + mainName), obtainedVal);
				return -1;
			}

		} else {
			// plain value, returned as it is
			return new Double(obtainedVal).doubleValue();
		}
	}

	/**
	 * Returns null if the local host name cannot be resolved.
	 */
	public String getHostName() {
		try {
			InetAddress inetAddress = InetAddress.getLocalHost();
			return inetAddress.getHostName();
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Returns the helper's list once done is set, or null on timeout or any exception.
	 */
	public ArrayList returnMeasures(String url, String instance) {
		try {
			ArrayList arraylist = new ArrayList();
			HttpURLConnection connection = (HttpURLConnection) ((new URL(url)).openConnection());
			WsHelper wsHelper = new WsHelper(connection, instance);

			long maximum; // first sleep period
			long millisToSleep; // length of time to sleep between checks
			long slept = 0;

			// Sleeps grow 1, 2, 4 … ms, capped at the time left. With timeout 1 s: 1+2+…+256 =
			// 511, then 489 instead of 512, reaching 1000 and stopping. slept counts requested
			// time, not measured time.
			maximum = 1;
			millisToSleep = maximum;

			do {
				suspendForPeriod(millisToSleep);

				if (wsHelper.done) {
					arraylist = wsHelper.arraylist;
					System.out
							.println("EgWebSphere: returnMeasures am="
									+ arraylist);
					return arraylist;
				}

				slept += millisToSleep;

				if (slept >= timeout * 1000L) {
					break;
				}
				if (millisToSleep > 0) {
					long next = 2 * millisToSleep;
					if (timeout * 1000L - slept < next) {
						next = timeout * 1000L - slept; // reduce next sleep time
					}
					millisToSleep = next;
				}
			} while (millisToSleep > 0);

			// On timeout the helper is interrupted and stopped, and the caller gets null.
			wsHelper.interrupt();
			Thread.currentThread();
			Thread.yield();
			wsHelper.stop();
			wsHelper = null;
			System.out.println("EgWebSphere timeout occured");
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Same polling as the plain overload; when secure is set, the connection gets a socket factory
	 * built from MyX509TrustManager and MyHostnameVerifier. A decryptString of "none" (any case)
	 * sends no Authorization header.
	 */
	public ArrayList returnMeasures(String url, String instance,
			boolean secure, String decryptString) {
		URL urlPath = null;
		SSLSocketFactory trustAll = null;
		try {
			ArrayList arraylist = new ArrayList();
			if (secure) {
				// Registers the provider and the legacy protocol handler package, so https URLs
				// may open either the com.sun.net.ssl or the javax.net.ssl connection type; both
				// are handled below.
				Security.addProvider(new Provider());
				System.setProperty("java.protocol.handler.pkgs",
						"com.sun.net.ssl.internal.www.protocol");
				SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
				try {
					MyX509TrustManager x509 = new MyX509TrustManager();
					KeyManager[] km = null;
					TrustManager[] tm = {
						(TrustManager) x509 };
					SSLContext sslcontext = SSLContext.getInstance("SSL");
					sslcontext.init(km, tm, new SecureRandom());
					trustAll = sslcontext.getSocketFactory();
				} catch (Exception e) {
					System.err.println("Error in Connecting to secure server : "
									+ e);
					return null;
				}
			}
			
			urlPath = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) urlPath.openConnection();
			if (trustAll != null && connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setSSLSocketFactory(trustAll);
			else if (trustAll != null && connection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) connection).setSSLSocketFactory(trustAll);
			if (trustAll != null && connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setHostnameVerifier(new MyHostnameVerifier());
			else if (trustAll != null && connection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) connection).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(new MyHostnameVerifier()));
			if (!decryptString.equalsIgnoreCase("none")) {
				BASE64Encoder encoder = new BASE64Encoder();
				// The whole decryptString is Base64-encoded as the Basic credential.
				String encodeUserPass = encoder.encode(decryptString.getBytes());
				connection.setRequestProperty("Authorization", "Basic "+ encodeUserPass);
			}
		
			WsHelper wsHelper = new WsHelper(connection, instance);
			long maximum; // first sleep period
			long millisToSleep; // length of time to sleep between checks
			long slept = 0;
			maximum = 1;
			millisToSleep = maximum;
			do {
				suspendForPeriod(millisToSleep);

				if (wsHelper.done) {
					arraylist = wsHelper.arraylist;
					return arraylist;
				}

				slept += millisToSleep;

				if (slept >= timeout * 1000L) {
					break;
				}
				if (millisToSleep > 0) {
					long next = 2 * millisToSleep;
					if (timeout * 1000L - slept < next) {
						next = timeout * 1000L - slept; // reduce next sleep time
					}
					millisToSleep = next;
				}
			} while (millisToSleep > 0);

			wsHelper.interrupt();
			Thread.currentThread();
			Thread.yield();
			wsHelper.stop();
			wsHelper = null;
			return null;
		} catch (Exception e) {
			// Any password query parameter is masked before the URL is printed.
			System.out.println("Error " + e.toString() + " for " + String.valueOf(urlPath).replaceAll("&password=[^&]*", "&password=****"));
			return null;
		}

	}

	/**
	 * Wait the indicated amount of time to pass or until the thread is
	 * interrupted, whichever comes first.
	 *
	 * @param delayMilliSec
	 *            sleep for this many milliseconds
	 */
	private void suspendForPeriod(long delayMilliSec) {
		// Remaining time is recomputed from a fixed end time, so an early wake-up sleeps again; an
		// interrupt ends the wait at once.
		long end = System.currentTimeMillis() + delayMilliSec;
		while (delayMilliSec > 0) {
			try {
				Thread.sleep(delayMilliSec);
			} catch (Exception qq) {
				return;
			}

			delayMilliSec = end - System.currentTimeMillis();
		}
	}

	/**
	 * After each match the search resumes one character past the inserted replacement, so a match
	 * starting at that character is not found: replace("a  b", " ", "_") gives "a_ b".
	 */
	public String replace(String input, String pattern, String replacement) {
		int i = 0;
		while (i >= 0) {
			i = input.indexOf(pattern, i);
			if (i >= 0) {
				String prev = input.substring(0, i);
				String next = input.substring(i + pattern.length());
				input = prev + replacement;
				i = input.length() + 1;
				input += next;
			} else {
				return input;
			}
		}
		return input;
	}// replace

	/**
	 * Final because the constructor calls it. -rptName, -host and -port set inherited fields from
	 * the next argument. Any other "-name" gathers the following non-dash arguments, joined by
	 * spaces with '|' turned into ','. "-names a|b c -x" stores names = "a,b c". An option with no
	 * values stores "", and a repeated name overwrites.
	 */
	public final void getParams(String[] cla) {
		if (cla == null || cla.length == 0)
			return;
		String paramName = null;
		String paramValue = "";
		for (int i = 0; i < cla.length; i++) {
			if (cla[i].equalsIgnoreCase("-rptName")) {
				i++;
				if (i < cla.length)
					reportingName = cla[i];
				else
					System.err.println("Error in args");
			} else if (cla[i].equalsIgnoreCase("-host")) {
				i++;
				if (i < cla.length)
					targetHost = cla[i];
				else
					System.err.println("Error in args");
			} else if (cla[i].equalsIgnoreCase("-port")) {
				i++;
				if (i < cla.length)
					portNo = cla[i];
				else
					System.err.println("Error in args");
			} else if (isParameter(cla[i])) {
				paramName = cla[i].substring(1);
				while (true) {
					i++;
					if (i < cla.length) {
						String value = cla[i];
						if (value != null) {
							if (!isParameter(cla[i])) {
								if (value != null && value.indexOf("|") != -1) {
									value = value.replace('|', ',');
								}

								if (paramValue.length() == 0) {
									paramValue = paramValue + value;
								} else {
									paramValue = paramValue + " " + value;
								}
								continue;
							}
							// Steps back so the outer loop reads this dash argument as the next
							// option.
							i--;
						}
					}
					// put record in hashtable
					params.put(paramName, paramValue);
					paramName = null;
					paramValue = "";
					break;
				}
			}
		}
	}

	/**
	 * Names match without regard to case; if several stored names differ only by case, whichever
	 * the enumeration finds first wins. "\-" becomes "-", so a value that must start with a dash
	 * can be passed as "\-5" without isParameter treating it as an option.
	 */
	public String getValueForParam(String param) {
		String name = null;
		String value = null;
		Enumeration enum1 = params.keys();
		while (enum1.hasMoreElements()) {
			name = (String) enum1.nextElement();
			if (name.equalsIgnoreCase(param)) {
				value = (String) params.get(name);
				value = replace(value, "\\-", "-");
				return value;
			}
		}
		return null;
	}

	public final boolean isParameter(String name) {
		if (name.startsWith("-"))
			return true;
		return false;
	}

}// EgWebSphere
