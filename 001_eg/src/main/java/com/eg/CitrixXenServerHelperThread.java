/*
 * Runs one probe against hostIp:portNo on its own thread, which the constructor starts, and
 * reports through the public fields done and isXen that the caller polls. In SSL mode it opens an
 * HTTPS URL connection with its own SSLContext, trust manager and hostname verifier. Otherwise it
 * opens a raw socket and sends a bare HTTP/1.0 GET for "/". Either way the response is read line
 * by line until a line contains "<address>Xapi Server</address>" or "XenServer", which sets isXen.
 * The read, error and failed-connect paths set done and call cleanup before returning.
 */
package com.eg;

import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ssl.SSLSocketFactory;

class CitrixXenServerHelperThread extends Thread {
	
	/**
	 * sd and pw are set only on the plain-socket path, while br is used by both paths; cleanup
	 * closes whichever of these are non-null.
	 */
	public	Socket	sd;
    private	String	hostIp;
    private	int portNo;
    private	int timeOut;
    private PrintWriter pw;
    private	BufferedReader	br;
    /**
     * done and isXen are written by this thread and read by the polling caller; isXen stays false
     * unless a marker line is found.
     */
    public	boolean	done;
    public boolean ssl;
    public boolean isXen = false;
    
    /**
     * timeOut is used only as the raw socket's read timeout, and SSL mode ignores it. Because the
     * constructor calls start(), creating the object launches run at once.
     */
    public	CitrixXenServerHelperThread(String	hostIp,	int portno,	int	timeOut,boolean	ssl){
        this.hostIp = hostIp;
        this.portNo = portno;
        this.timeOut = timeOut;
        this.ssl = ssl;
		  start();
    }
        
    public	void	run(){
    	String
		key	= "";
    	if(this.ssl){
    	      try	{
    	    	  // The handler property selects the com.sun.net.ssl protocol package for https
    	    	  // URLs, which matches the com.sun.net.ssl.HttpsURLConnection casts below.
    	    	  Security.addProvider(new	Provider());            
    	            System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
    	            SSLSocketFactory  ssf =	(SSLSocketFactory)	SSLSocketFactory.getDefault();
    	            Object	obj	= null;
    	            // The context is initialised with no key managers and a single
    	            // MyX509TrustManager, so no client certificate is offered.
    	            TrustManager	tms[] =	{new MyX509TrustManager()};
    	            KeyManager	kms[]	= null;
    	            SSLContext	sslC = SSLContext.getInstance("SSL");
    	            sslC.init(kms, tms,	new SecureRandom());
    	            Object	connection	= null;
    	            Object	obj1 = null;
    		try {                              
    	                connection = (HttpsURLConnection) new URL("https://"+this.hostIp+":"+this.portNo).openConnection();
    	                ((HttpsURLConnection) connection).setSSLSocketFactory(sslC.getSocketFactory());
    	                ((HttpsURLConnection) connection).setHostnameVerifier(new MyHostnameVerifier());
    	                ((HttpsURLConnection) connection).setDoInput(true);
    			((HttpsURLConnection) connection).setUseCaches(false);

    			// getContentLength sends the request, and the body is read only when the length is
    			// positive; an unknown length of -1 skips reading.
    			int	len	= ((HttpsURLConnection) connection).getContentLength();

    				if(len <= 0) {}
    				else {
	    	try{
	    		br = new BufferedReader(new	InputStreamReader(((HttpsURLConnection) connection).getInputStream()));
	             if(br != null){

	    	            	 key = br.readLine();
	    	            	 // Lines are read until a marker matches, the stream ends with a null
	    	            	 // line, or a read throws; each of these breaks out, and the code then
	    	            	 // sets done.
	    	            	 while(true){
	    	            		 try{
	    	            			
	             	        	if(key != null){
	             	        		if((key.indexOf("<address>Xapi Server</address>") >=0) || (key.indexOf("XenServer") >=0)){
	             	        			this.isXen = true;
	             	        		  break;
	             	        		}
	             	        		else{
	             	        			key = br.readLine();
	             	        			
	             	        			continue;
	             	        		}
	             	        	}
	             	        	else{
	             	        		break;
	             	        	}
	             	        	}
	    	               catch(Exception e){
	    	            	   break;
	    	               }
	    	        	}
	    	            	 
	    	            	
	    	              
	    	             this.done = true;
	    	             this.cleanup();
	    	             return;
	             }
	    	          else{
	    	        	  this.done = true;
	    	        	  cleanup();
	    	        	  return;
	    	          }
	             }
	             catch(Exception e2){
	            		this.done = true;
	        	   		this.cleanup();
	        	   		return;
	    	         }
    				}
    	           	 
    	           	
    	           	  
    	      }
    	catch	(Exception	exception3){
       		this.done = true;
       		this.cleanup();
       		return;
    	}
    	  }
          catch	(Exception	exception5)	{
      			this.done = true;
      			this.cleanup();
      			return;
      		}
    		
    	
    	}
    	else{
    		  try{
  	        	sd = new	Socket(this.hostIp,	this.portNo);
  	        	// The read timeout bounds each blocking readLine below in milliseconds, while the
  	        	// caller's polling loop enforces the overall budget.
  	        	sd.setSoTimeout(this.timeOut);
  	        }
  	        catch(Exception
  	e){
  				this.done = true;
  				cleanup();
  				return;
  			}

  	       try{
  	        	pw = new PrintWriter(sd.getOutputStream(),false);
  	        	
  	        	// A request line followed by an empty line is a complete HTTP/1.0 request with no
  	        	// headers. The status line, headers and body that come back are all scanned for
  	        	// the markers.
  	        	pw.print("GET"+" /"+" "+"HTTP/1.0"+"\r\n"+"\r\n");
  	        	pw.flush();
  	        	
  	        	br = new BufferedReader(new	InputStreamReader(sd.getInputStream()));
  	            if(br != null){

  	            	 key = br.readLine();
  	            	 while(true){
  	            		 try{
  	            			
          	        	if(key != null){
          	        		if((key.indexOf("<address>Xapi Server</address>") >=0) || (key.indexOf("XenServer") >=0)){
          	        			this.isXen = true;
          	        		  break;
          	        		}
          	        		else{
          	        			key = br.readLine();
          	        			
          	        			continue;
          	        		}
          	        	}
          	        	else{
          	        		break;
          	        	}
          	        	}
  	               catch(Exception e){
  	            	   break;
  	               }
  	        	}
  	            	 
  	            	
  	            this.done = true;

          	    this.cleanup();
          	    return;
  	             }
  	            else{
 	        		  this.done = true;
         	        this.cleanup();
         	        return;
 	        	  }
  	        }
  	        catch(Exception e1){
  	            this.done = true;
          	    this.cleanup();
          	    return;
  	        }
       
    	}
       
    }
    
    
   
    
    
    /**
     * Each close sits in its own try block, so a failure closing one resource does not skip the
     * others.
     */
    public	void	cleanup()	{
        try	{
            if(pw	!= null)
                pw.close();
        }
        catch	(Exception	exception2)	{}
        try	{
            if(br	!= null)
                br.close();
        }
        catch	(Exception	exception4)	{}
        try	{
            if(sd	!= null)
                sd.close();
        }
        catch	(Exception	exception5)	{}
    }
    
}
