/*
 * Rewrites one method of a JDBC statement class so that calls to a static tracing class surround
 * its execution. The constructor sorts the method by name and descriptor into at most one kind.
 * onMethodEnter emits a begin hook and keeps its boolean result in a new local. onMethodExit emits
 * the matching end hook before each normal return. visitMaxs appends a catch-all handler that
 * reports the exception, runs the same end hook and rethrows it. emitTraceEnd is shared by the
 * return and throw paths, so both pass the same owner, name, descriptor and begin result.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.Opcodes;

/**
 * As an AdviceAdapter, it has onMethodEnter called at the start of the body and onMethodExit
 * called before each return or athrow instruction.
 */
public class PreparedStatementAdapter extends com.eg.org.objectweb.asm.commons.AdviceAdapter {

    /**
     * The name and descriptor of the visited method together choose the flag below, and both are
     * passed as string constants to every hook.
     */
    private String methodName;

    /**
     * The owner class name as given by the caller; it is pushed as the first string argument of
     * every hook call.
     */
    private String owner;

    private String descriptor;

    /**
     * The constructor sets at most one of these five flags. With none set, no hooks are emitted
     * and the added handler only rethrows.
     */
    private boolean isCloseCall = false;

    private boolean isJdbcCall = false;

    private boolean isSqlCall = false;

    private boolean isSqlWithArgsCall = false;

    private boolean isBatchCall = false;

    /**
     * A boolean local that holds the begin hook's result, which every end hook receives. It is
     * allocated in a field initializer, which runs only after the superclass constructor has set
     * up local-variable allocation.
     */
    private int resultLocal = newLocal(com.eg.org.objectweb.asm.Type.BOOLEAN_TYPE);

    /**
     * These descriptors are compared with the visited method's descriptor. Some share the same
     * text: CLOSE_DESC and VOID_NO_ARG_DESC are both "()V".
     */
    private final static String NO_ARG_VOID_DESC = "()V";

    private final static String CLOSE_DESC = "()V";

    private final static String RESULT_SET_NO_ARG_DESC = "()Ljava/sql/ResultSet;";

    private final static String INT_ARRAY_NO_ARG_DESC = "()[I";

    private final static String BOOLEAN_NO_ARG_DESC = "()Z";

    /**
     * String-first overloads: a matching method takes the SQL text as argument 1, which
     * onMethodEnter forwards to its hook.
     */
    private final static String STRING_TO_BOOLEAN_DESC = "(Ljava/lang/String;)Z";

    private final static String STRING_INT_TO_BOOLEAN_DESC = "(Ljava/lang/String;I)Z";

    private final static String STRING_INT_ARRAY_TO_BOOLEAN_DESC = "(Ljava/lang/String;[I)Z";

    private final static String STRING_STRING_ARRAY_TO_BOOLEAN_DESC = "(Ljava/lang/String;[Ljava/lang/String;)Z";

    private final static String INT_NO_ARG_DESC = "()I";

    private final static String STRING_TO_INT_DESC = "(Ljava/lang/String;)I";

    private final static String STRING_INT_TO_INT_DESC = "(Ljava/lang/String;I)I";

    private final static String STRING_INT_ARRAY_TO_INT_DESC = "(Ljava/lang/String;[I)I";

    private final static String STRING_STRING_ARRAY_TO_INT_DESC = "(Ljava/lang/String;[Ljava/lang/String;)I";

    private final static String GET_RESULT_SET_DESC = "()Ljava/sql/ResultSet;";

    private final static String STRING_TO_RESULT_SET_DESC = "(Ljava/lang/String;)Ljava/sql/ResultSet;";

    private final static String VOID_NO_ARG_DESC = "()V";

    private final static String STRING_TO_VOID_DESC = "(Ljava/lang/String;)V";

    /**
     * Marks where the catch-all region begins. It is placed in visitCode and referenced again in
     * visitMaxs, so it belongs to this one method.
     */
    com.eg.org.objectweb.asm.Label tryStartLabel = new com.eg.org.objectweb.asm.Label();

    /**
     * Classifies the method once, and every later emission step reads the flags. Example:
     * executeQuery with "()Ljava/sql/ResultSet;" sets isSqlCall, while the
     * "(Ljava/lang/String;)Ljava/sql/ResultSet;" overload sets isSqlWithArgsCall.
     */
    public PreparedStatementAdapter(int access, com.eg.org.objectweb.asm.MethodVisitor mv, String name, String desc,
                                    String owner, int version) {
        super(Opcodes.ASM5, mv, access, name, desc);
        this.owner = owner;
        this.methodName = name;
        this.descriptor = desc;
        this.isJdbcCall = false;
        this.isSqlCall = false;
        this.isSqlWithArgsCall = false;
        this.isBatchCall = false;
        // The branches are exclusive and need both the name and the descriptor to match, so an
        // unlisted overload, such as execute with any other descriptor, sets no flag.
        if (this.methodName.equals("close") && this.descriptor.equals(CLOSE_DESC)) {
            this.isCloseCall = true;
        } else if (this.methodName.equals("cancel") && this.descriptor.equals(VOID_NO_ARG_DESC)) {
            this.isJdbcCall = true;
        } else if (this.methodName.equals("getResultSet") && this.descriptor.equals(RESULT_SET_NO_ARG_DESC)) {
            this.isJdbcCall = true;
        } else if (this.methodName.equals("executeBatch") && this.descriptor.equals(INT_ARRAY_NO_ARG_DESC)) {
            this.isBatchCall = true;
        } else if (this.methodName.equals("execute")) {
            if (this.descriptor.equals(BOOLEAN_NO_ARG_DESC)) {
                this.isSqlCall = true;
            } else if (this.descriptor.equals(STRING_TO_BOOLEAN_DESC) || this.descriptor.equals(STRING_INT_TO_BOOLEAN_DESC)
                    || this.descriptor.equals(STRING_INT_ARRAY_TO_BOOLEAN_DESC)
                    || this.descriptor.equals(STRING_STRING_ARRAY_TO_BOOLEAN_DESC)) {
                this.isSqlWithArgsCall = true;
            }
        } else if (this.methodName.equals("executeUpdate")) {
            if (this.descriptor.equals(INT_NO_ARG_DESC)) {
                this.isSqlCall = true;
            } else if (this.descriptor.equals(STRING_TO_INT_DESC) || this.descriptor.equals(STRING_INT_TO_INT_DESC)
                    || this.descriptor.equals(STRING_INT_ARRAY_TO_INT_DESC)
                    || this.descriptor.equals(STRING_STRING_ARRAY_TO_INT_DESC)) {
                this.isSqlWithArgsCall = true;
            }
        } else if (this.methodName.equals("executeQuery")) {
            if (this.descriptor.equals(GET_RESULT_SET_DESC)) {
                this.isSqlCall = true;
            } else if (this.descriptor.equals(STRING_TO_RESULT_SET_DESC)) {
                this.isSqlWithArgsCall = true;
            }
        } else if (this.methodName.equals("addBatch")) {
            if (this.descriptor.equals(VOID_NO_ARG_DESC)) {
                isSqlCall = true;
            } else if (this.descriptor.equals(STRING_TO_VOID_DESC)) {
                this.isSqlWithArgsCall = true;
            }
        }
        // The debug line prints only isSqlCall and isJdbcCall; the other three flags are not
        // shown.
        BtmLog.debugLogger
                .debug(" [SQL-Prepared Statment MethodAdviceAdapter] :" + owner + " \t " + name + " \t  " + desc
                        + "  isSQL :" + this.isSqlCall + "  isJdbc : " + isJdbcCall);
    }

    /**
     * For non-constructor methods, super.visitCode() runs onMethodEnter, so the label lands after
     * the begin hook and its store into resultLocal. The begin hook's own exceptions therefore
     * fall outside the handler, and the handler always reads an assigned resultLocal.
     */
    @Override
    public void visitCode() {
        try {
            super.visitCode();
            // start of the region covered by the catch-all handler added in visitMaxs
            mv.visitLabel(tryStartLabel);
        } catch (PreparedStatementAbortException e) {

        }
    }

    /**
     * Pushes this (local 0), the SQL argument (local 1) for String-first overloads, and three
     * string constants, then stores the hook's boolean. Instructions go straight to mv, so the
     * index from newLocal is used without being remapped a second time.
     */
    @Override
    protected void onMethodEnter() {

        if (isSqlCall) {
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitLdcInsn(owner);
            mv.visitLdcInsn(methodName);
            mv.visitLdcInsn(descriptor);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                    "com/eg/agent/trace/RootTracer",
                    "jtdsCallableOrPreparedStatmentMethodBegin",
                    "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",
                    false);
            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
        } else if (isSqlWithArgsCall) {
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            // Argument 1 is the String that starts every descriptor accepted for
            // isSqlWithArgsCall.
            mv.visitVarInsn(Opcodes.ALOAD, 1);
            mv.visitLdcInsn(owner);
            mv.visitLdcInsn(methodName);
            mv.visitLdcInsn(descriptor);
            mv.visitMethodInsn(
                    Opcodes.INVOKESTATIC,
                    "com/eg/agent/trace/RootTracer",
                    "jtdsStatmentMethodBegin",
                    "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",
                    false);
            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
        } else if (isJdbcCall ||
                isCloseCall ||
                isBatchCall) {

            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);

            // close is the fallback because this branch is reached only when one of the three
            // flags is set.
            String beginMethod;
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

    }

    /**
     * Throw exits are skipped because an athrow inside the body lies within the catch-all range,
     * whose handler already reports it; emitting here as well would report it twice.
     */
    @Override
    protected void onMethodExit(int opcode) {
        // exits by ATHROW are handled by the catch-all handler added in visitMaxs
        if (opcode != Opcodes.ATHROW) {
            // On a return, any return value stays below the hook arguments, and each end hook
            // consumes exactly the values pushed for it.
            emitTraceEnd(opcode);
        }
    }

    /**
     * Runs once after the body, so the handler code is appended at the end of the method. The
     * protected range runs from tryStartLabel to handlerLabel and covers the whole original body.
     */
    @Override
    public void visitMaxs(int stack, int local) {
        try {
            com.eg.org.objectweb.asm.Label handlerLabel = new com.eg.org.objectweb.asm.Label();

            // A null type catches every Throwable. Because this entry is added after the body's
            // own try-catch entries, inner handlers are tried first, and this one only sees
            // exceptions that would leave the method.
            mv.visitTryCatchBlock(tryStartLabel, handlerLabel, handlerLabel, null);

            mv.visitLabel(handlerLabel);
            // On entry to the handler the stack holds only the thrown object, and emitTraceEnd
            // leaves it in place for the rethrow below.
            emitTraceEnd(Opcodes.ATHROW);

            mv.visitInsn(Opcodes.ATHROW);

            mv.visitMaxs((stack + 4), local);
        } catch (PreparedStatementAbortException e) {

        }
    }

    /**
     * Emits the end-of-call tracing. When opcode is ATHROW, an exception object is on top of
     * the stack. Each hook that receives it gets a DUP'd copy, so the original object stays on the
     * stack for the rethrow.
     */
    private final void emitTraceEnd(int opcode) {
        // Nothing is emitted for an unclassified method, so its handler is a bare rethrow.
        if (isSqlCall || isJdbcCall || isCloseCall || isSqlWithArgsCall || isBatchCall) {
            if (opcode == Opcodes.ATHROW) {
                // recordSQLException receives a copy of the thrown object for every kind; for
                // close, jdbc and batch calls it is the only hook that sees the object.
                mv.visitInsn(Opcodes.DUP);
                mv.visitLdcInsn(owner);
                mv.visitLdcInsn(methodName);
                mv.visitLdcInsn(descriptor);
                mv.visitVarInsn(Opcodes.ILOAD, resultLocal);
                mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "recordSQLException",
                        "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", false);
            }

            // The end hook has two overloads: the throw form takes the thrown object first and the
            // return form does not. Example: executeUpdate() returning through IRETURN passes
            // opcode 172, while the handler path passes ATHROW, 191.
            if (isSqlCall) {
                if (opcode == Opcodes.ATHROW) {
                    mv.visitInsn(Opcodes.DUP);
                    mv.visitLdcInsn(owner);
                    mv.visitLdcInsn(methodName);
                    mv.visitLdcInsn(descriptor);
                    mv.visitVarInsn(Opcodes.ILOAD, resultLocal);
                    // The exit opcode is passed as an int. This lets the hook tell a throw (ATHROW)
                    // from the various return opcodes.
                    mv.visitLdcInsn(opcode);
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                            "com/eg/agent/trace/RootTracer",
                            "jtdsCallableOrPreparedStatmentMethodEnd",
                            "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V",
                            false);
                } else {
                    mv.visitLdcInsn(owner);
                    mv.visitLdcInsn(methodName);
                    mv.visitLdcInsn(descriptor);
                    mv.visitVarInsn(Opcodes.ILOAD, resultLocal);
                    mv.visitLdcInsn(opcode);
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                            "com/eg/agent/trace/RootTracer",
                            "jtdsCallableOrPreparedStatmentMethodEnd",
                            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V",
                            false);
                }
            } else if (isSqlWithArgsCall) {
                // Same pattern as above, but through jtdsStatmentMethodEnd, which matches the
                // jtdsStatmentMethodBegin call made on entry.
                if (opcode == Opcodes.ATHROW) {
                    mv.visitInsn(Opcodes.DUP);
                    mv.visitLdcInsn(owner);
                    mv.visitLdcInsn(methodName);
                    mv.visitLdcInsn(descriptor);
                    mv.visitVarInsn(Opcodes.ILOAD, resultLocal);
                    mv.visitLdcInsn(opcode);
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC,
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
                            "com/eg/agent/trace/RootTracer",
                            "jtdsStatmentMethodEnd",
                            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V",
                            false);
                }
            } else {
                // close and jdbc calls end through methodEnd, and batch calls through
                // jdbcExecuteBatchMethodEnd; neither form takes the thrown object.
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
    }

}
