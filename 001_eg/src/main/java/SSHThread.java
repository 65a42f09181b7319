import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs one command over SSH on its own thread. All threads share a single authenticated Connection
 * per host through connHash. When finished, data holds [stdout lines, stderr lines].
 */
public class SSHThread extends Thread
{
    private String hostName = "";
    private String userName = "";
    private String password = "";
    private int    port     = 22;
    private String cmd = "";
    private String encryptType = "";
    private String keyFileName = "";
    private Connection conn = null;
    /**
     * Used as both the connect timeout and the key-exchange timeout.
     */
    private int timeOut = (int) (EgConfigInfo.msecPerMin * 1);

    /**
     * done is set after a successful run or a failed connect. data stays empty when no connection
     * is available.
     */
    public boolean     done    = false;
    public ArrayList   data    = null;

    // Hashtable of String (host name) - Vector containing objects of SSHThread 
    // used to sycn between executeCommand  per nodes.
    //  Means no two threds can execute command in same node at same time.
    private static Hashtable syncHash = new Hashtable();
 
    // Hashtable of conn objects with nodes as keys
    private static Hashtable connHash = new Hashtable();

    /**
     * Built with new String so these locks are distinct objects and cannot collide with interned
     * literals locked elsewhere. syncFlag guards creation of syncHash entries. syncFlag2 guards
     * connHash and lastTimeHash.
     */
    private static String syncFlag = new String("Conn");
    private static String syncFlag2 = new String("Conn2");

    // Hashtable of last time of communication with node
    // This might be used to check timeout
    private static Hashtable lastTimeHash = new Hashtable();
    
    public SSHThread(String hostName,String userName, String password)
    {
        this.hostName = hostName;
        this.userName = userName;
        this.password = password;
        port = 22;
    }

    public SSHThread(String hostName, String userName, String password, int port) {
        this.hostName = hostName;
        this.userName = userName;
        this.password = password;
        this.port = port;
    }

    public void setTimeOut(long tout) {
        // The cast to int wraps values beyond the int range.
        timeOut = (int) tout;
    }

    public void setEncryptionType(String type) {
        encryptType = type;
    }

    public void setKeyFile(String ktype) {
        keyFileName = ktype;
    }

    /**
     * Starts the thread, so this can be called only once per instance. A second call throws
     * IllegalThreadStateException.
     */
    public void executeCommand(String cmd)
    {
        this.cmd = cmd;
        start();        
    }

    public void connect() {
        // connect to target host
        try {

		// Connecting to target node
            if (port == 22) {
                conn = new Connection(hostName);
            } else {
                conn = new Connection(hostName, port);
            }
        	conn.connect(null, timeOut, timeOut);        
	} catch (Exception e) {
            System.out.println("[SSHThread]Failed to establish a ssh connection with server :" + hostName + " " + e);
            done = true;
		// If connection failed remove from HashTable
            if (conn != null) {
                conn.close();
                synchronized(syncFlag2) {
                    connHash.remove(hostName);
                    lastTimeHash.remove(hostName);
                }
            }
            return;
        }
    }

    public void run()
    {
        try {
            executeCommand();
            done = true;
            return;
        } catch (Exception ex) {
            System.err.println("Exception occured during command execution"+ex);
        }
    }

	// This function removes Session from global hashtable and closes the same
    public void closeConnFromHash() {
	try {
		// Get connection object from date store hash table
            synchronized(syncFlag2) {
                conn = (Connection) connHash.get(hostName);
                if (conn != null) {
                    conn.close();
                } 
                connHash.remove(hostName);
                lastTimeHash.remove(hostName);
            }
	} catch (Exception ex) {
		System.err.println("Exception occured in SSHTHread during close connection from hash :"+ ex + " for the host " + hostName); 
	}
     }

 	// This function created ganuine connection object
    private void getConnectionObject() {
	try {
    	        // Do the initial connect for the target node
            connect();
            if(done) {
        	    return;
    	    }
    
    	    // Try to authenticate on that node with the credentials provided
            boolean isAuthenticated = false;
	    String keyFileLocation = EgMainAgent.Ssh_key_file_location;

            boolean passwordBasedAuth = true;
	    boolean keybasedone = false;
            if (encryptType != null) {
                if (encryptType.equalsIgnoreCase("keybased")) {
                        passwordBasedAuth = false;
			keybasedone = true;
                } else if (encryptType.equalsIgnoreCase("password")) {
                        passwordBasedAuth = true;
                        keybasedone = true;
                }
            }
     
            if (passwordBasedAuth) {
                try {
                    isAuthenticated = conn.authenticateWithPassword(userName, password);
                } catch (Exception e) {
                    e.printStackTrace();
                    isAuthenticated = false;
                }
            }
            if (!isAuthenticated && passwordBasedAuth && !keybasedone ) {
                System.out.println("[SSHThread] authenticate with password failed. Going to reconect the connection for " + hostName+"\twith user "+userName);
                    // If authentication failed close the connection and reconnect
                if (conn != null) {
                    conn.close();
                }
                closeConnFromHash();
        	    // Do the initial connect for the target node
                connect();
                passwordBasedAuth = false;
            }

            // key based authentication
            if (!passwordBasedAuth) {
                String fileStr = "";
                File keyFile = null;
                // A per-instance key file under agent/sshkeys takes precedence over the configured
                // location. "none" counts as unset.
                if (keyFileName != null && keyFileName.length() > 0 && !keyFileName.equalsIgnoreCase("none")) { //Ssh File
                    fileStr = EgInstallInfo.getInstallDir() + "/agent/sshkeys/" + keyFileName;
		} else if (keyFileLocation != null && keyFileLocation.length() > 0 && !keyFileLocation.equalsIgnoreCase("none")) { //Location Specified in Preferences
			fileStr = EgInstallInfo.getInstallDir() + "/" + keyFileLocation;
		} else {
			System.out.println(" [SSHThread] in keybased authentication keyfilename =" + keyFileName + " or location =" + keyFileLocation + " is not set");
		}
				
                if (fileStr.length() > 0) {
			keyFile = new File(fileStr);
                        String pw = "";
                        // The password doubles as the key passphrase. "none" or empty means no
                        // passphrase.
                        if (password != null && !password.equalsIgnoreCase("none") && password.length() > 0) {
                                pw = password.trim();
                        }
                        try {
                            isAuthenticated = conn.authenticateWithPublicKey(userName, keyFile, pw);
                        } catch(Exception ex) {
                            System.err.println("[SSHThread] authenticateWithPublicKey failed for "+hostName);
                            ex.printStackTrace();
                            isAuthenticated = false;
                        }
                }
            }
                    
            if (!isAuthenticated) {
                throw new IOException("Authentication failed.");
            } else {
        	    // Checked again under the lock so two threads that both connected do not overwrite
        	    // each other's entry. Setting conn to null hands ownership to the map.
        	    if (conn != null && !connHash.containsKey(hostName)) {
                    synchronized(syncFlag2) {
			// Locking the hashtable to put the session object to the hash table
                        if (!connHash.containsKey(hostName)) {
                            connHash.put(hostName, conn);
                            lastTimeHash.put(hostName, new Long(System.currentTimeMillis()));
                            conn = null;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.err.println("Exception occured in SSHTHread during get connection :"+ ex + " for the host " + hostName); 
        }
    }

    /**
     * Only connection lookup and creation are serialised per host. executeRealCommad runs after
     * the lock is released, so several sessions may run on one host's connection at the same time.
     */
    private void executeCommand()
    {
        try {
            Vector lockVec = null;
            // Before trying to connect a sema,phore object is taken for the node.
            lockVec = (Vector) syncHash.get(hostName);
            if(lockVec == null) {
        	synchronized(syncFlag) {
        	    // Get the semophore object from global hastable
    	                lockVec = (Vector) syncHash.get(hostName);
	                if(lockVec == null) {
        	    		// Add the entry to global vector
                    		// vector to take a lock on host
                    		lockVec = new Vector();
                    		syncHash.put(hostName, lockVec);
                	}
            	}
    	    }
            if (lockVec == null) {
                return;
            }

            synchronized(lockVec) {
		// Check timeout of connection creation
                checkTimeOut();

		// Object to hold the node connection (ssh)  from store hash table
                Connection connObject = null;

        	synchronized(syncFlag2) {
            		// Get connection object from date store hash table
            		connObject = (Connection) connHash.get(hostName);
        	}

        	if (connObject == null) {
			// Create new connection object if connObject is null
            		getConnectionObject();
        	}
            }

            // release lock
            executeRealCommad();
        } catch(Exception ex)  {
            System.err.println("Exception occured in SSHTHread during executeCommand :"+ ex + " for the host " + hostName);
        }
    }

    // Will take care of timing out when connection is not used for certain 
    // TIME.
    // Keep the lastTimeHash of connection creation or Broken
    // hence check the (Last time of connection created) - (Present time)
    private void checkTimeOut() {
        try {
            if (lastTimeHash.containsKey(hostName)) {
                Long time = (Long) lastTimeHash.get(hostName);
                long lastTime = 0;
                if (time != null) {
                    lastTime = time.longValue();
                }
                if (System.currentTimeMillis() - lastTime >= 86400000L) {
                    closeConnFromHash();
                }
            } 
        } catch (Exception ex) {
            System.err.println("Exception occured in SSHTHread during checkTimeOut :" + ex + " for the host " + hostName);
        }
    }
    
    /**
     * data is reset to an empty list first, so it stays empty when no shared connection exists for
     * the host.
     */
    private void executeRealCommad() {
        data =  new ArrayList(2);
	try {
            ArrayList data1 = new ArrayList();
            ArrayList data2 = new ArrayList();
            // Object to hold the node connection(ssh) from hash table
            Connection connObject = null;
            // Get connection object from date store hash table
            synchronized(syncFlag2) {
                connObject = (Connection) connHash.get(hostName);
            }
            if (connObject != null) {
                // Create a session
                Session sess = connObject.openSession();
                // Execute the command on that connection
                sess.execCommand(cmd);
                // consume the stderr(if any) in the background
                BufferedReader br_err = new BufferedReader(new InputStreamReader(new StreamGobbler(sess.getStderr())));
                // read the stdout
                BufferedReader br = new BufferedReader(new InputStreamReader(sess.getStdout()));
                // stdout is read to the end before stderr. The StreamGobbler buffers stderr
                // meanwhile so the remote command cannot stall on a full stderr channel.
                while(true) {
                    String str = br.readLine();
                        if (str == null) {
                            break;
                        }
                    data1.add(str);
                }
                // read the stderr(if any)
                while(true) {
                    String str = br_err.readLine();
                    if (str == null) {
                        break;
                    }
                    data2.add(str);
                }
                data.add(data1);
                data.add(data2);
                try {
                    br_err.close();
                } catch (Exception e) {
                }
                try {
                    br.close();
                } catch (Exception e) {
                }
                sess.close();
            }
        } catch(IOException e) {
		// Drop the broken connection
		if (connHash != null && connHash.size() > 0 && connHash.containsKey(hostName)) {
			// Dropping the shared connection makes the next command on this host reconnect.
			closeConnFromHash();
		}
            System.err.println("Exception occured in SSHTHread during command execution while io :"+ e + " for the host " + hostName); 
       } catch (Exception ex) {
		//Allocates data for exception
		ArrayList data1 = new ArrayList();
		ArrayList data2 = new ArrayList();
		data2.add(ex.toString());
		// On other failures data still gets two entries, with the exception text as the only
		// stderr line.
		data.add(data1);
		data.add(data2);
            System.err.println("Exception occured in SSHTHread during command execution :"+ ex + " for the host " + hostName); 
			ex.printStackTrace();
        }
    }
    
    
    public static void main(String args[]) {
	SSHThread sshObj;
	try {
		// Arguments are host, user, encrypted password, command and port, optionally followed by
		// auth type and key file. Any failure, including missing arguments, prints the usage.
		String epswd = args[2];
		String dpswd = EgCrypt.decrypt(epswd);

		int port = Integer.parseInt(args[4]);
		sshObj = new SSHThread(args[0], args[1], dpswd, port);
                
                // Optional arguments for ssh keybased authentication.
                if (args.length >= 6) {
                    sshObj.setEncryptionType(args[5]);
                }
                if (args.length >= 7) {
                    sshObj.setKeyFile(args[6]);
                }
		sshObj.executeCommand(args[3]);
	} catch (Exception ex) {
		System.out.println("java SSHThread HostIp username password Command portNo");
		System.out.println("----------------- OR ---------------------------------");
                System.out.println("java SSHThread HostIp username password Command portNo authenticationtype keyfilename");
	}
    }
}
