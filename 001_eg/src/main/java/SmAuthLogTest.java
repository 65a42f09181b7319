/*
 * Counts authentication outcomes in the lines appended to a log file since the previous
 * measurement, and reports three measures: successes, failures and the failure percentage.
 * computeMeasures calls readFile, which keeps the last seen size and modification time in fields
 * and reads only the bytes past the old size. getNextLine and read split that byte buffer into
 * lines through the shared cursor buf_pos and limit buf_end. getSuccessCount and getFailureCount
 * match the lines case-insensitively against the message patterns. The first measurement only
 * records a baseline, so it reports zero counts.
 */
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class SmAuthLogTest extends GenericTest {

	/**
	 * Matched anywhere in a line, ignoring case; a line counts as a success only if it also lacks
	 * pattern_failure1.
	 */
	private static String pattern_success= "Authenticated.";
	private static String pattern_failure= "Authentication Attempt Failed.";
	/**
	 * Counts as a failure just like pattern_failure, but it contains pattern_success as a
	 * substring.
	 */
	private String pattern_failure1= "Not Authenticated.";

	private String logFile = "";

    /**
     * Size and modification time from the last completed read; -1 until the first readFile call
     * sets the baseline.
     */
    private long oldTimeStamp = -1;
	private long oldFileSize  = -1;
	/**
	 * Cursor and end of the byte buffer of the current pass, shared by readFile, getNextLine and
	 * read.
	 */
	private int buf_pos=0;
	private int buf_end=0;


	public SmAuthLogTest(String[] param){
		super(param);
		setMeasureCount(3);
		logFile = getValueForParam("LogFile");
		// One flag per measure in output order: the two counts are flagged true, the percentage
		// false.
		isCount = new Vector();

		isCount.add (new Boolean(true));
		isCount.add (new Boolean(true));
		isCount.add (new Boolean(false));
	}

	public void computeMeasures(Hashtable params) {
		ArrayList AuthMsgs = new ArrayList();
		int successCount = 0;
		int failureCount = 0;
		// Without a configured file, every measure is reported as -1.
		if(logFile == null || logFile.length() == 0){
			for(int i = 0; i < 3; i++){
				AuthMsgs.add(new Double(-1));
			}
			addNewMeasure(AuthMsgs);
			return;
		}
		ArrayList logLines = readFile(logFile);
		if(logLines != null || logLines.size() > 0){
			successCount = getSuccessCount(logLines);
			failureCount = getFailureCount(logLines);
		}
		int total = successCount + failureCount;
		double failurePercent = 0;
		if(total > 0){
			// For example, 3 successes and 1 failure give 1 * 100.0 / 4 = 25.0; with no matching
			// lines the percentage stays 0.
			failurePercent = failureCount * 100.0/total;
		}
		AuthMsgs.add(new Double(successCount));
		AuthMsgs.add(new Double(failureCount));
		AuthMsgs.add(new Double(failurePercent));
		addNewMeasure(AuthMsgs);
	}

	private int getSuccessCount(ArrayList lines){
		int count = 0;
		for(int i = 0; i < lines.size(); i++){
			String line = (String)lines.get(i);
			if(line == null) continue;
			// "Not Authenticated." contains "Authenticated.", so the second check keeps those
			// lines out of the success count.
			if(indexOfIgnoreCase(line, pattern_success) >= 0 && indexOfIgnoreCase(line, pattern_failure1) < 0){
				count ++;
			}
		}
		return count;
	}
	private int getFailureCount(ArrayList lines){
		int count = 0;
		for(int i = 0; i < lines.size(); i++){
			String line = (String)lines.get(i);
			if(line == null) continue;
			int i_pattern_failurei = indexOfIgnoreCase(line, pattern_failure);
			int i_pattern_failurei1 = indexOfIgnoreCase(line, pattern_failure1);
			// A line with either failure message counts once, even if both appear.
			if(i_pattern_failurei >= 0 || i_pattern_failurei1 >= 0){
				count ++;
			}
		}
		return count;
	}

	// returns the lines appended to the file since the previous call
	private ArrayList readFile(String fileName){
		// The cursor applies only to this pass's buffer, so it starts again at zero.
		buf_pos=0;
		buf_end=0;
		ArrayList lines = new ArrayList();
		File log = new File(fileName);
		if(!log.exists()){
			return lines;
		}
		long latestTimeStamp = log.lastModified();
		long latestFileSize  = log.length();

		// On the first call the current size becomes the baseline, so the check below returns
		// nothing and earlier content is never counted.
		if(oldTimeStamp == -1 || oldFileSize == -1){
			oldTimeStamp = latestTimeStamp;
			oldFileSize  = latestFileSize;
		}

		// A smaller file is treated as truncated or replaced; its size becomes the new baseline
		// and this pass reports no lines.
		if(latestFileSize < oldFileSize){
			oldTimeStamp = latestTimeStamp;
			oldFileSize  = latestFileSize;
			return lines;
		}

		// Nothing is read unless both the modification time and the size have changed.
		if (latestTimeStamp == oldTimeStamp || latestFileSize == oldFileSize){
			return lines;
		} else {
			String line = "";
			RandomAccessFile br = null;
			try {
				br = new RandomAccessFile(log,"r");
				try{
					System.out.println("Before skip");
					// Skips everything already counted; old size 1000 and new size 1250 start
					// reading at byte 1000.
					br.seek(oldFileSize);
					System.out.println("after skip");
				}catch(Exception e){
                    System.out.println("Error while skipping N char in the file:"+e.toString());
					try{br.close();}catch(Exception e2){e2.printStackTrace();};
					return lines;
				}
				// Number of appended bytes, 250 in the example above; it also bounds getNextLine
				// and read.
				buf_end = (int) (latestFileSize - oldFileSize);
				if(buf_end <= 0){
					return lines;
				}
				byte b_buffer[]=new byte[buf_end];
				br.read(b_buffer,0,buf_end);
				try{br.close();}catch(Exception e){System.out.println("br not closed");};
				// Lines are trimmed, so a blank line becomes an empty string, which
				// indexOfIgnoreCase never matches.
				while((line = getNextLine(b_buffer))!=null) {
					line = line.trim();
					lines.add(line);
				}

				// The baseline moves only after a successful read; after an exception the same
				// bytes are tried again on the next pass.
				oldTimeStamp = latestTimeStamp;
				oldFileSize  = latestFileSize;

			} catch(Exception e) {
				e.printStackTrace();
				System.out.println("err while reading the file");
				try{br.close();}catch(Exception e2){e2.printStackTrace();};
			}
		}
		return lines;
	}

	/**
	 * Returns the text from buf_pos up to the next "\n", dropping a "\r" just before it, or null
	 * once buf_pos reaches buf_end. For the bytes "ab\r\ncd" it returns "ab" (cursor at 4), then
	 * "cd" through the byte-by-byte branch, then null.
	 */
	public final String getNextLine(byte b_buffer[])throws IOException {
		String out=null;
		int found_pos=-1;
		if(buf_pos>=buf_end) return out;
		for(int i=buf_pos;i<buf_end;i++){
		  if(b_buffer[i]==(byte)'\n'){
		     found_pos=i;
		     break;
		  }
		}
		//if \n not found in the buffer search byte by byte
		if(found_pos<0){
		  // No newline is left, so the rest of the buffer up to buf_end comes back as the last
		  // line.
		  int c;
		  StringBuffer sb = new StringBuffer(256);
		  while((c=read(b_buffer)) != -1 && c!='\n') {
		      sb.append((char)c);
		  }
		  if(c==-1 && sb.length()==0)
		    return null;
		  else
		    return sb.toString();
		}//if found in buffer

		// The String constructor that takes a high byte of 0 maps each byte to the char with the
		// same low eight bits.
		if(found_pos>0 && b_buffer[found_pos-1]=='\r'){
			out=new String(b_buffer,0,buf_pos,found_pos-buf_pos-1);
		}else{
			out=new String(b_buffer,0,buf_pos,found_pos-buf_pos);
		}
		// Moves past the newline so the next call starts at the following line.
		buf_pos=found_pos+1;
		return out;
	}

	/**
	 * Returns the byte at buf_pos and advances the cursor, or -1 at buf_end.
	 */
	public final int read(byte b_buffer[])throws IOException
	{
	  if(buf_pos>=buf_end) return -1;
	  if(buf_end==0 ) return -1;
	  return b_buffer[buf_pos++];
	}

	/**
	 * checks for <i>pattern</i> in the given string <i>line</i>
	 * ignoring the case
	 * @param line
	 * @param pattern
	 * @return the index of <i>pattern</i> in the given string <i>line</i>,
	 * </br> or -1 if it is not found or either string is null or empty
	 */
	private int indexOfIgnoreCase(String line, String pattern) {
		int index = -1;
		if(line == null || line.equals("")){
			return index;
		}
		if(pattern == null || pattern.equals("")){
			return index;
		}

		// Upper-casing both strings makes the search case-insensitive.
		line = line.toUpperCase();
		pattern = pattern.toUpperCase();

		index = line.indexOf(pattern);

		return index;
	}

}
