/*
 * Instruments process-launching methods so each call reports to RootTracer. Mode 0 passes the
 * first parameter as a String array to runtimePointCutMethodBegin, mode 1 passes the receiver as a
 * ProcessBuilder to processBuilderPointCutMethodBegin, and mode 2 passes only owner, name and
 * descriptor to waitForPointCutMethodBegin; each keeps the boolean result in a new local. Every
 * normal return, and a catch-all handler added in visitMaxs that reports the throwable and
 * rethrows, then calls methodEnd with that result and the exit opcode.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.Opcodes;

/**
 * Wraps process-launching methods. adviceMode selects which RootTracer begin call is emitted and
 * what argument it receives. version is accepted but not stored.
 */
public class RuntimeMethodAdviceAdapter extends com.eg.org.objectweb.asm.commons.AdviceAdapter {

    private String methodName;
    private String ownerName;
    private String methodDescriptor;
    /**
     * The constructor always overwrites the -1; any non-negative value turns on the exit calls in
     * emitExitTrace.
     */
    private int adviceMode = -1;
    /**
     * Allocated after super(...) has run, so newLocal is usable; the slot carries the begin result
     * to the exit calls.
     */
    private int resultLocal = newLocal(com.eg.org.objectweb.asm.Type.BOOLEAN_TYPE);


    com.eg.org.objectweb.asm.Label tryStartLabel = new com.eg.org.objectweb.asm.Label();

    /**
     * Constructor.
     *
     * @param mv
     *            Handle to the MethodVisitor on which bytecode is being written.
     * @param methodName
     *            Name of the method.
     * @param methodDescriptor
     *            Method descriptor.
     * @param className
     *            Name of the class owning the method.
     * @param adviceMode
     *            0 for Runtime exec, 1 for ProcessBuilder, 2 for waitFor;
     *            other values emit no advice.
     */
    public RuntimeMethodAdviceAdapter(int access, com.eg.org.objectweb.asm.MethodVisitor mv,
                                      String methodName, String methodDescriptor,
                                      String className, int version, int adviceMode) {


        super(Opcodes.ASM5, mv, access, methodName, methodDescriptor);
        this.ownerName = className;
        this.methodName = methodName;
        this.methodDescriptor = methodDescriptor;
        this.adviceMode = adviceMode;
        BtmLog.debugLogger.log(" [Runtime Method AdviceAdapter] :" + className + " \t " + methodName + " \t  " + methodDescriptor);
    }

    @Override
    public void visitCode() {
        try {
            super.visitCode();
            // Placed after super.visitCode(), which emits the entry advice for ordinary methods,
            // so the catch-all range starts at the original body.
            mv.visitLabel(this.tryStartLabel);
        } catch (RuntimeAdviceException ing) {

        }
    }

    @Override
    protected void onMethodEnter() {

        try {
            if (adviceMode == 0) {
                // Each mode first stores false so resultLocal holds a value on every path before
                // any ILOAD reads it.
                mv.visitInsn(Opcodes.ICONST_0);
                mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
                // Slot 1 is the first parameter of an instance method; the begin descriptor types
                // it as String[], so mode 0 needs a method whose first parameter is a String array
                // or the verifier rejects the call.
                mv.visitVarInsn(Opcodes.ALOAD, 1);
                mv.visitLdcInsn(this.ownerName);
                mv.visitLdcInsn(this.methodName);
                mv.visitLdcInsn(this.methodDescriptor);
                mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                        "com/eg/agent/trace/RootTracer",
                        "runtimePointCutMethodBegin",
                        "([Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",
                        false);

                mv.visitVarInsn(Opcodes.ISTORE, resultLocal);

            } else if (adviceMode == 1) {


                mv.visitInsn(Opcodes.ICONST_0);
                mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
                // Slot 0 is the receiver, passed as ProcessBuilder, so mode 1 fits only instance
                // methods whose receiver is a ProcessBuilder.
                mv.visitVarInsn(Opcodes.ALOAD, 0);
                mv.visitLdcInsn(this.ownerName);
                mv.visitLdcInsn(this.methodName);
                mv.visitLdcInsn(this.methodDescriptor);
                mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                        "com/eg/agent/trace/RootTracer",
                        "processBuilderPointCutMethodBegin",
                        "(Ljava/lang/ProcessBuilder;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",
                        false);
                mv.visitVarInsn(Opcodes.ISTORE, resultLocal);

            } else if (adviceMode == 2) {
                // Mode 2 passes no object, only the three names that identify the method.
                mv.visitInsn(Opcodes.ICONST_0);
                mv.visitVarInsn(Opcodes.ISTORE, resultLocal);

                mv.visitLdcInsn(this.ownerName);
                mv.visitLdcInsn(this.methodName);
                mv.visitLdcInsn(this.methodDescriptor);
                mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                        "com/eg/agent/trace/RootTracer",
                        "waitForPointCutMethodBegin",
                        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",
                        false);
                mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
            }
        } catch (RuntimeAdviceException ing) {

        }
    }

    @Override
    protected void onMethodExit(int opcode) {
        // Explicit throws are skipped because the catch-all handler traces them once.
        if (opcode != Opcodes.ATHROW)
            emitExitTrace(opcode);
    }

    @Override
    public void visitMaxs(int maxStack, int maxLocals) {
        try {
            // catch-all handler over the whole body that traces the exception and rethrows it
            com.eg.org.objectweb.asm.Label exitLabel = new com.eg.org.objectweb.asm.Label();
            // The null type catches every Throwable from tryStartLabel up to the handler.
            mv.visitTryCatchBlock(this.tryStartLabel, exitLabel, exitLabel, null);
            mv.visitLabel(exitLabel);
            // The throwable is on the stack at the handler; emitExitTrace reports a duplicate and
            // calls methodEnd, then ATHROW rethrows the original.
            emitExitTrace(Opcodes.ATHROW);
            mv.visitInsn(Opcodes.ATHROW);
            mv.visitMaxs(maxStack, maxLocals);
        } catch (RuntimeAdviceException ing) {

        }
    }

    private final void emitExitTrace(int opcode) {
        try {
            // A negative mode emits no exit calls at all.
            if (adviceMode >= 0) {

                if (opcode == Opcodes.ATHROW) {
                    // DUP keeps the throwable for the rethrow, since recordPOJOException consumes
                    // its copy together with the three names and the entry result.
                    mv.visitInsn(Opcodes.DUP);
                    mv.visitLdcInsn(this.ownerName);
                    mv.visitLdcInsn(this.methodName);
                    mv.visitLdcInsn(this.methodDescriptor);
                    mv.visitVarInsn(Opcodes.ILOAD, resultLocal);

                    mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "recordPOJOException",
                            "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V",
                            false);
                }

                mv.visitLdcInsn(this.ownerName);
                mv.visitLdcInsn(this.methodName);
                mv.visitLdcInsn(this.methodDescriptor);
                mv.visitVarInsn(Opcodes.ILOAD, resultLocal);

                // The exit opcode is passed as an int, for example ATHROW for a throw or RETURN for a
                // void return.
                mv.visitLdcInsn(opcode);
                // methodEnd leaves nothing on the stack, so a return value pushed before the
                // return instruction is untouched.
                mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "methodEnd",
                        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V",
                        false);

            }
        } catch (RuntimeAdviceException ing) {

        }
    }
}
