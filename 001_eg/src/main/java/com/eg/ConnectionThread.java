/*
 * Runs one HTTP exchange on its own thread, which every constructor starts at once; callers poll
 * the public done flag and then read code and data. Constructors that take a param also set
 * haveToConnect, so run first writes a request body, either as UTF-8 text lines (optionally passed
 * through EgCrypt) or as serialized objects, and then connects. The other constructors go straight
 * to the response. A 200 response is read into data as deserialized objects or as text lines,
 * matching the mode used for the request. Any failure leaves code at 0 and still sets done.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Vector;

public class ConnectionThread extends Thread {
    
    private	HttpURLConnection con;
    private	String caller = null;
    private	boolean	isObjectStream = false;
    /**
     * Set to true on every exit path of run, whether it succeeds or fails, so a poller waiting on
     * it always finishes.
     */
    public	boolean	done = false;
    /**
     * Stays 0 after any failure; otherwise it holds the value from getResponseCode, such as 200 or
     * 404.
     */
    public	int code = 0; //http code
    /**
     * Null until run reaches the response step; after that it is a list, empty unless the response
     * was 200 and its body was read.
     */
    public ArrayList data	= null;
    private	ArrayList list = null;
    private	Object []  inputList = null;
    private	String param = null;
    /**
     * Set only by the constructors that take a param; without it run skips the body and lets
     * getResponseCode open the connection.
     */
    private	boolean	haveToConnect = false;
    private	boolean	sendEncryptedText = false;
   

    public	ConnectionThread(HttpURLConnection con,	boolean	isObjectOutputStream)	{
        this.con = con;
        this.isObjectStream = isObjectOutputStream;
        // start() is the last statement in each constructor, so the new thread sees every field
        // already assigned.
        start();
    }

    public	ConnectionThread(HttpURLConnection con,	boolean	isObjectOutputStream,	String	caller)	{
        this.con = con;
        this.isObjectStream = isObjectOutputStream;
        this.caller = caller;
        start();
    } 

    public	ConnectionThread(HttpURLConnection con,	boolean	isObjectOutputStream,	String	param,	ArrayList list)	{
        this.con = con;
        this.isObjectStream = isObjectOutputStream;
        this.haveToConnect = true;
        this.list = list;
        this.param = param;
        start();
    }
    
    public	ConnectionThread(HttpURLConnection con,	boolean	isObjectOutputStream,	String	param,	ArrayList list,boolean	sendEncryptedText)	{
        this.con = con;
        this.isObjectStream = isObjectOutputStream;
        this.haveToConnect = true;
        this.list = list;
        this.param = param;
        this.sendEncryptedText = sendEncryptedText;
        start();
    }
   
    public	ConnectionThread(HttpURLConnection con,	boolean	isObjectOutputStream,	String	param,	ArrayList list,	Object []	objectList)	{
        this.con = con;
        this.isObjectStream = isObjectOutputStream;
        this.haveToConnect = true;
        this.list = list;
        this.inputList = objectList;
        this.param = param;
        start();
    }  
  

    public	ConnectionThread(HttpURLConnection con,	boolean	isObjectOutputStream,	String	param,	Vector vector)	{
        this.con = con;
        this.isObjectStream = isObjectOutputStream;
        this.haveToConnect = true;
        // A null vector leaves list null, and run then connects without sending any body, not even
        // param.
        if(vector	== null)
            this.list = null;
        else  
        {
            list = new ArrayList();
            // Copies the vector element by element into a fresh ArrayList, so the text path can
            // cast each entry to String like any other list.
            for(int	i = 0; i < vector.size();	i++)
            {
                Object obj = vector.get(i);
                list.add(obj);
            }

        }
        this.param = param;
        start();
    }

    public	ConnectionThread(HttpURLConnection con,	boolean	isObjectOutputStream,	String	param,	ArrayList list,	String	caller)	{
        this.con = con;
        this.isObjectStream = isObjectOutputStream;
        this.haveToConnect = true;
        this.caller = caller;
        this.list = list;
        this.param = param;
        start();
    }
    
	
	

    
    public	void	run(){
        if(this.haveToConnect){
        	// The body, including param, is written only when list is non-null.
        	if(this.list	!= null){
        		if(!this.isObjectStream){
                    try	{
                    	PrintWriter p = new PrintWriter(new	OutputStreamWriter(con.getOutputStream(), "UTF-8"));
                    	if(this.param	!= null)
                            p.println(param);           	
                        if(list	!= null)
                        { 
                            int	c =	list.size();
                            for(int	i =	0; i <	c;	i++){
                            	if(this.sendEncryptedText){
                            		// Every entry is cast to String, so a non-String element
                            		// throws, is caught below, and ends the exchange with code 0.
                            		p.println(EgCrypt.encrypt((String)list.get(i)));
                            	} else {
                            		p.println((String)list.get(i));
                            	}
                            		
                            }
                        }
                        // Closing the writer flushes the body; connect is called after the whole
                        // body has been written.
                        p.close();
                        con.connect();	
                    }
                    catch(Exception	e){
                    	this.code =	0;
                    	this.done = true;
                    	if(caller!=null)
                    		System.out.println("Connection failed for " + this.caller + " " + e.toString());
                    	return;
                    }
                }                
        		else{
                    try	{
                    	// Object mode writes param, then the whole list as a single object, then
                    	// each inputList element on its own, so the receiver must read them in
                    	// that order.
                    	ObjectOutputStream p	= new	ObjectOutputStream(con.getOutputStream());
                    	if(this.param	!= null)
                            p.writeObject(this.param);                    	
                        if(this.list	!= null)
                            p.writeObject(this.list);
                    	if(this.inputList	!= null){
                    		for (int k=0;k<inputList.length;k++){
                    			p.writeObject(inputList[k]);
                    		}
                    	}
                        p.close();
                        con.connect();	
                    }
                    catch(Exception	e){
                    	this.code =	0;
                    	this.done = true;
                    	if(caller!=null)
                    		System.out.println("Connection failed for " + this.caller + " " + e.toString());
                    	return;
                    }
                }	
        	}else{
		        try	{
		            con.connect();	
		              
		        }
		        catch(Exception	e){
		        	this.code =	0;
		        	this.done = true;
		        	if(caller!=null)
		        		System.out.println("Connection failed for " + this.caller + " " + e.toString());
		        	return;
		        }
        	}
        }
        try	{
            // A fresh list is made before the status check, so a non-200 reply leaves data empty
            // rather than holding an earlier value.
            this.data =	new	ArrayList();
            this.code =	con.getResponseCode();
            // The body is read only for HTTP 200; any other status still ends with done set and
            // the real code kept.
            if(this.code == HttpURLConnection.HTTP_OK){            		          	
            	if(this.isObjectStream)
            		readObjectsFromStream();
            	else
            		readLinesFromStream();
            }
            	this.done = true; 
            
        }
        catch(Exception	e){
        	this.code =	0;
        	this.done = true;
        	if(caller!=null)
        		System.out.println("Failed to get connection response code for " + this.caller + " " + e.toString());
        	return;
        }        
      
    }   

    private	void	readObjectsFromStream() throws Exception {
        ObjectInputStream	p =	null;
        try	{
        	p =	new	ObjectInputStream(con.getInputStream());
        	// JDK values and collections only; the manager's time zone arrives as a ZoneInfo
        	p.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;sun.util.calendar.ZoneInfo;!*"));
        	if(p != null){           	
        		this.data =	new	ArrayList(); 

        		// Reading stops at the first null object or the first exception, including end of
        		// stream or a class the filter rejects. Objects read before that point stay in
        		// data, so a null written by the server cuts the list short.
        		Object o =	p.readObject();
        		while(o != null)
        		{
        			data.add(o);
        			try	{
        				o =	p.readObject();
        			}
        			catch(Exception	e){
        				break;
        			}
        		}
        		try	{
        			if(p !=	null)
        				p.close();
        		}
        		catch(Exception	e){
        		}
        	}
        }
        catch(Exception	e){

        	// A failure on the very first readObject lands here and leaves data empty. Messages
        	// are printed only when a caller name was supplied.
        	if(caller!=null)
        		System.out.println("Read failed for " + this.caller + " " + e.toString());
        	try	{          		
        		if(p !=	null)
        			p.close();
        	}
        	catch(Exception	ee)	{}
        }   	
    }

    private	void	readLinesFromStream() throws Exception {
    	BufferedReader p =	null;
        try	{
        	InputStream is = con.getInputStream();
        	p =	new	BufferedReader(new	InputStreamReader(is, "UTF-8"));
        	if(p !=	null){
        		this.data =	new	ArrayList();
        		// readLine strips the line terminators, so each body line becomes one String. A
        		// body of three lines gives a data size of 3.
        		for(String	str	=	p.readLine(); str !=	null;	str =	p.readLine())
        			data.add(str);
        		try	{		
        			if(p !=	null)
        				p.close();
        		}
        		catch(Exception	e){}
        	}
        }
        catch(Exception	e1){
        	// Lines read before the error stay in data, so a caller cannot tell a partial body
        	// from a complete one by data alone.
        	if(caller!=null)
        		System.out.println("Read failed for " + this.caller + " " + e1.toString());
        	try	{          		
        		if(p !=	null)
        			p.close();
        	}
        	catch(Exception	e)	{}
        }
    }
}
