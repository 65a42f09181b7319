/*
 * A listener thread that accepts connections on the BTM port and hands each accepted socket to an
 * AgentRequestHandler on a new thread. It first waits until PatternRegistry reports a port. The
 * loop then reopens the socket when the port changes and reapplies the accept timeout when the
 * measure period changes. In designated-agent-only mode it admits only that address. shutdown ends
 * the loop and closes the socket, which makes a blocked accept throw.
 */
package com.eg.methodtrace;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class ServerThread extends Thread {
		ServerSocket serverSocket = null ;
		/**
		 * Counts accept timeouts in a row. Any accepted connection resets it.
		 */
		int consecutiveTimeouts = 0;
		/**
		 * shutdown clears this to end the accept loop.
		 */
		boolean running = true ;
		@Override
		public void run(){	
			int port = PatternRegistry.getBtmPort() ;
			// -1 means the port is not set yet, so the thread checks once a second until it is.
			while(port == -1) {
				try {
					Thread.sleep(1000);
				}
				catch(InterruptedException e){
				}
				port = PatternRegistry.getBtmPort() ;
				BtmLog.logger.info("Port not yet initialized. Waiting for 1 more second ....");
			}
			BtmLog.logger.debug("port is "+port+" and useDesigAgtOnly is "+PatternRegistry.isDesignatedAgentOnly()+" and desigAgtInetAddr is "+PatternRegistry.getDesignatedAgent());
			PatternRegistry.initSummary() ;
			int attempts = 0 ;
			while (running){
				Socket testSocket = null ;
				if (PatternRegistry.isPortChanged()){
					if(openServerSocket()){
						PatternRegistry.clearPortChange();
						attempts = 0 ;
					}else{
						BtmLog.logger.info("Unable to recreate server socket with new port. Retrying after one second...");
						// attempts 0 through 10 each pause one second and retry. The twelfth
						// failed open in a row disables monitoring, resets the registry, stops
						// snapshots and ends the thread.
						if (attempts <= 10){
							pause(1000L) ;
							attempts++ ;
							continue ;
						}else {
							 PropsManager.setEnabled(false) ;
							 PatternRegistry.resetAll();
							 SnapshotManager.stopSnapshotTaker() ;
							 BtmLog.logger.warn("SHUTTING DONE BTM !!! - Unable to create server socket with the port "+port);
							 return ;
						}
					}
				}
					
				if (PatternRegistry.isMeasurePeriodChanged()){
					// The change flag stays set if the timeout could not be applied, so the next
					// pass tries again.
					if (applyAcceptTimeout()) PatternRegistry.clearMeasurePeriodChange() ;
				}
				if (serverSocket == null ) openServerSocket() ;
				try{
					testSocket = serverSocket.accept() ;
					consecutiveTimeouts = 0 ;
				}catch(SocketTimeoutException ste){
					BtmLog.logger.debug("BTM Server timed-out. Waiting again....") ;
					consecutiveTimeouts++ ;
					// After five timeouts in a row the timeout is set to 0, so accept waits
					// without limit. A later measure period change sets a finite timeout again.
					if (consecutiveTimeouts > 4 ){
						BtmLog.logger.debug("BTM Server timed-out 5 times in a row. Will now wait indefinitely");
						setAcceptTimeout(0);
					}
					closeClient(testSocket);
					continue ;
				}catch(Exception e){
					BtmLog.logger.error("Exception while accepting connection from Test. Ignoring connection request..", e);
					closeClient(testSocket) ;
					continue ;
				}
				InetAddress testHost = testSocket.getInetAddress(); 
				boolean proceed = false;
				boolean certainAgent = false;		
				try{
					// In designated-agent-only mode a connection proceeds only if its address
					// equals the designated one. When no designated address is set, every
					// connection is closed.
					if (PatternRegistry.isDesignatedAgentOnly())
					{
						InetAddress designatedInetAddress = PatternRegistry.getDesignatedAgent();
						if (designatedInetAddress != null){
							if (designatedInetAddress.equals(testHost))
							{
								proceed = true;
								certainAgent = true ;
							}else{
								BtmLog.logger.warn("Client IPAddress :"+testHost+" doesn't match with Designated Agent IPAddress:"+designatedInetAddress);
								BtmLog.logger.warn("So,Rejecting Request from Client IPAddress : "+testHost );
							}
						}
					}else{
						proceed = true;	
					}
				}catch(Exception e){
					BtmLog.logger.warn("Exception Occured during Designated IPAddress validation");
					proceed =  false ;
				}	
				
				if(proceed){
					// certainAgent is true only for a connection from the matched designated
					// agent.
					AgentRequestHandler agtReqHandler = new AgentRequestHandler(certainAgent,testSocket);
					Thread t = new Thread(agtReqHandler,"BTM Test Handler");
					t.start();
				}else{
					closeClient(testSocket);
				}
			}
		}		
		
		
		final void shutdown(){
			running = false ;
			if (serverSocket != null) try {serverSocket.close();}catch(Exception e){};
			try{PropertyFileTracker.stopTracking();}catch(Exception e){};
			try{SnapshotManager.stopSnapshotTaker();}catch(Exception e){};
		}
		
		
		private final void pause(long millis){
			try{Thread.sleep(millis);}catch(Exception e){};
		}
		
		private final void closeClient(Socket tSocket){
			if (tSocket != null){
				try{
					tSocket.close();
				}catch(IOException e){
					BtmLog.logger.warn("Error closing client socket "+tSocket.toString(), e) ;
				}
			}
		}
		
		
		/**
		 * Closes any current socket before binding the new port. If binding fails, false is
		 * returned and serverSocket still refers to the closed socket.
		 */
		private final boolean openServerSocket(){
			int existingPort = PatternRegistry.getPreviousPort();
			int port = PatternRegistry.getBtmPort() ;
			if (serverSocket != null ){
				try { serverSocket.close(); }catch(IOException ioe){BtmLog.logger.warn("Exception while closing server on port "+existingPort, ioe);}
			}
		
			try{
				serverSocket = new ServerSocket(port);
			}catch(Exception e){
				if (e instanceof BindException)
					BtmLog.logger.error("Unable to start BTM Server on port "+port+". Port may already be in use.", e);
				else
					BtmLog.logger.error("Unable to start BTM Server due to Exception.", e) ;
				return false;
			}
			applyAcceptTimeout();
			BtmLog.logger.info("BTM listening to Vantage agents on port "+port);
			return true;
		}
		
		
		private final boolean applyAcceptTimeout(){
			try{
				if (serverSocket != null){
					// The accept timeout is twice the measure period. For example, a period of
					// 60000 ms gives 120000 ms.
					serverSocket.setSoTimeout((int)(PropsManager.getMeasurePeriod() * 2));
					return true;
				}else{
					BtmLog.logger.error("BTM Server socket becomes NULL");
					return false;
				}
			}catch(SocketException se){
				BtmLog.logger.error("Unable to set timeout for BTM Server socket due to Exception.", se);
				return false;
			}
		}
		
		
		private final boolean setAcceptTimeout(int timeout){
			try{
				if (serverSocket != null){
					serverSocket.setSoTimeout(timeout);
					return true;
				}else{
					return false;
				}
			}catch(SocketException se){
				BtmLog.logger.error("Unable to set timeout for BTM Server socket due to Exception.", se);
				return false;
			}
		}
	}
