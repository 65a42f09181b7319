/*
 * Wraps a method so that, when its name and descriptor match one of the get or put variants taking
 * an MQMessage, entry calls RootTracer.ibmMQMethodBegin with the receiver and keeps the boolean
 * result in a new local. Each normal return then calls methodEnd with that boolean and the return
 * opcode. A catch-all handler appended after the body records the exception, calls methodEnd and
 * rethrows. visitCode emits the entry advice and tryStartLabel, onMethodExit covers each return,
 * and visitMaxs closes the range. For any other method no tracer calls are emitted, but the
 * handler is still appended and only rethrows.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.Label;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.Type;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;

/**
 * Advice Adapter for the IBM MQ destination methods
 */
public class MqDestinationAdviceAdapter extends AdviceAdapter {
	private String methodName;
	private String ownerName;
	private String methodDesc;
	private boolean isDestinationMethod = false;
	/**
	 * Several descriptors below are equal strings; the method name tested in the constructor
	 * decides which group a match belongs to.
	 */
	private static final String GET_MSG_DESC = "(Lcom/ibm/mq/MQMessage;)V";
	private static final String GET_OPTIONS_DESC = "(Lcom/ibm/mq/MQMessage;Lcom/ibm/mq/MQGetMessageOptions;)V";
	private static final String GET_OPTIONS_INT_DESC = "(Lcom/ibm/mq/MQMessage;Lcom/ibm/mq/MQGetMessageOptions;I)V";
    private static final String PUT_MSG_DESC = "(Lcom/ibm/mq/MQMessage;)V";
	private static final String PUT_OPTIONS_DESC = "(Lcom/ibm/mq/MQMessage;Lcom/ibm/mq/MQPutMessageOptions;)V";
	private static final String FORWARD_MSG_DESC = "(Lcom/ibm/mq/MQMessage;)V";
	private static final String FORWARD_OPTIONS_DESC = "(Lcom/ibm/mq/MQMessage;Lcom/ibm/mq/MQPutMessageOptions;)V";
	private static final String REPLY_MSG_DESC = "(Lcom/ibm/mq/MQMessage;)V";
	private static final String REPLY_OPTIONS_DESC = "(Lcom/ibm/mq/MQMessage;Lcom/ibm/mq/MQPutMessageOptions;)V";
	private static final String REPORT_MSG_DESC = "(Lcom/ibm/mq/MQMessage;)V";
	private static final String REPORT_OPTIONS_DESC = "(Lcom/ibm/mq/MQMessage;Lcom/ibm/mq/MQPutMessageOptions;)V";
    /**
     * Written and read only when isDestinationMethod is true, since the entry and end advice are
     * both skipped otherwise.
     */
    private int resultLocal = newLocal(Type.BOOLEAN_TYPE);
	Label tryStartLabel = new Label();

	public MqDestinationAdviceAdapter(final int access, final MethodVisitor mv, final String name, final String desc, final String owner, final int version) {
		super(Opcodes.ASM5, mv, access, name, desc);
		ownerName = owner;
		methodName = name;
		methodDesc = desc;
		// Example: name get with (MQMessage, MQGetMessageOptions, int)V matches; get with any
		// other descriptor, or a name outside these five, leaves the flag false.
		if (name.equals("get")) {
			if (desc.equals(GET_MSG_DESC) || desc.equals(GET_OPTIONS_INT_DESC) || desc.equals(GET_OPTIONS_DESC)) {
				isDestinationMethod = true;
			}
		} else if (name.equals("put")) {
			if (desc.equals(PUT_MSG_DESC) || desc.equals(PUT_OPTIONS_DESC)) {
				isDestinationMethod = true;
			}
		} else if (name.equals("putForwardMessage")) {
			if (desc.equals(FORWARD_MSG_DESC) || desc.equals(FORWARD_OPTIONS_DESC)) {
				isDestinationMethod = true;
			}
		} else if (name.equals("putReplyMessage")) {
			if (desc.equals(REPLY_MSG_DESC) || desc.equals(REPLY_OPTIONS_DESC)) {
				isDestinationMethod = true;
			}
		} else if (name.equals("putReportMessage")) {
			if (desc.equals(REPORT_MSG_DESC) || desc.equals(REPORT_OPTIONS_DESC)) {
				isDestinationMethod = true;
			}
		}
		BtmLog.debugLogger.log(" [MQ DestinationMethod AdviceAdapter] :" + owner + " \t " + name + " \t  " + desc);
	}

	/**
	 * AdviceAdapter invokes onMethodEnter inside super.visitCode for non-constructors, so the
	 * protected range starting at tryStartLabel excludes the begin call.
	 */
	@Override
	public void visitCode() {
		try{
			super.visitCode();
			this.mv.visitLabel(tryStartLabel);
		}catch (MqAbortException ex){

		}
	}

	@Override
	protected void onMethodEnter() {
	    if (isDestinationMethod) {
			this.mv.visitInsn(ICONST_0);
			this.mv.visitVarInsn(ISTORE, resultLocal);
			// Loads slot 0, so a matched method must be an instance method; the receiver becomes
			// the first argument of ibmMQMethodBegin.
			this.mv.visitVarInsn(ALOAD, 0);
			this.mv.visitLdcInsn(ownerName);
			this.mv.visitLdcInsn(methodName);
			this.mv.visitLdcInsn(methodDesc);
			this.mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer", "ibmMQMethodBegin", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", false);
			this.mv.visitVarInsn(ISTORE, resultLocal);
		}
	}

	@Override
	protected void onMethodExit(final int opcode) {
		// exceptional exits are handled by the catch block added in visitMaxs
		if (opcode != ATHROW) {
			// A throw inside the body reaches the handler from visitMaxs, so emitting the end call
			// here too would report the same exit twice.
			emitMethodEnd(opcode);
		}
	}

	@Override
	public void visitMaxs(final int maxStack, final int maxLocals) {
		try{
			Label handler = new Label();
			// Ending the range at the handler keeps the handler's own instructions outside it, so
			// an exception thrown by the end advice is not caught by the same handler.
			this.mv.visitTryCatchBlock(tryStartLabel, handler, handler, null);// handle exception
			this.mv.visitLabel(handler); // handle ex
			// For an unmatched method emitMethodEnd adds nothing, so the handler is just the
			// rethrow below.
			emitMethodEnd(ATHROW);
			this.mv.visitInsn(ATHROW);
			this.mv.visitMaxs(maxStack + 4, maxLocals);
		}catch (MqAbortException ex){

		}
	}

	private final void emitMethodEnd(final int opcode) {
      try{
          if(isDestinationMethod) {
            if (opcode == Opcodes.ATHROW) {
                // DUP copies the caught exception: recordPOJOException takes one copy and the
                // other stays on the stack for the ATHROW emitted after this call.
                this.mv.visitInsn(DUP);
                this.mv.visitLdcInsn(ownerName);
                this.mv.visitLdcInsn(methodName);
                this.mv.visitLdcInsn(methodDesc);
                this.mv.visitVarInsn(ILOAD, resultLocal);
                this.mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer", "recordPOJOException", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", false);
            }
            this.mv.visitLdcInsn(ownerName);
            this.mv.visitLdcInsn(methodName);
            this.mv.visitLdcInsn(methodDesc);
            this.mv.visitVarInsn(ILOAD, resultLocal);
            // The exit opcode is passed as an int, for example 177 for RETURN or 191 on the
            // handler path.
            this.mv.visitLdcInsn(opcode);
            this.mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer", "methodEnd", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
        }
	}catch (MqAbortException ex){

	    }

	}

}
