/*
 * Runs one HTTP POST on its own thread, which starts as soon as the object is built, and publishes
 * the outcome through public fields that the creating test polls. run writes the body, connects
 * and reads the status code. When the status is below 300, it collects response lines until one
 * contains the closing protocol tag. connectTime and finishTime are wall-clock stamps. done is set
 * on every exit from run, and status is true only after a full read.
 */
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class CtxXmlHelper extends Thread {
    public HttpURLConnection uc;
    private String data;
    public boolean done = false;
    public boolean status = false;
    public long connectTime=0;
    public long finishTime=0;
    /**
     * Raw response lines in their original case; when the closing tag appears, the line holding it
     * is the last one kept.
     */
    public ArrayList output = new ArrayList();

    public CtxXmlHelper(HttpURLConnection uc, String data) {
        this.uc = uc; this.data = data;
        start();
    }

    public void run() {
        PrintWriter pr = null;
        try {
            // Writing to the output stream and closing the writer completes the request body
            // before connect is called.
            pr = new PrintWriter(uc.getOutputStream());
            pr.print(data);
            pr.close();
        } catch (Exception exp) {
            exp.printStackTrace();
            if (pr != null) try {pr.close(); } catch (Exception ii) {}
            this.done = true;
            this.status = false;
            return;
        }
        BufferedReader in = null;
        try {
            uc.connect();
            in = null;
        } catch (Exception exp) {
            exp.printStackTrace();
            this.done = true;
            this.status = false;
            try {
                if (uc != null)
                    uc.disconnect();
            } catch (Exception ee) {}
            return;
        }
        try {
            int httpstatus = uc.getResponseCode();
            this.connectTime = System.currentTimeMillis();
            // A status of 300 or more, including redirects, ends the run as a failure with no
            // output.
            if (httpstatus >= 300) {
                this.done = true;
                this.status = false;
                uc.disconnect();
                return;
            }
            InputStream is = uc.getInputStream();
            in = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
            String temp;
            while ((temp = in.readLine()) != null) {
                this.output.add(temp);
                temp = temp.toLowerCase();
                if (temp.indexOf("/nfuseprotocol") >= 0) break;
            }
            in.close();
            this.finishTime = System.currentTimeMillis();
            uc.disconnect();
            this.done = true;
            // This success path is the only place status becomes true.
            this.status = true;
            return;
        } catch (Exception exp) {
            exp.printStackTrace();
            this.status = false;
            this.done = true;
            try {in.close();} catch (Exception ee) {}
            try { uc.disconnect(); } catch (Exception ee) {}
            return;
        }
    }
}

/* End of Class */
