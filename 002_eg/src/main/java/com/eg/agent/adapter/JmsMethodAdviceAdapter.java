/*
 * Rewrites methods whose name and exact JVM descriptor match the JMS-style signatures below, and
 * run()V on classes flagged as runnable, so that each call reports to RootTracer on entry, before
 * every normal return and on exceptional exit. The constructor matches name and descriptor against
 * the descriptor constants and sets at most one kind flag. onMethodEnter then emits a begin call
 * and saves its boolean result in the timingSlot local. onMethodExit emits the matching end call
 * before each return. visitCode and visitMaxs wrap the body in a catch-all handler that records
 * the exception, emits the same end call and rethrows. emitExitTrace builds the end-call bytecode
 * for both exit paths.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.Label;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.Type;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;

/**
 * Descriptors are in JVM internal form; for example (ZI)Ljavax/jms/Session; takes a boolean and an
 * int and returns a javax.jms.Session. A method is instrumented only when both its name and its
 * exact descriptor match.
 */
public class JmsMethodAdviceAdapter extends AdviceAdapter {	private static final String VOID_DESC = "()V";

	// From javax.jms.Connection
	private static final String CREATE_SESSION_DESC = "(ZI)Ljavax/jms/Session;";

	// From javax.jms.Session
	private static final String CREATE_PRODUCER_DESC = "(Ljavax/jms/Destination;)Ljavax/jms/MessageProducer;";
	/**
	 * The three createConsumer overloads: a Destination alone, then a Destination plus a String,
	 * then those plus a boolean.
	 */
	private static final String CREATE_CONSUMER_DESC = "(Ljavax/jms/Destination;)Ljavax/jms/MessageConsumer;";
	private static final String CREATE_CONSUMER_DEST_SELECTOR_DESC =
			"(Ljavax/jms/Destination;Ljava/lang/String;)Ljavax/jms/MessageConsumer;";
	private static final String CREATE_CONSUMER_NOLOCAL_DESC =
			"(Ljavax/jms/Destination;Ljava/lang/String;Z)Ljavax/jms/MessageConsumer;";

	// From javax.jms.MessageProducer
	private static final String SEND_MESSAGE_DESC = "(Ljavax/jms/Message;)V";
	/**
	 * The timed overloads add two ints and a long (IIJ) after the message.
	 */
	private static final String SEND_MESSAGE_TIMED_DESC = "(Ljavax/jms/Message;IIJ)V";
	private static final String SEND_DEST_MESSAGE_DESC = "(Ljavax/jms/Destination;Ljavax/jms/Message;)V";
	private static final String SEND_DEST_MESSAGE_TIMED_DESC =
			"(Ljavax/jms/Destination;Ljavax/jms/Message;IIJ)V";

	// From javax.jms.MessageConsumer
	private static final String RECEIVE_DESC = "()Ljavax/jms/Message;";
	private static final String RECEIVE_TIMEOUT_DESC = "(J)Ljavax/jms/Message;";
	/**
	 * This has the same descriptor text as RECEIVE_DESC, so receiveNoWait is told apart from
	 * receive only by its method name.
	 */
	private static final String RECEIVE_NOWAIT_DESC = "()Ljavax/jms/Message;";

	// From javax.jms.QueueSession
	private static final String CREATE_RECEIVER_DESC =
			"(Ljavax/jms/Queue;)Ljavax/jms/QueueReceiver;";
	private static final String CREATE_RECEIVER_SELECTOR_DESC =
			"(Ljavax/jms/Queue;Ljava/lang/String;)Ljavax/jms/QueueReceiver;";
	private static final String CREATE_SENDER_DESC =
			"(Ljavax/jms/Queue;)Ljavax/jms/QueueSender;";

	// From javax.jms.QueueSender
	private static final String QUEUE_SEND_MESSAGE_DESC =
			"(Ljavax/jms/Message;)V";
	private static final String QUEUE_SEND_MESSAGE_TIMED_DESC =
			"(Ljavax/jms/Message;IIJ)V";
	/**
	 * These take a Queue instead of a Destination, so only the descriptor separates them from the
	 * generic send overloads.
	 */
	private static final String QUEUE_SEND_DEST_DESC =
			"(Ljavax/jms/Queue;Ljavax/jms/Message;)V";
	private static final String QUEUE_SEND_DEST_TIMED_DESC =
			"(Ljavax/jms/Queue;Ljavax/jms/Message;IIJ)V";

	// From javax.jms.QueueConnection and javax.jms.TopicConnection
	private static final String CREATE_QUEUE_SESSION_DESC =
			"(ZI)Ljavax/jms/QueueSession;";
	/**
	 * The session factories all take (boolean, int) and differ only in their return type, which is
	 * why both name and descriptor are checked.
	 */
	private static final String CREATE_TOPIC_SESSION_DESC =
			"(ZI)Ljavax/jms/TopicSession;";

	// From javax.jms.TopicSession
	private static final String CREATE_PUBLISHER_DESC =
			"(Ljavax/jms/Topic;)Ljavax/jms/TopicPublisher;";
	private static final String CREATE_SUBSCRIBER_DESC =
			"(Ljavax/jms/Topic;)Ljavax/jms/TopicSubscriber;";
	private static final String CREATE_SUBSCRIBER_NOLOCAL_DESC =
			"(Ljavax/jms/Topic;Ljava/lang/String;Z)Ljavax/jms/TopicSubscriber;";
	/**
	 * Durable subscribers take either (Topic, String) or (Topic, String, String, boolean).
	 */
	private static final String CREATE_DURABLE_SUBSCRIBER_DESC =
			"(Ljavax/jms/Topic;Ljava/lang/String;)Ljavax/jms/TopicSubscriber;";
	private static final String CREATE_DURABLE_SUBSCRIBER_NOLOCAL_DESC =
			"(Ljavax/jms/Topic;Ljava/lang/String;Ljava/lang/String;Z)Ljavax/jms/TopicSubscriber;";
	/**
	 * The constructor uses this descriptor to recognise a no-argument void close().
	 */
	private static final String VOID_DESC_ALT = "()V";

	// Part of the analysis of a method entails identifying whether it is
	// instrumentable JMS method - createSession, createProducer, createConsumer,
	// send, receive or close method
	private String methodName;

	/**
	 * Owner class name as given to the constructor; it is pushed as an LDC string constant into
	 * the begin, end and exception calls.
	 */
	private String owner;

	/**
	 * Descriptor of the visited method. It is used for matching in the constructor and again as an
	 * LDC argument to tracer calls.
	 */
	private String descriptor;

	/**
	 * Index of a fresh boolean local, allocated by newLocal while the adapter is built. It holds
	 * the begin call's result and is loaded into every end and exception call. Entry code writes
	 * it before tryStartLabel, so the slot is already assigned when the catch-all handler reads
	 * it.
	 */
	private int timingSlot = newLocal(Type.BOOLEAN_TYPE);

	// JMS send method
	private boolean isSend;
	// JMS receive method
	private boolean isReceive;

	/**
	 * Set for createSession, createQueueSession and createTopicSession, each with a (boolean, int)
	 * parameter list.
	 */
	private boolean isSessionCreate;

	/**
	 * close gets only an entry call, jmsCloseMethod with this; emitExitTrace emits nothing for it.
	 */
	private boolean isClose;
	// JMS createConsumer method
	private boolean isConsumerCreate;
	// JMS createProducer method
	private boolean isProducerCreate;

	/**
	 * Queue-specific kinds: createReceiver, createSender, and the send overloads matched by the
	 * QUEUE_SEND_* descriptors.
	 */
	private boolean isReceiverCreate;
	private boolean isSenderCreate;
	private boolean isQueueSend;

	/**
	 * Topic-specific kinds for createSubscriber, createDurableSubscriber and createPublisher.
	 */
	private boolean isSubscriberCreate;
	private boolean isDurableSubscriberCreate;
	private boolean isPublisherCreate;

	// Thread.run()V
	private boolean isThreadRun;

	/**
	 * Start of the range covered by the catch-all handler; it is placed in visitCode and
	 * referenced in visitMaxs.
	 */
	private Label tryStartLabel = new Label();

	/**
	 * Constructor method
	 */
	public JmsMethodAdviceAdapter(int access, MethodVisitor methodVisitor,
			String methodName, String descriptor, String owner,
			boolean isRunnable, int version)
	{
		// super must run first because the timingSlot field initializer calls newLocal, which
		// needs the state the superclass sets up.
		super(Opcodes.ASM5, methodVisitor, access, methodName, descriptor);
		this.owner = owner;
		this.methodName = methodName;
		this.descriptor = descriptor;
		isSessionCreate = false;
		isProducerCreate = false;
		isSend = false;
		isQueueSend = false;
		isConsumerCreate = false;
		isReceive = false;
		isSenderCreate = false;
		isReceiverCreate = false;
		isSubscriberCreate = false;
		isDurableSubscriberCreate = false;
		isPublisherCreate = false;
		isClose = false;
		// Flag selection is a single else-if chain on the method name, so at most one JMS flag
		// ends up true. A name that matches with an unlisted descriptor leaves every flag false,
		// and that method gets no JMS tracing.
		if(methodName.equals("receive") || methodName.equals("receiveNoWait")) // 수신 측 수집
		{
			if (descriptor.equals(RECEIVE_DESC))
				isReceive = true;
			else if (descriptor.equals(RECEIVE_TIMEOUT_DESC))
				isReceive = true;
			else if (descriptor.equals(RECEIVE_NOWAIT_DESC))
				isReceive = true;
		}
		else if (methodName.equals("createSession") && descriptor.equals(CREATE_SESSION_DESC))
			isSessionCreate = true;
		else if (methodName.equals("createQueueSession") && descriptor.equals(CREATE_QUEUE_SESSION_DESC))
			isSessionCreate = true;
		else if (methodName.equals("createTopicSession") && descriptor.equals(CREATE_TOPIC_SESSION_DESC))
			isSessionCreate = true;
		else if (methodName.equals("createProducer") && descriptor.equals(CREATE_PRODUCER_DESC))
			isProducerCreate = true;
		else if (methodName.equals("send")) // 송신 측 수집
		{
			// Inside send the generic descriptors are tested first; send(Message) with
			// (Ljavax/jms/Message;)V, for example, sets isSend. Both flags lead to the same entry
			// and exit code.
			if (descriptor.equals(SEND_MESSAGE_DESC))
				isSend = true;
			else if (descriptor.equals(SEND_MESSAGE_TIMED_DESC))
				isSend = true;
			else if (descriptor.equals(SEND_DEST_MESSAGE_DESC))
				isSend = true;
			else if (descriptor.equals(SEND_DEST_MESSAGE_TIMED_DESC))
				isSend = true;
			// Queue
			else if (descriptor.equals(QUEUE_SEND_MESSAGE_DESC))
				isQueueSend = true;
			else if (descriptor.equals(QUEUE_SEND_MESSAGE_TIMED_DESC))
				isQueueSend = true;
			else if (descriptor.equals(QUEUE_SEND_DEST_DESC))
				isQueueSend = true;
			else if (descriptor.equals(QUEUE_SEND_DEST_TIMED_DESC))
				isQueueSend = true;
		}
		else if (methodName.equals("createConsumer"))
		{
			if (descriptor.equals(CREATE_CONSUMER_DESC))
				isConsumerCreate = true;
			else if (descriptor.equals(CREATE_CONSUMER_DEST_SELECTOR_DESC))
				isConsumerCreate = true;
			else if (descriptor.equals(CREATE_CONSUMER_NOLOCAL_DESC))
				isConsumerCreate = true;
		}
		else if (methodName.equals("close") && descriptor.equals(VOID_DESC_ALT))
			isClose = true;
		else if (methodName.equals("createSender") && descriptor.equals(CREATE_SENDER_DESC))
			isSenderCreate = true;
		else if (methodName.equals("createReceiver"))
		{
			if (descriptor.equals(CREATE_RECEIVER_DESC))
				isReceiverCreate = true;
			else if (descriptor.equals(CREATE_RECEIVER_SELECTOR_DESC))
				isReceiverCreate = true;
		}
		else if (methodName.equals("createSubscriber"))
		{
			if (descriptor.equals(CREATE_SUBSCRIBER_DESC))
				isSubscriberCreate = true;
			else if (descriptor.equals(CREATE_SUBSCRIBER_NOLOCAL_DESC))
				isSubscriberCreate = true;
		}
		else if (methodName.equals("createDurableSubscriber"))
		{
			if (descriptor.equals(CREATE_DURABLE_SUBSCRIBER_DESC))
				isDurableSubscriberCreate = true;
			else if (descriptor.equals(CREATE_DURABLE_SUBSCRIBER_NOLOCAL_DESC))
				isDurableSubscriberCreate = true;
		}
		else if (methodName.equals("createPublisher") && descriptor.equals(CREATE_PUBLISHER_DESC))
			isPublisherCreate = true;
		// This check sits outside the chain: run()V on a class the caller marks as runnable
		// becomes a thread entry point. No JMS branch matches the name run, so it never combines
		// with a JMS flag.
		if (isRunnable)
		{
			if (methodName.equals("run") && descriptor.equals("()V"))
			{
				isThreadRun = true;
			}
		}
		// Logs every visited method, whether or not it is instrumented.
		BtmLog.debug(" [JMS MethodAdviceAdapter] :" + owner + " \t " + methodName + " \t  " + descriptor);
	}

	/**
	 * If we found a method to instrument, we output the invocation of our
	 * /com/eg/agent/trace/RootTracer class.
	 */
	@Override
	protected void onMethodEnter()
	{		if (isSessionCreate)
		{
			// Every branch except close follows one pattern: store false in timingSlot, call a
			// RootTracer begin method that returns a boolean, then store that result over it. The
			// slot then holds the begin result for the exit code.
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitVarInsn(Opcodes.ISTORE, timingSlot);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",
					"jmsMethodBegin", "()Z", false);
			mv.visitVarInsn(Opcodes.ISTORE, timingSlot);
		}
		else if(isProducerCreate)
		{
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitVarInsn(Opcodes.ISTORE, timingSlot);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",
					"jmsMethodBegin", "()Z", false);
			mv.visitVarInsn(Opcodes.ISTORE, timingSlot);
		}
		else if (isSend|| isQueueSend )
		{
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitVarInsn(Opcodes.ISTORE, timingSlot);
			// The producer-side begin also receives this and the owner, name and descriptor
			// strings, pushed in parameter order before the INVOKESTATIC.
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitLdcInsn(owner);
			mv.visitLdcInsn(methodName);
			mv.visitLdcInsn(descriptor);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",
					"jmsProducerMethodBegin", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", false);
			mv.visitVarInsn(Opcodes.ISTORE, timingSlot);
		}
		else if (isReceive)
		{
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitVarInsn(Opcodes.ISTORE, timingSlot);
			// A consumer receive pushes the same four arguments but calls a different begin
			// method.
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitLdcInsn(owner);
			mv.visitLdcInsn(methodName);
			mv.visitLdcInsn(descriptor);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",
					"jmsConsumerMethodBegin", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", false);
			mv.visitVarInsn(Opcodes.ISTORE, timingSlot);
		}
		else if (isConsumerCreate)
		{
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitVarInsn(Opcodes.ISTORE, timingSlot);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",
					"jmsMethodBegin", "()Z", false);
			mv.visitVarInsn(Opcodes.ISTORE, timingSlot);
		}
		else if (isSubscriberCreate || isPublisherCreate || isDurableSubscriberCreate)
		{
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitVarInsn(Opcodes.ISTORE, timingSlot);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",
					"jmsMethodBegin", "()Z", false);
			mv.visitVarInsn(Opcodes.ISTORE, timingSlot);
		}
		else if (isSenderCreate || isReceiverCreate)
		{
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitVarInsn(Opcodes.ISTORE, timingSlot);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",
					"jmsMethodBegin", "()Z", false);
			mv.visitVarInsn(Opcodes.ISTORE, timingSlot);
		}
		else if (isClose)
		{
			// close stores nothing in timingSlot because no exit code reads the slot for this
			// case.
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "jmsCloseMethod", "(Ljava/lang/Object;)V", false);
		} else if (isThreadRun) {
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitVarInsn(Opcodes.ISTORE, timingSlot);
            // Thread entry points pass this and the method's identity, as the send and receive
            // cases do.
            mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitLdcInsn(owner);
			mv.visitLdcInsn(methodName);
			mv.visitLdcInsn(descriptor);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "threadRunMethodBegin", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", false);
            mv.visitVarInsn(Opcodes.ISTORE, timingSlot);
        }
	}

	/**
	 * Emits the exit trace before each normal return; exits by athrow are
	 * traced by the catch-all handler added in visitMaxs.
	 */
	@Override
	protected void onMethodExit(int opcode) {
		// Throw sites inside the body are left alone because the catch-all handler set up in visitMaxs
		// already traces every exception exit once; tracing them here too would record it twice.
		if (opcode == Opcodes.ATHROW)
		{
			// Do nothing, leave the exit path to the finally code
			return;
		}
		else
			emitExitTrace(opcode);
	}

	// Marks the start of the region covered by the catch-all handler
	@Override
	public void visitCode() {
		// tryStartLabel is placed after the superclass work so the handler range begins at that
		// point.
		try {
			// For a non-constructor method AdviceAdapter calls onMethodEnter from here. The entry
			// code and the timingSlot store therefore lie before the label, outside the handler
			// range, so an exception thrown by a begin call is not traced as an exit.
			super.visitCode();
			mv.visitLabel(tryStartLabel);
		} catch (AdviceAbortException2 ex) {}
	}

	/**
	 * Wraps the method body in a catch-all handler that records the
	 * exception exit and rethrows the exception
	 */
	@Override
	public void visitMaxs(int maxStack, int maxLocals) {
		// This runs after the whole body has been visited, so the handler code is appended at the
		// end of the method. An AdviceAbortException2 raised by any step here is swallowed.
		try
		{
			Label handlerLabel = new Label();
			// Null catch type makes a catch-all handler covering from tryStartLabel to the handler
			// itself.
			mv.visitTryCatchBlock(tryStartLabel, handlerLabel, handlerLabel, null);
			// On entry to the handler the stack holds only the thrown exception.
			// emitExitTrace(ATHROW) leaves it there after its calls, so the ATHROW below rethrows
			// the same object.
			mv.visitLabel(handlerLabel);
			emitExitTrace(Opcodes.ATHROW);
			mv.visitInsn(Opcodes.ATHROW);
			// The handler is added to every method this adapter visits. When no flag is set,
			// emitExitTrace emits nothing and the handler simply rethrows.
			mv.visitMaxs(maxStack, maxLocals);
		} catch (AdviceAbortException2 ex) { }
	}

	/**
	 * Emits the end-of-method tracer calls for one exit opcode. It runs before each normal return
	 * with the return value, if any, on top of the stack, and once in the handler with the
	 * exception on top. Each emitted call consumes exactly the values pushed for it, so the stack
	 * is left as it was found.
	 */
	private final void emitExitTrace(int opcode) {
		try {			if (isSessionCreate || isProducerCreate
					|| isSend || isQueueSend || isReceive || isConsumerCreate
					|| isSenderCreate || isReceiverCreate
					|| isSubscriberCreate || isPublisherCreate || isDurableSubscriberCreate)
			{
				// The exception case comes first. DUP copies the exception so recordPOJOException
				// can consume one copy while the other stays for the end call and the final
				// rethrow.
				if (opcode == Opcodes.ATHROW)
				{
					mv.visitInsn(Opcodes.DUP); // duplicate the exception on top of the stack
					mv.visitLdcInsn(owner);
					mv.visitLdcInsn(methodName);
					mv.visitLdcInsn(descriptor);
					mv.visitVarInsn(Opcodes.ILOAD, timingSlot);
					mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "recordPOJOException",
							"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", false);
				}
				// send uses methodEnd, which takes no object reference. Before a void RETURN the
				// stack is empty; owner, name, descriptor, the slot boolean and the opcode are
				// pushed, and all five are consumed.
				if (isSend || isQueueSend)
				{
					mv.visitLdcInsn(owner);
					mv.visitLdcInsn(methodName);
					mv.visitLdcInsn(descriptor);
					mv.visitVarInsn(Opcodes.ILOAD, timingSlot);
					// visitLdcInsn with an int pushes the exit opcode itself, such as RETURN on a
					// normal exit or ATHROW from the handler, as the last argument.
					mv.visitLdcInsn(opcode);
					mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "methodEnd", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
				}
				else if (isSessionCreate)
				{
					// DUP copies the value about to leave the method: the new session on a normal
					// ARETURN, or the exception in the handler. That copy is passed with this as
					// the first two arguments, and the original stays for the return or the
					// rethrow.
					mv.visitInsn(Opcodes.DUP);
					mv.visitVarInsn(Opcodes.ALOAD, 0);
					mv.visitLdcInsn(owner);
					mv.visitLdcInsn(methodName);
					mv.visitLdcInsn(descriptor);
					mv.visitVarInsn(Opcodes.ILOAD, timingSlot);
					mv.visitLdcInsn(opcode);
					mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "jmsConnectionMethodEnd",
							"(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
				}
				else if (isProducerCreate)
				{
					mv.visitInsn(Opcodes.DUP);
					mv.visitVarInsn(Opcodes.ALOAD, 0);
					// Slot 1 is the first declared parameter, here the Destination passed to
					// createProducer. This relies on an instance method, where slot 0 is this.
					mv.visitVarInsn(Opcodes.ALOAD, 1);
					mv.visitLdcInsn(owner);
					mv.visitLdcInsn(methodName);
					mv.visitLdcInsn(descriptor);
					mv.visitVarInsn(Opcodes.ILOAD, timingSlot);
					mv.visitLdcInsn(opcode);
					mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "jmsCreateProducerMethodEnd",
							"(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
				}
				else if (isReceive)
				{
					// The received Message stays untouched on the stack; only the method identity,
					// the begin result and the opcode are reported.
					mv.visitLdcInsn(owner);
					mv.visitLdcInsn(methodName);
					mv.visitLdcInsn(descriptor);
					mv.visitVarInsn(Opcodes.ILOAD, timingSlot);
					mv.visitLdcInsn(opcode);
					mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "methodEnd", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
				}
				else if (isConsumerCreate)
				{
					mv.visitInsn(Opcodes.DUP);
					mv.visitVarInsn(Opcodes.ALOAD, 0);
					// Same shape as createProducer: the new consumer, this, and the Destination
					// argument from slot 1.
					mv.visitVarInsn(Opcodes.ALOAD, 1);
					mv.visitLdcInsn(owner);
					mv.visitLdcInsn(methodName);
					mv.visitLdcInsn(descriptor);
					mv.visitVarInsn(Opcodes.ILOAD, timingSlot);
					mv.visitLdcInsn(opcode);
					mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "jmsCreateConsumerMethodEnd",
							"(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
				}
				else if (isSenderCreate || isReceiverCreate)
				{
					mv.visitInsn(Opcodes.DUP);
					mv.visitVarInsn(Opcodes.ALOAD, 0);
					// Slot 1 holds the Queue argument of createSender or createReceiver.
					mv.visitVarInsn(Opcodes.ALOAD, 1);
					mv.visitLdcInsn(owner);
					mv.visitLdcInsn(methodName);
					mv.visitLdcInsn(descriptor);
					mv.visitVarInsn(Opcodes.ILOAD, timingSlot);
					mv.visitLdcInsn(opcode);
					mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "jmsCreateSenderOrCreateReceiverMethodEnd",
							"(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
				}
				else if (isSubscriberCreate || isPublisherCreate || isDurableSubscriberCreate)
				{
					mv.visitInsn(Opcodes.DUP);
					mv.visitVarInsn(Opcodes.ALOAD, 0);
					// Slot 1 holds the Topic argument, the first parameter in every topic factory
					// descriptor listed above.
					mv.visitVarInsn(Opcodes.ALOAD, 1);
					mv.visitLdcInsn(owner);
					mv.visitLdcInsn(methodName);
					mv.visitLdcInsn(descriptor);
					mv.visitVarInsn(Opcodes.ILOAD, timingSlot);
					mv.visitLdcInsn(opcode);
					mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "jmsCreateSubscriberOrPublisherMethodEnd",
							"(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
				}
			} else if (isThreadRun) {
                // The thread path uses its own exception and end methods. On ATHROW the DUPed
                // exception goes to recordEntryPointException before threadRunMethodEnd is called.
                if (opcode == Opcodes.ATHROW) {
                    mv.visitInsn(Opcodes.DUP); // duplicate the exception on top of the stack
                    mv.visitLdcInsn(owner);
                    mv
                            .visitLdcInsn(methodName);
                    mv.visitLdcInsn(descriptor);
                    mv.visitVarInsn(Opcodes.ILOAD, timingSlot);
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "recordEntryPointException",
                            "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", false);
                }
                // run()V is void, so on a normal RETURN the stack is empty, and this is pushed as
                // the first argument of threadRunMethodEnd.
                mv.visitVarInsn(Opcodes.ALOAD, 0);
                mv.visitLdcInsn(owner);
                mv
                        .visitLdcInsn(methodName);
                mv.visitLdcInsn(descriptor);
                mv.visitVarInsn(Opcodes.ILOAD, timingSlot);
                mv.visitLdcInsn(opcode);
				mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "threadRunMethodEnd", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
            }
		} catch (AdviceAbortException2 ex) { }
	}
}
