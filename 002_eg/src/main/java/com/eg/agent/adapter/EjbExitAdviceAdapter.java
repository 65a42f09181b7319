/*
 * Weaves RootTracer hooks into each method it is given, except stub plumbing methods recognised by
 * descriptor and name from a static table. For traced methods, entry stores the boolean from
 * ejbExitCommonPointCutBegin in a new local. Normal returns call methodEnd with that flag and the
 * return opcode. A catch-all handler spanning the body calls recordSQLException and methodEnd
 * before rethrowing. Untraced methods still get the rethrowing handler but no hook calls.
 */
package com.eg.agent.adapter;

import java.util.HashMap;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.Label;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.Type;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;

public class EjbExitAdviceAdapter extends AdviceAdapter {
	private   String methodName;
	private   String className;
	private   String methodDesc;
	/**
	 * Boolean local allocated after the superclass constructor; written on entry and read by both
	 * exit paths.
	 */
	private int flagLocal = newLocal(Type.BOOLEAN_TYPE);
	/**
	 * Stays true unless the constructor finds a stub match; it gates all three emitted hook
	 * sequences.
	 */
	private boolean shouldTrace = true;
	Label tryStartLabel =new Label();
	
	
	
	public EjbExitAdviceAdapter(final int access, final MethodVisitor mv,
										final String name, final String desc, String classname,int level) {
									super(Opcodes.ASM5,mv, access, name, desc);
									this.className=classname;
									this.methodName=name;
									this.methodDesc=desc;
									
									// stub infrastructure methods are not traced
									String stubName=DESCRIPTOR_TO_STUB_NAME.get(this.methodDesc);
									if(stubName!=null && stubName.equals(name)){
										shouldTrace=false;
									}
									
									if(shouldTrace)
										 BtmLog.debugLogger.log(" [Ejb Common Exit Method AdviceAdapter] :"+classname+" \t "+name+" \t  "+desc);	
										 
							}
	
	/**
	 * Keyed by descriptor, so it holds one name per descriptor; the two orb entries have different
	 * descriptors, which lets both the getter and the setter be excluded.
	 */
	private static final HashMap<String,String> DESCRIPTOR_TO_STUB_NAME=new HashMap<String,String>();
	
	static {
		try {
				DESCRIPTOR_TO_STUB_NAME.put("()[Ljava/lang/String;","_ids");
				DESCRIPTOR_TO_STUB_NAME.put("(Lweblogic/rmi/internal/StubInfo;)V","ensureInitialized");
				DESCRIPTOR_TO_STUB_NAME.put("()Lweblogic/rmi/internal/StubInfo;","getStubInfo");
				DESCRIPTOR_TO_STUB_NAME.put("()Lweblogic/ejb/spi/BusinessHandle;","_WL_getBusinessObjectHandle");
				DESCRIPTOR_TO_STUB_NAME.put("()Lorg/omg/CORBA/Object;","thisObject");
				DESCRIPTOR_TO_STUB_NAME.put("()Ljava/rmi/Remote;","getTarget");
				DESCRIPTOR_TO_STUB_NAME.put("(Lorg/omg/CORBA/portable/Delegate;)V","_set_delegate");
				DESCRIPTOR_TO_STUB_NAME.put("()V","deactivate");
				DESCRIPTOR_TO_STUB_NAME.put("(Ljava/rmi/Remote;)V","setTarget");
				DESCRIPTOR_TO_STUB_NAME.put("(Ljava/lang/String;Lorg/omg/CORBA/portable/InputStream;Lorg/omg/CORBA/portable/ResponseHandler;)Lorg/omg/CORBA/portable/OutputStream;","_invoke");
				DESCRIPTOR_TO_STUB_NAME.put("()Lorg/omg/CORBA/ORB;","orb");
				DESCRIPTOR_TO_STUB_NAME.put("(Lorg/omg/CORBA/ORB;)V","orb");
			} catch (EjbExitSkipException ex) {
		}
		
	}

	@Override
	public void visitCode() {
			try {
					super.visitCode();
					mv.visitLabel(tryStartLabel);
			} catch (EjbExitSkipException ex) {
				return;
			}
	}
						
	@Override
	protected void onMethodEnter() {			
	     
			if(shouldTrace){			
							mv.visitInsn(Opcodes.ICONST_0);
							mv.visitVarInsn(Opcodes.ISTORE, flagLocal);
							mv.visitLdcInsn(className);
							mv.visitLdcInsn(methodName);
							mv.visitLdcInsn(methodDesc);
							mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer",
							"ejbExitCommonPointCutBegin",
							"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",false);	
					 
							mv.visitVarInsn(Opcodes.ISTORE, flagLocal);
			 }
					
	}

	@Override
	protected void onMethodExit(int opcode) {
			// Exception exits are reported only by the catch-all handler in visitMaxs.
			if (opcode != ATHROW) {
				emitEjbExitEndTrace(opcode);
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
					// In the handler, the exception is the only stack entry; it is duplicated for
					// recordSQLException and stays below methodEnd's arguments for the rethrow.
					emitEjbExitEndTrace(ATHROW);
					mv.visitInsn(ATHROW);
					// Max stack and locals are forwarded unchanged.
					mv.visitMaxs(maxStack, maxLocals);

			} catch (EjbExitSkipException ex) {
				return;
			}
	}
	
	/**
	 * methodEnd is called without the return value, so any return type works, including void.
	 */
	private final void  emitEjbExitEndTrace(int opCode){
		if(shouldTrace){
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
			     mv.visitLdcInsn(className);
			     mv.visitLdcInsn(methodName);
		         mv.visitLdcInsn(methodDesc);
		         mv.visitVarInsn(ILOAD,flagLocal);
		         // The opcode is the return instruction being advised, or ATHROW when called from
		         // the handler.
		         mv.visitLdcInsn(opCode);
				 mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer", "methodEnd", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V",false);
		}
		
	}
}
