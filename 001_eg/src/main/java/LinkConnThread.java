/*
 * Runs one timed HTTP transfer on its own thread, which the constructor starts. In uplink mode it
 * posts numPostBytes filler characters in chunks and then reads the reply. In downlink mode it
 * posts a single character and drains the response bytes. Callers poll the public done, code and
 * endTime fields, and code stays 0 when the transfer fails.
 */
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;

/*
 * Connect to the server to download or upload data
 *
 */

public class LinkConnThread extends Thread {

	private HttpURLConnection uc;
	public boolean done = false;
	public int code = 0;
	public long endTime = 0;
	private long numPostBytes = 0;
	private boolean isDownLink = false;

	/**
	 * Starts thread to move data
	 */
	public LinkConnThread(HttpURLConnection uc, long numPostBytes, boolean isDownLink){
		this.uc= uc;
		this.isDownLink = isDownLink;
		this.numPostBytes = numPostBytes;
		// The thread starts inside the constructor, so the three fields must be assigned before
		// this call or run could see default values.
		start();
	}

	public void run(){

		int postByteBufferSize = 8 * 1024;		//send up no more than this number of characters at a time

		if(!isDownLink)
		{	
			//perform uplink test
			System.out.println("Executing UplinkTest..");
			
			try{

				done = false;
				code = 0;
				PrintWriter out = new PrintWriter( uc.getOutputStream() );		

				char cBuf[];
				int cBufIndex = 0;
				
				if (numPostBytes < postByteBufferSize)
					cBuf = new char[(int)numPostBytes];
				else
					cBuf = new char[postByteBufferSize];
				
				long bytesRemaining = numPostBytes;
				
				for (int i = 0; i < numPostBytes; i++)
				{
					cBuf[cBufIndex] = 'x';
					cBufIndex++;
					
					if (cBufIndex >= postByteBufferSize)
					{
						out.write(cBuf);
						out.flush();
						cBufIndex = 0;
						bytesRemaining = bytesRemaining-cBuf.length;
												
						if (bytesRemaining < postByteBufferSize)
							cBuf = new char[(int)bytesRemaining];
						else
							cBuf = new char [postByteBufferSize];
					}
				}
				
				if (cBuf.length > 0)
				{
					out.write(cBuf);
					out.flush();
				}	

				out.close();

				uc.connect();

				code =uc.getResponseCode();
						
				BufferedReader in = new BufferedReader( new InputStreamReader( uc.getInputStream() ) );
	
				String line;
				// The reply is read and discarded so that endTime marks the end of the full
				// exchange.
				while ( ( line = in.readLine() ) != null )
					;
				in.close();
	
				done = true;
				endTime = System.currentTimeMillis();
		
			}
			catch( Exception e ) {
				// Failures still set done to true, so pollers stop waiting, and code 0 marks the
				// error.
				code = 0;
				endTime = System.currentTimeMillis();
				done = true;
			}
			
		}
		else
		{
			System.out.println("Executing DownLink Test..");
			
			try{

				done = false;
				code = 0;
				PrintWriter out = new PrintWriter( uc.getOutputStream() );		

				//send a single character as the request body
				int bufSize = 1;
				char cBuf[] = new char[bufSize];
				cBuf[0] = 'x';
				out.write(cBuf);
				out.flush();
				out.close();

				uc.connect();
				
				InputStream in = uc.getInputStream();
	
				byte byteArray[] = new byte[8192];
				 
				while (in.read(byteArray) > 0)
					;
				in.close();
	
				done = true;
				endTime = System.currentTimeMillis();
				// The response code is read after endTime is set, so this call falls outside the
				// measured time.
				code = uc.getResponseCode();
			}
			catch( Exception e ) 
			{
				System.out.println("Exception : " + e);
				code = 0;
				endTime = System.currentTimeMillis();
				done = true;
			}
		}
	}
}
