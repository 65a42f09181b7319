/*
 * Runs one HTTP or HTTPS check on its own thread, started by every constructor as its last step.
 * It can post form arguments joined by '&', connects, follows up to five redirects by hand, and
 * reads the body line by line. While reading it measures the length and tests whether a text or
 * wildcard pattern is present or absent. It then saves the Set-cookie header to a file. Results
 * are left in public fields: time stamps, response code, content length, content validity, TCP and
 * DNS availability. Callers should wait for done to become true, or join the thread, before
 * reading them.
 */
import com.sun.net.ssl.HttpsURLConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Each instance performs a single check, because start() runs from the constructor; a new instance
 * is needed for every check.
 */
public class HttpHelper extends Thread {

  /**
   * Built once when the class loads; every debugLog call from any instance appends to this one
   * file.
   */
  private static String execDebugLogFile = EgInstallInfo.getInstallDir() + "/agent/logs/http_exec.log";

  /**
   * Static switch; when true, every body line of every running check is echoed to standard output,
   * whatever deb says.
   */
  public static boolean justPrint = false;

  /**
   * Only one of uc and ucs is used, chosen by privateKeyURL; the redirect loop replaces whichever
   * is in use with a fresh connection.
   */
  private HttpURLConnection uc;
  private HttpsURLConnection ucs;
  private String urlString = "";
  /**
   * Set true only by the constructors that take an HttpsURLConnection; every branch in run() picks
   * ucs when it is true.
   */
  private boolean privateKeyURL = false;

  /**
   * Time stamps from System.currentTimeMillis. getTime is taken when connect returns,
   * firstRespTime after the final response headers, and lastRespTime after the body is read.
   */
  public long getTime = 0;
  public long firstRespTime = 0;
  public long lastRespTime = 0;
  public long startTime = 0;
  /**
   * 100 once connected, -5 on an unknown host; it stays 0 if run() leaves before connecting.
   */
  public int tcpConnectionAvailability = 0;
  /**
   * -1 means undecided, 100 means the content rule passed, 0 means it failed.
   */
  public int contentValidity = -1;
  public int responseCode = -1;
  /**
   * -5 means no response was read. A negative value from the server, meaning the length is
   * unknown, is later replaced by the number of characters read.
   */
  public int contentLength = -5;
  /**
   * Stays 100 unless the host name cannot be resolved, which sets it to 0.
   */
  public int dnsavail = 100;
  /**
   * When non-null, the response's Set-cookie header value overwrites this file.
   */
  private String cookieFile;

  /**
   * done is set on every exit from run(). status is false only when writing arguments, a redirect
   * URL, or reading the response fails.
   */
  public boolean done = false;
  public boolean status = false;
  /**
   * Package-visible flag separate from deb; it gates stack trace output in
   * checkForUnsupportedKeyword and in the final catch of run().
   */
  boolean debug = false;

  /**
   * Text or wildcard pattern searched in each body line. run() calls content.indexOf, so it must
   * never be null.
   */
  private String content = "none";
  private String contentMode = "none";
  /**
   * When non-null, written as the request body before connecting; for example {"a=1","b=2"}
   * becomes "a=1&b=2".
   */
  private String argsList[] = null;
  private boolean deb = false;

  /**
   * Controls the manual redirect loop in run(); constructors without an fr argument leave it true.
   */
  private boolean followRedirects = true;
  /**
   * Charset used to decode the body; null or "none" becomes ISO-8859-1 in run().
   */
  private String encoding = null;

  // Private Key urls
  public HttpHelper(HttpsURLConnection ucc1, String cookieFilel, String ddkeyl, boolean t) {
    // Each constructor only copies its arguments into fields and calls start() last, so the fields
    // are set before run() reads them. The final boolean parameter is not read.
    this.ucs = ucc1;
    this.cookieFile = cookieFilel;
    this.privateKeyURL = true;
    this.urlString = ddkeyl;
    start();
  }

  public HttpHelper(HttpsURLConnection ucc1, String cookieFilel, String sk, String ddkeyl, boolean t) {
    this.ucs = ucc1;
    this.cookieFile = cookieFilel;
    this.encoding = sk;
    this.privateKeyURL = true;
    this.urlString = ddkeyl;
    start();
  }

  public HttpHelper(HttpsURLConnection ucc1, String cookieFilel, String contentModel, String contentl, String ddkeyl, boolean t) {
    this.ucs = ucc1;
    this.cookieFile = cookieFilel;
    this.contentMode = contentModel;
    this.content = contentl;
    this.privateKeyURL = true;
    this.urlString = ddkeyl;
    start();
  }

  public HttpHelper(HttpsURLConnection ucc1, String cookieFilel, String contentModel, String contentl, String sk, String ddkeyl, boolean t) {
    this.ucs = ucc1;
    this.cookieFile = cookieFilel;
    this.contentMode = contentModel;
    this.content = contentl;
    this.encoding = sk;
    this.privateKeyURL = true;
    this.urlString = ddkeyl;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String ddkeyl, boolean t) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.urlString = ddkeyl;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String sk, String ddkeyl, boolean t) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.encoding = sk;
    this.urlString = ddkeyl;
    start();
  }

  /**
   * Constructors taking cargs send a request body. getOutputStream in run() expects the caller to
   * have enabled output on the connection; otherwise the check ends with status false.
   */
  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String cargs[], String ddkeyl, boolean t) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.urlString = ddkeyl;
    this.argsList = cargs;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String cargs[], String sk, String ddkeyl, boolean t) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.argsList = cargs;
    this.encoding = sk;
    this.urlString = ddkeyl;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String cargs[], boolean deb, boolean fr, String ddkeyl, boolean t) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.argsList = cargs;
    this.deb = deb;
    this.urlString = ddkeyl;
    this.followRedirects = fr;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String cargs[], boolean deb, boolean fr, String sk, String ddkeyl, boolean t) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.argsList = cargs;
    this.deb = deb;
    this.followRedirects = fr;
    this.urlString = ddkeyl;
    this.encoding = sk;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String contentModel, String contentl, String ddkeyl, boolean t) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.contentMode = contentModel;
    this.urlString = ddkeyl;
    this.content = contentl;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String contentModel, String contentl, String sk, String ddkeyl, boolean t) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.contentMode = contentModel;
    this.content = contentl;
    this.encoding = sk;
    this.urlString = ddkeyl;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String contentModel, String contentl, String cargs[], String ddkeyl, boolean t) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.contentMode = contentModel;
    this.content = contentl;
    this.urlString = ddkeyl;
    this.argsList = cargs;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String contentModel, String contentl, String cargs[], String sk, String ddkeyl, boolean t) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.contentMode = contentModel;
    this.content = contentl;
    this.argsList = cargs;
    this.urlString = ddkeyl;
    this.encoding = sk;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String contentModel, String contentl, String cargs[], boolean deb, boolean fr, String ddkeyl, boolean t) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.contentMode = contentModel;
    this.content = contentl;
    this.argsList = cargs;
    this.deb = deb;
    this.urlString = ddkeyl;
    this.followRedirects = fr;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String contentModel, String contentl, String cargs[], boolean deb, boolean fr, String sk, String ddkeyl, boolean t) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.contentMode = contentModel;
    this.content = contentl;
    this.argsList = cargs;
    this.deb = deb;
    this.followRedirects = fr;
    this.urlString = ddkeyl;
    this.encoding = sk;
    start();
  }

  /**
   * Constructors without the ddkeyl argument leave urlString empty, so their log lines carry an
   * empty feed field.
   */
  public HttpHelper(HttpURLConnection ucc1, String cookieFilel) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    start();
  }

  public HttpHelper(HttpsURLConnection ucc1, String cookieFilel) {
    this.ucs = ucc1;
    this.cookieFile = cookieFilel;
    this.privateKeyURL = true;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String sk) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.encoding = sk;
    start();
  }

  public HttpHelper(HttpsURLConnection ucc1, String cookieFilel, String sk) {
    this.ucs = ucc1;
    this.cookieFile = cookieFilel;
    this.encoding = sk;
    this.privateKeyURL = true;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String cargs[]) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.argsList = cargs;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String cargs[], String sk) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.argsList = cargs;
    this.encoding = sk;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String cargs[], boolean deb, boolean fr) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.argsList = cargs;
    this.deb = deb;
    this.followRedirects = fr;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String cargs[], boolean deb, boolean fr, String sk) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.argsList = cargs;
    this.deb = deb;
    this.followRedirects = fr;
    this.encoding = sk;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String contentModel, String contentl) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.contentMode = contentModel;
    this.content = contentl;
    start();
  }

  public HttpHelper(HttpsURLConnection ucc1, String cookieFilel, String contentModel, String contentl) {
    this.ucs = ucc1;
    this.cookieFile = cookieFilel;
    this.contentMode = contentModel;
    this.content = contentl;
    this.privateKeyURL = true;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String contentModel, String contentl, String sk) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.contentMode = contentModel;
    this.content = contentl;
    this.encoding = sk;
    start();
  }

  public HttpHelper(HttpsURLConnection ucc1, String cookieFilel, String contentModel, String contentl, String sk) {
    this.ucs = ucc1;
    this.cookieFile = cookieFilel;
    this.contentMode = contentModel;
    this.content = contentl;
    this.encoding = sk;
    this.privateKeyURL = true;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String contentModel, String contentl, String cargs[]) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.contentMode = contentModel;
    this.content = contentl;
    this.argsList = cargs;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String contentModel, String contentl, String cargs[], String sk) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.contentMode = contentModel;
    this.content = contentl;
    this.argsList = cargs;
    this.encoding = sk;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String contentModel, String contentl, String cargs[], boolean deb, boolean fr) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.contentMode = contentModel;
    this.content = contentl;
    this.argsList = cargs;
    this.deb = deb;
    this.followRedirects = fr;
    start();
  }

  public HttpHelper(HttpURLConnection ucc1, String cookieFilel, String contentModel, String contentl, String cargs[], boolean deb, boolean fr, String sk) {
    this.uc = ucc1;
    this.cookieFile = cookieFilel;
    this.contentMode = contentModel;
    this.content = contentl;
    this.argsList = cargs;
    this.deb = deb;
    this.followRedirects = fr;
    this.encoding = sk;
    start();
  }

  /**
   * A lone "*" matches everything. A pattern without "*" must equal the whole line, ignoring case.
   * Otherwise the pieces between stars must occur in order, case-sensitively. The line must start
   * with the first piece unless the pattern starts with "*", and end with the last piece unless
   * the pattern ends with "*". Example: "ab*cd" against "abXXcd" passes both anchors, finds "ab"
   * at 0, then finds "cd" in the remainder "XXcd", so it matches.
   */
  private boolean patternMatch(String line, String pattern) {
    if (pattern.equals("*")) {
      return true;
    }
    if (pattern.indexOf("*") < 0) {
      return line.equalsIgnoreCase(pattern);
    }

    boolean status = false;

    boolean first = false;
    boolean last = false;

    if (!pattern.startsWith("*")) {
      first = true;
    }
    if (!pattern.endsWith("*")) {
      last = true;
    }

    StringTokenizer t = new StringTokenizer(pattern, "*");
    int count = t.countTokens();
    String newLine = new String(line);

    String[] strings = new String[count];

    // Zero pieces occur when the pattern is only stars, such as "**" (a single "*" returned
    // earlier), and this counts as no match.
    if (count <= 0) {
      return false;
    }

    for (int i = 0; i < count; i++) {
      strings[i] = t.nextToken();
    }

    int a = 0;

    if (first && (!newLine.startsWith(strings[0]))) {
      return false;
    }

    if (last && (!newLine.endsWith(strings[count - 1]))) {
      return false;
    }

    int end = 0;

    // Each piece is searched only in the text after the previous match, which enforces order. For
    // example, "*b*a*" against "ab" finds "b" at 1, leaves "", and fails on "a".
    for (int k = 0; k < count; k++) {
      String oneToken = strings[k];
      if ((a = newLine.indexOf(oneToken)) == -1) {
        return false;
      }
      status = true;
      end = a + oneToken.length();
      newLine = new String(newLine.substring(end));
    }

    return status;
  }

  public void run() {
    if (deb) {
      debugLog("DEBUG", urlString, new StringBuffer().append("**** start thread at: ").append(new Date()).toString());
    }

    // Taken before any network work, so it also covers writing the arguments.
    startTime = System.currentTimeMillis();

    responseCode = -1;
    contentLength = -5;

    // Getting the output stream opens the connection, so the arguments are sent before the
    // explicit connect below.
    if (argsList != null) {
      // Write the arguments to the connection 
      PrintWriter  out = null;
      try {
        if (privateKeyURL) {
          out = new PrintWriter(ucs.getOutputStream()); 
        } else {
          out = new PrintWriter(uc.getOutputStream()); 
        }
        for (int k = 0; k < argsList.length; k++) {
          if (k > 0) {
            out.print("&");
          }
          out.print(argsList[k]);
        }
        out.close();
      } catch (Exception e) {
        debugLog("ERROR", urlString, new StringBuffer().append("Exception in HttpHelper - ").append(e.toString()).toString());
        if (out != null) {
          try {
            out.close();
          } catch (Exception e1) {}
        }

        //  Can't connect to the host
        done = true;
        // A write failure ends the check before connect is attempted, with status false and the
        // response fields still at their sentinel values.
        status = false;
        return;
      }
    }

    try {
      if (privateKeyURL) {
        ucs.connect();
      } else {
        uc.connect();
      }
      if (deb) {
        debugLog("DEBUG", urlString, new StringBuffer().append("**** Connection is Success ").toString());
      }
    } catch (Exception e2) {
      // Connect failures are classified by the exception's text rather than its type.
      String e2str = e2.toString();

      // Connection failed
      debugLog("DEBUG", urlString, new StringBuffer().append("Exception in HttpHelper, checking for valid response - ").append(e2.toString()).toString());

      //Connection hasn't failed, but invalid certificate. Return something positive
      if (e2str.indexOf("javax.net.ssl.SSLException") >= 0) {
        // invalid certificate , return with connection sucessful and get a positive response back
        tcpConnectionAvailability = 100;
        // An SSLException is recorded as a reachable site: code 200, length 0, equal time stamps,
        // and content validity 100 whatever contentMode says.
        responseCode = 200;
        firstRespTime = System.currentTimeMillis();
        getTime = firstRespTime;
        lastRespTime = firstRespTime;
        contentValidity = 100;
        contentLength = 0;

      } else if (e2str.indexOf("java.net.UnknownHostException") >= 0) {
        // don't know the host

        debugLog("ERROR", urlString, new StringBuffer().append("Exception in HttpHelper - ").append(e2.toString()).toString());
        if (deb) {
          e2.printStackTrace();
        }

        // For an unknown host, responseCode stays -1 and contentLength stays -5, so callers can
        // tell DNS failure from other outcomes.
        dnsavail = 0;
        tcpConnectionAvailability = -5;
      } else {
        // Any other failure is passed to checkForUnsupportedKeyword, which may record the same
        // success values as the SSL case or leave every field unchanged.
        checkForUnsupportedKeyword(e2);
      }

      done = true;
      // status is true even here, because the outcome is fully described by the result fields.
      status = true;
      // Can't connect to the host

      try {
        if (privateKeyURL) {
          if (ucs != null) {
            ucs.disconnect();
          }
        } else {
          if (uc != null) {
            uc.disconnect();
          }
        }
      } catch (Exception e) {}

      return;
    }

    //Proceed to read the page
    try {
      // Yes, connection open is sucessful
      getTime = System.currentTimeMillis();
      tcpConnectionAvailability = 100;
      if (privateKeyURL) {
        responseCode = ucs.getResponseCode();
      } else {
        responseCode = uc.getResponseCode();
      }
      if (deb) {
        debugLog("DEBUG", urlString, new StringBuffer().append("Response code ").append(responseCode).toString());
      }

      // A response code of 0 is counted as 200.
      if (responseCode == 0) {
        responseCode = 200;
      }

      int k = 0;
      // Codes 301 to 400 inclusive trigger at most five hops. If the fifth hop still returns such
      // a code, the loop stops and that response's body is read.
      while (followRedirects && responseCode > 300 && responseCode <= 400 && k < 5) {

        k++;
        String location = "";
        String newURL = "";
        if (privateKeyURL) {
          newURL = ucs.getHeaderField("Location");
        } else {
          newURL = uc.getHeaderField("Location");
        }
        if (deb) {
          debugLog("DEBUG", urlString, new StringBuffer().append("New URL ").append(newURL).toString());
        }
        if (privateKeyURL) {
          ucs.disconnect();
        } else {
          uc.disconnect();
        }

        URL nu = null;
        try {
          // Location is resolved against the current URL, so a relative "c" from path "/a/b" gives
          // "/a/c".
          nu = new URL(privateKeyURL ? ucs.getURL() : uc.getURL(), newURL);
        } catch (MalformedURLException mfe) {
          debugLog("DEBUG", urlString, new StringBuffer().append("HttpHelper - Invalid URL ").append(newURL).toString());
          status = false;
          done = true;
          return;
        }
        if (privateKeyURL) {
          // The new request is always a GET, so argsList is not resent. The static
          // setFollowRedirects call changes the default for connections created after it in the
          // whole JVM, not for the one just opened.
          ucs = (HttpsURLConnection)nu.openConnection();
          ucs.setRequestMethod("GET");
          HttpsURLConnection.setFollowRedirects(true);
          responseCode = ucs.getResponseCode();

        } else {
          uc = (HttpURLConnection)nu.openConnection();
          uc.setRequestMethod("GET");
          HttpURLConnection.setFollowRedirects(true);
          responseCode = uc.getResponseCode();
        }
        if (responseCode == 0) {
          responseCode = 200;
        }
      }

      // Taken after any redirects, so it measures the time until the final response's headers
      // arrive.
      firstRespTime = System.currentTimeMillis();
      if (privateKeyURL) {
        // The JDK returns -1 when the Content-Length header is absent, which triggers character
        // counting below.
        contentLength = ucs.getContentLength();
      } else {
        contentLength = uc.getContentLength();
      }
      if (deb) {
        debugLog("DEBUG", urlString, new StringBuffer().append("CONTENT ").append(contentLength).toString());
      }

      InputStream is = null;

      if (privateKeyURL) {
        is = ucs.getInputStream();
      } else {
        is = uc.getInputStream();
      }

      BufferedReader rd = null;
      String line = null;

      if (encoding == null || encoding.equalsIgnoreCase("none")) {
        encoding = "ISO-8859-1";
      }

      // getInputStream above throws for error responses such as 404, so those end in the final
      // catch with status false, even though responseCode is already set.
      rd = new BufferedReader(new InputStreamReader(is, encoding));

      // Check for content
      boolean validContentCheck = false;
      if (contentMode != null && !contentMode.equals("none")) {
        validContentCheck = true;
      }

      if (validContentCheck) {
        contentValidity = -1;
      } else {
        contentValidity = 100;
      }

      int content_length = 0;
      boolean contain_star = false;
      
      if (content.indexOf('*') >= 0) {
        contain_star = true;
      }

      boolean inclusive = false;
      boolean exclusive = false;

      if (validContentCheck && (contentMode.startsWith("i") || contentMode.startsWith("I"))) {
        inclusive = true;
      }

      if (validContentCheck && (contentMode.startsWith("e") || contentMode.startsWith("E"))) {
        exclusive = true;
      }

      // The whole body is read even after the content rule is decided, so the counted length and
      // lastRespTime cover the full response.
      while ((line = rd.readLine()) != null) {
        if (deb || justPrint) {
          System.out.println(line);
        }

        if (contentLength < 0) {
          // Counts characters without line terminators. Lines "ab" and "cde" give 5, which is
          // fewer than the bytes received.
          content_length += line.length();
        }

        // Once contentValidity leaves -1, no more lines are matched; the first hit decides the
        // result.
        if (contentValidity < 0) {
          if (inclusive) {
            boolean content_check = false;
            if (contain_star) {
              if (patternMatch(line, content)) {
                content_check = true;
              }
            } else {
              // Without a star, content is a case-sensitive substring, unlike patternMatch's
              // whole-line comparison, which ignores case.
              if (line.indexOf(content) >= 0) {
                content_check = true;
              }
            }
            if (content_check) {
              contentValidity = 100;
            }

          } else if (exclusive) {
            boolean content_check = false;
            if (contain_star) {
              if (patternMatch(line, content)) {
                content_check = true;
              }
            } else {
              if (line.indexOf(content) >= 0) {
                content_check = true;
              }
            }
            if (content_check) {
              contentValidity = 0;
            }
          }
        }
      }

      rd.close();
      if (contentLength < 0) {
        contentLength = content_length;
      }

      // Undecided at end of body: in exclusive mode the text never appeared, so the check passes
      // (100); in inclusive mode it was never found, so it fails (0).
      if (validContentCheck && (contentMode.startsWith("e") || contentMode.startsWith("E"))) {
        if (contentValidity == -1) {
          contentValidity = 100;
        }
      } else if (validContentCheck && (contentMode.startsWith("i") || contentMode.startsWith("I"))) {
        if (contentValidity == -1) {
          contentValidity = 0;
        }
      }

      lastRespTime = System.currentTimeMillis();

      // grab cookie
      if (cookieFile != null) {
        String cookie = "";
        String headerName1 = null;
        if (privateKeyURL) {
          headerName1 = ucs.getHeaderField("Set-cookie");
        } else {
          headerName1 = uc.getHeaderField("Set-cookie");
        }

        if (headerName1 != null) {
          File fout = new File(cookieFile);
          PrintWriter cookieout = new PrintWriter(new FileWriter(fout));
          cookieout.println(headerName1);
          cookieout.close();
        }
      }

      // be nice, close the connection
      if (privateKeyURL) {
        // After redirects this disconnects the final connection, which is the one the body came
        // from.
        ucs.disconnect();
      } else {
        uc.disconnect();
      }
      done = true;
      status = true;
      return;

    } catch (Exception e) {
      // On error, log and mark the check as failed
      String e1str = e.toString();
      // Any failure after connecting leaves the fields already filled and marks the check failed;
      // lastRespTime stays 0 if the body was not finished.
      debugLog("DEBUG", urlString, new StringBuffer().append("HttpHelper **** Error at line 555 is ").append(e1str).toString());
      if (debug) {
        e.printStackTrace();
      }
      status = false;
      done = true;
    }
  }

  /**
   * A null name is ignored, and the result of delete is not checked.
   */
  private void deleteFile(String filename) {

    if (filename == null) {
      return;
    }
    File file = new File(filename);
    if (file != null) {
      file.delete();
    }
  }

  /**
   * Writes the exception's stack trace to a temporary file in EgConfigInfo.tmpDir, then reads back
   * the first two lines. If the first line contains "unsupported keyword" and the second mentions
   * com.sun.net.ssl.internal.ssl.AVA, it records the same success values as the SSLException case
   * in run(). The trace is written only when debug is set; otherwise the file is empty and the
   * method returns without changing anything. Each path after the file is created deletes it.
   */
  private void checkForUnsupportedKeyword(Exception e) {

    String tmpFile = null;
    try {
      File file = File.createTempFile("eghttp", ".txt", new File(EgConfigInfo.tmpDir));
      tmpFile = file.getAbsolutePath();
    } catch (Exception t) {}

    // If the temporary file cannot be created, the check's fields are left as they are.
    if (tmpFile == null) {
      return;
    }

    PrintWriter out = null;
    BufferedReader in = null;

    try {
      String line1 = null;
      String line2 = null;

      if (debug) {
        debugLog("DEBUG", urlString, "check for unsupported keyword...");
      }
      out = new PrintWriter(new FileOutputStream(tmpFile));

      if (debug) {
        e.printStackTrace(out);
      }
      out.close();
      in = new BufferedReader(new FileReader(tmpFile));

      if (in == null) {
        deleteFile(tmpFile);
        return;
      }

      // printStackTrace writes the exception's toString first, then the frames, so line1 is the
      // message and line2 is the innermost frame.
      line1 = in.readLine();
      if (debug) {
        debugLog("DEBUG", urlString, new StringBuffer().append("LINE1 ").append(line1).toString());
      }

      if (line1 == null || line1.length() == 0) {
        try {
          in.close();
        } catch (Exception ex) {}
        deleteFile(tmpFile);
        return;
      }

      if (line1.indexOf("unsupported keyword") < 0) {
        // not match
        try {
          in.close();
        } catch (Exception ex) {}
        deleteFile(tmpFile);
        return;
      } else {
        // match
        line2 = in.readLine();
        if (debug) {
          debugLog("DEBUG", urlString, new StringBuffer().append("LINE2 ").append(line2).toString());
        }
        if (line2 == null || line2.length() == 0) {
          try {
            in.close();
          } catch (Exception ex) {}
          deleteFile(tmpFile);
          return;
        }

        if (line2.indexOf("com.sun.net.ssl.internal.ssl.AVA") >= 0) {
          // Same values as the SSLException branch in run(): reachable, code 200, zero length, and
          // all three time stamps equal.
          tcpConnectionAvailability = 100;
          responseCode = 200;
          firstRespTime = System.currentTimeMillis();
          getTime = firstRespTime;
          lastRespTime = firstRespTime;
          contentValidity = 100;
          contentLength = 0;

          in.close();
          deleteFile(tmpFile);
          return;
        }

        try {
          in.close();
        } catch (Exception ex) {}
        deleteFile(tmpFile);
        return;
      }
    } catch (Exception t) {
      // On any read or write error the temporary file is removed and the fields are left
      // unchanged.
      deleteFile(tmpFile);
      try {
        if (out != null) {
          out.close();
        }
        if (in != null) {
          in.close();
        }
      } catch (Exception ex) {}
      return;
    }
  }

  /**
   * Static and synchronized, so lines from concurrent checks never interleave. Each line is "date
   * level feed message", with the date from EgDateInfo.egetDate(false). If the file cannot be
   * opened, the message is dropped after a notice on standard error.
   */
  static synchronized public void debugLog(String level, String feed, String logline) {
    PrintWriter out = null;
    EgDateInfo dateAndTimeInfoObject = new EgDateInfo();
    String date = dateAndTimeInfoObject.egetDate(false);
    File log_file = new File(execDebugLogFile);
    if (log_file.exists()) {
      long size = log_file.length();
      // Once the log reaches 10,000,000 bytes it is renamed with a ".1" suffix, and the append
      // below starts a fresh file.
      if (size >= 10000000) {
        EgInstallInfo.fileRename(execDebugLogFile, execDebugLogFile + ".1");
      }
    }
    try {
      // Opened in append mode and closed after every line, so no handle is held between calls.
      out = new PrintWriter(new FileWriter(execDebugLogFile, true));
    } catch (Exception io) {
      System.err.println("Cannot open log file ");
      return;
    }
    out.println(new String(new StringBuffer().append(date).append(" ").append(level).append(" ").append(feed).append(" ").append(logline).toString()));
    out.flush();
    out.close();
    return;
  }
}
