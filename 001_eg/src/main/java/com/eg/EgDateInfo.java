package com.eg;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class EgDateInfo{

	/**
	 * One formatter shared by every instance; SimpleDateFormat keeps state while formatting, so
	 * every format and parse goes through syncFlag.
	 */
	public static SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new java.util.Locale("",""));	

	// Static
	private static String syncFlag = new String("DateInfo");
	private static long time_diff = 0;

	private long prev_time = 0;

	private String clsync = new String("clsync");
	/**
	 * Shared per instance and guarded by clsync; every caller must clear() it before setting
	 * fields, because leftover fields would change the result.
	 */
	Calendar cl = null;

	/**
	 * Creates new EgDateInfo using the shared date format
	 */
	public EgDateInfo(){

	}

	public EgDateInfo(Locale ll){
		synchronized(syncFlag){
			// Replaces the shared formatter for every instance, keeping the time zone set earlier by
			// setTimeZone.
			TimeZone tz = df.getTimeZone();
			df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", ll);
			df.setTimeZone(tz);

		}
	}

	/**
	 * setTimeDiff : TimeDiff between Server UTC and local System
	 */
	public static void setTimeDiff(long td) {
		synchronized(syncFlag){
			// Difference in milliseconds, server minus local, added to every local reading.
			// Example: server 1000, local 400 gives 600.
			time_diff = td; //Server - local System
		}
	}

	public static long getTimeDiff() {
		return time_diff; //Server - local System
	}

	/**
	 * Monotonically increasing date source  by default waits for a tick to change
	 */
	private long getSystemUTCDate() {

		return getSystemUTCDate(true);
	}


	/**
	 * Monotonically increasing date source 
	 */
	private synchronized long getSystemUTCDate(boolean waitForTick){
		long date_gen = -1;
		// The clock is re-read up to cutoff+1 times; with cutoff 0 it is read once and the call
		// never sleeps.
		int tries =0;
		long cutoff =500;

		if(!waitForTick) cutoff=0;



		do{

			date_gen = System.currentTimeMillis();
			// Only a strictly greater reading is handed out, so successive readings from this
			// instance never repeat a millisecond while the clock moves forward.
			if(date_gen > prev_time){
				prev_time = date_gen;
				return date_gen;
			}
			if(waitForTick){
				try{
					// Yield first and re-read before sleeping, so a tick that arrives during the
					// yield costs no 1 ms sleep.
					try{ Thread.yield();} catch(Exception in) {}
					date_gen = System.currentTimeMillis();
					if(date_gen > prev_time){
						prev_time = date_gen;
						return date_gen;
					}
					Thread.sleep(1);
				}
				catch(Exception e){
				}
			}
			tries++;
		}
		while( tries <= cutoff);
		// After about 500 tries without a new tick, the last reading is returned even though it
		// may equal prev_time.
		if(waitForTick){
			prev_time = date_gen;
			return date_gen;
		}

		// The clock did not advance; fall back to the last read value
		prev_time = date_gen;
		return date_gen;

	}
	/**
	 * Sets the timezone used by the shared date format
	 */
	public static void setTimeZone(TimeZone tz) {
		synchronized(syncFlag){
			df.setTimeZone(tz);
		}
	}

	public static TimeZone getTimeZone() {
		return  TimeZone.getDefault();
	}
	public static TimeZone getRealTimeZone() {
		return  df.getTimeZone();
	}


	/**
	 * Synchronizes time_diff and time zone with a remote server:
	 * computes the difference between the given remote date
	 * and the local system time
	 */
	public boolean syncAgentToManager( long genDate, TimeZone tz) {
		//Warning : Does not raise exception
		try{
			// No tick wait here, so the offset is taken from an immediate clock read.
			long lo = getSystemUTCDate(false); //local long

			if (lo <0 ) {
				System.out.println("Invalid Date -> EgDateInfo -> syncAgentToManager");
				return false;
			}
			// Also sets prev_time, so the next waited reading on this instance must be later than
			// the one used here.
			setTimeDiff(genDate-lo);
			setTimeZone(tz);
			return true;
		}catch(Exception e){
			return false;
		}

	}

	/**
	 * 
	 * @return  The distributed date in dd/MM/yyyy HH:mm:ss format
	 */
	public String egetDate() {
		return egetDate(true);
	}
	/**
	 * 
	 * @return  The distributed date in dd/MM/yyyy HH:mm:ss format
	 */
	public String egetDate(boolean chain_die) {

		long lo = getSystemUTCDate(chain_die); //local long
		if (lo <0){
			System.out.println("Invalid Date -> EgDateInfo -> egetDate()");
			System.out.println("System Date is "+new Date());
			System.out.println("returning empty string");
			return " ";
		}
		try{
			// Shifts the local reading onto the server clock before formatting.
			lo+=time_diff; //Server - local System
			Date d =new Date(lo);
			String cl_date = null;
			synchronized(syncFlag){
				cl_date =(df.format(d));
			}//Serialize

			// In the usual case the text is 19 characters and checkStrDate returns it unchanged.
			return checkStrDate(cl_date);

		}catch(Exception e){
			System.out.println("Exception in  -> EgDateInfo "+e.toString());
			System.out.println("Invalid Date -> EgDateInfo -> egetDate()");
			System.out.println("System Date is "+new Date());
			System.out.println("returning empty string");
			return " ";
		}

	}
	/**
	 * Gets real date(for OS from remote server)
	 */
	public Date egetRealDate() {
		return egetRealDate(true);
	}

	/**
	 * Gets real date(for OS from remote server)
	 */
	public Date egetRealDate(boolean chain_wait) {
		long lo = getSystemUTCDate(chain_wait); //local long
		if (lo <0){
			System.out.println("Invalid Date -> EgDateInfo -> egetRealDate");
			System.out.println("returning new date object");
			System.out.println("System Date is "+new Date());
			return new Date();
		}
		lo+=time_diff; //Server - local System
		Date d =new Date(lo);
		String cl_date = null;
		synchronized(syncFlag){
			cl_date =(df.format(d));
		}//Serialize
		// Splits the formatted text back into fields so that the server wall-clock time in the
		// real zone can be rebuilt on the default zone.
		int indx = cl_date.indexOf("/");
		if(indx< 0) return d;
		int day = -1, month = -1, year = -1, hour =-1, minutes = -1, seconds = -1 ;
		try{day = Integer.parseInt(cl_date.substring(0,indx)); }catch(Exception in){ return d;}
		cl_date = cl_date.substring(indx+1);
		indx = cl_date.indexOf("/");
		if(indx< 0) return d;
		try{month = Integer.parseInt(cl_date.substring(0,indx)); }catch(Exception in){return d;}
		cl_date = cl_date.substring(indx+1);
		indx = cl_date.indexOf(" ");
		if(indx< 0) return d;
		try{year = Integer.parseInt(cl_date.substring(0,indx)); }catch(Exception in){ return d;}
		cl_date = cl_date.substring(indx+1);
		indx=cl_date.indexOf(":");
		if(indx< 0) return d;
		try{hour = Integer.parseInt(cl_date.substring(0,indx)); }catch(Exception in){return d;}
		cl_date = cl_date.substring(indx+1);
		indx=cl_date.indexOf(":");
		if(indx< 0) return d;
		try{minutes = Integer.parseInt(cl_date.substring(0,indx)); }catch(Exception in){return d;}
		cl_date = cl_date.substring(indx+1);
		try{seconds = Integer.parseInt(cl_date); }catch(Exception in){return d;}

		// Lazy creation with a re-check inside the lock, so two threads racing here create a
		// single Calendar.
		if( cl==null){ //Optimizations
			synchronized(clsync){
				if(cl ==null)
					cl = Calendar.getInstance ();
			}
		}
		synchronized(clsync){
			cl.clear();
			cl.set(Calendar.DAY_OF_MONTH,day);
			// Calendar months start at 0, so formatted month 3 is set as 2.
			cl.set(Calendar.MONTH,month-1);
			cl.set(Calendar.YEAR,year);
			cl.set(Calendar.MINUTE,minutes);
			cl.set(Calendar.HOUR_OF_DAY,hour);
			cl.set(Calendar.SECOND,seconds);
			// The fields are read in the default zone, so the returned instant differs from d by
			// the gap between the real and default zones.
			cl.setTimeZone(getTimeZone());
			return cl.getTime();
		}
	}
	/**
	 * Returns date given UTC time
	 */
	public String egetDate(long date) {
		String cl_date = "";
		Date  d = null;
		try{
			d =new Date(date);
			synchronized(syncFlag){
				cl_date =(df.format(d));
			}//Serialize

			return checkStrDate(cl_date);
		}catch(Exception e){
			System.out.println("Exception in  -> EgDateInfo "+"Wrong input Value! "+e.toString()+" long value passed is "+date+" Date is "+d);
			e.printStackTrace();
			return "";
		}


	}
	/**
	 * Returns string date given a date in dd/MM/yyyy HH:mm:ss
	 */
	public String  egetDate(String date){
		String cl_date = "";
		java.text.ParsePosition pp = new java.text.ParsePosition(0);

		try{
			synchronized(syncFlag){
				// Parsing starts at index 0 and trailing text is ignored; unparsable text gives
				// null, which format rejects, and "" is returned.
				cl_date = (df.format(df.parse(date,pp)));
			}//Serialize

			return checkStrDate(cl_date);
		}catch(Exception e){
			System.out.println("Exception in  -> EgDateInfo "+"Wrong input Value! "+e.toString()+" string date passed is "+date);
			return "";
		}		
	}
	/**
	 * Returns string date given a java.sql.Date
	 */
	public String  egetDate(java.sql.Date date){
		String cl_date = "";
		try{
			synchronized(syncFlag){
				cl_date = (df.format(date));
			}	//Serialize
			return checkStrDate(cl_date);

		}catch(Exception e){return "";}		
	}
	/**
	 * Returns string date given a java.util.Date
	 */
	public String  egetDate(Date date){
		String cl_date = "";
		try{
			synchronized(syncFlag){
				cl_date = (df.format(date));
			}	//Serialize
			return checkStrDate(cl_date);
		}catch(Exception e){ return "";}		
	}
	/**
	 * 
	 * @return UTC long given a date in format  dd/MM/yyyy HH:mm:ss
	 */	
	public long egetUTCDate( String d){
		long ret = 0;
		java.text.ParsePosition pp = new java.text.ParsePosition(0);
		try{	
			synchronized(syncFlag){
				// Returns -1 on unparsable text, because parse gives null and getTime then throws.
				return (df.parse(d,pp)).getTime();   
			}//Serialize
		}catch(Exception e){ return -1;}		
	}
	/**
	 * trimTimeToDay trims the current date to a day
	 */
	public long trimTimeToDay() {       
		return trimTimeToDay(true);
	}
	/**
	 * trimTimeToDay trims the local date to a day
	 * @param real if true uses the synchronized remote date and the real time zone,
	 * otherwise the local system date and the default time zone
	 */
	public long trimTimeToDay(boolean real) {       
		if( cl==null){ //Optimizations
			synchronized(clsync){
				if(cl ==null)
					cl = Calendar.getInstance ();
			}
		}
		synchronized (clsync){
			cl.clear();
			if( real){
				// The clock is read without waiting for a tick.
				Date d = new Date(egetUTCDate(false));
				cl.setTimeZone(getRealTimeZone());
				cl.setTime(d);			
			}else{
				Date d = new Date();
				cl.setTimeZone(getTimeZone());
				cl.setTime(d);
			}
			// The minute, hour, second and millisecond fields are reset to the start of the day.
			cl.set(Calendar.MINUTE,0);
			cl.set(Calendar.MILLISECOND,0);
			cl.set(Calendar.HOUR_OF_DAY,0);
			cl.set(Calendar.SECOND,0);	
			return cl.getTime().getTime();       
		}
	}
	/**
	 * utility function to trim greenwich mean time to day
	 */
	public long trimTimeToDay(long pDate) {
		Date d = new Date(pDate);
		if( cl==null){ //Optimizations
			synchronized(clsync){
				if(cl ==null)
					cl = Calendar.getInstance ();
			}
		}
		synchronized (clsync){
			cl.clear();
			cl.setTimeZone(getRealTimeZone());
			cl.setTime (d);
			cl.set(Calendar.MINUTE,0);
			cl.set(Calendar.MILLISECOND,0);
			cl.set(Calendar.HOUR_OF_DAY,0);
			cl.set(Calendar.SECOND,0);	
			return cl.getTime().getTime();
		}
	}
	/**
	 * utility function to get system long value adjusted by the time difference
	 */
	public long egetUTCDate()
	{
		return egetUTCDate(true);
	}
	public long egetUTCDate( boolean chain_wait)
	{
		long lo = getSystemUTCDate(chain_wait);
		if (lo <0 ) {
			System.out.println("Invalid Date -> EgDateInfo -> egetUTCDate()");
			return -1;
		}
		return  lo+time_diff;
	}

	/**
	 * utility function to convert Timestamp to long
	 */
	public long egetUTCDate(java.sql.Timestamp t)
	{
		return (t.getTime());
	}

	/**
	 * utility function to convert java.sql.date to long
	 */
	public long egetUTCDate(java.sql.Date t)
	{
		long  ret = 0;
		try{
			ret = t.getTime ();
		}catch(Exception e){return -1;}

		return ret;
	}
	/**
	 * utility function to get Secs this day 
	 */
	public long egetSecsThisDay( String time) {
		StringTokenizer st = null;
		int start = 0;
		long secsthisday = 0;

		start = time.indexOf(' ');       
		if (start < 0) return 0;
		// Expects "date HH:mm:ss". For "01/02/2024 10:20:30" the result is 10*3600+20*60+30 =
		// 37230; 0 is returned when the input has no space, fewer than three fields, or a
		// non-numeric field.
		time = time.substring(start+1);
		st = new StringTokenizer(time, ":");
		if(st.countTokens()< 3) return 0;
		try{
			secsthisday = (Long.parseLong(st.nextToken()) * (60*60));
			secsthisday += (Long.parseLong(st.nextToken()) * 60);
			secsthisday += Long.parseLong(st.nextToken());
		}catch(Exception e){ return 0;}
		return secsthisday;

	}
	public long egetSecsThisDay() {        

		String sysTime = egetDate();
		return egetSecsThisDay(sysTime);
	}
	public long egetSecsThisDay(boolean chain_wait) {        

		String sysTime = egetDate(chain_wait);
		return egetSecsThisDay(sysTime);
	}
	/**
	 * utility function to check date string
	 * Cuts over-long date and time fields back to dd/MM/yyyy HH:mm:ss widths
	 */
	public String checkStrDate(String dd){
		String temp = "";
		try{
			// A 19-character value already has the dd/MM/yyyy HH:mm:ss widths.
			if( dd.length()==19) return dd; //Optimization sanity test

			int ind = dd.indexOf(' ');
			if(ind<0) {System.out.println("Sorry major goof in Bloody java date");
			return " ";
			}
			String str1 =dd.substring(0,ind);
			String str2 = dd.substring(ind+1);
			if(str1.length()>10){
				StringTokenizer st1 = new StringTokenizer(str1,"/");
				temp = "";
				for(int i =0,j=st1.countTokens(); i< j;++i){
					String tmp =  st1.nextToken();
					if( tmp.length()> 2){
						// A field longer than two characters loses a leading "00"; otherwise it is
						// cut to 4 characters for the year (third field) or 2 for the others.
						// Example: "0012" becomes "12".
						if( tmp.startsWith("00")) tmp=tmp.substring(2);
						else if( i ==2)  tmp =tmp.substring(0,4);
						else tmp =tmp.substring(0,2);// Assumption 

					}
					temp = temp+'/'+tmp;//formatter 				
				}

				str1 = temp.substring(1);
			}
			if(str2.length()>8){
				StringTokenizer st2 = new StringTokenizer(str2,":");
				temp = "";
				for(;st2.hasMoreTokens();){
					String tmp =  st2.nextToken();
					if( tmp.length()> 2){
						if( tmp.startsWith("00")) tmp=tmp.substring(2);
						else  tmp =tmp.substring(0,2);// Assumption 
					}
					temp = temp+':'+tmp;//formatter 				
				}
				str2 = temp.substring(1);

			}
			return str1+' '+str2;
		}catch(Exception e){System.out.println(" Exception in EgDateInfo-> checkStrDate()"); return " ";}
	}





	public long egetDateUSToLong(String d){
		if( d == null || d.length() <= 0) return -1;
		d = d.trim();
		java.util.Date dt = egetDateUS(d);
		if( dt == null) return -1;
		long rv = dt.getTime();
		// Instants at or before the epoch are also treated as failure.
		if(rv <=0 ) return -1;
		return rv;
	}
	//MM/dd/yyyy
	public String egetDateUS(){
		return egetDateUS(true);
	}
	//MM/dd/yyyy
	public String egetDateUS(boolean chain_wait){
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		TimeZone tz = getRealTimeZone();
		df.setTimeZone(tz);
		long lo = getSystemUTCDate(chain_wait);
		if (lo <0 ) {
			System.out.println("Invalid Date -> EgDateInfo -> egetDate()");
			return " ";
		}

		try{
			lo+=time_diff; //Server - local System
			Date d =new Date(lo);
			String cl_date =(df.format(d));
			return checkStrDate(cl_date);

		}catch(Exception e){
			System.out.println(" Exception in EgDateInfo-> egetDate()");
			return " ";
		}
	}
	//MM/dd/yyyy
	public String egetDateUS(long date){
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		TimeZone tz = getRealTimeZone();
		df.setTimeZone(tz);
		String cl_date = "";
		try{
			cl_date =(df.format(new Date(date)));
			return checkStrDate(cl_date);
		}catch(Exception e){return "";}
	}
	public Date  egetDateUS(String date){
		if(date == null || date.length()== 0) return null;
		if( date.length() < 10) return null;
		SimpleDateFormat df = null;
		// The length selects the pattern: 19 for date and time, 10 for date only; every other
		// length gives null.
		if( date.length() == 19)
			df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		else if( date.length() == 10)
			df = new SimpleDateFormat("MM/dd/yyyy");
		else return null;	
		TimeZone tz = getRealTimeZone();
		df.setTimeZone(tz);

		java.text.ParsePosition pp = new java.text.ParsePosition(0);
		try{
			Date dd = null;
			dd = df.parse(date,pp);
			return dd;
		}catch(Exception e){ return null;}		
	}
}
