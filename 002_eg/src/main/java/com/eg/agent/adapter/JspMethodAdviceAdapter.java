/*
 * Rewrites JSP methods so RootTracer reports entry points. When the caller flags a method as an
 * entry point, its start calls topComponentMethodBegin with the receiver, first two arguments,
 * names and a "JSP" tag. Its end calls topComponentMethodEnd with the saved boolean result.
 * Returns are handled in onMethodExit; visitMaxs appends a catch-all handler that records the
 * exception, reports the end and rethrows. Methods not flagged get only that rethrowing handler.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.Label;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.Type;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;

public class JspMethodAdviceAdapter extends AdviceAdapter {

	private String methodName;
	private String className;
	private String methodDesc;
	private boolean isEntryPoint;
	private int resultLocal = newLocal(Type.BOOLEAN_TYPE);
	Label startLabel = new Label();

	public JspMethodAdviceAdapter(int access, MethodVisitor mv, String name, String desc, String owner,
			boolean isEntryPoint, int version) {
		super(Opcodes.ASM5, mv, access, name, desc);
		this.className = owner;
		this.methodName = name;
		this.methodDesc = desc;
		this.isEntryPoint = isEntryPoint;

		BtmLog.debugLogger.log(" [JSP MethodAdviceAdapter] :" + owner + " \t " + name + " \t  " + desc + "  "
				+ isEntryPoint);
	}

	@Override
	public void visitCode() {
		try {
			super.visitCode();
			// Placed after super.visitCode(), which for non-constructors has already emitted the
			// entry advice, so the handler range excludes it.
			mv.visitLabel(startLabel);
		} catch (JspAdapterException je) {
		}

	}

	@Override
	protected void onMethodEnter() {
		if (isEntryPoint) {
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, resultLocal);
			
			// Slots 0 to 2 are loaded as references, which needs an instance method whose first
			// two parameters are objects.
			mv.visitVarInsn(Opcodes.ALOAD, 0);

			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitVarInsn(Opcodes.ALOAD, 2);
			mv.visitLdcInsn(className); // LDC
			mv.visitLdcInsn(methodName); // LDC
			mv.visitLdcInsn(methodDesc); // LDC
			mv.visitLdcInsn("JSP"); // LDC
			mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer", "topComponentMethodBegin",
					"(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",
					false);
			mv.visitVarInsn(ISTORE, resultLocal); // iconst_0 / iconst_1
		}
	}

	@Override
	protected void onMethodExit(int opcode) {
		// Throws are left to the handler, whose range covers every body instruction, so each exit
		// is reported once.
		if (opcode != ATHROW) {
			emitExitAdvice(opcode);
		}
	}

	@Override
	public void visitMaxs(int maxStack, int maxLocal) {
		try {
			Label endLabel = new Label();
			mv.visitTryCatchBlock(startLabel, endLabel, endLabel, null);
			mv.visitLabel(endLabel);

			// Handler entry has the exception on the stack; the advice duplicates it for the
			// record call, and the rethrow below uses the original.
			emitExitAdvice(ATHROW);
			mv.visitInsn(ATHROW);

			// Four extra stack slots allow for the injected operands.
			mv.visitMaxs(maxStack + 4, maxLocal);
		} catch (JspAdapterException e) {
		}
	}

	private final void emitExitAdvice(int opcode) {

		if (isEntryPoint) {
			if (opcode == ATHROW) {
				mv.visitInsn(DUP);
				mv.visitLdcInsn(className); // LDC
				mv.visitLdcInsn(methodName); // LDC
				mv.visitLdcInsn(methodDesc); // LDC
				mv.visitVarInsn(ILOAD, resultLocal); 
				mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer", "recordEntryPointException",
						"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", false);
			}

			mv.visitVarInsn(Opcodes.ALOAD, 0);

			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitVarInsn(Opcodes.ALOAD, 2);
			mv.visitLdcInsn(className); // LDC
			mv.visitLdcInsn(methodName); // LDC
			mv.visitLdcInsn(methodDesc); // LDC
			mv.visitVarInsn(ILOAD, resultLocal);

			mv.visitLdcInsn(opcode); // LDC
			mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer", "topComponentMethodEnd",
					"(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V",
					false);

		}

	}

}
