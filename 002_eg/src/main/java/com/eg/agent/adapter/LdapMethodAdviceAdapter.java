/*
 * Wraps every visited method with LDAP tracing. On entry it passes the class name, method name and
 * descriptor to ldapPointCutMethodBegin and keeps the boolean it returns in a new local. Each
 * return calls methodEnd with that flag and the return opcode. A catch-all handler added in
 * visitMaxs first passes the exception to recordPOJOException, then calls methodEnd with ATHROW
 * and rethrows. Unlike the JSF and JSP adapters, no receiver or arguments are read.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.Label;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.Type;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;

public class LdapMethodAdviceAdapter extends AdviceAdapter {

	private String methodName;
	private String className;
	private String methodDesc;
	/**
	 * Holds the begin call's result for use on every exit path.
	 */
	private int resultLocal = newLocal(Type.BOOLEAN_TYPE);
	Label startLabel = new Label();

	public LdapMethodAdviceAdapter(int access, MethodVisitor mv, String name, String desc, String owner, int version) {
		super(Opcodes.ASM5, mv, access, name, desc);
		this.className = owner;
		this.methodName = name;
		this.methodDesc = desc;

		BtmLog.debugLogger.log(" [LDAP Method AdviceAdapter] :" + owner + " \t " + name + " \t  " + desc);
	}

	@Override
	public void visitCode() {
		try {
			super.visitCode();
			mv.visitLabel(startLabel);
		} catch (LdapAdapterException je) {
		}
	}

	@Override
	protected void onMethodEnter() {
		try {

			// Initialized to false, then replaced by the begin call's return value.
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, resultLocal);

			mv.visitLdcInsn(className); // LDC
			mv.visitLdcInsn(methodName); // LDC
			mv.visitLdcInsn(methodDesc); // LDC
			mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer", "ldapPointCutMethodBegin",
					"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z" , false);

			mv.visitVarInsn(ISTORE, resultLocal); // iconst_0 / iconst_1
		} catch (LdapAdapterException e) {
		}
	}

	@Override
	protected void onMethodExit(int opcode)

	{
		if (opcode != ATHROW)

		{
			emitExitAdvice(opcode);
		}
	}

	@Override
	public void visitMaxs(int maxStack, int maxLocal) {
		try {
			Label endLabel = new Label();
			mv.visitTryCatchBlock(startLabel, endLabel, endLabel, null);
			mv.visitLabel(endLabel);

			emitExitAdvice(ATHROW);
			mv.visitInsn(ATHROW);

			// Stack and local sizes are passed on as received.
			mv.visitMaxs(maxStack, maxLocal);
		} catch (LdapAdapterException e) {
		}
	}

	private final void emitExitAdvice(int opcode) {
		if (opcode == ATHROW) {
			// DUP leaves the original exception beneath the call's arguments so the rethrow in
			// visitMaxs still has it.
			mv.visitInsn(DUP);
			mv.visitLdcInsn(className); // LDC
			mv.visitLdcInsn(methodName); // LDC
			mv.visitLdcInsn(methodDesc); // LDC
			mv.visitVarInsn(ILOAD, resultLocal); 
			mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer", "recordPOJOException",
					"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V" , false);
		}

		mv.visitLdcInsn(className); // LDC
		mv.visitLdcInsn(methodName); // LDC
		mv.visitLdcInsn(methodDesc); // LDC
		mv.visitVarInsn(ILOAD, resultLocal); 

		// Pushed as an int constant, e.g. ATHROW (191) from the handler.
		mv.visitLdcInsn(opcode); // LDC
		mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer", "methodEnd",
				"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V" , false);
	}

}
