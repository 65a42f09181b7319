/*
 * Reads a configured JMX domain, instance filters and counter list, connects to a remote JVM over
 * JMX/RMI, and turns each matching MBean's numeric attributes into one measure row per instance.
 * computeMeasures drives the flow: setMeasures loads and checks the configuration through getData,
 * loadMethods runs, and getAttributeValues opens the connection, queries and then closes it. Each
 * instance's values are put in the configured counter order before addNewMeasure reports them.
 * connectToJVM sets the connection fields that getValues reads and closeJVMConn releases, so
 * getValues has to run between those two calls. The firstTime flag decides whether getData rereads
 * the configuration.
 */
import com.eg.JmxMBeanData;

import java.io.IOException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnector;
import javax.management.remote.rmi.RMIServer;
import javax.rmi.ssl.SslRMIClientSocketFactory;

// EgJmxTest extends EgSmartTest

/**
 * This class will perform the Jmx Counter test
 *
 */
public class EgJmxTest extends EgSmartTest {

	public static void main(String[] args) {

		// EgJmxTest
		EgJmxTest agttest = new EgJmxTest(args);
		Hashtable ht = new Hashtable();
		agttest.computeMeasures(ht);
		ht = null;

	}

	private EgTesterInfo testerInfo = new EgTesterInfo("agent");

	/**
	 * Domain name from the OBJECTS setting; it forms the part before the colon in every ObjectName
	 * query.
	 */
	private String domain;

	/**
	 * Instance filters from INSTANCES, split on #; an entry longer than one character that
	 * contains * is treated as a wildcard pattern.
	 */
	private String[] instances;

	/**
	 * Excluded instance filters from INSTANCES_NEG; entries equal to * or all leave their slot
	 * null.
	 */
	private String[] instances_neg;

	/**
	 * Counter attribute names from COUNTERS, in configured order; that order fixes the column
	 * order of each measure row.
	 */
	private String[] attributes;

	/**
	 * Maps each instance key (the ObjectName text after its first colon) to a table of attribute
	 * name to Double.
	 */
	private Hashtable attributeValues;

	/**
	 * When true, getData rereads the configuration even if checkForUpdate reports no change.
	 */
	private boolean firstTime = false;

	private JMXServiceURL jmxService = null;

	private JMXConnector jmxConnector = null;

	private RMIConnector rmiConnector = null;

	private MBeanServerConnection beanServerConn = null;

	public EgJmxTest(String[] args) {
		super(args);
		firstTime = true;
		this.isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable h) {

		boolean hasChanged = false;

		if (checkForUpdate()) {
			hasChanged = true;
		}

		// Forces a reload in getData when the configuration changed; otherwise getData asks
		// checkForUpdate itself.
		firstTime = hasChanged;

		if (!(setMeasures())) {
			return;
		}

		// Restores the flag, because getData clears firstTime after loading.
		firstTime = hasChanged;

		if (!(loadMethods())) {
			return;
		}

		Object dataObject = null;

		// Null only when the JVM connection fails; an empty table means no matching MBeans, and
		// the loop below then adds no rows.
		attributeValues = getAttributeValues();

		if (attributeValues == null) {
			return;
		}

		// Value reported in normal mode for a counter that an instance does not have.
		double testError = -5;

		try {

			Hashtable counterInstancesValues = null;
			ArrayList values = null;
			Object dblValue = null;
			String counterInstanceName = null;

			for (Iterator iterator = attributeValues.keySet().iterator(); iterator.hasNext();) {

				values = new ArrayList();
				counterInstanceName = (String) iterator.next();

				counterInstancesValues = (Hashtable) attributeValues.get(counterInstanceName);

				// Walks counters in configured order rather than the instance table's order, so
				// entry i always belongs to attributes[i]; every row therefore has exactly
				// attributes.length entries.
				for (int i = 0; i < attributes.length; i++) {

					dblValue = counterInstancesValues.get(attributes[i]);

					if (!isConfigTest) {

						if (dblValue != null) {

							values.add((Double) dblValue);

						}// end dblValue != null
						else {

							values.add(new Double(testError));

						}// end else for null

					}// end !isconfigTest

					else {

						if (dblValue != null) {

							// Config mode reports values as text, e.g. a Double 12.0 becomes
							// "12.0", and a missing counter becomes "-".
							values.add(String.valueOf((Double) dblValue));

						}// ed dblValue != null
						else {

							values.add("-");

						}// end else

					}// end else for configTest

				}// end for loop for number of counters in the test

				// get the display, combine it all
				counterInstanceName = formatDescriptor(counterInstanceName);

				if (!isConfigTest) {
					// apply eq
					values = processMeasures(counterInstanceName, values);
				}

				// set it to be displayed
				addNewMeasure(counterInstanceName, values);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}// end computeMeasures

	/**
	 * Fails with an error message when the domain is blank or no counters are loaded. Outside
	 * config mode, the counter count must also equal measureCount; for example, three COUNTERS
	 * entries against a measureCount of 4 stops the run.
	 */
	private boolean setMeasures() {

		// Its result is ignored: when no reload happens, the fields keep their earlier values and
		// are checked as they are.
		getData();

		if (domain == null || (domain.length() == 0)) {
			setErrorMessage("No Jmx Objects Defined");
			return false;
		}

		if (attributes == null) {
			setErrorMessage("No Jmx Counters Defined");
			return false;
		}

		if (!isConfigTest) {
			if (attributes.length != measureCount) {
				setErrorMessage("Incorrect Number of Counters configured");
				return false;
			}
		}

		return true;
	}// end setMeasures()

	/**
	 * Reads OBJECTS, INSTANCES_NEG, COUNTERS and INSTANCES for this entity, but only on the first
	 * run or after checkForUpdate reports a change; otherwise it returns false and leaves the
	 * fields alone.
	 */
	private boolean getData() {

		if (!(firstTime || checkForUpdate())) {
			return false;
		}

		domain = testsFilePtr.getValue("OBJECTS", entity);

		String tmpVal = testsFilePtr.getValue("INSTANCES_NEG", entity);

		if (tmpVal != null && tmpVal.length() != 0) {

			// With the input a#*#b the array gets three slots and slot 1 stays null; getValues
			// skips null entries.
			StringTokenizer stk = new StringTokenizer(tmpVal, "#");
			int tsize = stk.countTokens();
			instances_neg = new String[tsize];
			String tmpInstance = "";

			for (int i = 0; i < tsize; i++) {
				tmpInstance = stk.nextToken();

				if ((tmpInstance != null)
						&& (tmpInstance.equals("*") || tmpInstance
								.equalsIgnoreCase("all")))
					continue;

				instances_neg[i] = tmpInstance;
			}

			stk = null;
			tmpInstance = null;
		}

		// A blank COUNTERS value leaves attributes as it was before, which is null on the first
		// run.
		tmpVal = testsFilePtr.getValue("COUNTERS", entity);
		if (tmpVal != null && tmpVal.length() != 0)
			attributes = tokenizeAttributes(tmpVal);

		// When INSTANCES is blank but a domain is set, tokenizeInstances receives an empty string
		// and returns {"*"}, so every MBean in the domain is queried.
		tmpVal = testsFilePtr.getValue("INSTANCES", entity);
		if (tmpVal != null && tmpVal.length() != 0)
			instances = tokenizeInstances(tmpVal);
		else if (domain != null)
			// optional
			instances = tokenizeInstances(tmpVal == null ? "" : tmpVal);

		firstTime = false;

		tmpVal = null;

		return true;

	}// end getData

	/**
	 * Connects, scans the server's domain list and calls getValues when the scan sets found, then
	 * closes the connection. Returns null only if connecting fails; otherwise it returns a table,
	 * which is empty when found stays false or getDomains throws.
	 */
	private Hashtable getAttributeValues() {

		boolean found = false;
		Hashtable hValues = new Hashtable();

		if (!connectToJVM()) {
			return null;
		}

		try {

			String[] domains = beanServerConn.getDomains();

			if (domains == null || domains.length <= 0) {
			} else {

				for (int i = 0; i < domains.length; i++) {

					if (domains[i].equals(domain))
						continue;
					found = true;
					break;
				}

				if (found) {
					hValues = getValues(domain);
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Reached on every path after a successful connect, including after an exception, so the
		// connector is always closed.
		closeJVMConn();

		return hValues;

	}// getAttributeValues

	/**
	 * For each INSTANCES entry, builds an ObjectName query, filters the results through the
	 * wildcard and negative lists, and parses each MBean's text dump into name=value pairs. Only
	 * the configured counters are kept, converted to Doubles.
	 */
	private Hashtable getValues(String domain) {

		// Sorted copy so that binarySearch works without reordering attributes, whose order sets
		// the output columns.
		String[] tempAttributes = attributes.clone();

		// sorting for binarysearch on attributes
		Arrays.sort(tempAttributes);
		Hashtable instanceAttributes = new Hashtable();

		JmxMBeanData mBean = new JmxMBeanData(beanServerConn, "agent");

		try {
			if (instances == null || instances.length <= 0)
				return instanceAttributes;

			boolean isMatch = false;
			String instanceToMatch = "";
			String operation = "";

			for (int i = 0; i < instances.length; i++) {
				isMatch = false;
				instanceToMatch = instances[i];
				operation = "";
				// For domain d: an entry such as *Queue* queries d:* and is filtered later by
				// patternMatch; any one-character entry, such as *, queries d:*; an entry such as
				// type=Queue queries d:type=Queue,* so any MBean with that key property matches.
				if (instanceToMatch != null && instanceToMatch.length() > 1
						&& instanceToMatch.indexOf("*") > -1) {
					isMatch = true;
					operation = "*";
				} else if (instanceToMatch.length() == 1) {
					operation = "*";
				} else {
					operation = instanceToMatch + ",*";
				}

				ObjectName beanName = new ObjectName(domain + ":" + operation);

				Set beans = beanServerConn.queryNames(beanName, null);

				Iterator beanIt = beans.iterator();
				boolean neg = false;
				while (beanIt.hasNext()) {
					neg = false;
					beanName = (ObjectName) beanIt.next();

					String tmpName = beanName.toString();

					// Wildcard entries are filtered here because the server query above used a
					// plain *.
					if (isMatch) {
						if (!patternMatch(tmpName, instanceToMatch))
							continue;
					}
					String tmpInstance = "";

					// An MBean is dropped if any negative entry matches it: a wildcard entry
					// through patternMatch, any other entry as a plain substring of the full
					// ObjectName text.
					if (instances_neg != null && instances_neg.length > 0) {
						for (int j = 0; j < instances_neg.length; j++) {
							tmpInstance = instances_neg[j];

							if (tmpInstance != null
									&& tmpInstance.length() > 1
									&& tmpInstance.indexOf("*") > -1) {
								neg = patternMatch(tmpName, tmpInstance);
							} else if (tmpInstance != null && tmpName != null
									&& tmpName.indexOf(tmpInstance) > -1)
								neg = true;

							if (neg)
								break;
						}

						tmpInstance = null;
					}

					if (neg)
						continue;

					// The dump's lines are split at the first =; a line starting with MBean: is
					// skipped, and so is any line whose first = is missing or at position 0. For
					// example, HeapUsed = 1024 gives the name HeapUsed and the value 1024.
					String mBeanStr = mBean.toString(beanName);

					StringTokenizer stk = new StringTokenizer(mBeanStr, "\n");
					String token = "";
					String attrName = "";
					String attrValue = "";
					Hashtable attrValues = new Hashtable();
					int id = 0;

					while (stk.hasMoreTokens()) {

						token = stk.nextToken().trim();
						if (token != null && token.startsWith("MBean:"))
							continue;

						if (token != null && token.length() > 0) {

							id = token.indexOf("=");
							if (id <= 0)
								continue;

							attrName = token.substring(0, id);

							attrName = attrName.trim();
							attrValue = token.substring(id + 1);
							attrValue = attrValue.trim();

							if (attrName != null && attrValue != null) {

								try {

									attrValues.put(attrName, attrValue);

								} // end try
								catch (Exception ex) {
								}// end catch

							}// end if
						}// end if

					}// end while

					Hashtable attrValuesNew = new Hashtable();

					if (attrValues != null && attrValues.size() > 0) {

						for (Enumeration e1 = attrValues.keys(); e1
								.hasMoreElements();) {

							String attrCounter = (String) e1.nextElement();
							attrValue = (String) attrValues.get(attrCounter);
							double dValue = 0;
							// Attributes that are not in the counter list are discarded.
							int index = Arrays
									.binarySearch(tempAttributes, attrCounter);

							if (index < 0) {
								continue;
							}

							try {

								// Numeric text is parsed as is, e.g. 3.5 gives 3.5; non-numeric
								// text gives 1 for true in any case and 0 for anything else,
								// including false.
								try {
									dValue = Double.parseDouble(attrValue);
								} catch (NumberFormatException fe) {
									if (attrValue
											.equalsIgnoreCase("true")) {
										dValue = 1;
									} else {
										dValue = 0;
									}
								} catch (Exception ex) {
									dValue = -1.0;
								}

								attrValuesNew.put(attrCounter,
										new Double(dValue));

							} // end try
							catch (Exception ex) {
							}// end catch

						}// end for

					}// if

					// An MBean with none of the counters adds no instance. The key drops
					// everything up to the first colon, e.g. d:name=Q1,type=G1 becomes
					// name=Q1,type=G1. An MBean matched by several INSTANCES entries is stored
					// once, with the later put replacing the earlier one.
					if (attrValuesNew != null && attrValuesNew.size() > 0) {
						String instanceName = beanName.toString();

						if (instanceName != null && instanceName.indexOf(":") > -1) {
							instanceName = instanceName.substring(instanceName.indexOf(":") + 1);
						}

						instanceAttributes.put(instanceName, attrValuesNew);
					}

					stk = null;
					token = null;
					attrName = null;
					attrValue = null;
					attrValues = null;
					attrValuesNew = null;
					beanName = null;
					mBeanStr = null;
					tmpInstance = null;
					tmpName = null;

				}// end while

				beans = null;
			}// end for

			mBean = null;

		}// end try
		catch (Exception ex) {
			ex.printStackTrace();
		}// end catch

		return instanceAttributes;

	}// end getValues

	/**
	 * Builds a JNDI RMI service URL from targetHost, Jmx_Remote_Port and Jndi_Name (default
	 * jmxrmi), and connects with credentials unless the user or password is missing. On an
	 * IOException it retries through an SSL RMI registry lookup with the same environment map.
	 * Sets beanServerConn and returns true on success; on any other exception it closes whatever
	 * was opened and returns false.
	 */
	private boolean connectToJVM() {
		boolean status = false;
		String remotePort = getValueForParam("Jmx_Remote_Port");
		String jndiName = getValueForParam("Jndi_Name");
		String username = getValueForParam("user");
		String password = getValueForParam("password");
		String dyTest = getValueForParam("Dynamic_Info_Test");
		String provider = getValueForParam("Provider");
		if (provider == null || provider.length() <= 0) {
			provider = "com.sun.jmx.remote.protocol";
		}

		// Any Dynamic_Info_Test value other than true (in any case) turns the dynamic info flag
		// off; true leaves it as already set.
		if (dyTest != null && dyTest.equalsIgnoreCase("true"))
			;
		else
			isNewDynamicInfoTest = false;

		if (jndiName == null || "None".equalsIgnoreCase(jndiName)
				|| "Null".equalsIgnoreCase(jndiName)) {
			jndiName = "jmxrmi";
		}

		String user = username;
		String pwd = password;

		if (username == null) {
			user = "none";
		}

		if (password == null) {
			pwd = "none";
		}
		// jmx remote connection url using jndi
		String urlPath = "service:jmx:rmi:///jndi/rmi://" + targetHost + ":"
				+ remotePort + "/" + jndiName;
		try {
			jmxService = new JMXServiceURL(urlPath);

			Map map = null;
			map = new HashMap();
			boolean isFailedTo = false;
			map.put("jmx.remote.protocol.provider.pkgs", provider);
			// A literal none, in any case, for either value is treated like a missing one, and the
			// connection is made without credentials.
			if (user.equalsIgnoreCase("none")
					|| pwd.equalsIgnoreCase("none")) {
				// try without password
				try {
					jmxConnector = JMXConnectorFactory
							.connect(jmxService, map);
				} catch (IOException io) {
					isFailedTo = true;
				}
			} else {
				map.put("jmx.remote.credentials", new String[] { user, pwd });
				// try with username and password
				try {
					jmxConnector = JMXConnectorFactory
							.connect(jmxService, map);
				} catch (IOException io) {
					isFailedTo = true;
				}
			}
			if (isFailedTo) {
				// fall back to an ssl registry lookup
				SslRMIClientSocketFactory csf = new SslRMIClientSocketFactory();

				// parseInt throws on a blank or non-numeric port; that lands in the outer catch,
				// and the method returns false.
				Registry registry = LocateRegistry.getRegistry(targetHost,
						Integer.parseInt(remotePort), csf);

				RMIServer stub = (RMIServer) registry.lookup(jndiName);
				// The same map is reused here, so the SSL fallback sends the credentials if they
				// were set above.
				rmiConnector = new RMIConnector(stub, map);

				rmiConnector.connect(map);

				beanServerConn = rmiConnector.getMBeanServerConnection();

			} else {
				beanServerConn = jmxConnector.getMBeanServerConnection();
			}
			if (beanServerConn == null) {
				System.out.println("connection to JVM is not established for "
						+ entity + " for reportingHost " + reportingName);
				status = false;
			} else {
				status = true;
			}
		} catch (Exception ex) {
			System.out.println("connection to JVM is not established for "
					+ entity + " for reportingHost " + reportingName);
			closeJVMConn();
			status = false;
		}
		return status;
	}

	/**
	 * Closes whichever connectors are set and ignores close errors; the fields keep their
	 * references afterwards.
	 */
	private void closeJVMConn() {
		try {
			if (jmxConnector != null) {
				jmxConnector.close();
			}
			if (rmiConnector != null) {
				rmiConnector.close();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Splits the pattern on * and checks that the pieces occur in instance in order, each search
	 * starting after the previous match. Without a leading *, the first piece must start instance;
	 * without a trailing *, the last piece must end it. For example, a*c against abc: abc starts
	 * with a and ends with c, a is found at 0, then c is found in the rest, bc, so it matches.
	 */
	private boolean patternMatch(String instance, String tmpInstance) {

		boolean isMatch = false;
		boolean matchAtBeginning = false;
		boolean matchAtEnd = false;

		if (!tmpInstance.startsWith("*")) {
			matchAtBeginning = true;
		}

		if (!tmpInstance.endsWith("*")) {
			matchAtEnd = true;
		}

		StringTokenizer stk = new StringTokenizer(tmpInstance, "*");
		int tsize = stk.countTokens();
		String remInstance = new String(instance);
		String tmpStr[] = new String[tsize];

		// A pattern made only of * characters has no pieces and never matches.
		if (tsize <= 0) {
			return false;
		}

		for (int k = 0; k < tsize; k++)
			tmpStr[k] = stk.nextToken();

		int index = 0;
		if (matchAtBeginning
				&& (!remInstance.startsWith(tmpStr[0]))) {
			return false;
		}

		if (matchAtEnd
				&& (!remInstance.endsWith(tmpStr[tsize - 1]))) {
			return false;
		}

		String tmpVal = null;
		String overStr = null;
		int lastIndex = 0;
		for (int k = 0; k < tsize; k++) {

			// A piece ending in one of these extensions is searched for without it, e.g. run.exe
			// is sought as run; other dotted pieces keep their full text.
			lastIndex = tmpStr[k].lastIndexOf(".");
			if (lastIndex >= 0) {

				if (tmpStr[k].endsWith(".exe")
						|| tmpStr[k].endsWith(".scr") || tmpStr[k].endsWith(".com")
						|| tmpStr[k].endsWith(".bat") || tmpStr[k].endsWith(".pl")
						|| tmpStr[k].endsWith(".vbs") || tmpStr[k].endsWith(".wsf")
						|| tmpStr[k].endsWith(".wav") || tmpStr[k].endsWith(".prn")) {
					tmpVal = tmpStr[k].substring(0, lastIndex);
				} else {
					tmpVal = tmpStr[k];
				}

			} else {
				tmpVal = tmpStr[k];
			}

			index = remInstance.indexOf(tmpVal);

			if (index == -1) {
				return false;
			}

			isMatch = true;

			index = index + tmpVal.length();
			overStr = remInstance.substring(index);
			remInstance = new String(overStr);

		}

		return isMatch;

	}// end patternMatch

	private String[] tokenizeAttributes(String value) {

		// Splits on commas and keeps the text after the first colon of each trimmed token, e.g.
		// Heap:HeapUsed, Threads:ThreadCount gives {HeapUsed, ThreadCount}. A token without a
		// colon leaves its slot null, and a value made only of commas returns null, which
		// setMeasures reports as no counters.
		StringTokenizer stk = new StringTokenizer(value, ",");
		int tsize = stk.countTokens();

		// should be minimum 1
		if (tsize < 1)
			return null;

		String[] tokens = new String[tsize];
		String token = null;

		int index = 0;

		for (int i = 0; i < tsize; i++) {

			token = (stk.nextToken()).trim();

			index = token.indexOf(":");

			if (index >= 0) {
				tokens[i] = token.substring(index + 1);
			}

		}// end for

		stk = null;
		token = null;
		return tokens;

	}// end tokenize

	// # is delimiter for instances if there are multiples
	private String[] tokenizeInstances(String value) {
		// Empty input, or a single entry equal to * or all in any case, gives {"*"}; otherwise
		// entries are trimmed, e.g. name=Q1 # type=G1 gives {name=Q1, type=G1}.
		StringTokenizer stk = new StringTokenizer(value, "#");
		int tsize = stk.countTokens();

		if (tsize < 1) {
			String[] tmpStr = new String[1];
			tmpStr[0] = "*";
			return tmpStr;
		}

		if (tsize == 1) {
			String tmpInstance = value;
			if (tmpInstance != null
					&& (tmpInstance.equals("*") || tmpInstance
							.equalsIgnoreCase("all"))) {

				String[] tmpStr = new String[1];
				tmpStr[0] = "*";
				return tmpStr;
			}
		}

		String[] tmpStr = new String[tsize];
		String tmpInstance = null;

		for (int i = 0; i < tsize; i++) {
			tmpInstance = (stk.nextToken()).trim();
			if (tmpInstance != null && tmpInstance.equals("*")) {
				tmpStr[i] = "*";
			} else {
				tmpStr[i] = tmpInstance;
			}
		}

		stk = null;
		tmpInstance = null;

		return tmpStr;

	}

	// turns a descriptor like name=Queue1,type=Group1 into Queue1:Group1
	private String formatDescriptor(String descriptor) {

		// Keeps the text after the last = of each comma-separated part and joins the parts with
		// colons; a part without = is appended as is, with no colon. Null input, or input with
		// neither commas nor =, returns an empty string.
		StringBuffer sb = new StringBuffer();
		StringTokenizer strToken = null;
		int id = 0;
		boolean isName = true;

		if (descriptor != null && descriptor.indexOf(",") > -1) {
			strToken = new StringTokenizer(descriptor, ",");

			while (strToken.hasMoreTokens()) {
				String tag = strToken.nextToken();
				if (tag != null && tag.indexOf("=") > -1) {
					String temp = tag.substring(tag.lastIndexOf("=") + 1);
					if (isName) {
						id = 0;
						isName = false;
						sb.append(temp);
					} else {
						sb.append(":");
						sb.append(temp);
					}
				} else {
					sb.append(tag);
				}
			}
		} else if (descriptor != null && descriptor.indexOf("=") > -1) {
			String temp = descriptor.substring(descriptor.lastIndexOf("=") + 1);
			if (isName) {
				id = 0;
				isName = false;
				sb.append(temp);
			} else {
				sb.append(":");
				sb.append(temp);
			}
		}
		return sb.toString();

	}

}
