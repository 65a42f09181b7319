/*
 * Rewrites a method with ASM so each call reports to RootTracer: a begin call on entry whose
 * boolean result is kept in a new local, an end call before each normal return, and a catch-all
 * handler that reports the throwable, makes the end call and rethrows. With checkFlag on, the
 * begin and end calls are skipped while the owner's static Boolean flag field is non-null.
 * visitCode opens the handler's range and visitMaxs closes it.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.methodtrace.CommonUtils;
import com.eg.org.objectweb.asm.Opcodes;

public class PojoMethodAdviceAdapter extends com.eg.org.objectweb.asm.commons.AdviceAdapter {

    private String methodName;
    private String ownerName;
    private String methodDescriptor;
    /**
     * Names the owner's static Boolean field read in checkFlag mode; built from the method name
     * and descriptor.
     */
    private String flagFieldName;
    /**
     * Field initializers run after super(...), so AdviceAdapter's local allocator is ready and
     * newLocal returns a fresh slot apart from the method's own locals.
     */
    private int resultLocal = newLocal(com.eg.org.objectweb.asm.Type.BOOLEAN_TYPE);
    private boolean instrumentEnabled;
    private boolean checkFlag = false;

    com.eg.org.objectweb.asm.Label tryStartLabel = new com.eg.org.objectweb.asm.Label();

    public PojoMethodAdviceAdapter(int access, com.eg.org.objectweb.asm.MethodVisitor mv,
                                   String methodName,
                                   String methodDescriptor,
                                   String className, int version, boolean checkFlag) {
        super(Opcodes.ASM5, mv, access, methodName, methodDescriptor);
        this.ownerName = className;
        this.methodName = methodName;
        this.methodDescriptor = methodDescriptor;
        this.instrumentEnabled = true;
        this.checkFlag = checkFlag;
        if (instrumentEnabled) {
            this.flagFieldName = CommonUtils
                    .sanitizeMethodKey(methodName, methodDescriptor);
            BtmLog.debugLogger.log(" [POJO MethodAdviceAdapter] :" + className + " \t " + methodName + " \t  " + methodDescriptor);
        }


    }

    @Override
    public void visitCode() {

        try {
            super.visitCode();
            // For ordinary methods super.visitCode() already emits the onMethodEnter code, so this
            // label puts the begin call outside the handler and starts its range at the original
            // body.
            mv.visitLabel(this.tryStartLabel);
        } catch (PojoAdviceException ing) {

        }
    }

    @Override
    protected void onMethodEnter() {
        try {
            if (!instrumentEnabled) {
                return;
            }

            // Storing false first gives resultLocal a value on every path, so the later ILOAD
            // verifies even when the flag skips the begin call.
            mv.visitInsn(Opcodes.ICONST_0);

            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);

            // The owner class must declare a static Boolean field named flagFieldName, or the
            // GETSTATIC fails with a linkage error when the method runs.
            if (checkFlag) {

                // the begin call is skipped while the owner's static Boolean flag field is set
                mv.visitFieldInsn(Opcodes.GETSTATIC, this.ownerName, this.flagFieldName, "Ljava/lang/Boolean;");

                com.eg.org.objectweb.asm.Label skipLabel = new com.eg.org.objectweb.asm.Label();
                // IFNONNULL jumps on any non-null value, Boolean.FALSE included, so only a null
                // field lets the begin call run.
                mv.visitJumpInsn(Opcodes.IFNONNULL, skipLabel);
                com.eg.org.objectweb.asm.Label afterLabel = new com.eg.org.objectweb.asm.Label();
                mv.visitLabel(afterLabel);


                mv.visitLdcInsn(this.ownerName);
                mv.visitLdcInsn(this.methodName);
                mv.visitLdcInsn(this.methodDescriptor);
                // The boolean from pojoMethodBegin is stored in resultLocal and handed to the end
                // and exception calls, tying each exit to its entry.
                mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                        "com/eg/agent/trace/RootTracer",
                        "pojoMethodBegin",
                        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",
                        false);

                mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
                mv.visitLabel(skipLabel);
            } else {
                mv.visitLdcInsn(this.ownerName);
                mv.visitLdcInsn(this.methodName);
                mv.visitLdcInsn(this.methodDescriptor);
                mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                        "com/eg/agent/trace/RootTracer",
                        "pojoMethodBegin",
                        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",
                        false);

                mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
            }
        } catch (PojoAdviceException ing) {

        }
    }

    @Override
    protected void onMethodExit(int opcode) {
        // Explicit throws lie inside the catch-all range, so the handler traces them; tracing here
        // as well would report them twice.
        if (opcode != Opcodes.ATHROW)
            emitExitTrace(opcode);
    }

    @Override
    public void visitMaxs(int maxStack, int maxLocals) {
        try {
            // catch-all handler over the whole body that traces the exception and rethrows it
            com.eg.org.objectweb.asm.Label exitLabel = new com.eg.org.objectweb.asm.Label();
            // The handler type is null, so it catches every Throwable raised between tryStartLabel
            // and the handler itself.
            mv.visitTryCatchBlock(this.tryStartLabel, exitLabel, exitLabel, null);
            // The handler sits after all original code, so the range from tryStartLabel to
            // exitLabel spans the whole body.
            mv.visitLabel(exitLabel);
            // The caught throwable is the only stack item here; emitExitTrace duplicates it for
            // the report and the ATHROW below rethrows the original.
            emitExitTrace(Opcodes.ATHROW);
            mv.visitInsn(Opcodes.ATHROW);
            // Adds 4 to the body's max stack to leave room for the values the advice pushes.
            mv.visitMaxs(maxStack + 4, maxLocals);
        } catch (PojoAdviceException ing) {

        }
    }

    /**
     * Emits the end call for one exit. Opcode ATHROW marks the exceptional path and first
     * reports the throwable, which must be on top of the stack.
     */
    private final void emitExitTrace(int opcode) {

        if (!instrumentEnabled) {
            return;
        }

        // Example: stack [t] becomes [t, t, owner, name, desc, result], and after
        // recordPOJOException consumes its arguments only [t] is left for the rethrow.
        if (opcode == Opcodes.ATHROW) {
            mv.visitInsn(Opcodes.DUP);
            mv.visitLdcInsn(this.ownerName);
            mv.visitLdcInsn(this.methodName);
            mv.visitLdcInsn(this.methodDescriptor);
            mv.visitVarInsn(Opcodes.ILOAD, resultLocal);

            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "recordPOJOException",
                    "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V",
                    false);
        }


        // The exception report above is emitted even in checkFlag mode; only pojoMethodEnd is
        // skipped while the flag field is non-null.
        if (checkFlag) {

            mv.visitFieldInsn(Opcodes.GETSTATIC, this.ownerName, this.flagFieldName, "Ljava/lang/Boolean;");

            com.eg.org.objectweb.asm.Label skipLabel = new com.eg.org.objectweb.asm.Label();
            mv.visitJumpInsn(Opcodes.IFNONNULL, skipLabel);
            com.eg.org.objectweb.asm.Label afterLabel = new com.eg.org.objectweb.asm.Label();
            mv.visitLabel(afterLabel);

            mv.visitLdcInsn(this.ownerName);
            mv.visitLdcInsn(this.methodName);
            mv.visitLdcInsn(this.methodDescriptor);

            mv.visitVarInsn(Opcodes.ILOAD, this.resultLocal);

            // The exit opcode is passed as an int, for example ATHROW for a throw or RETURN for a void
            // return.
            mv.visitLdcInsn(opcode);

            // pojoMethodEnd returns nothing, so the stack is back to what it held before the
            // advice, such as a return value waiting for its return instruction.
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "pojoMethodEnd",
                    "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V",
                    false);
            mv.visitLabel(skipLabel);
        } else {
            mv.visitLdcInsn(this.ownerName);
            mv.visitLdcInsn(this.methodName);
            mv.visitLdcInsn(this.methodDescriptor);
            mv.visitVarInsn(Opcodes.ILOAD, this.resultLocal);

            mv.visitLdcInsn(opcode);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "pojoMethodEnd",
                    "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V",
                    false);
        }
    }
}
