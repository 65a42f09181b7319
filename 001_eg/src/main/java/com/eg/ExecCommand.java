/*
 * Command-line tool that runs a command through EgUtilities and writes its non-empty output lines
 * to a file as UTF-8. The first argument names the output file, and every later argument is joined
 * with single spaces into the command.
 */
package com.eg;

import com.egurkha.util.EgUtilities;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

public class ExecCommand {
	public static void main(String args[]){
		try{
			// At least a file name plus two command words are needed, e.g. "out.txt ls -l".
			if(args.length<3){
				System.out.println("Usage java com.eg.ExecCommand <FileName> <Command>");
				return;
			}
			String fileName = args[0];
			String command = args[1];
			for(int i=2; i<args.length;i++) {
				command = command+" "+args[i];
			}
			// Only the first element of the returned list is treated as the output lines.
			ArrayList outputList = (ArrayList)EgUtilities.createInstance().getExecOutputLines(command).get(0);
			if(outputList != null && outputList.size()>0) {
				PrintWriter pw=new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
				for(int i=0; i<outputList.size();i++){
					String str=(String)outputList.get(i);
					if(str != null && !str.equals(""))
						pw.println(str);
				}
				System.out.println("Command output is written to file sucessfully!");
				pw.close();
			} else {
				System.out.println("Command output is empty..........");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
