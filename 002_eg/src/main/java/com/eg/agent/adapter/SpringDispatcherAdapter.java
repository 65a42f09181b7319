/*
 * Adds RootTracer calls around two methods picked by exact name and descriptor:
 * doService(HttpServletRequest, HttpServletResponse) and render(ModelAndView, HttpServletRequest,
 * HttpServletResponse). At entry, doService reports this, request, response, its identity and the
 * SpringDispatcher tag through topComponentMethodBegin. Render reports its identity and
 * SpringRender through renderMethodBegin. Either boolean result is kept in statusLocal. Each
 * normal return, and a catch-all handler added in visitMaxs, emits the matching end call with that
 * result and the exit opcode; the handler first records the exception and then rethrows it. Other
 * methods get only the label and the rethrowing handler.
 */
package com.eg.agent.adapter;

import com.eg.org.objectweb.asm.Opcodes;

public class SpringDispatcherAdapter extends com.eg.org.objectweb.asm.commons.AdviceAdapter {

	private String methodName;
	private String className;
	private String descriptor;
	private boolean isDoService = false, isRender = false;

	private static final String DO_SERVICE_DESC = "(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V";
	private static final String RENDER_DESC = "(Lorg/springframework/web/servlet/ModelAndView;Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V";

	private int statusLocal = this.newLocal(com.eg.org.objectweb.asm.Type.INT_TYPE);

	com.eg.org.objectweb.asm.Label tryStartLabel;

	public SpringDispatcherAdapter(final int access, final com.eg.org.objectweb.asm.MethodVisitor mv, String name, String desc,
	                               String owner, int version) {
		super(Opcodes.ASM5, mv, access, name, desc);
		this.tryStartLabel = new com.eg.org.objectweb.asm.Label();
		this.className = owner;
		this.methodName = name;
		this.descriptor = desc;
		// The descriptor must match exactly, so for example a doService overload with other
		// parameter types leaves both flags false and gets no tracer calls.
		if (name.equals("doService") && desc.equals(DO_SERVICE_DESC)) {
			this.isDoService = true;
		} else if (name.equals("render") && desc.equals(RENDER_DESC)) {
			this.isRender = true;
		}
		com.eg.methodtrace.BtmLog.debugLogger
				.log("[SpringService MethodAdviceAdapter] :" + owner + " \t " + name + " \t  " + desc);

	}

	@Override
	public void visitCode() {
		try {
			super.visitCode();
			this.mv.visitLabel(tryStartLabel);
		} catch (com.eg.agent.adapter.SpringDispatcherAbortException e) {

		}
	}

	@Override
	protected void onMethodEnter() {
		if (this.isDoService) {

			// The local is zeroed first, then overwritten by the boolean that
			// topComponentMethodBegin returns.
			this.mv.visitInsn(Opcodes.ICONST_0);
			this.mv.visitVarInsn(Opcodes.ISTORE, statusLocal);

			// ALOAD this, request, response
			this.mv.visitVarInsn(Opcodes.ALOAD, 0);
			this.mv.visitVarInsn(Opcodes.ALOAD, 1);
			this.mv.visitVarInsn(Opcodes.ALOAD, 2);

			this.mv.visitLdcInsn(this.className);
			this.mv.visitLdcInsn(this.methodName);
			this.mv.visitLdcInsn(this.descriptor);
			this.mv.visitLdcInsn("SpringDispatcher"); // component type
			this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",

					"topComponentMethodBegin",
					"(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",
					false);
			this.mv.visitVarInsn(Opcodes.ISTORE, statusLocal);

		} else if (this.isRender) {

			this.mv.visitInsn(Opcodes.ICONST_0);
			this.mv.visitVarInsn(Opcodes.ISTORE, statusLocal);

			// Unlike doService, render passes no object arguments to the tracer, only the method
			// identity and the SpringRender tag.
			this.mv.visitLdcInsn(this.className);
			this.mv.visitLdcInsn(this.methodName);
			this.mv.visitLdcInsn(this.descriptor);
			this.mv.visitLdcInsn("SpringRender"); // component
																	// type
			this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",

					"renderMethodBegin",
					"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", false);
			this.mv.visitVarInsn(Opcodes.ISTORE, statusLocal);
		}

	}

	@Override
	protected void onMethodExit(final int opcode) {
		// ATHROW exits are skipped here so that exceptions thrown in the body are traced once, by
		// the catch-all handler.
		if (opcode != Opcodes.ATHROW) {
			this.emitExitTrace(opcode);
		}
	}

	@Override
	public void visitMaxs(final int maxStack, final int maxLocals) {
		// catch-all handler over the method body: traces the exit and rethrows
		try {
			com.eg.org.objectweb.asm.Label handlerStart = new com.eg.org.objectweb.asm.Label();
			// The range runs from tryStartLabel to handlerStart, covering the original body but
			// not the handler itself, so the handler's own rethrow is not caught again.
			this.mv.visitTryCatchBlock(tryStartLabel, handlerStart, handlerStart, null);
			this.mv.visitLabel(handlerStart);

			// On handler entry the stack holds only the caught throwable; the DUP in emitExitTrace
			// gives recordEntryPointException a copy and leaves the original for the ATHROW below.
			this.emitExitTrace(Opcodes.ATHROW);
			this.mv.visitInsn(Opcodes.ATHROW);
			this.mv.visitMaxs(maxStack + 4, maxLocals);
		} catch (com.eg.agent.adapter.SpringDispatcherAbortException e) {
		}

	}

	/**
	 * Called before each normal return of the body and once from the catch-all handler. For ATHROW
	 * it first reports the exception on top of the stack, then emits the end call with the begin
	 * result read back from statusLocal.
	 */
	private final void emitExitTrace(final int opcode) {
		// generate code to emit a trace exit
		try {
			if (this.isDoService) {
				if (opcode == Opcodes.ATHROW) {
					this.mv.visitInsn(Opcodes.DUP); // DUP the exception
					// Load method info
					this.mv.visitLdcInsn(this.className);
					this.mv.visitLdcInsn(this.methodName);
					this.mv.visitLdcInsn(this.descriptor);
					// Load begin result
					this.mv.visitVarInsn(Opcodes.ILOAD, statusLocal);
					this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",
							"recordEntryPointException", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", false);
				}

				// Load Root Param
				this.mv.visitVarInsn(Opcodes.ALOAD, 0);
				this.mv.visitVarInsn(Opcodes.ALOAD, 1);
				this.mv.visitVarInsn(Opcodes.ALOAD, 2);
				// Load method info
				this.mv.visitLdcInsn(this.className);

				this.mv.visitLdcInsn(this.methodName);
				this.mv.visitLdcInsn(this.descriptor);
				// Load begin result
				this.mv.visitVarInsn(Opcodes.ILOAD, statusLocal);
				// exit opcode
				this.mv.visitLdcInsn(opcode);
				// call RootTracer
				this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",
						"topComponentMethodEnd",

						"(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V",
						false);

			} else if (this.isRender) {
				// The render end call, methodEnd, takes no this, request or response, which
				// matches renderMethodBegin at entry.
				if (opcode == Opcodes.ATHROW) {
					this.mv.visitInsn(Opcodes.DUP);
					this.mv.visitLdcInsn(this.className);
					this.mv.visitLdcInsn(this.methodName);
					this.mv.visitLdcInsn(this.descriptor);
					this.mv.visitVarInsn(Opcodes.ILOAD, statusLocal);
					this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",
							"recordEntryPointException",
							"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", false);
				}

				this.mv.visitLdcInsn(this.className);
				this.mv.visitLdcInsn(this.methodName);
				this.mv.visitLdcInsn(this.descriptor);
				this.mv.visitVarInsn(Opcodes.ILOAD, statusLocal);
				// The exit opcode is pushed as an int constant, e.g. RETURN (177) for a normal
				// return of these void methods or ATHROW (191) from the handler.
				this.mv.visitLdcInsn(opcode);
				this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "methodEnd",
						"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
			}
		} catch (SpringDispatcherAbortException e) {

		}
	}

}
