/*
 * Instruments HTTP client calls, chosen by exact name and descriptor, so that each run reports to
 * RootTracer at entry and exit. The constructor sets at most one of five flags; onMethodEnter
 * calls the matching begin hook and saves its boolean in a fresh local. onMethodExit passes that
 * boolean and the return opcode to methodEnd before each normal return. visitCode marks where the
 * protected range begins, and visitMaxs closes it with a catch-all handler that records the
 * throwable, ends the trace and rethrows it. A method that matches no flag gets only the
 * rethrowing handler.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;

// HTTP 客户端方法适配器
public class HttpClientMethodAdapter extends AdviceAdapter {

    private String methodName;
    private String ownerName;
    private String methodDesc;

    /**
     * Boolean slot that carries the begin hook's result from entry to each exit, where it goes to
     * recordSQLException and methodEnd.
     */
    private int resultLocal;

    /**
     * The constructor sets at most one of the five flags below; which one is set decides the begin
     * hook and the argument slots it reads.
     */
    private boolean isUrlConnection;
    private boolean isOtherStream;
    private boolean isApacheExecute;//execute(HttpHost, HttpRequest[, HttpContext])
    private boolean isHttpUriExecute;//execute(HttpUriRequest, HttpContext)
    private boolean isExecuteMethod;//executeMethod(HttpMethod)

    private static final String CONNECT_DESC = "()V";
    private static final String GET_OUTPUT_STREAM_DESC = "()Ljava/io/OutputStream;";
    private static final String GET_INPUT_STREAM_DESC = "()Ljava/io/InputStream;";
    /**
     * Holds the same descriptor as GET_INPUT_STREAM_DESC and is used only by the getErrorStream
     * branch. That branch routes getErrorStream to isOtherStream, while getInputStream goes to
     * isUrlConnection.
     */
    private static final String GET_INPUT_STREAM_ALT_DESC = "()Ljava/io/InputStream;";
    private static final String EXECUTE_CONTEXT_DESC = "(Lorg/apache/http/HttpHost;Lorg/apache/http/HttpRequest;Lorg/apache/http/protocol/HttpContext;)Lorg/apache/http/client/methods/CloseableHttpResponse;";
    private static final String EXECUTE_URI_DESC = "(Lorg/apache/http/client/methods/HttpUriRequest;Lorg/apache/http/protocol/HttpContext;)Lorg/apache/http/client/methods/CloseableHttpResponse;";
    private static final String EXECUTE_HOST_DESC = "(Lorg/apache/http/HttpHost;Lorg/apache/http/HttpRequest;)Lorg/apache/http/client/methods/CloseableHttpResponse;";
    private static final String EXECUTE_METHOD_DESC = "(Lorg/apache/commons/httpclient/HttpMethod;)V";

    /**
     * Marks the first instruction after the entry hook; the handler from visitMaxs covers the body
     * from here onward.
     */
    com.eg.org.objectweb.asm.Label tryStartLabel;

    public HttpClientMethodAdapter(final int access,
                                   final MethodVisitor methodVisitor,
                                   final String methodName,
                                   final String methodDesc,
                                   final String ownerName,
                                   final int version) {
        super(Opcodes.ASM5, methodVisitor, access, methodName, methodDesc);

        isUrlConnection = false;
        isOtherStream = false;
        isApacheExecute = false;
        isHttpUriExecute = false;
        isExecuteMethod = false;

        // newLocal takes a slot beyond the parameters and remaps the body's locals, so the
        // injected boolean never overwrites an argument.
        resultLocal = newLocal(com.eg.org.objectweb.asm.Type.BOOLEAN_TYPE);

        this.tryStartLabel = new com.eg.org.objectweb.asm.Label();

        this.ownerName = ownerName;
        this.methodName = methodName;
        this.methodDesc = methodDesc;

        isUrlConnection = false;

        // The chain ends at the first name that matches. An execute method whose descriptor is
        // none of the three listed, for example one with another return type, keeps every flag
        // false and gets only the rethrowing handler.
        if (methodName.equals("connect") && methodDesc.equals(CONNECT_DESC)) {
            isUrlConnection = true;
        } else if (methodName.equals("getOutputStream") && methodDesc.equals(GET_OUTPUT_STREAM_DESC)) {
            isUrlConnection = true;
        } else if (methodName.equals("getInputStream") && methodDesc.equals(GET_INPUT_STREAM_DESC)) {
            isUrlConnection = true;
        } else if (methodName.equals("getErrorStream") && methodDesc.equals(GET_INPUT_STREAM_ALT_DESC)) {
            isOtherStream = true;
        } else if (methodName.equals("execute")) {
            // The two-argument form (HttpHost, HttpRequest) and the three-argument form with an
            // HttpContext share one flag, because both hold the host and the request in slots 1
            // and 2.
            if (methodDesc.equals(EXECUTE_CONTEXT_DESC) || methodDesc.equals(EXECUTE_HOST_DESC)) {
                isApacheExecute = true;
            } else if (methodDesc.equals(EXECUTE_URI_DESC)) {
                isHttpUriExecute = true;
            }
        } else if (methodName.equals("executeMethod") && methodDesc.equals(EXECUTE_METHOD_DESC)) {
            isExecuteMethod = true;
        }
        BtmLog.debug(" [HTTP Connection MethodAdviceAdapter] :"+ownerName+" \t "+methodName +" \t  "+ methodDesc);
    }

    @Override
    public void visitCode() {
        try {
            super.visitCode();
            // This label comes after super.visitCode, which runs onMethodEnter for ordinary
            // methods, so the begin hook lies outside the protected range.
            mv.visitLabel(tryStartLabel);
        } catch (HttpTraceAbortException nlee) {
            return;
        }
    }

    @Override
    protected void onMethodEnter() {
        if (isUrlConnection) {
            // Presets the local to false and then stores the begin hook's answer. Slot 0 is the
            // connection object itself, since connect and the stream getters take no parameters.
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitLdcInsn(ownerName);
            mv.visitLdcInsn(methodName);
            mv.visitLdcInsn(methodDesc);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                    "com/eg/agent/trace/RootTracer",
                    "httpUrlConnMethodBegin",
                    "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",
                    false);
            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
        } else if (isOtherStream) {
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitLdcInsn(ownerName);
            mv.visitLdcInsn(methodName);
            mv.visitLdcInsn(methodDesc);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                    "com/eg/agent/trace/RootTracer",
                    "httpOtherMethodBegin",
                    "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",
                    false);
            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
        } else if (isApacheExecute) {
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
            // No receiver is passed here: in either execute overload, slot 1 is the HttpHost and
            // slot 2 is the HttpRequest.
            mv.visitVarInsn(Opcodes.ALOAD, 1);
            mv.visitVarInsn(Opcodes.ALOAD, 2);
            mv.visitLdcInsn(ownerName);
            mv.visitLdcInsn(methodName);
            mv.visitLdcInsn(methodDesc);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                    "com/eg/agent/trace/RootTracer",
                    "apacheHttpRequestMethodBegin",
                    "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",
                    false);
            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
        } else if (isHttpUriExecute) {
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
            // Slot 1 is the HttpUriRequest; the HttpContext in slot 2 is not passed to the hook.
            mv.visitVarInsn(Opcodes.ALOAD, 1);
            mv.visitLdcInsn(ownerName);
            mv.visitLdcInsn(methodName);
            mv.visitLdcInsn(methodDesc);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                    "com/eg/agent/trace/RootTracer",
                    "apacheHttpUriMethodBegin",
                    "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",
                    false);
            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
        }  else if (isExecuteMethod) {
             mv.visitInsn(Opcodes.ICONST_0);
             mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
             // Slot 1 is the HttpMethod argument of executeMethod.
             mv.visitVarInsn(Opcodes.ALOAD, 1);
             mv.visitLdcInsn(ownerName);
             mv.visitLdcInsn(methodName);
             mv.visitLdcInsn(methodDesc);
             mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                "com/eg/agent/trace/RootTracer",
                "apacheCommonHttpMethodBegin",
                "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",
                false);
            mv.visitVarInsn(Opcodes.ISTORE, resultLocal);
        }
    }

    @Override
    protected void onMethodExit(int opcode) {
        // Throw sites are skipped because every throwable in the body, explicit throws included,
        // reaches the handler from visitMaxs. Emitting the exit trace here too would record it
        // twice.
        if (opcode==Opcodes.ATHROW) {
            return;
        } else {
            emitExitTrace(opcode);
        }
    }

    @Override
    public void visitMaxs(final int maxStack, final int maxLocals) {
        try {
            com.eg.org.objectweb.asm.Label handlerLabel = new com.eg.org.objectweb.asm.Label();
            // A null catch type covers every Throwable raised from tryStartLabel onward. The
            // handler records the exit and rethrows.
            mv.visitTryCatchBlock(tryStartLabel, handlerLabel, handlerLabel, null);
            mv.visitLabel(handlerLabel);
            // With ATHROW, emitExitTrace reports the throwable at the top of the handler's stack
            // before it calls methodEnd; the original reference is left for the rethrow below.
            emitExitTrace(Opcodes.ATHROW);
            mv.visitInsn(Opcodes.ATHROW);
            // Declares four more stack slots than the body reported, leaving room for the operands
            // pushed by the injected code, such as the throwable's copy, three strings and a
            // boolean in the handler.
            mv.visitMaxs(maxStack + 4, maxLocals);
        } catch (HttpTraceAbortException nlee) {
            return;
        }
    }

    // 输出跟踪指令
    private final void emitExitTrace(int opcode) {
        // On ATHROW, DUP copies the throwable for recordSQLException and keeps the original for
        // the rethrow. On a normal return, the return value sits beneath the pushed arguments and
        // is left as it was.
        if (isUrlConnection) {
            if (opcode == Opcodes.ATHROW) {
                mv.visitInsn(Opcodes.DUP);
                mv.visitLdcInsn(ownerName);
                mv.visitLdcInsn(methodName);
                mv.visitLdcInsn(methodDesc);
                mv.visitVarInsn(Opcodes.ILOAD, resultLocal);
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
            // The opcode is pushed as an int constant: for example 177 (RETURN) for connect or
            // executeMethod, 176 (ARETURN) for the stream getters and Apache execute, and 191
            // (ATHROW) from the handler.
            mv.visitLdcInsn(opcode);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                    "com/eg/agent/trace/RootTracer",
                    "methodEnd",
                    "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V",
                    false);
        } else if (isOtherStream) {
            if (opcode == Opcodes.ATHROW) {
                mv.visitInsn(Opcodes.DUP);
                mv.visitLdcInsn(ownerName);
                mv.visitLdcInsn(methodName);
                mv.visitLdcInsn(methodDesc);
                mv.visitVarInsn(Opcodes.ILOAD, resultLocal);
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
            mv.visitLdcInsn(opcode);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                    "com/eg/agent/trace/RootTracer",
                    "methodEnd",
                    "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V",
                    false);
        } else if (isApacheExecute || isHttpUriExecute || isExecuteMethod) {
            // The three Apache flags share this exit path; only the begin hook called at entry
            // tells them apart.
            if (opcode == Opcodes.ATHROW) {
                mv.visitInsn(Opcodes.DUP);
                mv.visitLdcInsn(ownerName);
                mv.visitLdcInsn(methodName);
                mv.visitLdcInsn(methodDesc);
                mv.visitVarInsn(Opcodes.ILOAD, resultLocal);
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
            mv.visitLdcInsn(opcode);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                    "com/eg/agent/trace/RootTracer",
                    "methodEnd",
                    "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V",
                    false);
        }


    }
}
