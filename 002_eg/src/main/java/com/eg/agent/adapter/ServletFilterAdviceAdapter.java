/*
 * Instruments one method of a filter class. doFilter(ServletRequest, ServletResponse, FilterChain)
 * is reported to RootTracer as a "FILTER" top component, and any other method goes through
 * pojoMethodBegin and pojoMethodEnd. The entry advice stores the begin call's boolean in a new
 * local. Each normal return passes that boolean with the return opcode to the end call. A handler
 * appended after the body records the exception, calls the end method with ATHROW and rethrows.
 * visitCode places the entry advice before tryStartLabel, and visitMaxs closes the catch-all range
 * that starts at that label.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.Label;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.Type;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;

/**
 * Advice Adapter for the Servlet filter methods
 */
public class ServletFilterAdviceAdapter extends AdviceAdapter {
	private String methodName;
	private String ownerName;
	private String methodDesc;
	private boolean isDoFilter;
	/**
	 * Slot from newLocal carrying the begin call's result to every end call; the injected code
	 * writes and reads it through this.mv directly.
	 */
	private int resultLocal = newLocal(Type.BOOLEAN_TYPE);
	private static final String FILTER_DESC="(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;Ljavax/servlet/FilterChain;)V";
	Label tryStartLabel = new Label();

	public ServletFilterAdviceAdapter(final int access, final MethodVisitor mv, final String name, final String desc, final String owner, final int version) {
		super(Opcodes.ASM5, mv, access, name, desc);
		ownerName = owner;
		methodName = name;
		methodDesc = desc;
		// Name and full descriptor must both match, so a doFilter overload with other parameter
		// types takes the pojo branch.
		if (name.equals("doFilter") && desc.equals(FILTER_DESC)) {
			isDoFilter = true;
		} else {
			isDoFilter = false;
		}
		BtmLog.debugLogger.log(" [ServletFilter MethodAdviceAdapter] :" + owner + " \t " + name + " \t  " + desc);
	}

	/**
	 * AdviceAdapter runs onMethodEnter inside super.visitCode for non-constructors, so
	 * tryStartLabel is placed after the begin call. The catch-all range therefore covers the
	 * original body but not the entry advice.
	 */
	@Override
	public void visitCode() {
		try {
			super.visitCode();
			this.mv.visitLabel(tryStartLabel);
		} catch (ServletFilterAbortException ex) {

		}
	}

	@Override
	protected void onMethodEnter() {
		try {
			if (isDoFilter) {
				// Both branches assign resultLocal, so every later ILOAD of it in emitMethodEnd
				// reads a value that has been set.
				this.mv.visitInsn(ICONST_0);
				this.mv.visitVarInsn(ISTORE, resultLocal);
				// Slots 1 and 2 are the request and response; the FilterChain in slot 3 is not
				// passed to the tracer.
				this.mv.visitVarInsn(ALOAD, 0);
				this.mv.visitVarInsn(ALOAD, 1);
				this.mv.visitVarInsn(ALOAD, 2);
				this.mv.visitLdcInsn(ownerName);
				this.mv.visitLdcInsn(methodName);
				this.mv.visitLdcInsn(methodDesc);
				this.mv.visitLdcInsn("FILTER");
				this.mv.visitMethodInsn(Opcodes.INVOKESTATIC,"com/eg/agent/trace/RootTracer","topComponentMethodBegin","(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",false);
				this.mv.visitVarInsn(ISTORE, resultLocal);

			} else {
				this.mv.visitInsn(ICONST_0);
				this.mv.visitVarInsn(ISTORE, resultLocal);
				this.mv.visitLdcInsn(ownerName);
				this.mv.visitLdcInsn(methodName);
				this.mv.visitLdcInsn(methodDesc);
				this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "pojoMethodBegin", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",false);
				this.mv.visitVarInsn(ISTORE, resultLocal);
			}
		} catch (ServletFilterAbortException e) {

		}
	}

	@Override
	protected void onMethodExit(final int opcode) {
		// exceptional exits are handled by the catch block added in visitMaxs
		if (opcode != ATHROW) {
			// A throw in the body reaches the handler, so calling the end advice here too would
			// report that exit twice.
			emitMethodEnd(opcode);
		}
	}

	/**
	 * This is called after the whole body, so the handler is appended at the end of the method. A
	 * null type catches every Throwable from tryStartLabel up to the handler. The stack limit is
	 * raised for the values the advice pushes.
	 */
	@Override
	public void visitMaxs(final int maxStack, final int maxLocals) {
		try {
			Label handler = new Label();
			// The range ends at the handler label, so the handler's own instructions are not
			// covered and an exception from the end advice is not caught by the same handler.
			this.mv.visitTryCatchBlock(tryStartLabel, handler, handler, null);// handle exception
			this.mv.visitLabel(handler); // handle ex
			emitMethodEnd(ATHROW);
			this.mv.visitInsn(ATHROW);
			this.mv.visitMaxs(maxStack + 4, maxLocals);
		} catch (ServletFilterAbortException ex) {

		}
	}

	private final void emitMethodEnd(final int opcode) {
		if (isDoFilter) {
			if (opcode == Opcodes.ATHROW) {
				// DUP leaves a copy of the caught exception for the ATHROW emitted in visitMaxs
				// after the recording call consumes the other.
				this.mv.visitInsn(DUP);
				this.mv.visitLdcInsn(ownerName);
				this.mv.visitLdcInsn(methodName);
				this.mv.visitLdcInsn(methodDesc);
				this.mv.visitVarInsn(ILOAD, resultLocal);
				this.mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer", "recordEntryPointException", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", false);
			}
			this.mv.visitVarInsn(ALOAD, 0);
			this.mv.visitVarInsn(ALOAD, 1);
			this.mv.visitVarInsn(ALOAD, 2);
			this.mv.visitLdcInsn(ownerName);
			this.mv.visitLdcInsn(methodName);
			this.mv.visitLdcInsn(methodDesc);
			this.mv.visitVarInsn(ILOAD, resultLocal);
			// Exit opcode as an int, for example 177 after a normal RETURN from doFilter, or 191
			// on the handler path.
			this.mv.visitLdcInsn(opcode);
			this.mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer", "topComponentMethodEnd", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
		} else {
			if (opcode == Opcodes.ATHROW) {
				this.mv.visitInsn(DUP);
				this.mv.visitLdcInsn(ownerName);
				this.mv.visitLdcInsn(methodName);
				this.mv.visitLdcInsn(methodDesc);
				this.mv.visitVarInsn(ILOAD, resultLocal);
				this.mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer", "recordPOJOException", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", false);
			}
			this.mv.visitLdcInsn(ownerName);
			this.mv.visitLdcInsn(methodName);
			this.mv.visitLdcInsn(methodDesc);
			this.mv.visitVarInsn(ILOAD, resultLocal);
			this.mv.visitLdcInsn(opcode);
			this.mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer", "pojoMethodEnd", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);

		}

	}

}
