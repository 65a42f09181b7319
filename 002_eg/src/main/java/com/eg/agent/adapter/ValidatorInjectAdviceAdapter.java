/*
 * Weaves validator hooks into methods whose names have an entry in CommonUtils.methodNames. On
 * entry, local slot 2 and the class, method and descriptor go to RootTracer.injectMethodBegin.
 * Each exit, normal or thrown, calls autoInstrumentValidator unless skipValidation is set. That
 * call gets local slot 0, slot 2, those names and a key from CommonUtils.sanitizeMethodKey. The
 * catch-all range opened in visitCode and closed in visitMaxs rethrows the exception after that
 * call.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.CommonUtils;
import com.eg.org.objectweb.asm.Label;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;

public class ValidatorInjectAdviceAdapter extends AdviceAdapter {
	private String methodName;
	private String className;
	private String methodDesc;
	private String methodKey;
	Label tryStartLabel =new Label();
	private boolean unusedFlag;
	private boolean skipValidation = false;
	
	
	public ValidatorInjectAdviceAdapter(int access, MethodVisitor mv, String methodName,
			String methodDesc, String className, int unusedAccess, boolean skipValidation) {
		super(Opcodes.ASM5, mv, access, methodName, methodDesc);

		this.className = className;
		this.methodName = methodName;
		this.methodDesc = methodDesc;
		this.skipValidation = skipValidation;
		// Computed once per visited method and embedded as a constant in the exit call.
		this.methodKey=CommonUtils.sanitizeMethodKey(methodName, methodDesc);
	}

	
	@Override
	public void visitCode() {
			try {
					super.visitCode();
					mv.visitLabel(tryStartLabel);
			} catch (ValidatorInjectSkipException ex) {
				return;
			}
	}
						
	@Override
	protected void onMethodEnter() {
		// The lookup uses only the name, so every overload with a listed name is instrumented
		// regardless of descriptor.
		if (CommonUtils.methodNames.get(this.methodName) != null) {
			// Slot 2 is read as an object reference; in an instance method whose first parameter
			// takes one slot, that is the second parameter.
			mv.visitVarInsn(ALOAD, 2);
			mv.visitLdcInsn(className);
			mv.visitLdcInsn(methodName);
			mv.visitLdcInsn(methodDesc);
			mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer", "injectMethodBegin",
					"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
					false);
		}
	}
		
	@Override
	protected void onMethodExit(int opcode) {
			// Exceptions skip the validator here and are routed through the handler in visitMaxs.
			if (opcode != ATHROW) {
				emitValidatorTrace(opcode);
			}
	}
		
	// Wraps the whole method body in a catch-all handler that rethrows
	@Override
	public void visitMaxs(int maxStack, int maxLocals) {
			try {
					Label endLabel = new Label();
					mv.visitTryCatchBlock(tryStartLabel, endLabel,
							endLabel, null);
					mv.visitLabel(endLabel);
					// The begin hook ignores skipValidation, but this call and the one in onMethodExit are
					// left out when it is set.
					emitValidatorTrace(ATHROW);
					mv.visitInsn(ATHROW);
					// Max stack is widened by four for the hook arguments; max locals is
					// unchanged.
					mv.visitMaxs(maxStack + 4, maxLocals);
			} catch (ValidatorInjectSkipException ex) {
			}
	}
	
	private final void emitValidatorTrace(int opCode) {
		try {
			if (CommonUtils.methodNames.get(this.methodName) != null
					&& !skipValidation) {

				
				// Slot 0 is passed first; in an instance method that is this. Nothing is
				// duplicated, so a return value or exception already on the stack stays under the
				// arguments.
				mv.visitVarInsn(ALOAD, 0);
				mv.visitVarInsn(ALOAD, 2);
				mv.visitLdcInsn(className);
				mv.visitLdcInsn(methodName);
				mv.visitLdcInsn(methodDesc);
				mv.visitLdcInsn(methodKey);

				mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer",
						"autoInstrumentValidator",
						"(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
						false);

			}
		} catch (ValidatorInjectSkipException ex) {
			return;
		}
	}
}
