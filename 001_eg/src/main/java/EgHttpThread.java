/*
 * Runs one external command on its own thread, which each constructor starts at once. The first
 * list of output lines goes to the owning HttpTest for parsing. A failed run instead appends a
 * note to that test's errorMsg. On finishing, the thread removes itself from the shared list while
 * holding the test's lock.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Vector;

public class EgHttpThread extends Thread {

    String execString;
    String[] execArgs;
    Vector list;
    HttpTest thisTest;
    String url;
    String desc;

    public EgHttpThread (HttpTest httpTest, String url, String desc, String execString, Vector list) {
        this.thisTest = httpTest;
        this.execString = execString;
        this.url = url;
        this.desc = desc;
        this.list = list;
        // start() comes last so that every field is set before run() reads it.
        this.start();
    }

    /** The same, for a command given as an argument list, run with no shell. */
    public EgHttpThread (HttpTest httpTest, String url, String desc, String[] execArgs, Vector list) {
        this.thisTest = httpTest;
        this.execArgs = execArgs;
        // The joined string only feeds error messages; the command itself runs from execArgs.
        this.execString = String.join(" ", execArgs);
        this.url = url;
        this.desc = desc;
        this.list = list;
        this.start();
    }

    public void run() {
        ArrayList outputLines = (this.execArgs != null) ? EgUtilities.createInstance().getExecOutputLines(this.execArgs)
                : EgUtilities.createInstance().getExecOutputLines(this.execString);

        // A null result or fewer than two lists counts as a failed run; element 0 holds standard
        // output.
        if (outputLines != null && outputLines.size() >= 2) {
            ArrayList stdOutputLines = (ArrayList) outputLines.get(0);

            if (stdOutputLines != null && stdOutputLines.size() > 0) {
                this.thisTest.processHttpResults(stdOutputLines, url, desc);
            }
            else {
                this.thisTest.errorMsg = this.thisTest.errorMsg + "Failed to run " + this.thisTest.getErrString(this.execString) + "\n";
            }
        }
        else {
            this.thisTest.errorMsg = this.thisTest.errorMsg + "Failed to run " + this.thisTest.getErrString(this.execString) + "\n";
        }

        // Locking on the shared test keeps removals by threads of one test from interleaving;
        // index -1 means this thread is not listed, so nothing is removed.
        synchronized (this.thisTest) {
            int index = this.list.indexOf(this);

            if (index >= 0) {
                this.list.remove(index);
            }
        }
    }
}
