/*
 * Weaves RootTracer calls, tagged with a point-cut name, around every method this adapter is
 * given, with no name or descriptor filter. Entry advice stores the boolean from
 * customPointCutMethodBegin in a new local. Each normal return calls methodEnd with that flag and
 * the return opcode. A catch-all handler, opened in visitCode and closed in visitMaxs, calls
 * recordPOJOException and methodEnd before rethrowing. The return value is never passed to the end
 * hook.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.Label;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.Type;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;

public class CustomPointCutAdviceAdapter extends AdviceAdapter {
	private   String methodName;
	private   String className;
	private   String methodDesc;
	/**
	 * Boolean local allocated after the superclass constructor; written by the entry advice and
	 * read by both exit paths.
	 */
	private int flagLocal = newLocal(Type.BOOLEAN_TYPE);
	private String pointCutName;
	Label tryStartLabel =new Label();
	
	public CustomPointCutAdviceAdapter(final int access, final MethodVisitor mv,
										final String name, final String desc, String classname,int level,String pointCutName) {
									super(Opcodes.ASM5,mv, access, name, desc);
									this.className=classname;
									this.methodName=name;
									this.methodDesc=desc;
								    this.pointCutName=pointCutName;
      			        
							BtmLog.debugLogger.log(" [Custom PC Method AdviceAdapter] :"+classname+" \t "+name+" \t  "+desc);		
							}
	
	
	@Override
	public void visitCode() {
			try {
					super.visitCode();
					// For ordinary methods AdviceAdapter emits the entry advice inside
					// super.visitCode(), so this label marks the point just after it.
					mv.visitLabel(tryStartLabel);
			} catch (CustomPointCutSkipException ex) {
				return;
			}
	}
						
	@Override
	protected void onMethodEnter() {
	
	         try {
							mv.visitInsn(Opcodes.ICONST_0);
							mv.visitVarInsn(Opcodes.ISTORE, flagLocal);
							mv.visitLdcInsn(className);
							mv.visitLdcInsn(methodName);
							mv.visitLdcInsn(methodDesc);
							// The point-cut name is the fourth argument, after class, method and
							// descriptor.
							mv.visitLdcInsn(pointCutName);
							mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer",
							"customPointCutMethodBegin",
							"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",false);	
					 
							mv.visitVarInsn(Opcodes.ISTORE, flagLocal);
					
	 
	         }catch(CustomPointCutSkipException ex){
	        	  return;
	         }
						
	}

	@Override
	protected void onMethodExit(int opcode) {
			// Exception exits are reported only by the catch-all handler in visitMaxs.
			if (opcode != ATHROW) {
				emitPojoEndTrace(opcode);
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
					// Here methodEnd receives ATHROW as the opcode, which tells the exception path
					// apart from normal returns.
					emitPojoEndTrace(ATHROW);
					mv.visitInsn(ATHROW);
					// Max stack and locals are forwarded unchanged.
					mv.visitMaxs(maxStack, maxLocals);
					
			} catch (CustomPointCutSkipException ex) {
				return;
			} 
	}
	
	/**
	 * On a throw, the exception is duplicated only for recordPOJOException; methodEnd takes no
	 * object, so the value below its arguments is left for the following return or ATHROW.
	 */
	private final void  emitPojoEndTrace(int opCode){

				if (opCode == ATHROW) {
							mv.visitInsn(DUP);
							mv.visitLdcInsn(className);
							mv.visitLdcInsn(methodName);
							mv.visitLdcInsn(methodDesc);
							mv.visitVarInsn(ILOAD,flagLocal);
							mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer",
									"recordPOJOException",
									"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V",false);
				}
			     // Nothing on the stack is consumed, so this works for any return type, including
			     // a void RETURN.
			     mv.visitLdcInsn(className);
			     mv.visitLdcInsn(methodName);
		         mv.visitLdcInsn(methodDesc);
		         mv.visitVarInsn(ILOAD,flagLocal);
		         mv.visitLdcInsn(opCode);
				 mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer",
							"methodEnd", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V",false);
		
	}
}
