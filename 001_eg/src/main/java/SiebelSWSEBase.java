/*
 * Reads a statistics HTML page over HTTP or HTTPS and turns its table into the static
 * measureTable, keyed by the first cell of each data row, with the remaining cells as a list of
 * strings. computeStatstics runs the flow once per comma-separated application name: download to a
 * temp file, tokenize, readElements, getNoOfRowsAndColumnsInHtml to size the grid, then
 * getCellValues to fill it. The last two share the noOfRows and noOfColumns fields, so they must
 * run in that order on the same token vector. collectValues wraps the work in a per-host throttle,
 * shared by all instances through a static lock and timestamp table.
 */
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLSocketFactory;

public class SiebelSWSEBase extends GenericTest {
    
    int noOfRows = 0;
    int noOfColumns = 0;
    int val = 0;
    /**
     * Static, so every instance and subclass sees the table from the latest parse; getCellValues
     * replaces it for each page, and computeStatstics then points it at the merged table.
     */
    public static Hashtable measureTable;
        
    /**
     * Maps a host to the millisecond time of its last refresh; it is read and written only while
     * holding the syncFlag lock.
     */
    private static Hashtable htLastTime = new Hashtable();
    /**
     * Built with new String so the lock is its own object rather than the shared interned literal.
     */
    private static String syncFlag = new String("syncflag");

    protected String app_Names ; 
    protected String url;
    
    public SiebelSWSEBase(String[] args) {
        super(args);
    }
    
    public boolean computeStatstics() {
    	String sTempFile = EgInstallInfo.getInstallDir() + "/tmp/" + "siebel_stats.html";
        app_Names = getValueForParam("ApplicationName");
        url = getValueForParam("url");
        
        // With no ApplicationName parameter nothing is fetched and measureTable keeps its earlier
        // value.
        if(app_Names==null)
        	return false;
        StringTokenizer st = new StringTokenizer(app_Names,",");  
        String appName = "";
        String urlName = "";

        // For an https url, the default SSL socket factory and hostname verifier of the
        // com.sun.net.ssl connection class are replaced before any download; a failure here is
        // only printed, and the download is still tried.
        if (url!=null && url.startsWith("https:") ) { 

        	System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
    	        
        	SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
        	Object s = null;
        	try {
        		MyX509TrustManager xtm = new MyX509TrustManager();
        		KeyManager[] km =null;
        		TrustManager[] tm = {xtm};
        		SSLContext ctx= SSLContext.getInstance("SSL");
        		ctx.init(km, tm, new java.security.SecureRandom());
        		com.sun.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        		com.sun.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier( new MyHostnameVerifier());
        	} catch (Exception e) {
        		e.printStackTrace();
        	}     
        }

        // Rows from every application page are merged here, and a key seen on a later page
        // replaces the earlier entry.
        Hashtable htAll = new Hashtable();
        while(st.hasMoreTokens()) {
        	appName = st.nextToken();
        	if(url!=null && !url.equals("")) {
        		urlName = url;
        	} else {
        		urlName = "http://" + targetHost + "/" + appName + "/" + "_stats.swe?verbose=high";
        	}
        	// All applications share one temp file, which each pass overwrites; the first failed
        	// download ends the run with false, leaving measureTable as earlier passes set it.
        	if(!downloadHtmlFile(urlName, sTempFile)) {
            	logToErrorFile("SiebelSWSEBASE", "ERROR", "Unable to download html file from " + urlName);
           	    return false;
            }
            Vector v = readElements(new HTMLTokenizer(sTempFile).getTokens());
            // Must run before getCellValues, which sizes its grid from the counts set here.
            getNoOfRowsAndColumnsInHtml(v);
            htAll.putAll(getCellValues(v));
            measureTable = htAll;
        }
        if(measureTable==null) { 
        	return false;
        } else
        	return true;
       
    }
    
    /**
     * Copies the body at urlName byte by byte into sOutputFile and returns true only if the whole
     * stream was read without an exception; errors are printed and logged, and the streams are
     * closed either way.
     */
    private boolean downloadHtmlFile(String urlName, String sOutputFile) {
        String url = urlName;
        boolean bRetVal = false;
        BufferedInputStream bin = null;
        BufferedOutputStream bout = null;
        try {
            URL inURL = new URL(url);
            java.io.InputStream in = inURL.openStream();
            
            bin = new BufferedInputStream(in);
            bout = new BufferedOutputStream(
                new FileOutputStream(sOutputFile));
            int i;
            while ((i = bin.read()) != -1) {
                bout.write(i);
            }
            bRetVal = true;
        } catch (Exception ex) {
        	ex.printStackTrace();
        	logToErrorFile("SiebelSWSEBase", "ERROR", ex.toString());
        } finally {
            try {
                if (bout != null) {
                    bout.close();
                }
                if (bin != null) {
                    bin.close();
                }
            } catch (Exception ex) {
            	ex.printStackTrace();
            }
        }
        return bRetVal;
    }
    
    private Vector readElements(Enumeration enum1) {
    	Vector v = new Vector();
    	String str= null;
    	
    	while(enum1.hasMoreElements()) {
    		// Concatenation turns each token into a String, so a null token becomes the text
    		// "null".
    		str= "" + enum1.nextElement();
    		v.add(str);
    	}
    	return v;
    }

    /**
     * Rows are the larger of the <tr> and </tr> counts, and columns the larger of the cell-open
     * and cell-close counts divided by rows, e.g. 4 rows with 12 of each cell tag give 12/4 = 3;
     * integer division drops any remainder, and with no rows the column count stays at the raw
     * cell total.
     */
    private void getNoOfRowsAndColumnsInHtml(Vector v) {
    	noOfRows=0;
    	noOfColumns=0;
    	String text = null;
    	int iTrBeg = 0, iTrEnd = 0;
    	int iTdBeg = 0, iTdEnd = 0;
    	String sTrBeg = "<tr>";
    	String sTrEnd = "</tr>";
    	String sTdBeg = "<td>";
    	String sTdBeg1= "<td ";
    	String sTdEnd = "</td>";
    	String sBBeg = "<b>";
    	String sBEnd = "</b>";
    	String sBrBeg= "<br>";
    	String sBrEnd= "</br>";
    	String nbsp = "&nbsp";
    	String sTableEnd = "</table>";
    	int size = 0;
    	int i = 0;
    	
    	size = v.size();
    	for(i=0; i<size; i++)  {
    		text = (String)v.get(i);
    		if(text!=null)  {
    			if(sTrBeg.equalsIgnoreCase(text)) {
    				iTrBeg++;
                }
                else if(sTrEnd.equalsIgnoreCase(text)) {	
    				iTrEnd++;
                }
                else if(sTdBeg.equalsIgnoreCase(text)) {
                	iTdBeg++;
                }
                else if(text.trim().toLowerCase().startsWith(sTdBeg1)) {
                        iTdBeg++;
                }
                else if(sTdEnd.equalsIgnoreCase(text)) {
                	iTdEnd++;
                }
                else if(sTableEnd.equalsIgnoreCase(text)) {
                        iTdEnd++;
                }
            }
        }
        if(iTrBeg==iTrEnd) {
        	noOfRows = iTrBeg;
        }
        else if(iTrBeg>iTrEnd) {
        	noOfRows = iTrBeg;
        }
        else if(iTrEnd>iTrBeg) {
        	noOfRows = iTrEnd; 
        }
        if(iTdBeg==iTdEnd) {
        	noOfColumns = iTdBeg;
        }
        else if(iTdBeg>iTdEnd){
        	noOfColumns = iTdBeg;
        }
        else if(iTdEnd>iTdBeg) {
        	noOfColumns = iTdEnd;
        }
        if(noOfRows>0) {
            noOfColumns = noOfColumns/noOfRows;
        }
    }
    
    /**
     * Walks the tokens again, filling strArray[row][column], then builds measureTable from row 1
     * onward, with column 0 as the key; row 0 is skipped as the header.
     */
    private Hashtable getCellValues(Vector v) {
    	int iTrBeg = 1;
    	int iTrBeg1 = 0;
        int iTrEnd = 0;
        int iTdBeg = 0;
        int iTdBeg1= 0;
        int iTdEnd = 0;
        String sTrBeg = "<tr>";
    	String sTrEnd = "</tr>";
    	String sTdBeg = "<td>";
    	String sTdBeg1= "<td ";
    	String sTdEnd = "</td>";
    	String sBBeg = "<b>";
    	String sBEnd = "</b>";
    	String sBrBeg= "<br>";
    	String sBrEnd= "</br>";
    	String nbsp = "&nbsp";
        String text = null;
        // Both start at -1, so the first <tr> and the first cell open land on index 0.
        int iRow = -1; 
        int iColumn = -1;
        ArrayList alColumnValues = new ArrayList();
        String temp = null;
        measureTable = new Hashtable();
        String[][] strArray = new String[noOfRows][noOfColumns];
    	int size = v.size();
		
    	for(int i=0; i<size; i++)  {
    		 
    		 text = (String)v.get(i);
    		 if(text!=null)
    		 {
    		  		text = text.trim();
    		  		if(text.length()==0)
    		  			continue;
    		  			if(sTrBeg.equalsIgnoreCase(text)) {
    		  				iTrBeg1 = 1;
    		  				iRow = iRow+1;
    		  				continue;
    		  			}
    		  			else if(sTrEnd.equalsIgnoreCase(text)){
    		  				iTrEnd = 1;
    		  				iColumn = -1;
    		  				continue;
    		  			}
    		  			else if(sTdBeg.equalsIgnoreCase(text) || text.startsWith(sTdBeg1)) {
    		  				iTdBeg1 = 1;
    		  				iColumn = iColumn+1;
    		  				continue;
    		  			}
    		  			else if(sTdEnd.equalsIgnoreCase(text)) {
    		  				iTdEnd = 1;
    		  				// A cell is stored only while a cell open is pending; an index outside
    		  				// the grid sized earlier throws, is printed, and that cell's text is
    		  				// dropped.
    		  				if(iTdBeg1 == 1) {
	    		  				try
    		  					{    		  				
    		  						strArray[iRow][iColumn] = temp;
    		  					}catch(Exception e) {
    		  						e.printStackTrace();
    		  					}    		  					
    		  					temp = null;
    		  					iTdBeg1 = 0;
    		  					iTdEnd  = 0;
    		  				}    		  				
    		  			}
    		  			else if(text.equalsIgnoreCase(sBrBeg) || text.equalsIgnoreCase(sBBeg)|| text.equalsIgnoreCase(sBEnd)) {								    	 
    		  					continue;
    		  			}
    		  			// text inside a cell is joined with "+"
    		  			if(iTrBeg1 == 1) {
    		  				// Any other token, including unhandled tags and &nbsp, is added while
    		  				// a cell is open; iTrBeg1 stays 1 after the first row, so it only
    		  				// holds back text before any <tr>. E.g. Foo, <br>, Bar in one cell
    		  				// give Foo+Bar.
    		  				if(iTdBeg1 == 1) {
    		  				 if(temp==null) {
    		  					 temp = text;
    		  				 }
    		  				 else {
    		  					 temp = temp + "" + "+" + "" + text;  			 
    		  				 }
    		  				}
    		  			}
    		}
    	}
    	// A row gets an entry only if its key cell and at least one value cell are non-null; the
    	// same list object is put each time, so it ends up holding the row's non-null values in
    	// column order.
    	for(int i=1 ; i<noOfRows ; i++) {    		
    		String key = strArray[i][0];
    		ArrayList value = new ArrayList();
    		for(int j=1 ; j<noOfColumns ; j++) {   			
    			String valj = strArray[i][j];  
                if(valj!=null && key!=null) {
                	value.add(valj);
                	measureTable.put(key, value); 
                }
            }    		
    	              
                
    	}
        return measureTable;
    }
    
    /**
     * A refresh runs only when at least 90% of measurePeriod has passed since the last one for
     * this host, e.g. with 300000 a call 250000 ms later (short of 270000) skips it and returns
     * true, keeping the old measureTable; the time is stored before fetching, so a failed fetch
     * still delays the next try.
     */
    public boolean collectValues() {
    	boolean bStatus = true;
        synchronized (syncFlag) {
            long lBeginTime = System.currentTimeMillis();
            Long lLastTime = null;
            try {
                lLastTime = (Long) htLastTime.get(targetHost);
            } catch (Exception e) {
                e.printStackTrace();
            }
            long lLastTimeLong = 0;
            // With no earlier entry the last time counts as 0, so a host's first call fetches.
            if (lLastTime != null) {
                lLastTimeLong = lLastTime.longValue();
            }
            if ((lBeginTime - lLastTimeLong) >= (0.90D * measurePeriod)) {
                htLastTime.put(targetHost, new Long(lBeginTime));
               bStatus = computeStatstics(); 
            }
        }
        return bStatus;
    }

	public static void main(String[] args) {
		SiebelSWSEBase sss = new SiebelSWSEBase(args);
		sss.computeStatstics();
	}
}
