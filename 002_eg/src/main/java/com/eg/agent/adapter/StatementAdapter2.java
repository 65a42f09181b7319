/*
 * Applies begin and end tracing to plain JDBC statement methods, where each traced SQL call
 * carries its SQL text as an argument. The constructor counts only the String-first overloads of
 * execute, executeUpdate, executeQuery and addBatch as SQL calls, alongside close, cancel,
 * getResultSet and executeBatch. onMethodEnter emits the begin hook and onMethodExit the end hook
 * before each normal return. visitMaxs appends a catch-all handler that reports the exception,
 * ends the trace and rethrows. The emitting methods discard any StatementAbortException3 raised
 * while they write instructions.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.Opcodes;

/**
 * As an AdviceAdapter, it has onMethodEnter called at the start of the body and onMethodExit
 * called before each return or athrow.
 */
public class StatementAdapter2 extends com.eg.org.objectweb.asm.commons.AdviceAdapter {

    private String methodName;

    private String owner;

    private String descriptor;

    /**
     * Holds the begin hook's boolean for the end hooks. It is created in a field initializer,
     * which runs after the superclass constructor.
     */
    private int resultLocal = newLocal(com.eg.org.objectweb.asm.Type.BOOLEAN_TYPE);

    private boolean isJdbcCall = false;

    private boolean isSqlCall = false;

    /**
     * The constructor sets at most one of these four flags; isCloseCall stays false unless close
     * with "()V" matches.
     */
    private boolean isCloseCall = false;

    private boolean isBatchCall = false;

    private final static String NO_ARG_VOID_DESC = "()V";

    private final static String CLOSE_DESC = "()V";

    private final static String RESULT_SET_NO_ARG_DESC = "()Ljava/sql/ResultSet;";

    private final static String INT_ARRAY_NO_ARG_DESC = "()[I";

    /**
     * Only String-first overloads are listed, so no-argument execute, executeUpdate and
     * executeQuery methods get no flag here.
     */
    private final static String STRING_TO_BOOLEAN_DESC = "(Ljava/lang/String;)Z";

    private final static String STRING_INT_TO_BOOLEAN_DESC = "(Ljava/lang/String;I)Z";

    private final static String STRING_INT_ARRAY_TO_BOOLEAN_DESC = "(Ljava/lang/String;[I)Z";

    private final static String STRING_STRING_ARRAY_TO_BOOLEAN_DESC = "(Ljava/lang/String;[Ljava/lang/String;)Z";

    private final static String STRING_TO_INT_DESC = "(Ljava/lang/String;)I";

    private final static String STRING_INT_TO_INT_DESC = "(Ljava/lang/String;I)I";

    private final static String STRING_INT_ARRAY_TO_INT_DESC = "(Ljava/lang/String;[I)I";

    private final static String STRING_STRING_ARRAY_TO_INT_DESC = "(Ljava/lang/String;[Ljava/lang/String;)I";

    private final static String STRING_TO_RESULT_SET_DESC = "(Ljava/lang/String;)Ljava/sql/ResultSet;";

    private final static String STRING_TO_VOID_DESC = "(Ljava/lang/String;)V";

    /**
     * Start of the catch-all region; it is placed in visitCode and used again in visitMaxs.
     */
    com.eg.org.objectweb.asm.Label tryStartLabel = new com.eg.org.objectweb.asm.Label();

    /**
     * Example: addBatch with "(Ljava/lang/String;)V" sets isSqlCall, while addBatch with "()V"
     * matches no branch and sets nothing.
     */
    public StatementAdapter2(int access, com.eg.org.objectweb.asm.MethodVisitor mv, String name, String desc,
                             String owner, int version) {
        super(Opcodes.ASM5, mv, access, name, desc);
        this.owner = owner;
        this.methodName = name;
        this.descriptor = desc;
        this.isJdbcCall = false;
        this.isSqlCall = false;
        this.isBatchCall = false;
        if (this.methodName.equals("close") && this.descriptor.equals(CLOSE_DESC)) {
            this.isCloseCall = true;
        } else if (this.methodName.equals("cancel") && this.descriptor.equals(NO_ARG_VOID_DESC)) {
            this.isJdbcCall = true;
        } else if (this.methodName.equals("getResultSet") && this.descriptor.equals(RESULT_SET_NO_ARG_DESC)) {
            this.isJdbcCall = true;
        } else if (this.methodName.equals("executeBatch") && this.descriptor.equals(INT_ARRAY_NO_ARG_DESC)) {
            this.isBatchCall = true;
        } else if (this.methodName.equals("execute")) {
            if (this.descriptor.equals(STRING_TO_BOOLEAN_DESC)) {
                this.isSqlCall = true;
            } else if (this.descriptor.equals(STRING_INT_TO_BOOLEAN_DESC)) {
                this.isSqlCall = true;
            } else if (this.descriptor.equals(STRING_INT_ARRAY_TO_BOOLEAN_DESC)) {
                this.isSqlCall = true;
            } else if (this.descriptor.equals(STRING_STRING_ARRAY_TO_BOOLEAN_DESC)) {
                this.isSqlCall = true;
            }
        } else if (this.methodName.equals("executeUpdate")) {
            if (this.descriptor.equals(STRING_TO_INT_DESC) || this.descriptor.equals(STRING_INT_TO_INT_DESC)
                    || this.descriptor.equals(STRING_INT_ARRAY_TO_INT_DESC)
                    || this.descriptor.equals(STRING_STRING_ARRAY_TO_INT_DESC)) {
                this.isSqlCall = true;
            }
        } else if (this.methodName.equals("executeQuery")) {
            if (this.descriptor.equals(STRING_TO_RESULT_SET_DESC)) {
                this.isSqlCall = true;
            }
        } else if (this.methodName.equals("addBatch") && this.descriptor.equals(STRING_TO_VOID_DESC)) {
            isSqlCall = true;
        }
        BtmLog.debugLogger.debug(" [SQL-Statment MethodAdviceAdapter] :" + owner + " \t " + name + " \t  " + desc);
    }

    /**
     * For non-constructors, super.visitCode() runs onMethodEnter, so the label follows the begin
     * hook and the store into resultLocal.
     */
    @Override
    public void visitCode() {
        try {
            super.visitCode();
            // start of the region covered by the catch-all handler added in visitMaxs
            mv.visitLabel(tryStartLabel);
        } catch (StatementAbortException3 e) {

        }
    }

    /**
     * Pushes this, the SQL String from local 1 for SQL calls, and three constants, then stores the
     * hook's boolean. Writing through mv keeps the newLocal index from being remapped again.
     */
    @Override
    protected void onMethodEnter() {
        try {
            if (isSqlCall) {
                mv.visitInsn(Opcodes.ICONST_0);
                mv.visitVarInsn(Opcodes.ISTORE, resultLocal);

                mv.visitVarInsn(Opcodes.ALOAD, 0);
                mv.visitVarInsn(Opcodes.ALOAD, 1);
                mv.visitLdcInsn(owner);
                mv.visitLdcInsn(methodName);
                mv.visitLdcInsn(descriptor);

                mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",
                        "jtdsStatmentMethodBegin",
                        "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",
                        false);
                mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
            } else if (isJdbcCall ||
                    isCloseCall ||
                    isBatchCall) {
                mv.visitInsn(Opcodes.ICONST_0);
                mv.visitVarInsn(Opcodes.ISTORE, resultLocal);

                String beginMethod;
                // close is the fallback because this branch runs only when one of the three flags
                // is set.
                if (isBatchCall) {
                    beginMethod = "jdbcExecuteBatchMethodBegin";
                } else if (isJdbcCall) {
                    beginMethod = "jdbcStatmentMethodBegin";
                } else {
                    beginMethod = "jdbcCloseMethodBegin";
                }

                mv.visitVarInsn(Opcodes.ALOAD, 0);

                mv.visitLdcInsn(owner);
                mv.visitLdcInsn(methodName);
                mv.visitLdcInsn(descriptor);

                mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", beginMethod,
                        "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", false);
                mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
            }
        } catch (StatementAbortException3 e) {

        }
    }

    /**
     * athrow exits are skipped because the catch-all handler catches explicit throws in the body
     * and reports them once.
     */
    @Override
    protected void onMethodExit(int opcode) {
        // exits by ATHROW are handled by the catch-all handler added in visitMaxs
        if (opcode != Opcodes.ATHROW) {
            emitTraceEnd(opcode);
        }
    }

    /**
     * Appends the handler after the body. Its null type covers every Throwable, and because it is
     * registered last it runs only for exceptions no inner handler catches. The thrown object
     * stays on the stack through emitTraceEnd and is then rethrown.
     */
    @Override
    public void visitMaxs(int stack, int local) {
        try {
            com.eg.org.objectweb.asm.Label handlerLabel = new com.eg.org.objectweb.asm.Label();

            mv.visitTryCatchBlock(tryStartLabel, handlerLabel, handlerLabel, null);

            mv.visitLabel(handlerLabel);
            emitTraceEnd(Opcodes.ATHROW);

            mv.visitInsn(Opcodes.ATHROW);

            mv.visitMaxs((stack + 4), local);
        } catch (StatementAbortException3 e) {

        }
    }

    /**
     * Shared by the return and handler paths. On ATHROW the thrown object is on top of the stack,
     * and each hook that takes it receives a DUP'd copy, so the original remains for the rethrow.
     * Return values sit untouched below the hook arguments.
     */
    private final void emitTraceEnd(int opcode) {
        try {
            if (isSqlCall || isJdbcCall || isCloseCall || isBatchCall) {
                if (opcode == Opcodes.ATHROW) {
                    mv.visitInsn(Opcodes.DUP);
                    mv.visitLdcInsn(owner);
                    mv.visitLdcInsn(methodName);
                    mv.visitLdcInsn(descriptor);
                    mv.visitVarInsn(Opcodes.ILOAD, resultLocal);
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",
                            "recordSQLException",
                            "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", false);
                }

                // SQL calls end through jtdsStatmentMethodEnd, whose throw overload takes the
                // object first. Example: executeQuery(String) returning via ARETURN passes opcode
                // 176.
                if (isSqlCall) {
                    if (opcode == Opcodes.ATHROW) {
                        mv.visitInsn(Opcodes.DUP);
                        mv.visitLdcInsn(owner);
                        mv.visitLdcInsn(methodName);
                        mv.visitLdcInsn(descriptor);
                        mv.visitVarInsn(Opcodes.ILOAD, resultLocal);
                        mv.visitLdcInsn(opcode);
                        mv.visitMethodInsn(
                                Opcodes.INVOKESTATIC,
                                "com/eg/agent/trace/RootTracer",
                                "jtdsStatmentMethodEnd",
                                "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V",
                                false);
                    } else {
                        mv.visitLdcInsn(owner);
                        mv.visitLdcInsn(methodName);
                        mv.visitLdcInsn(descriptor);
                        mv.visitVarInsn(Opcodes.ILOAD, resultLocal);
                        mv.visitLdcInsn(opcode);
                        mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                                "com/eg/agent/trace/RootTracer", "jtdsStatmentMethodEnd",
                                "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
                    }
                } else {
                    // close and jdbc calls end with methodEnd and batch calls with
                    // jdbcExecuteBatchMethodEnd; neither receives the thrown object.
                    String endMethod = "methodEnd";
                    if (isBatchCall) {
                        endMethod = "jdbcExecuteBatchMethodEnd";
                    }
                    mv.visitLdcInsn(owner);
                    mv.visitLdcInsn(methodName);
                    mv.visitLdcInsn(descriptor);
                    mv.visitVarInsn(Opcodes.ILOAD, resultLocal);
                    mv.visitLdcInsn(opcode);
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",
                            endMethod,
                            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
                }
            }
        } catch (StatementAbortException3 e) {

        }
    }

}
