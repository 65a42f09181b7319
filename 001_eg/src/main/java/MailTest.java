/*
 * Measures a mail round trip. Each executeTest run sends one SMTP message whose subject carries
 * the send time in milliseconds between two asterisks, and records that stamp in an outstanding
 * list. It then drops stamps older than timeOut and reads the INBOX, deleting every test message
 * and matching its stamp against the list. Matched stamps give delays in seconds, which are
 * averaged and reported in minutes, and the size of the list left over is the outstanding mail
 * count. The list lives on the instance, so a mail that arrives during a later run on the same
 * object still matches. Send and receive availability start at 100 and drop to 0 on failure before
 * the four values are published under index.
 */
import com.sun.mail.pop3.POP3SSLStore;
import com.sun.mail.util.MailSSLSocketFactory;

import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailTest extends EgTest {
	/**
	 * Column positions of the four outputs in the result set, matching numOutputFields = 4 set in
	 * the constructor.
	 */
	static int sendAvailIndex = 0;
	static int receiveAvailIndex = 1;
	static int outStandingMailIndex = 2;
	static int avgRTTimeIndex = 3;
	/**
	 * Availabilities are percentages that only take 100 or 0 here, before the passive mapping in
	 * executeTest; avgRTTime is in minutes and is set to -1 after a failed receive.
	 */
	int sendAvail = 100;
	int receiveAvail = 100;
	int outStandingMail = 0;
	double avgRTTime = 0.0;
	/**
	 * Parsed in send, which falls back to port 25 when this is null or not a number.
	 */
	String sendPort;
	/**
	 * A null sendUser, or the literal text "none" or "null", makes send connect without
	 * credentials.
	 */
	String sendUser = null;
	String sendPassword = null;
	String protocol;
	String receiveHost;
	String receivePort;
	String receiveUser;
	String receivePassword;
	String destinationId;
	String sourceId;
	public String index;
	/**
	 * Selects which receive overload executeTest calls.
	 */
	boolean sslFlag = false;
	/**
	 * Holds send times as decimal millisecond strings. send adds them; receive removes them on a
	 * match, and checkTimeStamp removes them on timeout.
	 */
	ArrayList outStandingMsgTimeStamp = new ArrayList();
	/**
	 * 3,600,000 ms; outstanding stamps at least this old are discarded by checkTimeStamp.
	 */
	long timeOut = 60000 * 60; //60 minutes
	/**
	 * Both counters are reset at the start of each receive, so the average covers only the matches
	 * from that call.
	 */
	int numMsgReceived = 0;
	long totalRTTimeDelay;

	public MailTest(String args[]) {
		super(args);
		numOutputFields = 4;
		// Key under which all four outputs are stored; siteName and the separators come from the
		// superclass state that super(args) sets up.
		index = new String(siteName + siteAndInfoSeparator + infoFieldSeparator);
		int startIndex = 0;
		// The post-increment checks args[0] for "-host" and leaves startIndex at 1, so the next
		// line reads the host from args[1]. On failure, errorMsg is set and every other field
		// keeps its default.
		if (args.length < 2 || !args[startIndex++].equalsIgnoreCase("-host")) {
			System.err.println("Usage: MailTest -host <targetHost> -port <Port> -sendPort <Port> -sendUser <user> -sendPassword <password> -fromId <fromId> -toId <toId> -protocol <protocol> -receiveHost <ReceiveHost>  -receivePort <Port>" +
					" -receiveUser <user>-receivePassword <password> -ssl <true/false>");
			errorMsg = "Usage: MailTest -host <targetHost> -port <Port> -sendPort <Port> -sendUser <user> -sendPassword <password> -fromId <fromId> -toId <toId> -protocol <protocol> -receiveHost <ReceiveHost>  -receivePort <Port> -receiveUser <user>-receivePassword <password> -ssl <true/false>";
			return;
		}
		targetHost = new String(args[startIndex]);
		if (args.length > 2) {
			// Starts at 2 to skip "-host" and its value. Options may come in any order, are
			// matched case-insensitively, and unknown tokens are skipped. This local index shadows
			// the index field.
			for (int index = 2; index < args.length; index++)
				if (args[index].equalsIgnoreCase("-port")) {
					// Each option consumes the following argument; if it is missing, the usage
					// text is printed and the remaining arguments are not parsed.
					index++;
					if (index >= args.length) {
						System.err.println("Usage: MailTest -host <targetHost> -port <Port> -sendPort <Port> -sendUser <user> -sendPassword <password > -fromId <fromId> -toId <toId> -protocol <protocol>" +
								"-receiveHost <ReceiveingHost> -receivePort <port> -receiveUser <user> -receivePassword <password> -ssl <true/false>");
						return;
					}
					portNo = new String(args[index]);
				} else if (args[index].equalsIgnoreCase("-sendUser")) {
					index++;
					if (index >= args.length) {
						System.err.println("Usage: MailTest -host <targetHost> -port <Port> -sendPort <Port> -sendUser <user> -sendPassword <password > -fromId <fromId> -toId <toId> -protocol <protocol>" +
								"-receiveHost <ReceiveingHost> -receivePort <port> -receiveUser <user> -receivePassword <password> -ssl <true/false>");
						return;
					}
					sendUser = new String(args[index]);
				} else if (args[index].equalsIgnoreCase("-sendPort")) {
					index++;
					if (index >= args.length) {
						System.err.println("Usage: MailTest -host <targetHost> -port <Port> -sendPort <Port> -sendUser <user> -sendPassword <password > -fromId <fromId> -toId <toId> -protocol <protocol>" +
								"-receiveHost <ReceiveingHost> -receivePort <port> -receiveUser <user> -receivePassword <password> -ssl <true/false>");
						return;
					}
					sendPort = new String(args[index]);
				} else if (args[index].equalsIgnoreCase("-sendPassword")) {
					index++;
					if (index >= args.length) {
						System.err.println("Usage: MailTest -host <targetHost> -port <Port> -sendPort <Port> -sendUser <user> -sendPassword <password > -fromId <fromId> -toId <toId> -protocol <protocol>" +
								"-receiveHost <ReceiveingHost> -receivePort <port> -receiveUser <user> -receivePassword <password> -ssl <true/false>");
						return;
					}
					sendPassword = new String(args[index]);
				} else if (args[index].equalsIgnoreCase("-fromId")) {
					index++;
					if (index >= args.length) {
						System.err.println("Usage: MailTest -host <targetHost> -port <Port> -sendPort <Port> -sendUser <user> -sendPassword <password > -fromId <fromId> -toId <toId> -protocol <protocol>" +
								"-receiveHost <ReceiveingHost> -receivePort <port> -receiveUser <user> -receivePassword <password> -ssl <true/false>");
						return;
					}
					sourceId = new String(args[index]);
				} else if (args[index].equalsIgnoreCase("-toId")) {
					index++;
					if (index >= args.length) {
						System.err.println("Usage: MailTest -host <targetHost> -port <Port> -sendPort <Port> -sendUser <user> -sendPassword <password > -fromId <fromId> -toId <toId> -protocol <protocol>" +
								"-receiveHost <ReceiveingHost> -receivePort <port> -receiveUser <user> -receivePassword <password> -ssl <true/false>");
						return;
					}
					destinationId = new String(args[index]);
				} 
				else if (args[index].equalsIgnoreCase("-protocol")) {
					index++;
					if (index >= args.length) {
						System.err.println("Usage: MailTest -host <targetHost> -port <Port> -sendPort <Port> -sendUser <user> -sendPassword <password > -fromId <fromId> -toId <toId> -protocol <protocol>" +
								"-receiveHost <ReceiveingHost> -receivePort <port> -receiveUser <user> -receivePassword <password> -ssl <true/false>");
						return;
					}
					protocol = new String(args[index]);
				}else if (args[index].equalsIgnoreCase("-receiveHost")) {
					index++;
					if (index >= args.length) {
						System.err.println("Usage: MailTest -host <targetHost> -port <Port> -sendPort <Port> -sendUser <user> -sendPassword <password > -fromId <fromId> -toId <toId> -protocol <protocol>" +
								"-receiveHost <ReceiveingHost> -receivePort <port> -receiveUser <user> -receivePassword <password> -ssl <true/false>");
						return;
					}
					receiveHost = new String(args[index]);
				}else if (args[index].equalsIgnoreCase("-receivePort")) {
					index++;
					if (index >= args.length) {
						System.err.println("Usage: MailTest -host <targetHost> -port <Port> -sendPort <Port> -sendUser <user> -sendPassword <password > -fromId <fromId> -toId <toId> -protocol <protocol>" +
								"-receiveHost <ReceiveingHost> -receivePort <port> -receiveUser <user> -receivePassword <password> -ssl <true/false>");
						return;
					}
					receivePort = new String(args[index]);
				}else if (args[index].equalsIgnoreCase("-receiveUser")) {
					index++;
					if (index >= args.length) {
						System.err.println("Usage: MailTest -host <targetHost> -port <Port> -sendPort <Port> -sendUser <user> -sendPassword <password > -fromId <fromId> -toId <toId> -protocol <protocol>" +
								"-receiveHost <ReceiveingHost> -receivePort <port> -receiveUser <user> -receivePassword <password> -ssl <true/false>");
						return;
					}
					receiveUser = new String(args[index]);
				}else if (args[index].equalsIgnoreCase("-receivePassword")) {
					index++;
					if (index >= args.length) {
						System.err.println("Usage: MailTest -host <targetHost> -port <Port> -sendPort <Port> -sendUser <user> -sendPassword <password > -fromId <fromId> -toId <toId> -protocol <protocol>" +
								"-receiveHost <ReceiveingHost> -receivePort <port> -receiveUser <user> -receivePassword <password> -ssl <true/false>");
						return;
					}
					receivePassword = new String(args[index]);
				} else if (args[index].equalsIgnoreCase("-ssl")) {
					index++;
					if (index >= args.length) {
						System.err.println("Usage: MailTest -host <targetHost> -port <Port> -sendPort <Port> -sendUser <user> -sendPassword <password > -fromId <fromId> -toId <toId> -protocol <protocol>" +
								"-receiveHost <ReceiveingHost> -receivePort <port> -receiveUser <user> -receivePassword <password> -ssl <true/false>");
						return;
					}
					// Any value other than "false" in any case, for example "yes", turns SSL on.
					if("false".equalsIgnoreCase(new String(args[index])))
						sslFlag = false;
					else
						sslFlag = true;
				}
			
		}
	}


	public static void main(String args[]) {
		MailTest mt = new MailTest(args);
		mt.executeTest();
	}

	/**
	 * Builds a plain-text message from sourceId to destinationId and sends it. The stamp is
	 * recorded only after sendMessage returns. Any exception sets sendAvail to 0 and returns
	 * false; on success sendAvail is left as executeTest set it.
	 */
	public boolean send(String toHostStr, String hostPort, String user, String password, long currentTime) {
		try {
			System.out.println(" Sending your mail Pls wait ...");
			Properties p = new Properties();
			p.put("mail.smtp.host", toHostStr);
			String body = "This is a test mail";
			// For currentTime 123456 the subject is "eGurkha Time stamp*123456* seconds", and
			// receive takes back the text between the first and last asterisk.
			String sub = "eGurkha Time stamp*" + currentTime + "*" + " seconds";
			p.put("mail.from",sourceId);
			System.out.println("P is " + p);
			Session s = Session.getInstance(p, null);
			s.setDebug(true);
			Message msg = new MimeMessage(s);
			InternetAddress[] address = { new InternetAddress(destinationId) };
			System.out.println("Destination is " + destinationId);
			msg.setRecipients(Message.RecipientType.TO, address);
			System.out.println("Recipient is " + address);
			msg.setFrom(new InternetAddress(sourceId));
			System.out.println("Source is " + sourceId);
			msg.setContent(body, "text/plain");
			msg.setSubject(sub);
			System.out.println("Sub is " + sub);
			// javax.mail maps an internet address to the SMTP transport.
			Transport tp = s.getTransport(address[0]);
			System.out.println("Address is " + address[0]);
			int port = 25;
			// Integer.parseInt throws on a null or non-numeric sendPort, so both cases end up on
			// port 25.
			try {
				port = Integer.parseInt(sendPort);
			} catch (Exception e) {
				port = 25;
			}

			System.out.println("Connecting with " + toHostStr + " " + port + " " + user);
			if (user != null && !user.equalsIgnoreCase("none") &&!user.equalsIgnoreCase("null")) {
				System.out.println("user is not null");
				tp.connect(toHostStr, port, user, password);
			}else{
				System.out.println("user is null");
				tp.connect(toHostStr, port, null, null);
			}
			// A failed connection makes the run report sendAvail 0 without recording a stamp.
			if (!tp.isConnected()) {
				System.out.println("not connected to mail server!");
				sendAvail = 0;
				return false;
			}
			System.out.println("connected to mail server!");

			tp.sendMessage(msg, address);
			// The stamp goes in before close, so if close throws, the stamp stays outstanding even
			// though send returns false with sendAvail 0.
			outStandingMsgTimeStamp.add(Long.toString(currentTime));
			System.out.println("Outstanding message is " + outStandingMsgTimeStamp);
			tp.close();
			System.out.println("After close!");
		} catch (Exception e) {
			System.out.println("Problem in send()" + e);
			e.printStackTrace();
			sendAvail = 0;
			System.out.println("Send avail false " + sendAvail);
			return false;
		}
		System.out.println("Send avail true " + sendAvail);
		return true;
	}


	/**
	 * SSL path: always opens a POP3SSLStore through a MailSSLSocketFactory with server identity
	 * checking and no plain-socket fallback, whatever the protocol argument says. The credentials
	 * travel in the URLName rather than in connect.
	 */
	public boolean receive(String protocol, String hostStr, String port, String user, String password,boolean ssl_h) {
		System.out.println("Inside receive ssl..");
		try {
			numMsgReceived = 0;
			totalRTTimeDelay = 0;
			MailSSLSocketFactory sf = new MailSSLSocketFactory();
			Properties props = new Properties();   
			props.put("mail.pop3.socketFactory", sf);
			props.put("mail.pop3.ssl.checkserveridentity", "true");
			props.put("mail.pop3.socketFactory.fallback", "false");
			// Properties rejects a null value, so a null port throws here and the catch turns it
			// into a failed receive.
			props.put("mail.pop3.port",port);
			props.put("mail.pop3.socketFactory.port", port);
			// The URLName port falls back to 995 when the string is not a number.
			int portInt = 995;
			try {
				portInt = Integer.parseInt(port);
			} 
			catch (Exception e) { 
				portInt = 995; 
			}
			URLName url = new URLName(protocol, hostStr,portInt,"",user, password);
			Session s = Session.getInstance(props, null);
			s.setDebug(true);
			
			Store st = new POP3SSLStore(s, url);
			st.connect();
			if (!st.isConnected()) {
				System.out.println("Not connected!");
				receiveAvail = 0;
				outStandingMail = outStandingMsgTimeStamp.size();
				return false;
			}
			System.out.println("Connected fine!");
			Folder fd = st.getFolder("INBOX");
			fd.open(Folder.READ_WRITE);// open

			int count = fd.getMessageCount();
			System.out.println("Mail count is " + count);
			// An empty inbox returns early with receiveAvail 100 and leaves avgRTTime at its
			// previous value.
			if (count == 0) {
				System.out.println("No Mails to read");
				outStandingMail = outStandingMsgTimeStamp.size();
				receiveAvail = 100;
				fd.close(true);
				st.close();
				return true;
			}
			System.out.println(" inside else");
			Message[] messages = fd.getMessages();
			if (messages != null) {
				int length = messages.length;
				for (int j = 0; j < length; j++) {
					System.out.println("Inside loop");
					String s_subject = messages[j].getSubject();
					System.out.println(s_subject);
					// Only subjects starting with "eGurkha" count as test mail. Each one is
					// flagged deleted whether or not its stamp matches, and the deletion takes
					// effect when the folder is closed with true.
					if (s_subject != null&& s_subject.startsWith("eGurkha")) {
						// For "eGurkha Time stamp*123456* seconds" this yields "123456". A subject
						// with no asterisk gives substring(0, -1), which throws and fails the
						// whole receive.
						String stamp = s_subject.substring(s_subject.indexOf("*")+ 1, s_subject.lastIndexOf("*"));
						/* Delete the message */
						messages[j].setFlag(Flags.Flag.DELETED, true);
						/*
						 * check the timestamp in whole outstanding list if
						 * found remove from the list
						 */
						int ij = 0;
						System.out.println("outStandingMsgTimeStamp " + outStandingMsgTimeStamp);
						// After a removal, ij-- cancels the ij++ below, so the element that
						// shifted into slot ij is compared next. Duplicate stamps are therefore
						// all removed and each one is counted.
						while (ij < outStandingMsgTimeStamp.size()) {

							System.out.println("Compare " + stamp + " " + (String) outStandingMsgTimeStamp.get(ij));
							if (stamp.equals((String) outStandingMsgTimeStamp.get(ij))) {
								System.out.println("Equals!");
								long curTime = System.currentTimeMillis();
								// Integer division truncates. For stamp 123456 and a current time
								// of 303456, the delay is 180 seconds.
								long seconds = (curTime - Long.parseLong(stamp)) / 1000;
								System.out.println("Diff " + seconds);
								outStandingMsgTimeStamp.remove(ij);
								ij--;
								totalRTTimeDelay = totalRTTimeDelay +seconds;
								numMsgReceived++;
							}
							ij++;
						}
						
					}
				}
			}
			if (numMsgReceived != 0) {
				// totalRTTimeDelay / numMsgReceived is long division, done before the division by
				// 60.0. For example, 370 s over 2 mails gives 185, then 3.083 minutes. When
				// nothing matched, the previous average is kept unless it is negative, for example
				// -1 from a failed run, in which case it resets to 0.0.
				avgRTTime = ((totalRTTimeDelay / numMsgReceived) / 60.0);
			} else if (avgRTTime < 0)
				avgRTTime = 0.0;
			outStandingMail = outStandingMsgTimeStamp.size();
			System.out.println("Outstanding mails :" + outStandingMail);
			System.out.println("Average Round Trip Time :" + avgRTTime);
			System.out.println("SMTP availability :" + sendAvail);
			if (protocol.equals("pop3"))
				System.out.println("POP3 availability :" + receiveAvail);
			else
				System.out.println("IMAP availability :" + receiveAvail);
			// pass true here to expunge deleted messages
			fd.close(true);
			st.close();

		} catch (Exception e) {
			System.out.println("Problem in receive()" + e);
			e.printStackTrace();
			// A failure anywhere after the counters were reset reports receive as down and
			// avgRTTime as -1, while the outstanding count still reflects the list.
			receiveAvail = 0;
			outStandingMail = outStandingMsgTimeStamp.size();
			System.out.println("ReceiveAvail 0 and outstanding mail " + outStandingMail + " " + outStandingMsgTimeStamp);
			avgRTTime = -1;
			return false;
		}
		System.out.println("Receive successful  .. outstanding is " + outStandingMsgTimeStamp);
		return true;
	}


	/**
	 * Non-SSL path: the store is chosen by protocol name through Session.getStore, using the JVM
	 * system properties. The port has no fallback, so a bad or null port throws and is reported
	 * like any other receive failure. Message matching and averaging follow the SSL overload step
	 * for step.
	 */
	public boolean receive(String protocol, String host, String port, String user, String password) {
		System.out.println("Inside receive ..");
		try {
			numMsgReceived = 0;
			totalRTTimeDelay = 0;
			String pass= password;
			
			Properties p = System.getProperties();
			Session s = Session.getInstance(p, null);
			Store st = s.getStore(protocol);
			int portInt = Integer.parseInt(port);
			System.out.println("To connect " + host + " " + portInt + " " + user);
			st.connect(host, portInt, user, pass);
			if (!st.isConnected()) {
				System.out.println("Not connected!");
				receiveAvail = 0;
				outStandingMail = outStandingMsgTimeStamp.size();
				return false;
			}
			System.out.println("Connected fine!");
			Folder fd = st.getFolder("INBOX");
			fd.open(Folder.READ_WRITE);// open

			int count = fd.getMessageCount();
			System.out.println("Mail count is " + count);
			if (count == 0) {
				System.out.println("No Mails to read");
				outStandingMail = outStandingMsgTimeStamp.size();
				receiveAvail = 100;
				fd.close(true);
				st.close();
				return true;
			}
			System.out.println(" inside else");
			Message[] messages = fd.getMessages();
			if (messages != null) {
				int length = messages.length;
				for (int j = 0; j < length; j++) {

					System.out.println("Inside loop");
					String s_subject = messages[j].getSubject();
					System.out.println(s_subject);
					// Same rule as the SSL path: every test message is deleted, matched or not.
					if (s_subject != null && s_subject.startsWith("eGurkha")) {
						System.out.println("inside if");
						// Stamp extraction between the first and last asterisk; a subject with no
						// asterisk throws and fails this receive.
						String stamp = s_subject.substring(s_subject.indexOf("*") + 1, s_subject.lastIndexOf("*"));
						/* Delete the message */
						messages[j].setFlag(Flags.Flag.DELETED, true);
						
						/*
						 * check the timestamp in whole outstanding list if
						 * found remove from the list
						 */
						int ij = 0;
						System.out.println("outStandingMsgTimeStamp " + outStandingMsgTimeStamp);
						// The decrement after remove keeps the shifted element from being skipped,
						// exactly as in the SSL path.
						while (ij < outStandingMsgTimeStamp.size()) {
							System.out.println("Compare " + stamp + " " + (String) outStandingMsgTimeStamp.get(ij));
							if (stamp.equals((String) outStandingMsgTimeStamp.get(ij))) {
								System.out.println("Equals!");
								long curTime = System.currentTimeMillis();
								long seconds = (curTime - Long.parseLong(stamp)) / 1000;
								System.out.println("Diff " + seconds);
								outStandingMsgTimeStamp.remove(ij);
								ij--;
								totalRTTimeDelay = totalRTTimeDelay + seconds;
								numMsgReceived++;
							}
							ij++;
						}
					}
				}
			}

			if (numMsgReceived != 0) {
				// Long division first, then minutes; with no matches, a negative average is reset
				// to 0.0 and any other value is kept.
				avgRTTime = ((totalRTTimeDelay / numMsgReceived) / 60.0);
			} else if (avgRTTime < 0)
				avgRTTime = 0.0;
			outStandingMail = outStandingMsgTimeStamp.size();
			System.out.println("Outstanding mails :" + outStandingMail);
			System.out.println("Average Round Trip Time :" + avgRTTime);
			System.out.println("SMTP availability :" + sendAvail);
			if (protocol.equals("pop3"))
				System.out.println("POP3 availability :" + receiveAvail);
			else
				System.out.println("IMAP availability :" + receiveAvail);
			// pass true here to expunge deleted messages
			fd.close(true);
			st.close();

		} catch (Exception e) {
			System.out.println("Problem in receive()" + e);
			e.printStackTrace();
			receiveAvail = 0;
			outStandingMail = outStandingMsgTimeStamp.size();
			System.out.println("ReceiveAvail 0 and outstanding mail " + outStandingMail + " " + outStandingMsgTimeStamp);
			avgRTTime = -1;
			return false;
		}
		System.out.println("Receive successful  .. outstanding is " + outStandingMsgTimeStamp);
		return true;
	}

	/**
	 * Drops stamps whose age has reached timeOut, so mails that never arrived stop counting as
	 * outstanding. For stamp 1000 and a current time of 3,601,000, 1000 + 3,600,000 <= 3,601,000,
	 * so it is removed.
	 */
	public void checkTimeStamp() {
		System.out.println("In checkTimeStamp");
		long curTime = System.currentTimeMillis();
		int i = 0;

		while (i < outStandingMsgTimeStamp.size()) {
			String s = (String) outStandingMsgTimeStamp.get(i);
			System.out.println("Comparing " + Long.parseLong(s) + " " + curTime);
			if ((Long.parseLong(s) + timeOut) <= curTime) {
				System.out.println("Removing from outstanding bcos " + Long.parseLong(s) + " " + timeOut + " " + curTime);
				// i is not advanced after a removal because the next element shifts into slot i.
				outStandingMsgTimeStamp.remove(i);

			} else {
				i++;
			}
		}
	}

	/**
	 * One measurement cycle: reset the per-run values, send, prune expired stamps, receive, apply
	 * the passive mapping, then publish. It always returns true; failures show only in the
	 * published values.
	 */
	public boolean executeTest() {
		sendAvail = 100;
		receiveAvail = 100;
		outStandingMail = 0;
		numMsgReceived = 0;
		// Taken before initTest, so the stamp and the measured delay include the time initTest
		// takes.
		long currentTime = System.currentTimeMillis();
		initTest();

		// The return value is not checked; the outcome is carried by sendAvail.
		send(targetHost, portNo, sendUser, sendPassword, currentTime);
		/* drop outstanding timestamps older than timeOut */
		checkTimeStamp();
		if (sslFlag == false) {
			receive(protocol, receiveHost, receivePort, receiveUser, receivePassword);
		} else {
			receive(protocol, receiveHost, receivePort, receiveUser, receivePassword,sslFlag);
		}
		System.out.println("After receive .... outstandings are " + outStandingMsgTimeStamp);
		// In passive mode, a zero availability is reported as -5, and a failed receive also
		// reports the average round trip as -5.0.
		if (isPassive) {
			if (sendAvail <=0) {
				sendAvail=-5;
			}
			if (receiveAvail <= 0) {
				receiveAvail = -5;
				avgRTTime = -5.0;
			}
			if (outStandingMail < 0) {
				outStandingMail=-5;
			}
			if(numMsgReceived < 0 || sendAvail == -5) {
				numMsgReceived = -5;
			}
		}
		updateResults();
		return true;
	}
	/**
	 * Stores the four current values under the same index key at columns 0 to 3, then calls
	 * updateAllResultSets.
	 */
	public void updateResults(){
		addValueToResultSet(index, sendAvailIndex, sendAvail);
		addValueToResultSet(index, receiveAvailIndex, receiveAvail);
		addValueToResultSet(index, outStandingMailIndex, outStandingMail);
		addValueToResultSet(index, avgRTTimeIndex, avgRTTime);
		updateAllResultSets();
	}
}
