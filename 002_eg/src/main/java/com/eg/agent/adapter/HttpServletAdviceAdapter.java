/*
 * Instruments one method so each call is reported to RootTracer. The entry advice calls a static
 * begin method and keeps its boolean result in a fresh local. Every normal return calls the
 * matching end method with that boolean and the return opcode. A catch-all handler appended after
 * the body reports the exception and the end, then rethrows. visitCode places the entry advice and
 * tryStartLabel, onMethodExit runs at each return in the body, and visitMaxs closes the range, so
 * resultLocal and tryStartLabel link the three steps.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.Label;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.Type;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;

/**
 * Advice Adapter for the Servlet methods
 */
public class HttpServletAdviceAdapter extends AdviceAdapter {
	private String methodName;
	private String ownerName;
	private String methodDesc;
	private boolean isHttpServlet = false;
	/**
	 * Slot index from newLocal that carries the begin call's result to every end call; the
	 * injected code writes and reads it through this.mv directly.
	 */
	private int resultLocal = newLocal(Type.BOOLEAN_TYPE);
	Label tryStartLabel = new Label();

	public HttpServletAdviceAdapter(final int access, final MethodVisitor mv, final String name, final String desc, final String owner, final String servletType, final int version) {
		super(Opcodes.ASM5, mv, access, name, desc);
		ownerName = owner;
		methodName = name;
		methodDesc = desc;
		// servletType must not be null; any value other than exactly "HTTPSERVLET" selects the
		// pojoMethodBegin and pojoMethodEnd calls instead.
		if (servletType.equals("HTTPSERVLET")) {
			isHttpServlet = true;
		} else {
			isHttpServlet = false;
		}
		BtmLog.debugLogger.log(" [HTTP-Servlet MethodAdviceAdapter] :" + owner + " \t " + name + " \t  " + desc);
	}

	/**
	 * AdviceAdapter calls onMethodEnter inside super.visitCode for non-constructors, so
	 * tryStartLabel comes after the begin call. The catch-all range then covers only the original
	 * body.
	 */
	@Override
	public void visitCode() {
		try {
			super.visitCode();
			this.mv.visitLabel(tryStartLabel);
		} catch (HttpServletAbortException ex) {

		}
	}

	@Override
	protected void onMethodEnter() {
		if (isHttpServlet) {
			this.mv.visitInsn(ICONST_0);
			this.mv.visitVarInsn(ISTORE, resultLocal);
			// Slots 0 to 2 hold this and the first two arguments, so this branch needs an instance
			// method whose first two parameters are references.
			this.mv.visitVarInsn(ALOAD, 0);
			this.mv.visitVarInsn(ALOAD, 1);
			this.mv.visitVarInsn(ALOAD, 2);
			this.mv.visitLdcInsn(ownerName);
			this.mv.visitLdcInsn(methodName);
			this.mv.visitLdcInsn(methodDesc);
			this.mv.visitLdcInsn("HTTPSERVLET");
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
	}

	@Override
	protected void onMethodExit(final int opcode) {
		// exceptional exits are handled by the catch block added in visitMaxs
		if (opcode != ATHROW) {
			// A throw inside the body lands in the handler added by visitMaxs, so calling the end
			// advice here as well would report that exit twice.
			emitMethodEnd(opcode);
		}
	}

	@Override
	public void visitMaxs(final int maxStack, final int maxLocals) {
		try{
			Label handler = new Label();
			// The range ends at the handler label, so the handler's own code lies outside it and
			// an exception from the end advice is not caught again by the same handler.
			this.mv.visitTryCatchBlock(tryStartLabel, handler, handler, null);// handle exception
			this.mv.visitLabel(handler); // handle ex
			emitMethodEnd(ATHROW);
			this.mv.visitInsn(ATHROW);
			this.mv.visitMaxs(maxStack + 4, maxLocals);
		}catch (HttpServletAbortException ex){

		}
	}

	private final void emitMethodEnd(final int opcode) {
		if (isHttpServlet) {
			if (opcode == Opcodes.ATHROW) {
				// The thrown object is on the stack; DUP keeps one copy for the final ATHROW while
				// the recording call consumes the other.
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
			// Pushes the exit opcode as an int, for example 177 for RETURN in a void method, or
			// 191 when reached from the handler.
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
