/*
 * Probes a host and port for a WebLogic server version in a background thread that the constructor
 * starts. The ssl flag decides whether run uses a plain socket or an SSL socket. Either path sends
 * an HTTP/1.0 GET for "/", reads response lines until one begins with "Server:", closes the
 * connection and passes that line to getVersion. Callers read the public version field once the
 * public done flag turns true.
 */
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.security.SecureRandom;
import java.security.Security;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class WebLogicHelperThread extends Thread {

    private String hostIp;
    private int portNo;
    private Socket s;
    private PrintWriter pw;
    private BufferedReader br;
    /**
     * Set true when either discovery path ends, whether it succeeded or threw, so callers can tell
     * the probe has finished.
     */
    public boolean done;
    /**
     * Major version number. It keeps its value when the header is missing, lacks "WebLogic" or has
     * too few tokens. It is reset to 10 when the chosen token has no '.' or does not parse.
     */
    public int version = 10;
    private boolean isSsl = false;

    /**
     * All fields are assigned before start(), so run sees the host, port and flag; the probe
     * begins as soon as the object is built.
     */
    public WebLogicHelperThread(String hostName, int portNumber, boolean ssl) {
        this.hostIp = hostName;
        this.portNo = portNumber;
        this.isSsl = ssl;
        this.start();
    }

    public void run() {
        if (isSsl) {
            discoverSsl();
        } else {
            discover();
        }
    }

    public void discoverSsl() {
        String clientIP = null;
        SSLSocket sslsocket = null;
        PrintWriter printwriter = null;
        BufferedReader bufferedreader = null;
        Object t = null;
        try {
            Security.addProvider(new Provider());
            System.setProperty("java.protocol.handler.pkgs",
                    "com.sun.net.ssl.internal.www.protocol");
            SSLSocketFactory sslsocketfactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            SSLContext sslContext = null;
            MyX509TrustManager tm = new MyX509TrustManager();
            KeyManager[] kmListSC = null;
            TrustManager[] tmListSC = new TrustManager[]{
                tm
            };
            sslContext = SSLContext.getInstance("SSL");
            // No key managers are given, so no client certificate is sent; MyX509TrustManager
            // decides which server certificates are accepted.
            sslContext.init(kmListSC, tmListSC, new SecureRandom());
            SSLSocketFactory factory = sslContext.getSocketFactory();
            sslsocket = (SSLSocket) factory.createSocket(hostIp, portNo);
            // Forces the handshake before any write, so a handshake failure lands in the catch
            // below.
            sslsocket.startHandshake();
            printwriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(sslsocket.getOutputStream())));
            printwriter.println("GET / HTTP/1.0");
            printwriter.println();
            printwriter.flush();
            if (printwriter.checkError()) {
                System.out.println("SSLSocketClient:  java.io.PrintWriter error");
            }
            bufferedreader = new BufferedReader(new InputStreamReader(sslsocket.getInputStream()));
            String s1 = null;
            // Stops at the first Server header; if the stream ends first, clientIP stays null and
            // getVersion leaves version as it was.
            while ((s1 = bufferedreader.readLine()) != null) {
                if (s1.startsWith("Server:")) {
                    clientIP = s1;
                    break;
                }
            }
            bufferedreader.close();
            printwriter.close();
            sslsocket.close();
            getVersion(clientIP);
            done = true;
        } catch (Exception exception1) {
            exception1.printStackTrace();
            done = true;
            try {
                if (bufferedreader != null) {
                    bufferedreader.close();
                }
                if (printwriter != null) {
                    printwriter.close();
                }
                if (sslsocket != null) {
                    sslsocket.close();
                }
            } catch (Exception exception2) {
            }
        }
    }

    public void discover() {
        try {
            s = new Socket(hostIp, portNo);
            pw = new PrintWriter(s.getOutputStream(), false);
            pw.println("GET / HTTP/1.0" + "\r\n\r\n");
            pw.flush();
            br = new BufferedReader(new InputStreamReader(s.getInputStream()));
            String temp = null;
            if (br != null) {
                // temp ends as the Server line, or as null if the stream closed before one
                // arrived.
                temp = br.readLine();
                while (temp != null) {
                    if (temp.startsWith("Server:")) {
                        break;
                    }
                    temp = br.readLine();
                }
            }
            pw.close();
            br.close();
            s.close();
            getVersion(temp);
            done = true;
        } catch (Exception e) {
            e.printStackTrace();
            done = true;
            try {
                if (pw != null) {
                    pw.close();
                }
                if (br != null) {
                    br.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Example: for "Server: WebLogic 5.1.0 Service Pack 4" the text from "WebLogic" is tokenized
     * and that first token is skipped. The loop stops at "5.1.0" because it starts with a digit,
     * the text is cut at the first '.', and 5 is parsed.
     */
    public void getVersion(String serverDescr) {
        if (serverDescr != null) {
            int id = serverDescr.indexOf("WebLogic");
            if (id < 0) {
                return;
            }
            String localStr = serverDescr.substring(id);

            StringTokenizer st = new StringTokenizer(localStr);
            if (st.countTokens() < 2) {
                return;
            }

            String verStr = "";
            String nextToken = st.nextToken();
            // If no later token starts with a digit, verStr ends as the last token; "WebLogic
            // Server" gives "Server", which has no '.' and so yields 10.
            while (st.countTokens() > 0) {
                nextToken = st.nextToken();
                verStr = nextToken;
                char c[] = nextToken.toCharArray();
                if (c == null || c.length == 0) {
                    continue;
                }
                if (Character.isDigit(c[0])) {
                    break;
                }
            }

            id = verStr.indexOf(".");
            if (id < 0) {
                version = 10;
                return;
            }
            // Keeps the text before the first '.', so "8.1" becomes "8".
            verStr = new String(verStr.substring(0, id));

            try {
                version = Integer.parseInt(verStr);
            } catch (Exception e) {
                version = 10;
            }
        }
    }
}
