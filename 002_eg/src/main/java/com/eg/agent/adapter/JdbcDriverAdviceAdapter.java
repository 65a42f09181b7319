/*
 * Weaves RootTracer hooks into JDBC driver connect methods. Only a method named connect with the
 * (String, Properties) descriptor returning java.sql.Connection gets the hooks. Entry stores the
 * boolean from jdbcConnectionMethodBegin in a new local. Normal returns pass the returned
 * connection, flag and opcode to jdbcConnectionMethodEnd. A catch-all handler spanning the body
 * reports the exception through recordSQLException and jdbcConnectionMethodEnd before rethrowing.
 * Every other method only gets the rethrowing handler.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.Label;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.Type;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;

public class JdbcDriverAdviceAdapter extends AdviceAdapter {
	private   String methodName;
	private   String className;
	private   String methodDesc;
	private   boolean isConnectMethod;
	private  final static String CONNECT_DESC="(Ljava/lang/String;Ljava/util/Properties;)Ljava/sql/Connection;";
	private int flagLocal = newLocal(Type.BOOLEAN_TYPE);
	Label tryStartLabel =new Label();

	public JdbcDriverAdviceAdapter(final int access, final MethodVisitor mv,
										final String name, final String desc, String classname,int level) {
									super(Opcodes.ASM5,mv, access, name, desc);
									this.className=classname;
									this.methodName=name;
									this.methodDesc=desc;
									isConnectMethod=false;
									// Both the name and the exact descriptor must match; a connect
									// method taking only a String stays untraced.
									if(methodName.equals("connect")){
										if(methodDesc.equals(CONNECT_DESC)){
											isConnectMethod=true;	
										}
									}
									BtmLog.debugLogger.log("[JDBC-Driver MethodAdviceAdapter] :"+classname+" \t "+name+" \t  "+desc);				        
							}
	
	@Override
	public void visitCode() {
			try {
					super.visitCode();
					mv.visitLabel(tryStartLabel);
			} catch (JdbcDriverSkipException ex) {
				return;
			}
	}
						
	@Override
	protected void onMethodEnter() {			

	            if(isConnectMethod){
							mv.visitInsn(Opcodes.ICONST_0);
							mv.visitVarInsn(Opcodes.ISTORE, flagLocal);
							mv.visitLdcInsn(className);
							mv.visitLdcInsn(methodName);
							mv.visitLdcInsn(methodDesc);
							mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer",
									"jdbcConnectionMethodBegin", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",false);					
							// The begin hook's result overwrites the false stored above, so the
							// exit hooks see it.
							mv.visitVarInsn(Opcodes.ISTORE, flagLocal);
	            }
			
	}

	@Override
	protected void onMethodExit(int opcode) {
			// Exception exits are reported only by the catch-all handler in visitMaxs.
			if (opcode != ATHROW) {
				emitJdbcDriverEndTrace(opcode);
			}
	}
		
	// Wraps the whole method body in a catch-all handler that reports the exception and rethrows it
	@Override
	public void visitMaxs(int maxStack, int maxLocals) {
			try {
					Label endLabel = new Label();
					mv.visitTryCatchBlock(tryStartLabel, endLabel,
							endLabel, null);
					mv.visitLabel(endLabel);
					emitJdbcDriverEndTrace(ATHROW);
					mv.visitInsn(ATHROW);
					// Max stack is widened by four for the pushed hook arguments; max locals is
					// unchanged.
					mv.visitMaxs(maxStack + 4, maxLocals);
			} catch (JdbcDriverSkipException ex) {
				return;
			}
	}
	
	/**
	 * Both calls receive a duplicate of the top reference: the Connection on a normal return, or
	 * the exception in the handler. The original stays for ARETURN or ATHROW.
	 */
	private final void  emitJdbcDriverEndTrace(int opCode){
		try {
		 if(isConnectMethod){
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
		         // The opcode is passed as an int, e.g. ARETURN (176) for a normal return or
		         // ATHROW (191) from the handler.
		         mv.visitLdcInsn(opCode);
				 mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer",
							"jdbcConnectionMethodEnd", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V",false);
		}
		} catch (JdbcDriverSkipException ex) {
			return;
		}
    
	}
}
