/*
 * Rewrites the bytecode of three remote-call methods so that each run reports to RootTracer at
 * entry and exit. Each method is matched by its exact name and descriptor. The constructor sets at
 * most one flag; onMethodEnter then stores the begin hook's boolean in a fresh local, and
 * onMethodExit passes that boolean and the return opcode to methodEnd before each normal return.
 * visitCode marks where the protected range starts, and visitMaxs closes it with a catch-all
 * handler that records the throwable, ends the trace and rethrows it. A method that matches no
 * flag gets only that rethrowing handler.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;

// EJB 方法出口适配器
public class EjbExitMethodAdapter extends AdviceAdapter {

    private String methodName;
    private String ownerName;
    private String methodDesc;

    /**
     * Index of the boolean local made in the constructor; it carries the begin hook's result from
     * entry to every exit, where methodEnd and recordSQLException receive it.
     */
    private int resultLocal;

    /**
     * The constructor sets at most one of these three flags; when all stay false, the entry and
     * exit hooks emit nothing.
     */
    private boolean isSendRequest;
    private boolean isInvoke;
    private boolean isProcessInvocation;

    private boolean processed;

    private static final String SEND_REQUEST_DESC = "(Lorg/omg/PortableInterceptor/ClientRequestInfo;)V";
    private static final String INVOKE_DESC = "(Ljava/rmi/Remote;Lweblogic/rmi/extensions/server/RuntimeMethodDescriptor;[Ljava/lang/Object;Ljava/lang/reflect/Method;)Ljava/lang/Object;";
    private static final String PROCESS_INVOCATION_DESC = "(Lorg/jboss/ejb/client/EJBClientInvocationContext;Lorg/jboss/ejb/client/EJBReceiverInvocationContext;)V";

    /**
     * Marks the first instruction after the entry hook; the catch-all handler added in visitMaxs
     * covers the body from here to its end.
     */
    com.eg.org.objectweb.asm.Label tryStartLabel;

    public EjbExitMethodAdapter(final int access,
                              final MethodVisitor methodVisitor,
                              final String methodName,
                              final String methodDesc,
                              final String ownerName,
                              final int version) {
        super(Opcodes.ASM5, methodVisitor, access, methodName, methodDesc);

        isSendRequest = false;
        isInvoke = false;
        isProcessInvocation = false;

        processed = false;

        // newLocal allocates a slot beyond the parameters and remaps the body's own locals, so the
        // injected boolean cannot overwrite an argument.
        resultLocal = newLocal(com.eg.org.objectweb.asm.Type.BOOLEAN_TYPE);
        this.tryStartLabel = new com.eg.org.objectweb.asm.Label();

        this.ownerName = ownerName;
        this.methodName = methodName;
        this.methodDesc = methodDesc;

        // Name and descriptor must both match exactly, so an overload with other parameter types
        // keeps every flag false. The chain stops at the first hit.
        if (methodName.equals("send_request") && methodDesc.equals(SEND_REQUEST_DESC)) {
            isSendRequest = true;
        } else if (methodName.equals("invoke") && methodDesc.equals(INVOKE_DESC)) {
            isInvoke = true;
        } else if (methodName.equals("processInvocation") && methodDesc.equals(PROCESS_INVOCATION_DESC)) {
            isProcessInvocation = true;
        }
        BtmLog.debug(" [Ejb Hide Exit Method AdviceAdapter] :"+ownerName+" \t "+methodName +" \t  "+ methodDesc);
    }

    @Override
    public void visitCode() {
        try {
            super.visitCode();
            // This label is placed after super.visitCode, which runs onMethodEnter for ordinary
            // methods, so the entry hook itself lies outside the protected range.
            mv.visitLabel(tryStartLabel);
        } catch (TraceAbortException nlee) {
            return;
        }
    }

    @Override
    protected void onMethodEnter() {
        if (isSendRequest) {
            // The local is first set to false and then overwritten with the begin hook's answer.
            // Slot 0 is the receiver and slot 1 is the ClientRequestInfo argument.
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitVarInsn(Opcodes.ALOAD, 1);
            mv.visitLdcInsn(ownerName);
            mv.visitLdcInsn(methodName);
            mv.visitLdcInsn(methodDesc);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                    "com/eg/agent/trace/RootTracer",
                    "ejbExitWebspherePointCutBegin",
                    "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",
                    false);
            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
        } else if (isInvoke) {
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            // Slot 4 is the Method argument, because the receiver takes slot 0 and the Remote,
            // RuntimeMethodDescriptor and Object[] arguments fill slots 1 to 3.
            mv.visitVarInsn(Opcodes.ALOAD, 4);
            mv.visitLdcInsn(ownerName);
            mv.visitLdcInsn(methodName);
            mv.visitLdcInsn(methodDesc);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                    "com/eg/agent/trace/RootTracer",
                    "ejbExitWeblogicPointCutBegin",
                    "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",
                    false);
            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
        } else if (isProcessInvocation) {
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
            // Passes the receiver and both invocation contexts, so this hook takes three objects
            // ahead of the three name strings.
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitVarInsn(Opcodes.ALOAD, 1);
            mv.visitVarInsn(Opcodes.ALOAD, 2);
            mv.visitLdcInsn(ownerName);
            mv.visitLdcInsn(methodName);
            mv.visitLdcInsn(methodDesc);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                    "com/eg/agent/trace/RootTracer",
                    "ejbExitJbossPointCutBegin",
                    "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",
                    false);
            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
        }
    }

    @Override
    protected void onMethodExit(int opcode) {
        // Throw sites are skipped because every throwable raised in the body, explicit throws
        // included, reaches the handler from visitMaxs. Tracing here as well would report the same
        // exit twice.
        if (opcode==Opcodes.ATHROW) {
            return;
        } else {
            emitExitTrace(opcode);
        }
    }

    @Override
    public void visitMaxs(final int maxStack, final int maxLocals) {
        try {
            // A null type makes the handler catch any Throwable from tryStartLabel to the handler
            // start. It traces the exit and then rethrows the same object.
            com.eg.org.objectweb.asm.Label handlerLabel = new com.eg.org.objectweb.asm.Label();
            mv.visitTryCatchBlock(tryStartLabel, handlerLabel, handlerLabel, null);
            mv.visitLabel(handlerLabel);
            // Passing ATHROW makes emitExitTrace report the throwable that sits on top of the
            // stack on entry to the handler before it calls methodEnd.
            emitExitTrace(Opcodes.ATHROW);
            mv.visitInsn(Opcodes.ATHROW);
            mv.visitMaxs(maxStack, maxLocals);
        } catch (TraceAbortException nlee) {
            return;
        }
    }

    // 输出跟踪指令
    private final void emitExitTrace(int opcode) {
        // On ATHROW, DUP gives recordSQLException its own copy of the throwable and leaves the
        // original for the rethrow. On a normal return, the return value stays beneath the pushed
        // arguments, and the calls consume exactly those arguments.
        if (isSendRequest||isInvoke||isProcessInvocation) {
            if (opcode == Opcodes.ATHROW) {
                mv.visitInsn(Opcodes.DUP);
                mv.visitLdcInsn(ownerName);
                mv.visitLdcInsn(methodName);
                mv.visitLdcInsn(methodDesc);
                mv.visitVarInsn(Opcodes.ILOAD,resultLocal);
                mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                        "com/eg/agent/trace/RootTracer",
                        "recordSQLException",
                        "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V",
                        false);
            }
            mv.visitLdcInsn(ownerName);
            mv.visitLdcInsn(methodName);
            mv.visitLdcInsn(methodDesc);
            mv.visitVarInsn(Opcodes.ILOAD, resultLocal);
            // The exit opcode is pushed as an int constant: for example 176 (ARETURN) when invoke
            // returns its Object, 177 (RETURN) for the two void methods, or 191 (ATHROW) from the
            // handler.
            mv.visitLdcInsn(opcode);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                    "com/eg/agent/trace/RootTracer",
                    "methodEnd",
                    "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V",
                    false);
        }
    }
}
