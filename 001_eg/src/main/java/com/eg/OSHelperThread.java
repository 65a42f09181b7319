/*
 * Probes one host and port in its own thread, which the constructor starts, by reading the
 * service's greeting and looking for a line that contains the expected OS name. run calls connect.
 * connect skips any ip:port that failed within the last 15 minutes, using the static failList
 * shared by all instances; otherwise it calls receive repeatedly. receive passes the raw bytes
 * through negotiate, a telnet option state machine that writes replies to WILL/WONT/DO/DONT
 * requests and returns only the plain data bytes. The first lowercased line containing osName is
 * kept for getOSName, and pollers wait on the public done flag.
 */
package com.eg;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class OSHelperThread extends Thread {

  String hostIp;
  String osName;
  /**
   * 15 * 60 * 1000 = 900000 ms; connect does not contact an ip:port whose failList entry is at
   * most this old.
   */
  public static long maxFailTime = 15*60*1000; //The max time given is 15min
  /**
   * Set by connect to the attempt time in ms; both the failList age check and the overall read
   * budget are measured from it.
   */
  public  long start=0; // start checking time added
  int       portNo;
  /**
   * Holds 90% of the constructor's timeout. It is used both as the socket read timeout and as the
   * total time connect spends reading.
   */
  private   int timeOut;
  /**
   * run sets this on every path, including skipped and failed attempts, so a poller can stop
   * waiting.
   */
  public    boolean     done   = false;
  /**
   * True only when connect returned with a socket open; it says the port answered, not that osName
   * was found.
   */
  public    boolean     status = false;

  /**
   * Loop flag for connect's read loop. It is cleared when osName or a stop word is seen, when a
   * read fails, or when the time budget runs out.
   */
  public boolean isExist = true;

  int debug=0; //5 for high granularity
  /**
   * A line containing any of these words ends reading without a match. Lines are lowercased before
   * comparison, so these words must stay lowercase.
   */
  private final String lineBreaker1="login";
  private final String lineBreaker2="password";
  private final String lineBreaker3="copyright";

  /**
   * Parser state for negotiate. It lives in a field so that an IAC sequence split across two
   * receive calls resumes where it stopped; connect resets it for each new connection.
   */
  private byte neg_state = STATE_DATA;
  private static final byte STATE_DATA = 0;
  private static final byte STATE_IAC = 1;
  private static final byte STATE_IACSB = 2;
  private static final byte STATE_IACWILL = 3;
  private static final byte STATE_IACDO = 4;
  private static final byte STATE_IACWONT = 5;
  private static final byte STATE_IACDONT = 6;
  private static final byte STATE_IACSBIAC = 7;
  private static final byte STATE_IACSBDATA = 8;
  private static final byte STATE_IACSBDATAIAC = 9;

  /**
   * Option code of the subnegotiation being collected; handle_sb receives it when IAC SE arrives.
   */
  private byte current_sb;

  // Commands
  private static final byte IAC = (byte) 255;
  private static final byte EOR = (byte) 239;
  private static final byte WILL = (byte) 251;
  private static final byte WONT = (byte) 252;
  private static final byte DO = (byte) 253;
  private static final byte DONT = (byte) 254;

  private static final byte SB = (byte) 250;
  private static final byte SE = (byte) 240;

  // Command sequences
  private static final byte TELOPT_ECHO = (byte) 1;
  private static final byte TELOPT_EOR = (byte) 25;
  private static final byte TELOPT_NAWS = (byte) 31;
  private static final byte TELOPT_TTYPE = (byte) 24;
  private static final byte IACWILL[] = {IAC, WILL};
  private static final byte IACWONT[] = {IAC, WONT};
  private static final byte IACDO[] = {IAC, DO};
  private static final byte IACDONT[] = {IAC, DONT};
  /**
   * IACSB and IACSE frame the terminal-type reply that handle_sb sends.
   */
  private static final byte IACSB[] = {IAC, SB};
  private static final byte IACSE[] = {IAC, SE};

  private static final byte TELQUAL_IS = (byte) 0;
  private static final byte TELQUAL_SEND = (byte) 1;

  /**
   * Each array has one slot per option code, indexed by the signed byte plus 128, so option 31
   * lands at 159. They record the last DO/DONT or WILL/WONT received and the last reply sent.
   * negotiate compares against them so the same request is not answered twice. They start zeroed,
   * so the first request for each option always gets a reply.
   */
  private byte receivedDX[], receivedWX[];
  private byte sentDX[], sentWX[];
  private Socket      sd=null;
  private BufferedInputStream      is;
  private BufferedOutputStream     os;
  private ArrayList arrayObj;

  /**
   * Shared by all instances: maps "ip:port" to the Long time in ms at which connect last threw.
   * Hashtable is synchronized, so threads can update it concurrently.
   */
  public static Hashtable failList = new Hashtable();

  /**
   * The fields are assigned before start() because run begins as soon as start is called. For
   * example, a timeout of 10000 becomes 9000.
   */
  public OSHelperThread( String ip, int p, int timeOut, String osName)
  {
   hostIp =  ip;
   portNo = p;
   this.timeOut = (int)(timeOut*0.9);
   this.osName = osName;
   start();
  }

  /**
   * Exceptions from opening the socket propagate to run, which records the failure. A closed
   * connection or read timeout only ends the loop.
   */
  public void connect() throws Exception
  {
   start = System.currentTimeMillis(); //This give the time in milli sec
	String value = hostIp+":"+portNo;
	Long t = (Long) failList.get(value);
	// A failure 600000 ms ago is within 900000 ms, so the target is skipped: sd stays null and run
	// leaves status false.
	if (t != null && (start - t.longValue() <= maxFailTime))
	 {
        sd = null;
        done = true;
	  return ;
	 }
    // An entry older than maxFailTime has expired and is dropped before retrying.
    if (t != null)
         failList.remove(value);

                 sd = new Socket(hostIp, portNo);
    // Bounds each blocking read. A timeout surfaces as an IOException from receive and ends the
    // loop.
    sd.setSoTimeout(timeOut);

         is = new BufferedInputStream(sd.getInputStream());

    //Get the output stream to write to the host server
         os = new BufferedOutputStream(sd.getOutputStream());

    // Fresh per connection: no matched lines and zeroed option tables, so no negotiation history
    // carries over.
    arrayObj = new ArrayList();
    Vector metaInfo = null;
    neg_state = STATE_DATA;
    receivedDX = new byte[256];
    sentDX = new byte[256];
    receivedWX = new byte[256];
    sentWX = new byte[256];
    //receive gives the data returned
    String incomingData="";
    byte[] buffer   = null;
    int    length   = 0;
    isExist = true;
    failList.remove(value);

    while (isExist)
    {
     try
     {
      // When nothing is buffered, receive returns an empty array, and the loop just checks the
      // clock and tries again.
      buffer = receive();
      // This deprecated hibyte constructor turns each byte into one char with a zero high byte.
      incomingData = new String(buffer,0);
     }
     catch (IOException ex)
     {
      isExist = false;
      break;
     }

     incomingData = incomingData.trim();
     //check the data with osName
     if (incomingData.length() != 0)
     {
       // Splits the chunk into lines. A line cut across two chunks is checked as two separate
       // pieces.
       BufferedReader in2 = new BufferedReader(new StringReader(incomingData));
       String data = null;

       while ((data = in2.readLine()) != null)  {

           // Only the data is lowercased, so osName must be supplied in lowercase to match.
           data= data.toLowerCase();
               // The whole lowercased line is kept as the result. Only the first match is stored
               // because the loop ends right after it.
               if (data.indexOf(osName) > -1)
                {
                  //Value could be passed as the output
                  //This the Output of the first line
                  arrayObj.add(data);
                  isExist = false;
                  break;
                }
                if( ((data.indexOf(lineBreaker1) > -1) ||
                  (data.indexOf(lineBreaker2)> -1)) ||
                  (data.indexOf(lineBreaker3)> -1))
                {
                  isExist = false;
                  break;
                }

               // Checked per line as well, so a chunk with many lines cannot keep reading past the
               // budget.
               if (System.currentTimeMillis() - start > timeOut)
               {
                    isExist = false;
                    break;
               }
      }
      if (in2 != null)
      {
        try
        {
          in2.close();
        }
        catch(Exception ex)
        {
        }
      }
     }
     // This outer check covers chunks that are empty after trimming, where no line is examined.
     if (System.currentTimeMillis() - start > timeOut)
     {
       isExist = false;
     }
    }
   }

  /**
   * sd is null when connect skipped the target, so there is nothing to close.
   */
  public void cleanup()
  {
	if (sd == null)
		return;
    try
    {
         sd.close();
    }
    catch (Exception ex)
    {
    }
  }


  /**
   * Receive data from the connection.
   */
  public byte[] receive() throws IOException
  {
    // Reads only what is already buffered, so this call does not wait for more data. A negative
    // count becomes the IOException that ends connect's loop.
    byte[] indata = new byte[is.available()];
    int indatalen = is.read(indata);
    if (indatalen < 0)
    {
      throw new IOException("Connection closed.");
    }
    // negotiate may write replies to the socket before it returns the data bytes.
    byte[] negoanswer = negotiate(indata, indatalen);
    return negoanswer;
  }



  /**
   * telnet options are negotiated and window size, etc. are set here.
   */
  private byte[] negotiate(byte[] indata, int indatalen) throws IOException {
    // The output can only shrink, so indatalen bytes are enough for both the data and the
    // subnegotiation buffers.
    byte[] answer = new byte[indatalen];
    byte[] sb_data = new byte[indatalen];
    byte[] tmp_data = new byte[3];
    int ansl = 0;
    int sb_len = 0;
    int x = 0;
    byte b = 0;
    Vector metaInfo = new Vector(2);

    while (x < indatalen) {
      b = indata[x++];
      if (b < 0) {
        b += 256;
      }
      switch (neg_state) {
        case STATE_DATA: // 0
          if (b == IAC) {
            neg_state = STATE_IAC;
          } else {
            answer[ansl++] = b;
          }
          break;

        case STATE_IAC: // 1
          switch (b) {
            case IAC:
              if (debug > 2) {
                System.out.print("IAC ");
              }
              neg_state = STATE_DATA;
              // IAC IAC is an escaped data byte of value 255.
              answer[ansl++] = IAC;
              break;
            case SB:
              if (debug > 2) {
                System.out.print("SB ");
              }
              neg_state = STATE_IACSB;
              sb_len = 0;
              break;
            case WILL:
              if (debug > 2) {
                System.out.print("WILL ");
              }
              neg_state = STATE_IACWILL;
              break;
            case WONT:
              if (debug > 2) {
                System.out.print("WONT ");
              }
              neg_state = STATE_IACWONT;
              break;
            case DO:
              if (debug > 2) {
                System.out.print("DO ");
              }
              neg_state = STATE_IACDO;
              break;
            case DONT:
              if (debug > 2) {
                System.out.print("DONT ");
              }
              neg_state = STATE_IACDONT;
              break;
            // EOR and unknown commands are dropped, and parsing returns to data.
            case EOR: {
                if (debug > 2) {
                  System.out.print("EOR ");
                }
                neg_state = STATE_DATA;
                break;
              }
            default:
              if (debug > 2) {
                System.out.print("<UNKNOWN " + b + " > ");
              }
              neg_state = STATE_DATA;
              break;
          }
          break;

        case STATE_IACSB: // 2
          if (debug > 2) {
            System.out.println(b + " ");
          }
          switch (b) {
            case IAC:
              neg_state = STATE_IACSBIAC;
              break;
            default:
              // The first byte after IAC SB is the option code. Bytes up to IAC SE are its
              // payload.
              current_sb = b;
              sb_len = 0;
              neg_state = STATE_IACSBDATA;
              break;
          }
          break;

        case STATE_IACWILL: // 3
          {
            // Accepts the peer's EOR and ECHO with DO and refuses any other option with DONT.
            byte toSend = DO;
            switch (b) {
              case TELOPT_EOR:
                {
                  if (debug > 2) {
                    System.out.println("EOR");
                  }
                  toSend = DO;
                  break;
                }
              case TELOPT_ECHO: {
                  if (debug > 2) {
                    System.out.println("ECHO");
                  }
                  toSend = DO;
                  metaInfo = new Vector(2);
                  metaInfo.addElement("NOLOCALECHO");
                  notifyStatus(metaInfo);
                  break;
                }
              default:
                if (debug > 2) {
                  System.out.println("<UNKNOWN," + b + ">");
                }
                toSend = DONT;
                break;
            }
            if (debug > 1) {
              System.out.println("<" + b + ", " + "WILL =" + WILL + ">");
            }
            // b + 128 turns the signed option byte into a 0..255 index, so ECHO (1) becomes 129. A
            // reply is sent only when it differs from the last one sent or the previous request
            // was not WILL. A repeated WILL ECHO therefore gets a single DO.
            if (toSend != sentDX[b + 128] || WILL != receivedWX[b + 128]) {
              tmp_data[0] = IAC;
              tmp_data[1] = toSend;
              tmp_data[2] = b;
              send(tmp_data);
              sentDX[b + 128] = toSend;
              receivedWX[b + 128] = WILL;
            }
            neg_state = STATE_DATA;
            break;
          }

        case STATE_IACDO: // 4
          {
            // Agrees to terminal type and echo with WILL, answers NAWS according to the window
            // size, and refuses others with WONT.
            byte toSend = WONT;
            switch (b) {
              case (byte) 24: {   // Do we send terminal type?
                  if (debug > 2) {
                    System.out.println("TTYPE");
                  }
                  toSend = WILL;

                  break;
                }
              case TELOPT_ECHO: {
                  if (debug > 2) {
                    System.out.println("ECHO");
                  }
                  toSend = WILL;
                  metaInfo = new Vector(2);
                  metaInfo.addElement("LOCALECHO");
                  notifyStatus(metaInfo);
                  break;
                }
              case TELOPT_NAWS: {

                  if (debug > 2) {
                    System.out.println("NAWS");
                  }
                  metaInfo = new Vector(2);
                  metaInfo.addElement("NAWS");
                  // notifyStatus here returns null, so the null branch runs. It sends IAC WONT
                  // NAWS directly and updates sentWX and receivedDX, so the common check below
                  // sees no change and sends nothing more.
                  Dimension dim = (Dimension) notifyStatus(metaInfo);
                  receivedDX[b + 128] = DO;
                  if (dim == null) {
                    toSend = WONT;
				send(IAC);
				send(WONT);
				send(TELOPT_NAWS);
                    sentWX[b + 128] = WONT;
                  }
                  else {
                    toSend = WILL;
                    sentWX[b + 128] = WILL;

                    tmp_data[0] = IAC;
                    tmp_data[1] = WILL;
                    tmp_data[2] = TELOPT_NAWS;
                    send(tmp_data);

				send( IAC);
				send(SB);
                    send(TELOPT_NAWS);
                    // Width and height go out as 16-bit values, high byte first; a width of 80
                    // sends 0 and then 80.
                    send((byte) (dim.width >> 8));
                    send((byte) (dim.width & 0xff));
                    send((byte) (dim.height >> 8));
                    send((byte) (dim.height & 0xff));
				send(IAC);
				send( SE);
                  }
                  break;
                }
              default:
                if (debug > 2) {
                  System.out.println("<UNKNOWN," + b + ">");
                }
                toSend = WONT;
                break;
            }
            if (toSend != sentWX[128 + b] || DO != receivedDX[128 + b]) {
              tmp_data[0] = IAC;
              tmp_data[1] = toSend;
              tmp_data[2] = b;
              send(tmp_data);
              sentWX[b + 128] = toSend;
              receivedDX[b + 128] = DO;
            }
            neg_state = STATE_DATA;
            break;
          }
        case STATE_IACWONT: // 5
          {
            // Every WONT is acknowledged with DONT, sent only when the recorded state changes.
            byte toSend = DONT;
            switch (b) {
              case TELOPT_EOR:
                {
                  if (debug > 2) {
                    System.out.println("EOR");
                  }
                  toSend = DONT;
                  break;
                }
              case TELOPT_ECHO: {
                  if (debug > 2) {
                    System.out.println("ECHO");
                  }
                  toSend = DONT;
                  metaInfo = new Vector(2);
                  metaInfo.addElement("LOCALECHO");
                  notifyStatus(metaInfo);
                  break;
                }
              default:
                if (debug > 2) {
                  System.out.println("<UNKNOWN," + b + ">");
                }
                toSend = DONT;
                break;
            }
            if (toSend != sentDX[b + 128] || WONT != receivedWX[b + 128]) {
              tmp_data[0] = IAC;
              tmp_data[1] = toSend;
              tmp_data[2] = b;
              send(tmp_data);
              sentDX[b + 128] = toSend;
              receivedWX[b + 128] = WONT;
            }
            neg_state = STATE_DATA;
            break;
          }
        case STATE_IACDONT: // 6
          {
            // Every DONT is answered with WONT, again only when the recorded state changes.
            byte toSend = WONT;
            switch (b) {
              case TELOPT_NAWS: {

                  if (debug > 2) {
                    System.out.println("NAWS");
                  }
                  toSend = WONT;
                  break;
                }

              case TELOPT_ECHO: {
                  if (debug > 2) {
                    System.out.println("ECHO");
                  }
                  toSend = WONT;
                  metaInfo = new Vector(2);
                  metaInfo.addElement("NOLOCALECHO");
                  notifyStatus(metaInfo);
                  break;
                }
              default:
                if (debug > 2) {
                  System.out.println("<UNKNOWN," + b + ">");
                }
                toSend = WONT;
                break;
            }
            if (toSend != sentWX[b + 128] || DONT != receivedDX[b + 128]) {
              send(IAC);
              send(toSend);
              send(b);
              sentWX[b + 128] = toSend;
              receivedDX[b + 128] = DONT;
            }
            neg_state = STATE_DATA;
            break;
          }

        case STATE_IACSBIAC: // 7
          if (debug > 2) {
            System.out.println(b + " ");
          }
          switch (b) {
            case IAC:
              sb_len = 0;
              current_sb = b;
              neg_state = STATE_IACSBDATA;
              break;
            default:
              System.out.println("(bad) " + b + " ");
              neg_state = STATE_DATA;
          }
          break;

        case STATE_IACSBDATA: // 8
          if (debug > 2) {
            System.out.println(b + " ");
          }
          switch (b) {
            case IAC:
              neg_state = STATE_IACSBDATAIAC;
              break;
            default:
              // Payload byte. sb_data is sized to the whole chunk, which bounds how far sb_len can
              // grow.
              sb_data[sb_len++] = b;
          }
          break;

        case STATE_IACSBDATAIAC: // 9
          if (debug > 2) {
            System.out.println(b + " ");
          }
          switch (b) {
            // IAC IAC inside a subnegotiation stands for a literal 255.
            case IAC:
              neg_state = STATE_IACSBDATA;
              sb_data[sb_len++] = IAC;
              break;
            // IAC SE closes the block and dispatches it with its collected length.
            case SE:
              handle_sb(current_sb, sb_data, sb_len);
              current_sb = (byte) 0;
              neg_state = STATE_DATA;
              break;
            // IAC SB right after a block dispatches that block and starts reading the next option
            // code.
            case SB:
              handle_sb(current_sb, sb_data, sb_len);
              neg_state = STATE_IACSB;
              break;
            default:
              neg_state = STATE_DATA;
          }
          break;

        default:
          if (debug > 2) {
            System.out.println("This should not happen: " + neg_state + " ");
          }

          neg_state = STATE_DATA;
          break;
      }
    }

    // Trims the output to just the data bytes collected.
    byte[] result = new byte[ansl];
    System.arraycopy(answer, 0, result, 0, ansl);

    return result;
 }

  /**
   * Only a terminal-type SEND request gets an answer, shaped as IAC SB TTYPE IS name IAC SE; other
   * options are ignored.
   */
  private void handle_sb(byte option, byte[] sb_data, int sb_len) throws IOException {
    if (debug > 1) {
      System.out.println("TelnetIO.handle_sb(" + option + ")");
    }
    switch (option) {
      case TELOPT_TTYPE:

        if (sb_len > 0 && sb_data[0] == TELQUAL_SEND) {
          send(IACSB);
          send(TELOPT_TTYPE);
          send(TELQUAL_IS);

          Vector metaInfo = new Vector(2);
          metaInfo.addElement("TTYPE");

          Object obj = notifyStatus(metaInfo);

          String value = (String) obj;
          // Because notifyStatus as written here returns null, the name sent is dumb.
          if (value == null) {
            value = "dumb";
          }

          byte[] sb = new byte[value.length()];
          // This deprecated getBytes keeps the low eight bits of each char, one byte per
          // character.
          value.getBytes(0, value.length(), sb, 0);

          send(sb);
          send(IACSE);
        }
        break;

    }
  }


  /**
   * Each write is flushed at once so negotiation replies reach the peer before the next read.
   */
  public void send(byte[] buffer) throws IOException
    {
      if (debug > 1) {
      System.out.println("TelnetIO.send(" + buffer + ")");
    }
    os.write(buffer);
    os.flush();
  }

  public void send( byte b ) throws IOException
    {
      if (debug > 1) {
      System.out.println("TelnetIO.send(" + b + ")");
    }
    os.write(b);
    os.flush();
  }

  /**
   * Receives negotiation events keyed by strings such as NAWS and TTYPE and returns null. Callers
   * treat null as having no window size and no terminal name.
   */
  public Object notifyStatus(Vector metaInfo)   {
    if (debug > 0) {
      System.out.println("TelnetIO.notifyStatus(" + metaInfo + ")");
    }
    return null;
  }


  /**
   * Returns the first matched line, or "-" when connect was skipped, failed or found no match.
   */
  public String getOSName()
  {
       if(( arrayObj != null) && (arrayObj.size() >0))
       {
        Object obj = arrayObj.get(0);
        return obj.toString();
       }
       else
        return"-";
  }

  public void run()
  {
   	try
	{
	    connect();
	}
	catch ( Exception ex ) 
	{
		// The failure time makes later probes of the same ip:port skip it for maxFailTime.
		failList.put(hostIp+":"+portNo, new Long(System.currentTimeMillis()));
	    done = true ;
        return;
	}
	// sd is null when the target was skipped, and status then stays false.
	if( sd != null)
	{
          status = true;
          try
          {
            cleanup();
	    }
	    catch (Exception ex)
	    { // Error in socket closing,dont care we got the data
	    }
	}
    done = true ;
   }
}
