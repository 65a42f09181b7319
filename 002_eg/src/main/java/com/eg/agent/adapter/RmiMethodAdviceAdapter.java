/*
 * Instruments a method so each call reports to RootTracer: on entry rmiPointCutMethodBegin
 * receives the receiver plus owner, name and descriptor, and its boolean result is kept in a new
 * local. Each normal return calls methodEnd with that result and the exit opcode, while a
 * catch-all handler added in visitMaxs reports the throwable through recordSQLException, calls
 * methodEnd and rethrows. No flag check is made.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.Opcodes;

public class RmiMethodAdviceAdapter extends com.eg.org.objectweb.asm.commons.AdviceAdapter {

    private String methodName;
    private String ownerName;
    private String methodDescriptor;
    /**
     * Allocated after super(...) has run, so newLocal is usable; carries the begin result to the
     * exit calls.
     */
    private int resultLocal = newLocal(com.eg.org.objectweb.asm.Type.BOOLEAN_TYPE);

    com.eg.org.objectweb.asm.Label tryStartLabel = new com.eg.org.objectweb.asm.Label();

    public RmiMethodAdviceAdapter(int access, com.eg.org.objectweb.asm.MethodVisitor mv,
                                  String methodName,
                                  String methodDescriptor,
                                  String className, int version) {
        super(Opcodes.ASM5, mv, access, methodName, methodDescriptor);
        this.ownerName = className;
        this.methodName = methodName;
        this.methodDescriptor = methodDescriptor;
        BtmLog.debugLogger.log(" [RMI Method AdviceAdapter] :" + className + " \t " + methodName + " \t  " + methodDescriptor);
    }

    @Override
    public void visitCode() {
        try {
            super.visitCode();
            // Placed after super.visitCode(), which emits the entry advice for ordinary methods,
            // so the handler range begins at the original body.
            mv.visitLabel(this.tryStartLabel);
        } catch (RmiAdviceException ing) {

        }
    }

    @Override
    protected void onMethodEnter() {
        try {
            // Starting with false keeps resultLocal assigned on every path, so the ILOAD in
            // emitExitTrace verifies.
            mv.visitInsn(Opcodes.ICONST_0);

            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);


            // passes "this" as the first argument
            mv.visitVarInsn(Opcodes.ALOAD, 0);

            mv.visitLdcInsn(this.ownerName);
            mv.visitLdcInsn(this.methodName);
            mv.visitLdcInsn(this.methodDescriptor);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                    "com/eg/agent/trace/RootTracer",
                    "rmiPointCutMethodBegin",
                    "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",
                    false);

            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);

        } catch (RmiAdviceException ing) {

        }
    }

    @Override
    protected void onMethodExit(int opcode) {
        // Explicit throws are traced once by the catch-all handler, so they are skipped here.
        if (opcode != Opcodes.ATHROW)
            emitExitTrace(opcode);
    }

    @Override
    public void visitMaxs(int maxStack, int maxLocals) {
        try {
            // catch-all handler over the whole body that traces the exception and rethrows it
            com.eg.org.objectweb.asm.Label exitLabel = new com.eg.org.objectweb.asm.Label();
            // The null type makes this a catch-all handler from tryStartLabel to the handler start.
            mv.visitTryCatchBlock(this.tryStartLabel, exitLabel, exitLabel, null);
            mv.visitLabel(exitLabel);
            // The caught throwable is on the stack; emitExitTrace duplicates it for the report and
            // the ATHROW below rethrows the original.
            emitExitTrace(Opcodes.ATHROW);
            mv.visitInsn(Opcodes.ATHROW);
            mv.visitMaxs(maxStack, maxLocals);
        } catch (RmiAdviceException ing) {

        }
    }

    private final void emitExitTrace(int opcode) {


        if (opcode == Opcodes.ATHROW) {
            // DUP leaves a copy under the report's arguments; the call consumes the copy and the
            // original stays for the rethrow.
            mv.visitInsn(Opcodes.DUP);
            mv.visitLdcInsn(this.ownerName);
            mv.visitLdcInsn(this.methodName);
            mv.visitLdcInsn(this.methodDescriptor);
            mv.visitVarInsn(Opcodes.ILOAD, resultLocal);

            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "recordSQLException",
                    "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V",
                    false);
        }

        mv.visitLdcInsn(this.ownerName);
        mv.visitLdcInsn(this.methodName);
        mv.visitLdcInsn(this.methodDescriptor);
        mv.visitVarInsn(Opcodes.ILOAD, this.resultLocal);

        // The exit opcode is passed as an int, for example ATHROW for a throw.
        mv.visitLdcInsn(opcode);
        // methodEnd pushes nothing, so a return value already on the stack stays in place for the
        // return instruction.
        mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "methodEnd",
                "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V",
                false);

    }
}
