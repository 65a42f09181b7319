/*
 * Weaves RootTracer calls into JDBC connection-factory methods with ASM. Matched methods are
 * getConnection, getPooledConnection or getXAConnection with a no-arg or (String,String)
 * descriptor returning the matching java.sql type. On entry, the boolean from
 * jdbcConnectionMethodBegin is stored in a new local. Each normal return passes the returned
 * object, that flag and the return opcode to jdbcConnectionMethodEnd. visitCode opens a catch-all
 * range that visitMaxs closes; its handler reports the exception through recordSQLException and
 * jdbcConnectionMethodEnd, then rethrows it. Other methods only get the rethrowing handler.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.Label;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.Type;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;

public class ConnectionPoolAdviceAdapter extends AdviceAdapter {
	private   String methodName;
	private   String className;
	private   String methodDesc;
	private   boolean isJdbcConnectionMethod;
	private  final static String CONNECTION_NO_ARG_DESC="()Ljava/sql/Connection;";
	private  final static String CONNECTION_ARGS_DESC="(Ljava/lang/String;Ljava/lang/String;)Ljava/sql/Connection;";
	private  final static String POOLED_CONNECTION_NO_ARG_DESC="()Ljava/sql/PooledConnection;";
	private  final static String POOLED_CONNECTION_ARGS_DESC="(Ljava/lang/String;Ljava/lang/String;)Ljava/sql/PooledConnection;";
	private  final static String XA_CONNECTION_NO_ARG_DESC="()Ljava/sql/XAConnection;";
	private  final static String XA_CONNECTION_ARGS_DESC="(Ljava/lang/String;Ljava/lang/String;)Ljava/sql/XAConnection;";
	/**
	 * Slot is allocated through AdviceAdapter's local sorter after the superclass constructor
	 * runs; it carries the begin hook's result to both exit paths.
	 */
	private int flagLocal = newLocal(Type.BOOLEAN_TYPE);
	Label tryStartLabel =new Label();
	
	public ConnectionPoolAdviceAdapter(final int access, final MethodVisitor mv,
										final String name, final String desc, String classname,int level) {
									super(Opcodes.ASM5,mv, access, name, desc);
									this.className=classname;
									this.methodName=name;
									this.methodDesc=desc;
									isJdbcConnectionMethod=false;
									// Matching needs the name and one of the two exact
									// descriptors; e.g. getConnection with
									// (I)Ljava/sql/Connection; leaves the flag false, so no hook
									// calls are emitted.
									if(methodName.equals("getConnection")){
										if(methodDesc.equals(CONNECTION_NO_ARG_DESC) || methodDesc.equals(CONNECTION_ARGS_DESC)){
											isJdbcConnectionMethod=true;	
										}
									}else if(methodName.equals("getPooledConnection")){
										if(methodDesc.equals(POOLED_CONNECTION_NO_ARG_DESC) || methodDesc.equals(POOLED_CONNECTION_ARGS_DESC)){
											isJdbcConnectionMethod=true;	
										}
									}else if(methodName.equals("getXAConnection")){
										if(methodDesc.equals(XA_CONNECTION_NO_ARG_DESC) || methodDesc.equals(XA_CONNECTION_ARGS_DESC)){
											isJdbcConnectionMethod=true;	
										}
									}
									// Logs every method handed to this adapter, whether or not it
									// matched.
									BtmLog.debugLogger.log("[JDBC-ConnectionPool MethodAdviceAdapter] :"+classname+" \t "+name+" \t  "+desc);			        
									
							}
	
	@Override
	public void visitCode() {
			try {
					super.visitCode();
					// Marks the start of the protected range used by the catch-all handler added
					// in visitMaxs, so the advice emitted by super.visitCode() runs before it.
					mv.visitLabel(tryStartLabel);
			} catch (AdviceSkipException ex) {
				return;
			}
	}
						
	@Override
	protected void onMethodEnter() {			
	            if(isJdbcConnectionMethod){
							// The flag starts as false, then the boolean returned by
							// jdbcConnectionMethodBegin(className, methodName, methodDesc)
							// replaces it.
							mv.visitInsn(Opcodes.ICONST_0);
							mv.visitVarInsn(Opcodes.ISTORE, flagLocal);
							mv.visitLdcInsn(className);
							mv.visitLdcInsn(methodName);
							mv.visitLdcInsn(methodDesc);
							mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer",
								"jdbcConnectionMethodBegin", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",false);
							mv.visitVarInsn(Opcodes.ISTORE, flagLocal);
	            }
			
	}

	@Override
	protected void onMethodExit(int opcode) {
			// Throw exits are left to the handler added in visitMaxs; an explicit throw inside the
			// body is caught there, so tracing it here too would report it twice.
			if (opcode != ATHROW) {
				emitConnectionEndTrace(opcode);
			}
	}
		
	// Wraps the whole method body in a catch-all handler that reports the exception and rethrows it
	@Override
	public void visitMaxs(int maxStack, int maxLocals) {
			try {
					Label endLabel = new Label();
					// The range runs from the label set in visitCode to the handler, and a null
					// type catches any Throwable, including one raised by the exit advice at a
					// normal return.
					mv.visitTryCatchBlock(tryStartLabel, endLabel,
							endLabel, null);
					mv.visitLabel(endLabel);
					// On entry to the handler, only the thrown object is on the stack; the trace
					// code duplicates it, so ATHROW still rethrows the original.
					emitConnectionEndTrace(ATHROW);
					mv.visitInsn(ATHROW);
					// Reported max stack is widened by four for the values the woven calls push;
					// max locals is forwarded unchanged.
					mv.visitMaxs(maxStack + 4, maxLocals);
			} catch (AdviceSkipException ex) {
			}
	}
	
	/**
	 * Expects the returned object or the thrown exception on top of the operand stack and leaves
	 * it there; all matched descriptors return reference types, so DUP copies an object reference.
	 */
	private final void  emitConnectionEndTrace(int opCode){

		 if(isJdbcConnectionMethod){
				// For a throw, recordSQLException first receives a copy of the exception plus the
				// names and the entry flag.
				if (opCode == ATHROW) {
							mv.visitInsn(DUP);
							mv.visitLdcInsn(className);
							mv.visitLdcInsn(methodName);
							mv.visitLdcInsn(methodDesc);
							mv.visitVarInsn(ILOAD,flagLocal);
							mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer",
									"recordSQLException",
									"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V",false);
				}
			     mv.visitInsn(DUP);
			     mv.visitLdcInsn(className);
			     mv.visitLdcInsn(methodName);
		         mv.visitLdcInsn(methodDesc);
		         mv.visitVarInsn(ILOAD,flagLocal);
		         // The exit opcode goes in as an int constant, e.g. ARETURN (176) from a normal
		         // return of a matched method, or ATHROW (191) from the handler.
		         mv.visitLdcInsn(opCode);
				 mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer",
							"jdbcConnectionMethodEnd", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V",false);
		}
		
	}
}
