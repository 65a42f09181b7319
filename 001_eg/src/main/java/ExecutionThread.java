import com.egurkha.util.EgUtilities;

import java.util.ArrayList;

public class ExecutionThread extends Thread{

	//To save Test Execution status
	public boolean _isDone=false;
	public boolean _isThreadStarted=false;
	public boolean _isSuccess=false;

	//Execution outputs
	public ArrayList output = null;
	//Execution command
	private String strCmd="";

	/**
	 * Constructor to accept Command Execution parameter; starts the thread
	 */
	public ExecutionThread(String strCmd){
		// The thread starts inside the constructor, so strCmd must be assigned before start().
		super();
		this.strCmd=strCmd;
		start();
	}
	/**
	 * Run method used to execute the command provided by user 
	 * and store the output and error output
	 */
	public void run(){
		_isThreadStarted=true;
		try{
			// An exception here is folded into a null output, so callers see it only through
			// isSuccess.
			output = EgUtilities.createInstance().getExecOutputLines(strCmd);
		}catch(Exception e){
			output=null;
		}
		// Success needs both the standard and error output lists; one list or none counts as
		// failure.
		if( output == null || output.size() < 2 ){
			this._isSuccess=false;
		}else{
			this._isSuccess=true;
		}
		// _isDone is set last, after output and _isSuccess, so a caller polling isDone reads the
		// final values.
		this._isDone=true;
	}
	/**
	 * Returns the execution output(Both System and error outputs)
	 */
	public ArrayList getOutput(){
		if(output != null){
			// A shallow copy: the list is new but holds the same inner lists.
			return (ArrayList)output.clone();
		}else{
			return null;
		}
	}
	/**
	 * Returns the Test completion status 
	 */
	public boolean  isDone(){
		return (_isDone);
	}
	/**
	 * Returns the thread start status.
	 */
	public boolean  isThreadStarted(){
		return (_isThreadStarted);
	}
	/**
	 * Returns the test success status
	 */
	public boolean  isSuccess(){
		return (_isSuccess);
	}
}
