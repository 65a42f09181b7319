/*
 * Builds, from console answers, the JNDI connection settings and the JMS definitions script needed
 * to monitor an integration node, and writes them under the lib/IIB folder of an install path.
 * main constructs the object, whose constructor settles and normalises that path and makes sure
 * the IIB folder exists; createFiles then asks its questions in a fixed order through one
 * BufferedReader over System.in. It writes eG_IIB_CF.config and eG_IIB_JMS.defs, and appends
 * entries to two log files. The isFileBased/isLDAPBased flags, set from the first answer, choose
 * which config form is written and what the summary reports. getPassword reads the LDAP password
 * byte by byte from System.in while a masking helper runs on its own thread.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.PushbackInputStream;
import java.util.Arrays;
import java.util.Date;

public class EgJMSIIBConfigCreation {

	/**
	 * Set by createFiles when the first answer is empty, missing or does not start with "2"; the
	 * file-system form of the config is then written.
	 */
	boolean isFileBased = false;

	/**
	 * Set only when the first answer starts with "2"; createFiles branches on isFileBased alone,
	 * so exactly one of the two flags ends up true.
	 */
	boolean isLDAPBased = false;

	/**
	 * Replaced in the constructor in every case; after construction it ends in '/' and holds no
	 * backslashes.
	 */
	String eGurkha_Install_path = EgInstallInfo.getInstallDir();
	String eGurkha_Lib_Install_path = null;
	/**
	 * Has no trailing separator, so each file name appended later begins with "/".
	 */
	String eGurkha_Lib_IIB_Install_path = null;
	/**
	 * Upper-cased os.name; a value starting with "WIN" selects the Windows default path and the
	 * "file:/" URL form.
	 */
	String sys_OS = null;
	private String fileSeperator = null;

	/**
	 * args[0], when present, overrides the install info. Example: "D:\eG" gains "/" to give
	 * "D:\eG/", then becomes "D:/eG/", so the lib path is "D:/eG/lib/" and the IIB path is
	 * "D:/eG/lib/IIB".
	 */
	public EgJMSIIBConfigCreation(String[] args) {

		int i = 0;

		fileSeperator = System.getProperty("file.separator");

		if (args.length == 0) {
			eGurkha_Install_path = EgInstallInfo.getInstallDir();
		} else {
			eGurkha_Install_path = args[0];
		}

		sys_OS = System.getProperty("os.name").toUpperCase();
		// A fixed per-OS default is used when neither the argument nor the install info gave a
		// non-blank path.
		if (eGurkha_Install_path == null || eGurkha_Install_path.trim().length() == 0) {
			if (sys_OS.trim().startsWith("WIN")) {
				eGurkha_Install_path = "C:/eGurkha/";
			} else {
				eGurkha_Install_path = "/opt/egurkha/";
			}
		}

		// The slash is added before backslashes are replaced, so "C:\eG\" becomes "C:\eG\/" and
		// then "C:/eG//".
		if (!eGurkha_Install_path.endsWith("/"))
			eGurkha_Install_path = new StringBuffer().append(eGurkha_Install_path).append("/").toString();

		if (eGurkha_Install_path.indexOf('\\') > -1) {
			//testing for Windows file separator char '\'
		}

		// Forward slashes only, so the later file paths and file: URLs are built with '/'.
		eGurkha_Install_path = findAndReplaceString(eGurkha_Install_path, "\\", "/");
		System.out.println("eGurkha_Install_path   :" + eGurkha_Install_path);
		eGurkha_Lib_Install_path = new StringBuffer().append(eGurkha_Install_path).append("lib/").toString();
		eGurkha_Lib_IIB_Install_path = new StringBuffer().append(eGurkha_Lib_Install_path).append("IIB").toString();

		// mkdirs creates the whole lib/IIB chain when it is absent; a failure is only printed
		// here.
		File  l_objPDHFile = new File(eGurkha_Lib_IIB_Install_path);
		if(l_objPDHFile.exists()) {
			i = 1;
		} else {
			//creating IIB contents
			System.out.println("IIB Dir not found ,Now folder recreating process starts");
			if(l_objPDHFile.mkdirs()) {
				i = 1;
				System.out.println("Successfully created  IIB directory at eGurkha" + fileSeperator +  "lib location");
			} else {
				i = 0;
				System.out.println("Failed  to create IIB directory at eGurkha" + fileSeperator +  "lib location");
			}

		}

	}

	/**
	 * Prompts must be answered in this order: JNDI location, then the LDAP details when LDAP is
	 * chosen, then host, queue manager, node and port. Each PrintWriter is closed and nulled on
	 * its normal path, so the catch and finally blocks only close one left open by an exception.
	 */
	public void createFiles() {

		PrintWriter out = null;
		PrintWriter out1 = null;
		PrintWriter out2 = null;
		FileOutputStream fos = null;
		FileOutputStream fos1 = null;
		FileOutputStream fos2 = null;
		File file = null;
		BufferedReader inBuff = null;
		String sslHelper = "No";
		String userDN = "none";

		try {


			inBuff = new BufferedReader(new InputStreamReader(System.in));
			String jndiLocation = null;

			System.out.println("Where is the JNDI namespace located?");
			System.out.println("1.File System");
			System.out.println("2.LDAP Server");
			System.out.print("Enter your choice [1] :");


			// readLine gives null at end of input, and that is taken as the default choice 1.
			jndiLocation = inBuff.readLine();
			if (jndiLocation == null || jndiLocation.trim().length() == 0) {
				isFileBased = true;
			} else {
				// Only the first character counts, so "2", "20" or "2x" all select LDAP.
				if (jndiLocation.startsWith("2")) {
					isLDAPBased = true;
				} else {
					isFileBased = true;
				}
			}

			String s = "";

			// eG_IIB_CF.config file creation

			String path = new StringBuffer().append(eGurkha_Lib_IIB_Install_path).append("/eG_IIB_CF.config").toString();
			// rpt_col first holds the PROVIDER_URL line written to the config and is later rebuilt
			// as the log entry; rpt_col1 keeps the bare URL for the summary.
			String rpt_col = s;
			String rpt_col1 = s;

			if (isFileBased) {

				int j = 0;
				int x = 0;

				fos = null;

				file = new File(path);
				// FileOutputStream truncates an existing eG_IIB_CF.config, so each run replaces it
				// completely.
				out = new PrintWriter(fos = new FileOutputStream(file));

				out.println("INITIAL_CONTEXT_FACTORY=com.sun.jndi.fscontext.RefFSContextFactory");
				if (sys_OS.trim().startsWith("WIN")) {
					rpt_col = new StringBuffer().append("PROVIDER_URL=file:/").append(eGurkha_Lib_IIB_Install_path).toString();
					rpt_col1 = new StringBuffer().append("file:/").append(eGurkha_Lib_IIB_Install_path).toString();
				} else {
					rpt_col = new StringBuffer().append("PROVIDER_URL=file://").append(eGurkha_Lib_IIB_Install_path).toString();
					rpt_col1 = new StringBuffer().append("file://").append(eGurkha_Lib_IIB_Install_path).toString();

				}
				out.println(rpt_col);
				out.println("SECURITY_AUTHENTICATION=none");
				out.close();
				out = null;

				// Reuses rpt_col as the log entry: the config lines, a timestamp and a separator
				// line.
				rpt_col = new StringBuffer().append(" INITIAL_CONTEXT_FACTORY=com.sun.jndi.fscontext.RefFSContextFactory\n ").append(rpt_col).append("\n SECURITY_AUTHENTICATION=none").append("\n Last log file modified time : ").append(new Date()).append("\n-----------------------------------------------\n").toString();

			} else {

				int j1 = 0;
				int sslEnabled = 0;
				fos1 = null;

				String hostIPAddr = null;
				String portNo = null;
				String userDNName = null;
				String password = null;

				System.out.print("Enter the IP address of the LDAP server :");
				hostIPAddr = inBuff.readLine();
				if (hostIPAddr != null)
					hostIPAddr = hostIPAddr.trim();

				System.out.print("Enter the LDAP Listener port :");
				portNo = inBuff.readLine();
				if (portNo != null)
					portNo = portNo.trim();


				System.out.print("Is the LDAP server SSL enabled? Yes/No [No] :");
				sslHelper = inBuff.readLine();
				// SSL defaults to No; only a case-insensitive "Yes" enables it, so "y" or "yes "
				// gives No.
				if (sslHelper == null || sslHelper.trim().length() == 0) {
					sslEnabled = 0;
					sslHelper = "No";
				} else {
					if (sslHelper.equalsIgnoreCase("Yes")) {
						sslEnabled = 1;
					} else {
						sslEnabled = 0;
						sslHelper = "No";
					}

				}


				System.out.print("Enter the User DN  :");
				userDNName = inBuff.readLine();
				if (userDNName != null)
					userDNName = userDNName.trim();
				// userDN only feeds the summary, and it stays "none" when the file-system branch
				// runs.
				userDN = userDNName;


				char[] pass = null;
                try {
                        // An exception here is printed and leaves pass null; password then stays
                        // null, and append writes it as the text "null".
                        pass = getPassword(System.in, "Enter your password: ");
                } catch (IOException ioe) {
                        ioe.printStackTrace();
                } catch (Exception e) {
                        e.printStackTrace();
                }

                if (pass == null) {
                        System.out.println("No password entered");
                } else {
                        password = String.valueOf(pass);
                }

				file = new File(path);
				out1 = new PrintWriter(fos1 = new FileOutputStream(file));

				out1.println("INITIAL_CONTEXT_FACTORY=com.sun.jndi.ldap.LdapCtxFactory");

				if (sslEnabled == 1) {
					rpt_col = new StringBuffer().append("PROVIDER_URL=ldaps://").append(hostIPAddr).append(":").append(portNo).append("/").append(userDNName).toString();
					rpt_col1 = new StringBuffer().append("ldaps://").append(hostIPAddr).append(":").append(portNo).append("/").append(userDNName).toString();
				} else {
					rpt_col = new StringBuffer().append("PROVIDER_URL=ldap://").append(hostIPAddr).append(":").append(portNo).append("/").append(userDNName).toString();
					rpt_col1 = new StringBuffer().append("ldap://").append(hostIPAddr).append(":").append(portNo).append("/").append(userDNName).toString();

				}
				out1.println(rpt_col);
				out1.println("SECURITY_AUTHENTICATION=simple");
				out1.println(new StringBuffer().append("PROVIDER_USERDN=").append(userDNName).toString());
				out1.println(new StringBuffer().append("PROVIDER_PASSWORD=").append(password).toString());
				out1.println("USE_INITIAL_DIR_CONTEXT=TRUE");
				out1.println("NAME_PREFIX=cn=");
				out1.close();
				out1 = null;

				// The log entry repeats the config lines except PROVIDER_PASSWORD.
				rpt_col = new StringBuffer().append(" INITIAL_CONTEXT_FACTORY=com.sun.jndi.ldap.LdapCtxFactory \n ").append(rpt_col).append("\n SECURITY_AUTHENTICATION=simple").append("\n PROVIDER_USERDN=").append(userDNName).append("\n USE_INITIAL_DIR_CONTEXT=TRUE").append("\n NAME_PREFIX=cn=").append("\n Last log file modified time : ").append(new Date()).append("\n-----------------------------------------------\n").toString();
			}

			//write eG_IIB_CF.config content into log file  for  Reference


			try {
				// FileWriter opens in append mode, so each run adds one entry; an exception here
				// is printed and the run still continues to the JMS definitions.
				String cfLogFileName = new StringBuffer().append(eGurkha_Lib_IIB_Install_path).append("/eG_IIB_CF_config.log").toString();
				File cfLogFiles = new File(cfLogFileName);
				if (!cfLogFiles.exists()) {
					cfLogFiles.createNewFile();
				}

				FileWriter cfFstream = new FileWriter(cfLogFileName, true);
				BufferedWriter cfOut = new BufferedWriter(cfFstream);
				cfOut.write(rpt_col);

				cfOut.close();
				System.out.println("Done");


			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}


			System.out.println("\n\n");


			//             eG_IIB_JMS.defs file creation

			String hostname = null;
			String QMgr = null;
			String broker = null;
			String portNum = null;
			String localPath = new StringBuffer().append(eGurkha_Lib_IIB_Install_path).append("/eG_IIB_JMS.defs").toString();

			System.out.print("Enter the host IP address on which the IBM Integration Bus is installed  :");
			hostname = inBuff.readLine();
			if (hostname != null)
				hostname = hostname.trim();


			System.out.print("Enter the name of the QManager :");
			QMgr = inBuff.readLine();
			if (QMgr != null)
				QMgr = QMgr.trim();


			System.out.print("Enter the name of the Integration node :");
			broker = inBuff.readLine();
			if (broker != null)
				broker = broker.trim();

			System.out.print("Enter the port on which the QManager listens :");
			portNum = inBuff.readLine();
			if (portNum != null)
				portNum = portNum.trim();


			String tcfName = "eG_TCF_" + hostname + "_" + portNum;
			String topicName1 = "eG_Res_Topic_" + hostname + "_" + portNum;
			String topicName2 = "eG_Msg_Topic_" + hostname + "_" + portNum;

			file = new File(localPath);
			out2 = new PrintWriter(fos2 = new FileOutputStream(file));
			out2.println("# Define a TopicConnectionFactory and Topics for Windows and Unix(AIX, Linux, Solaris and HP-UX)");
			out2.println("# Only parameters being overridden from their default values are specified.");
			out2.println("# This sets up a MQ client binding.");
			out2.println("");
			out2.println("");
			out2.println("");
			// Each DEF is preceded by a DELETE of the same name, and a trailing "+" carries a
			// definition onto the next line until a line without one.
			out2.println(new StringBuffer().append("DELETE TCF(").append(tcfName).append(") +").toString());
			out2.println("");
			out2.println(new StringBuffer().append("DEF TCF(").append(tcfName).append(") +").toString());
			out2.println("TRANSPORT(CLIENT) +");
			out2.println(new StringBuffer().append("QMANAGER(").append(QMgr).append(") +").toString());
			out2.println(new StringBuffer().append("HOSTNAME(").append(hostname).append(") +").toString());
			out2.println(new StringBuffer().append("PORT(").append(portNum).append(")").toString());
			out2.println("");
			out2.println(new StringBuffer().append("DELETE T(").append(topicName1).append(")+").toString());
			out2.println("");
			out2.println(new StringBuffer().append("DEF T(").append(topicName1).append(")+").toString());
			out2.println("BVER(V1) +");
			// Both topics sit under $SYS/Broker/<node>/ and end in the '#' wildcard: resource
			// statistics go to the first topic and statistics/accounting to the second.
			out2.println(new StringBuffer().append("TOPIC($SYS/Broker/").append(broker).append("/ResourceStatistics/#)").toString());
			out2.println("");
			out2.println(new StringBuffer().append("DELETE T(").append(topicName2).append(")+").toString());
			out2.println("");
			out2.println(new StringBuffer().append("DEF T(").append(topicName2).append(")+").toString());
			out2.println("BVER(V1) +");
			out2.println(new StringBuffer().append("TOPIC($SYS/Broker/").append(broker).append("/StatisticsAccounting/#)").toString());
			out2.println("");
			out2.println("DISPLAY CTX");
			out2.println("END");
			out2.println("");

			out2.close();
			out2 = null;
			localPath = "";
			StringBuffer content = new StringBuffer();
			content.append(
					"**********************************************************************************\n"
			);
			content.append(
					"Following are the parameters that need to be provided while configuring the tests:\n"
			);
			content.append(
					new StringBuffer()
							.append("HOST = ")
							.append(hostname)
							.append("\n")
							.toString()
			);
			content.append(
					new StringBuffer()
							.append("QMANAGER NAME = ")
							.append(QMgr)
							.append("\n")
							.toString()
			);
			content.append(
					new StringBuffer()
							.append("QMANAGER PORT = ")
							.append(portNum)
							.append("\n")
							.toString()
			);
			content.append(
					new StringBuffer()
							.append("INTEGRATION NODE  NAME = ")
							.append(broker)
							.append("\n")
							.toString()
			);
			content.append("");
			// LDAP is reported whenever the file-system branch was not taken.
			String jndiNameSpaceLocation = "File";
			if (!isFileBased) {
				jndiNameSpaceLocation = "LDAP";
			}
			content.append(
					new StringBuffer()
							.append("JNDI NAMESPACE LOCATION = ")
							.append(jndiNameSpaceLocation)
							.append("\n")
							.toString()
			);
			String sSldisplay = "No";
			// sslHelper is still "No" unless the LDAP branch accepted "Yes".
			if (sslHelper.equalsIgnoreCase("Yes")) {
				sSldisplay = "Yes";
			}
			content.append(
					new StringBuffer()
							.append("SSL = ")
							.append(sSldisplay)
							.append("\n")
							.toString()
			);
			content.append(
					new StringBuffer()
							.append("USERDN ==> ")
							.append(userDN)
							.append("\n")
							.toString()
			);
			// rpt_col1 is the URL without the "PROVIDER_URL=" prefix that rpt_col carries.
			content.append(
					new StringBuffer()
							.append("JNDI PROVIDER URL ==> ")
							.append(rpt_col1)
							.append("\n")
							.toString()
			);
			content.append(new StringBuffer()
							.append("TOPICCONNECTIONFACTORY = ")
							.append(tcfName)
							.append("\n")
							.toString()
			);
			content.append(
					new StringBuffer()
							.append("JMS RESOURCE STATS = ")
							.append(topicName1)
							.append("\n")
							.toString()
			);
			content.append(
					new StringBuffer()
							.append("JMS FLOW STATS = ")
							.append(topicName2)
							.append("\n")
							.toString()
			);
			content.append(
					new StringBuffer()
							.append("Last log file modified time : ")
							.append(new Date())
							.append("\n")
							.toString()
			);
			content.append(
					"**********************************************************************************\n"
			);

			System.out.println(content.toString());



			//write test_config content into log file  for  Reference


			try {
				// The summary already printed is also appended here, one block per run.
				String logFileName = new StringBuffer().append(eGurkha_Lib_IIB_Install_path).append("/eG_IIB_test_config.log").toString();
				File logFiles = new File(logFileName);
				if (!logFiles.exists()) {
					logFiles.createNewFile();
				}

				FileWriter fstream = new FileWriter(logFileName, true);
				BufferedWriter out12 = new BufferedWriter(fstream);
				out12.write(content.toString());

				out12.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {

			// An exception anywhere in the main flow lands here; writers still open are closed,
			// and nulling them turns the finally block's checks into no-ops.
			if (out != null) {
				try {
					out.close();
					out = null;
				} catch (Exception ex) {
				}
			}

			if (out1 != null) {
				try {
					out1.close();
					out1 = null;
				} catch (Exception ex) {
				}

			}

			if (out2 != null) {
				try {
					out2.close();
					out2 = null;
				} catch (Exception ex) {
				}
			}

			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
					out = null;
				} catch (Exception ex) {
				}
			}

			if (out1 != null) {
				try {
					out1.close();
					out1 = null;
				} catch (Exception ex) {
				}
			}

			if (out2 != null) {
				try {
					out2.close();
					out2 = null;
				} catch (Exception ex) {
				}
			}
		}

	}

	public static void main(String[] args) {
		// The constructor must run first so the path fields and the IIB folder are ready before
		// createFiles writes files.
		EgJMSIIBConfigCreation r = new EgJMSIIBConfigCreation(args);
		r.createFiles();
	}

	// Function to replace a String with target String
	protected String findAndReplaceString(String input, String regex, String replaceRegex) {

		// Matches the target literally, with no regex meaning. Example: "C:\a\b" with "\" and "/"
		// gives "C:/a/b". The target must be non-empty: indexOf("") is always 0, so lineInput
		// would never shrink.
		StringBuffer bf = new StringBuffer();
		String formattedString = input;
		String lineInput = formattedString;
		int index = 0;

		while (lineInput.indexOf(regex) > -1) {
			formattedString = lineInput.substring(0, lineInput.indexOf(regex));
			bf.append(new StringBuffer().append(formattedString).append(replaceRegex).toString());
			index = lineInput.indexOf(regex);
			lineInput = lineInput.substring(index + regex.length(), lineInput.length());

		}

		// Appends whatever follows the last match; when the input ends with a match, nothing
		// remains to add.
		if (lineInput.length() > 0) {
			bf.append(lineInput);
		}

		return bf.toString();

	}

	/**
	 * Reads one line, casting each byte straight to a char. The line ends at '\n', "\r\n" or end
	 * of stream, and the result is null when nothing was read before that.
	 */
	public static final char[] getPassword(InputStream in, String msg) throws IOException {

        MaskThread mt = new MaskThread(msg);
        new Thread(mt).start();
        char[] lbuf   = new char[128];
        char[] buf    = lbuf;
        int    room   = buf.length;
        int    offset = 0;
        int    c      = 0;

        loop:
        while (true) {
                // read returns a byte value from 0 to 255, or -1 at end of stream.
                switch (c = in.read()) {
                case -1:
                case '\n':
                        break loop;
                case '\r':
                        // For "\r\n", the pair ends the line. Otherwise the byte after '\r' is
                        // pushed back so the next loop reads it; wrapping only replaces the local
                        // parameter.
                        int c2 = in.read();
                        if ((c2 != '\n') && (c2 != -1)) {
                                if (!(in instanceof PushbackInputStream)) {
                                        in = new PushbackInputStream(in);
                                }
                                ((PushbackInputStream) in).unread(c2);
                        } else {
                                break loop;
                        }
                        // a lone '\r' is kept like any other character
                default:
                        // room counts the slots left. Example: at the 129th char room becomes -1,
                        // buf grows to 256 and room is reset to 127, one slot already spent on the
                        // char stored below.
                        if (--room < 0) {
                                buf = new char[offset + 128];
                                room = (buf.length - offset) - 1;
                                System.arraycopy(lbuf, 0, buf, 0, offset);
                                // The old buffer is blanked after copying, so no earlier copy
                                // keeps the typed characters.
                                Arrays.fill(lbuf, ' ');
                                lbuf = buf;
                        }
                        buf[offset++] = (char) c;
                        break;
                }
        }
        // Masking ends before either return, on every path that does not throw.
        mt.stopMasking();
        if (offset == 0) {
                return null;
        }
        // The caller gets an array of exactly the typed length, and the working buffer is
        // overwritten with spaces.
        char[] ret = new char[offset];
        System.arraycopy(buf, 0, ret, 0, offset);
        Arrays.fill(buf, ' ');
        return ret;
	}
}
