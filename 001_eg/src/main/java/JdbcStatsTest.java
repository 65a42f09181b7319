/*
 * Fetches JDBC statistics from a JSP on the monitored server, turns them into fifteen rates and
 * averages, and keeps up to ten statement texts for diagnosis. getMeasuresFromJSP reads the reply
 * through getHTTPConnection and joins it into one line. Numbers before the first semicolon become
 * measures, and the text after it is split by egTokenizer into top10Statements. getMeasuresForDD
 * returns that array for the diagnosis step. enableDD asks a separate JSP to switch diagnosis on.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

public class JdbcStatsTest extends GenericTest {
	/**
	 * This is the base address from the url parameter; getHTTPConnection appends /egurkha/, the
	 * page name and .jsp to it.
	 */
	private String url = null;
	/**
	 * Holds the last stored statements; runs that stop on an error leave it as it was.
	 */
	private String top10Statements[] = null;

	public JdbcStatsTest(String[] cmdLineArgs) {
		super(cmdLineArgs);
		setMeasureCount(15);
		url = getValueForParam("url");
	}

	public void computeMeasures(Hashtable ignoreThis) {

		ArrayList al_resp = getMeasuresFromJSP("JdbcStatsTest");

		if(al_resp.size() == 0 ) {
			logToErrorFile("Error", "JdbcStatsTest.computeMeasures", "We have not received any response from JSP");
			return;
		}

		if (al_resp.size() > 1) {
			logToErrorFile("Error", "JdbcStatsTest.computeMeasures", "Received more than 1 line from JSP. Don't know how to handle");
			return;
		}

		String line = (String)al_resp.get(0);
		// The line is rejected when the semicolon is absent (-1) or falls before index 57.
		int semiCnt = line.indexOf(";");
		if (semiCnt < 57) {
			logToErrorFile("Error", "JdbcStatsTest.computeMeasures", "We have got an invalid line from the JSP");
			return;
		}
		StringTokenizer st = new StringTokenizer(line.substring(0,semiCnt));
		if (st.countTokens() != 15) {
			logToErrorFile("Error", "JdbcStatsTest.computeMeasures", "Number of measures received from jsp is not 15");
			logToErrorFile("Error", "JdbcStatsTest.computeMeasures", line.substring(0,semiCnt));
			return;
		} else {
			double selCnt , ins, upd, del, db, sc, ic, uc, dc, ps, cs, xs, cc, sp, pc, qc;
			selCnt = ins = upd = del = db = sc = ic = uc = dc = ps = cs = xs = cc = sp = pc = qc = 0;

			String firstVal = st.nextToken();
			// The first token has a prefix that ends in a comma; JdbcStatsTest,30 becomes 30, and
			// a token without a comma stays whole.
			firstVal = firstVal.substring(firstVal.indexOf(",") + 1);

			selCnt = getDouble(firstVal);
			// Tokens arrive as count and time pairs in this order, ending with the lone count qc.
			db = getDouble(st.nextToken());
			ins = getDouble(st.nextToken());
			ic = getDouble(st.nextToken());
			upd = getDouble(st.nextToken());
			uc = getDouble(st.nextToken());
			del = getDouble(st.nextToken());
			dc = getDouble(st.nextToken());
			ps = getDouble(st.nextToken());
			cs = getDouble(st.nextToken());
			xs = getDouble(st.nextToken());
			cc = getDouble(st.nextToken());
			sp = getDouble(st.nextToken());
			pc = getDouble(st.nextToken());
			qc = getDouble(st.nextToken());

			ArrayList al = new ArrayList();

			// With selCnt 30, db 6000 and timeSinceLastTest 60, the select rate is 0.5 and its
			// average is 6000/1000/30 = 0.2.
			al.add(new Double(convertToRate(selCnt)));
			al.add(new Double(getAverageTime(selCnt, db)));
			al.add(new Double(convertToRate(ins)));
			al.add(new Double(getAverageTime(ins, ic)));
			al.add(new Double(convertToRate(upd)));
			al.add(new Double(getAverageTime(upd, uc)));
			al.add(new Double(convertToRate(del)));
			al.add(new Double(getAverageTime(del, dc)));
			al.add(new Double(convertToRate(ps)));
			al.add(new Double(getAverageTime(ps, cs)));
			al.add(new Double(convertToRate(xs)));
			al.add(new Double(getAverageTime(xs, cc)));
			al.add(new Double(convertToRate(sp)));
			al.add(new Double(getAverageTime(sp, pc)));
			al.add(new Double(convertToRate(qc)));
			addNewMeasure(al);

			ArrayList talist = egTokenizer(line.substring(semiCnt+1),"***");
			int talistsize = talist.size();
			// More than ten entries clears the stored list instead of truncating it.
			if (talistsize > 10) {
				top10Statements = null;
				logToErrorFile("Error", "JdbcStatsTest.computeMeasures","We have received more than 10 JDBC statements from the JSP");
			} else {
				top10Statements = new String[talistsize];
				for (int i=0; i < talistsize; i++) {
					top10Statements[i] = (String)talist.get(i);
				}
			}

		}

	}

	// A statement entry starts with an integer followed by ':'
	private boolean isMatchEgPattern(String line) {
		// StringTokenizer skips empty tokens, so 12: alone fails while 12:x passes; the text
		// before the colon must parse as an int.
		if (line == null)
			return false;
		StringTokenizer st = new StringTokenizer(line, ":");
		if (st.countTokens() < 2)
			return false;
		String tmp = st.nextToken();
		try {
			Integer.parseInt(tmp);
		} catch(Exception exception) {
			return false;
		}
		return true;
	}

	/**
	 * Starts a new entry only at a piece that begins with an integer and a colon; other pieces are
	 * appended to the current entry with the separator restored. For example, 1:a***b***2:c gives
	 * 1:a***b and 2:c.
	 */
	public ArrayList egTokenizer(String line , String seperator) {
		ArrayList al = new ArrayList();
		if (line == null || line.length() == 0)
			return al;
		int pointerStart = 0;
		int semiCnt = 0;
		int sepLenght = seperator.length();
		String tmp = null;
		semiCnt = line.indexOf(seperator);
		tmp = "";
		while (semiCnt >= 0) {
			String tmp1 = line.substring(pointerStart ,semiCnt);
			if (isMatchEgPattern(tmp1)) {
				if (tmp.length() > 0) al.add(tmp);
				tmp = tmp1;
			} else tmp += seperator + tmp1;
			pointerStart = semiCnt + sepLenght;
			semiCnt = line.indexOf(seperator, pointerStart);
		}
		// The last piece is handled the same way; if no entry has begun, the result starts with
		// the separator itself.
		String tmp1 = line.substring(pointerStart);
		if (isMatchEgPattern(tmp1)) {
			if (tmp.length() > 0) al.add(tmp);
			al.add(tmp1);
		} else al.add(tmp + seperator + tmp1);
		return al;
	}

	/*
	  simply returns the top 10 Statements list for Diagnostic Details
	*/
	public String[] getMeasuresForDD() {
		return top10Statements;
	}

	/**
	 * Null or unparsable input gives -1.0, which the rate and average helpers treat as zero.
	 */
	private double getDouble(String s) {
		double d = -1.0;
		try {
			if (s != null)
				d = Double.parseDouble(s);
		} catch(Exception ex){
		}

		return d;
	}

	private double convertToRate(double d) {
		// A timeSinceLastTest of -1 gives 0.
		if (d <= 0 || timeSinceLastTest == -1)
			return 0;
		return d / timeSinceLastTest;
	}

	private double getAverageTime(double count, double time) {
		if (count <= 0 || time <= 0)
			return 0;
		// Time is divided by 1000 and then by the count; a non-positive count or time gives 0.
		return (time/1000 / count);
	}

	private ArrayList getMeasuresFromJSP(String jspName) {
		ArrayList al = new ArrayList();

		BufferedReader br = null;
		InputStream inputstream = null;
		String line;
		boolean gotTestName = false;
		StringBuffer tmp = new StringBuffer();
		HttpURLConnection httpUrlConnection = getHTTPConnection(jspName);
		if (httpUrlConnection == null)
			return al;
		try {
			httpUrlConnection.connect();
			inputstream = httpUrlConnection.getInputStream();
			if (inputstream != null)
			    br = new BufferedReader(new InputStreamReader(inputstream));
			if (inputstream == null || br == null) {
				return al;
			}

			// Lines before the one starting with jspName are ignored. That line and all later
			// lines are joined with spaces, and a repeat of that line restarts the text.
			while ((line = br.readLine()) != null) {
				if (line.startsWith(jspName)) {
					gotTestName = true;
					tmp = new StringBuffer(line);
					continue;
				}
				if (gotTestName) {
					tmp.append(" ").append(line);
				}
			}
			if (gotTestName)
				al.add(tmp.toString());
			br.close();
			inputstream.close();
		} catch (IOException e) {
			logToErrorFile("Error", "JdbcStatsTest.getMeasuresFromJSP", e.toString());
			e.printStackTrace();
		} finally{
			try{
				if(br != null)
					br.close();
			} catch(IOException ioExp){
			}
			try{
				if(inputstream != null)
					inputstream.close();
			} catch(IOException ioExp){
			}
		}
		httpUrlConnection.disconnect();
		return al;
	}

	public boolean enableDD() {
		HttpURLConnection httpUrlConnection = getHTTPConnection("EnableDD");
		BufferedReader br = null;

		if (httpUrlConnection == null) {
		    logToErrorFile("Error", "JdbcStatsTest.enableDD", "httpConnection is null");
			return false;
		}
		try	{
			httpUrlConnection.connect();
			InputStream inputstream = httpUrlConnection.getInputStream();

			if (inputstream != null)
				br = new BufferedReader(new InputStreamReader(inputstream));
			if (inputstream == null || br == null) {
				logToErrorFile("Error", "JdbcStatsTest.enableDD", "InputStream is null");
				return false;
    		}
			String line = br.readLine();
			// A reply other than true is only logged, and the method still returns true; false
			// comes only from a missing connection or stream, or from an IOException.
			if (line == null || !line.trim().equals("true")) {
    			logToErrorFile("Error", "JdbcStatsTest.enableDD", "There was a problem enabling DD on P6Spy");
			}
		    br.close();
            inputstream.close();
		} catch (IOException e) {
			logToErrorFile("Error", "JdbcStatsTest.enableDD : ", e.toString());
			e.printStackTrace();
			try{ if(br != null) br.close(); } catch(IOException ioExp) { }
			return false;
		}
		httpUrlConnection.disconnect();
		return true;
	}


    
    private HttpURLConnection getHTTPConnection(String jspName) {
        String jspUrl = url + "/egurkha/" + jspName + ".jsp";
        boolean b_ssl = false;
        if (url.toLowerCase().startsWith("https:")) {
            b_ssl = true;
        }
		try {
			if(b_ssl) {
				// Registers the SSL provider and the handler property before the URL is created.
				java.security.Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
		        System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
				SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
				return (HttpURLConnection)(new URL(jspUrl)).openConnection();
			}
			return (HttpURLConnection)(new URL(jspUrl)).openConnection();
		} catch (Exception e) {
			logToErrorFile("Error", "JdbcStatsTest.getConnection", e.toString());
			e.printStackTrace();
		}
		// Null when the URL cannot be built or opened; both callers check for it.
		return null;

    }
}
