/*
 * Rewrites the bytecode of mail send methods so each call is reported to RootTracer. The
 * constructor matches the method name and descriptor once and sets traceMailSend. When it is set,
 * onMethodEnter stores the boolean returned by mailMethodBegin in a fresh local, and each normal
 * return first calls methodEnd with that boolean and the return opcode. visitMaxs then appends a
 * catch-all handler over the body that passes the exception to recordPOJOException, calls
 * methodEnd with ATHROW and rethrows. startLabel, placed in visitCode, and the end label made in
 * visitMaxs bound that handler, so both hooks must run for the range to be complete.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.Type;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;

public class MailMethodAdviceAdapter extends AdviceAdapter {
    private String methodName;
    private String ownerName;
    private String methodDesc;

    /**
     * Set only in the constructor; when false no tracer calls are emitted, and the handler that
     * visitMaxs adds just rethrows.
     */
    private boolean traceMailSend;


    private static final String sendDesc = "(Ljavax/mail/Message;)V";
    private static final String sendWithRecipientsDesc = "(Ljavax/mail/Message;[Ljavax/mail/Address;)V";
    /**
     * Same descriptor text as sendWithRecipientsDesc, so testing it for send also matches
     * send(Message, Address[]).
     */
    private static final String sendMessageDesc = "(Ljavax/mail/Message;[Ljavax/mail/Address;)V";


    /**
     * Slot allocated through AdviceAdapter's local-variable remapping when the adapter is built;
     * holds the boolean from mailMethodBegin and is read back by every methodEnd and exception
     * call.
     */
    private int stateLocal = newLocal(Type.BOOLEAN_TYPE);
    /**
     * Start of the catch-all range; super.visitCode runs onMethodEnter for non-constructor
     * methods, so this label lands after the begin call and that call lies outside the handler's
     * range.
     */
    com.eg.org.objectweb.asm.Label startLabel = new com.eg.org.objectweb.asm.Label();


    public MailMethodAdviceAdapter(int access, MethodVisitor mv, String name, String desc,
                                   String owner, int version) {
        super(Opcodes.ASM5, mv, access, name, desc);

        this.ownerName = owner;
        this.methodName = name;
        this.methodDesc = desc;
        traceMailSend = false;

        //traced: send(Message), send(Message, Address[]) and sendMessage(Message, Address[])
        if (name.equals("send")) {
            // Example: send with (Ljavax/mail/Message;)V or with a Message and Address array is
            // traced; any other send overload is not.
            if (desc.equals(sendDesc) || desc.equals(sendMessageDesc)) {
                traceMailSend = true;
            }
        }else if (name.equals("sendMessage") && desc.equals(sendMessageDesc)) {
            // sendMessage is traced only in its Message plus Address array form.
            traceMailSend = true;
        }

        // Logs every method handed to this adapter, traced or not.
        BtmLog
                .debug(" [Java-MAIL MethodAdviceAdapter] :" + owner + " \t " + name + " \t  " + desc);
    }


    @Override
    public void visitCode() {
        try {
            super.visitCode();
            mv.visitLabel(startLabel);
        } catch (MailAdapterAbortException e) {
        }
    }


    @Override
    protected void onMethodEnter() {
        if (traceMailSend) {
            // Writes false first, so stateLocal has a value before the begin call's result
            // replaces it.
            mv.visitInsn(Opcodes.ICONST_0);//default is false
            mv.visitVarInsn(Opcodes.ISTORE, stateLocal);

            // Pushes this, the owner internal name, the method name and the descriptor in the
            // order of mailMethodBegin's parameters.
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitLdcInsn(ownerName);
            mv.visitLdcInsn(methodName);
            mv.visitLdcInsn(methodDesc);

            mv.visitMethodInsn(INVOKESTATIC,
                    "com/eg/agent/trace/RootTracer",
                    "mailMethodBegin",
                    "(Ljava/lang/Object;"
                            + "Ljava/lang/String;"
                            + "Ljava/lang/String;"
                            + "Ljava/lang/String;"
                            + ")Z", false);

            mv.visitVarInsn(Opcodes.ISTORE, stateLocal);
        }

    }



    @Override
    protected void onMethodExit(int opcode) {
        // Throws are skipped here because the handler added in visitMaxs also catches an explicit
        // throw in the body, so reporting it here as well would record it twice.
        if (opcode != ATHROW){
            emitMethodExit(opcode);
        }
    }

    @Override
    public void visitMaxs(int maxStack, int maxLocals) {
        try {
            com.eg.org.objectweb.asm.Label endLabel = new com.eg.org.objectweb.asm.Label();
            // A null type catches every Throwable; the handler code starts at endLabel, just past
            // the protected range, so it covers the body but not itself.
            mv.visitTryCatchBlock(startLabel, endLabel, endLabel, null);
            mv.visitLabel(endLabel);
            // The caught exception is on the stack at handler entry; emitMethodExit duplicates it
            // for the tracer, and the ATHROW that follows rethrows the original.
            emitMethodExit(ATHROW);
            mv.visitInsn(ATHROW);
            mv.visitMaxs(maxStack, maxLocals);
        } catch (MailAdapterAbortException e) {
            
        }
    }


    /**
     * Emits the exit calls at the current code position; with ATHROW the exception must be on top
     * of the stack, otherwise the return opcode, for example RETURN (177) for these void methods,
     * is passed to methodEnd as an int constant.
     */
    private final void emitMethodExit(int opcode) {

        if (traceMailSend) {

            if (opcode == ATHROW) {
                //record the exception that is being thrown.
                mv.visitInsn(Opcodes.DUP);
                mv.visitLdcInsn(ownerName);
                mv.visitLdcInsn(methodName);
                mv.visitLdcInsn(methodDesc);
                mv.visitVarInsn(Opcodes.ILOAD, stateLocal);

                mv.visitMethodInsn(INVOKESTATIC,
                        "com/eg/agent/trace/RootTracer",
                        "recordPOJOException",
                        "(Ljava/lang/Object;"
                                + "Ljava/lang/String;"
                                + "Ljava/lang/String;"
                                + "Ljava/lang/String;"
                                + "Z)V", false);
            }
            mv.visitLdcInsn(ownerName);
            mv.visitLdcInsn(methodName);
            mv.visitLdcInsn(methodDesc);
            mv.visitVarInsn(Opcodes.ILOAD, stateLocal);
            mv.visitLdcInsn(opcode);
            mv.visitMethodInsn(INVOKESTATIC,
                    "com/eg/agent/trace/RootTracer",
                    "methodEnd",
                    "("
                            + "Ljava/lang/String;"
                            + "Ljava/lang/String;"
                            + "Ljava/lang/String;"
                            + "Z"
                            + "I" + ")V", false);

        }
    }

}
