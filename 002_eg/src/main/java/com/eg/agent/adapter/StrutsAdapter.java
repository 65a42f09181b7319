package com.eg.agent.adapter;

import com.eg.org.objectweb.asm.Opcodes;

/**
 * Unlike the other adapters, it instruments every method it is given, whatever its name or
 * descriptor.
 */
public class StrutsAdapter extends com.eg.org.objectweb.asm.commons.AdviceAdapter {

	private String methodName;
	private String className;
	private String descriptor;

	/**
	 * Holds the boolean returned by topComponentMethodBegin until the exit trace.
	 */
	private int statusLocal = this.newLocal(com.eg.org.objectweb.asm.Type.INT_TYPE);

	com.eg.org.objectweb.asm.Label tryStartLabel;

	/**
	 * .ctor
	 *
	 * @param access
	 *            - access code.
	 * @param mv
	 *            - method visitor.
	 * @param name
	 *            - name.
	 * @param desc
	 *            - desc.
	 * @param owner
	 *            - owner class name.
	 */
	public StrutsAdapter(final int access, final com.eg.org.objectweb.asm.MethodVisitor mv, String name, String desc, String owner,
	                     int version) {
		super(Opcodes.ASM5, mv, access, name, desc);
		this.tryStartLabel = new com.eg.org.objectweb.asm.Label();
		this.className = owner;
		this.methodName = name;
		this.descriptor = desc;

		com.eg.methodtrace.BtmLog.debugLogger
				.log("[Structs MethodAdviceAdapter] :" + owner + " \t " + name + " \t  " + desc);

	}

	@Override
	public void visitCode() {
		try {
			super.visitCode();
			// Starts the range the catch-all handler covers, after the entry code.
			this.mv.visitLabel(tryStartLabel);
		} catch (com.eg.agent.adapter.StrutsAbortException e) {

		}
	}

	@Override
	protected void onMethodEnter() {

		// call the root tracer to record the method begin and keep its result
		// in statusLocal for the method exit
		try {
			this.mv.visitInsn(Opcodes.ICONST_0);
			this.mv.visitVarInsn(Opcodes.ISTORE, statusLocal);

			// Load Root Param
			this.mv.visitVarInsn(Opcodes.ALOAD, 0);
			// Assumes slots 1 and 2 hold reference arguments; a method whose arguments differ
			// would not verify.
			this.mv.visitVarInsn(Opcodes.ALOAD, 1);
			this.mv.visitVarInsn(Opcodes.ALOAD, 2);
			// Load Method Info
			this.mv.visitLdcInsn(this.className);
			this.mv.visitLdcInsn(this.methodName);
			this.mv.visitLdcInsn(this.descriptor);
			this.mv.visitLdcInsn("STRUTS");
			// call RootTracer (INVOKESTATIC)
			this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",

					"topComponentMethodBegin",
					"(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",
					false);
			// The returned boolean is stored so emitExitTrace can pass it to the tracer.
			this.mv.visitVarInsn(Opcodes.ISTORE, statusLocal);
		} catch (StrutsAbortException e) {

		}

	}

	@Override
	protected void onMethodExit(final int opcode) {
		if (opcode != Opcodes.ATHROW) {
			// Throw exits are traced by the handler in visitMaxs, so this skips them to trace each
			// exit only once.
			this.emitExitTrace(opcode);

		}
	}

	@Override
	public void visitMaxs(final int maxStack, final int maxLocals) {
		try {
			// catch-all handler over the method body: traces the exit and rethrows
			com.eg.org.objectweb.asm.Label handlerStart = new com.eg.org.objectweb.asm.Label();
			// Catch-all over the whole body; the handler traces the exit and then rethrows the
			// same exception.
			this.mv.visitTryCatchBlock(tryStartLabel, handlerStart, handlerStart, null);
			this.mv.visitLabel(handlerStart);

			this.emitExitTrace(Opcodes.ATHROW);

			this.mv.visitInsn(Opcodes.ATHROW);
			// The 4 extra slots leave room for the values pushed by the injected calls.
			this.mv.visitMaxs(maxStack + 4, maxLocals);
		} catch (com.eg.agent.adapter.StrutsAbortException e) {

		}
	}

	private final void emitExitTrace(final int opcode) {
		// generate code to emit a trace exit
		// if an exception is thrown record it first
		if (opcode == Opcodes.ATHROW) {
			// Keeps a copy of the exception for the rethrow while recordEntryPointException
			// consumes the other.
			this.mv.visitInsn(Opcodes.DUP); // DUP the exception
			// Load method info
			this.mv.visitLdcInsn(this.className);
			this.mv.visitLdcInsn(this.methodName);
			this.mv.visitLdcInsn(this.descriptor);
			// Load begin result
			this.mv.visitVarInsn(Opcodes.ILOAD, statusLocal);
			this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",
					"recordEntryPointException", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V",
					false);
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
		this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "topComponentMethodEnd",
				"(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
	}

}
