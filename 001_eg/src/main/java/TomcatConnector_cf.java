/*
 * Reports, for each Connector element under Server and Service in the parsed server configuration,
 * the values of a fixed list of connector attributes, one measure row per key returned by the
 * lookup. Nothing is reported when computeValues fails to load the configuration.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TomcatConnector_cf extends TomcatConfigBase {

	public TomcatConnector_cf(String[] args) {
		super(args);
		setMeasureCount(40);
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params) {

		if (!computeValues())
			return;

		
		
		// Grouped as common connector attributes, HTTP tuning attributes, and SSL plus processor
		// attributes.
		String[] extraFinders = {
				"address", "allowTrace",
				"enableLookups", "maxPostSize", "redirectPort", "scheme",
				"secure", "URIEncoding", "useBodyEncodingForURI",

				"acceptCount", "bufferSize", "compressableMimeType",
				"compression", "connectionLinger", "connectionTimeout",
				"debug", "disableUploadTimeout", "maxHttpHeaderSize",
				"maxKeepAliveRequests", "maxSpareThreads", "maxThreads",
				"minSpareThreads", "noCompressionUserAgents", "protocol",
				"proxyName", "proxyPort", "restrictedUserAgents",
				"socketBuffer", "tcpNoDelay", "threadPriority",

				"algorithm", "clientAuth", "keystoreFile", "keystorePass",
				"keystoreType", "sslProtocol",
				"ciphers", "minProcessors", "maxProcessors" };
		
		// Uses this.data, which computeValues just refilled; the result maps each key to its list
		// of values.
		Hashtable response = EgXmlConfig.getConfigList(this.data, "Server>Service>Connector", extraFinders);

		Enumeration keys = response.keys();

		String key = "";

		while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			ArrayList values = (ArrayList) response.get(key);

			addNewMeasure(key, values);

		}
	}

	/**
	 * Main method to spawn local instance of the test.
	 * 
	 * @param args
	 *            command line args
	 */

	public static void main(String args[]) {

		Hashtable measures = new Hashtable();
		
		TomcatConnector_cf ftest = new TomcatConnector_cf(args);

		ftest.computeMeasures(measures);
	}

}
