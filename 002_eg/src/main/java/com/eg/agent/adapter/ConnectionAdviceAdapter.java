/*
 * Rewrites JDBC connection methods with ASM so that each matched method reports to the static
 * RootTracer at entry and at exit. The constructor sorts the method by name and exact descriptor
 * into the commit, close and rollback group or into the prepare group. onMethodEnter emits the
 * matching begin call and keeps its boolean result in a new local. Normal returns get end code
 * from onMethodExit, while visitMaxs appends a catch-all handler that records the throwable, emits
 * the same end code and rethrows it. The handler covers the body from the label that visitCode
 * places just after the entry code.
 */
package com.eg.agent.adapter;

import com.eg.jtm.log.DebugLogger;
import com.eg.org.objectweb.asm.Label;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.Type;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;

public class ConnectionAdviceAdapter extends AdviceAdapter {


	/**
	 * Owner class name, method name and descriptor, pushed as string constants into every tracer
	 * call.
	 */
	private String methodName;
	private String owner;
	private String descriptor;

	/**
	 * The constructor tests names in one else-if chain, so at most one of the six flags is set. A
	 * method that matches none keeps all six false: it gets no tracer calls, only the rethrowing
	 * handler.
	 */
	private boolean isCommit;
	private boolean isClose;
	private boolean isRollback;

	private boolean isPrepareCall = false;
	private boolean isPrepareStatement = false;
    /**
     * Shared by clientPrepareStatement and serverPrepareStatement, which get the same entry and
     * exit calls as prepareCall and prepareStatement.
     */
    private boolean isClientOrServerPrepare = false;

	// commit, close, rollback
	private static final String COMMIT_DESC = "()V";
	private static final String CLOSE_DESC = "()V";
	private static final String ROLLBACK_DESC = "()V";
	/**
	 * Rollback is the only method in its group that accepts two descriptors: the no-argument form
	 * and the Savepoint form.
	 */
	private static final String ROLLBACK_SAVEPOINT_DESC = "(Ljava/sql/Savepoint;)V";
	// prepareStatement
	private static final String PREPARE_STRING_DESC = "(Ljava/lang/String;)Ljava/sql/PreparedStatement;";
	/**
	 * Only exact descriptor matches count. For example, prepareStatement taking a String and an
	 * int qualifies, while any overload not listed here leaves every flag false.
	 */
	private static final String PREPARE_STRING_INT_DESC = "(Ljava/lang/String;I)Ljava/sql/PreparedStatement;";
	private static final String PREPARE_STRING_INT_INT_DESC = "(Ljava/lang/String;II)Ljava/sql/PreparedStatement;";
	private static final String PREPARE_STRING_INT_INT_INT_DESC = "(Ljava/lang/String;III)Ljava/sql/PreparedStatement;";
	private static final String PREPARE_STRING_INT_ARRAY_DESC = "(Ljava/lang/String;[I)Ljava/sql/PreparedStatement;";
	private static final String PREPARE_STRING_STRING_ARRAY_DESC = "(Ljava/lang/String;[Ljava/lang/String;)Ljava/sql/PreparedStatement;";
	private static final String PREPARE_CALL_STRING_DESC = "(Ljava/lang/String;)Ljava/sql/CallableStatement;";
	private static final String PREPARE_CALL_STRING_INT_INT_DESC = "(Ljava/lang/String;II)Ljava/sql/CallableStatement;";
	private static final String PREPARE_CALL_STRING_INT_INT_INT_DESC = "(Ljava/lang/String;III)Ljava/sql/CallableStatement;";
	/**
	 * The server list repeats the prepareStatement descriptors, and the client list also accepts a
	 * String, two ints and a boolean.
	 */
	private static final String CLIENT_PREPARE_STRING_DESC = "(Ljava/lang/String;)Ljava/sql/PreparedStatement;";
	private static final String CLIENT_PREPARE_STRING_INT_DESC = "(Ljava/lang/String;I)Ljava/sql/PreparedStatement;";
	private static final String CLIENT_PREPARE_STRING_INT_INT_DESC = "(Ljava/lang/String;II)Ljava/sql/PreparedStatement;";
	private static final String CLIENT_PREPARE_STRING_INT_INT_BOOL_DESC = "(Ljava/lang/String;IIZ)Ljava/sql/PreparedStatement;";
	private static final String CLIENT_PREPARE_STRING_INT_ARRAY_DESC = "(Ljava/lang/String;[I)Ljava/sql/PreparedStatement;";
	private static final String CLIENT_PREPARE_STRING_STRING_ARRAY_DESC = "(Ljava/lang/String;[Ljava/lang/String;)Ljava/sql/PreparedStatement;";
	private static final String CLIENT_PREPARE_STRING_INT_INT_INT_DESC = "(Ljava/lang/String;III)Ljava/sql/PreparedStatement;";
	private static final String SERVER_PREPARE_STRING_DESC = "(Ljava/lang/String;)Ljava/sql/PreparedStatement;";
	private static final String SERVER_PREPARE_STRING_INT_DESC = "(Ljava/lang/String;I)Ljava/sql/PreparedStatement;";
	private static final String SERVER_PREPARE_STRING_INT_INT_DESC = "(Ljava/lang/String;II)Ljava/sql/PreparedStatement;";
	private static final String SERVER_PREPARE_STRING_INT_INT_INT_DESC = "(Ljava/lang/String;III)Ljava/sql/PreparedStatement;";
	private static final String SERVER_PREPARE_STRING_INT_ARRAY_DESC = "(Ljava/lang/String;[I)Ljava/sql/PreparedStatement;";
	private static final String SERVER_PREPARE_STRING_STRING_ARRAY_DESC = "(Ljava/lang/String;[Ljava/lang/String;)Ljava/sql/PreparedStatement;";


	// local variable to store trace data for jdbc method
	// so that the same can be used to collect response information
	private int stateLocal;

	/**
	 * Start of the catch-all range. visitCode places it right after the entry code, and visitMaxs
	 * ends the range at the handler label it appends after the body.
	 */
	Label tryStartLabel = new Label();

    /**
     * Classifies the method once, before any code is visited, so the later callbacks only read the
     * flags. Example: rollback with the Savepoint descriptor sets isRollback, while commit with
     * any descriptor other than no-argument void sets nothing.
     */
    public ConnectionAdviceAdapter(int access, MethodVisitor mv, String methodName, String descriptor, String owner,
			int version) {
		super(Opcodes.ASM5, mv, access, methodName, descriptor);


		this.owner = owner;
		this.methodName = methodName;
		this.descriptor = descriptor;
		// newLocal reserves a fresh boolean slot outside the argument slots, so storing the tracer
		// flag never overwrites a parameter.
		stateLocal = newLocal(Type.BOOLEAN_TYPE);

		isClose = false;
		isCommit = false;
		isRollback = false;
		// 1: commit
		if ((methodName.equals("commit")) && (descriptor.equals(COMMIT_DESC))) {
			isCommit = true;
		} // 2: close
		else if ((methodName.equals("close")) && (descriptor.equals(CLOSE_DESC))) {
			isClose = true;

		} else if (methodName.equals("rollback")) { // 3: rollback
			if (descriptor.equals(ROLLBACK_DESC) || descriptor.equals(ROLLBACK_SAVEPOINT_DESC))
				isRollback = true;
		} // 4: prepareCall
		else if (methodName.equals("prepareCall")) {
			if (descriptor.equals(PREPARE_CALL_STRING_DESC) || descriptor.equals(PREPARE_CALL_STRING_INT_INT_DESC)
					|| descriptor.equals(PREPARE_CALL_STRING_INT_INT_INT_DESC))
				isPrepareCall = true;
		} else if (methodName.equals("prepareStatement")) { // 5: prepareStatement
			if (descriptor.equals(PREPARE_STRING_DESC) || descriptor.equals(PREPARE_STRING_INT_DESC)
					|| descriptor.equals(PREPARE_STRING_INT_INT_DESC)
					|| descriptor.equals(PREPARE_STRING_INT_INT_INT_DESC)
					|| descriptor.equals(PREPARE_STRING_INT_ARRAY_DESC)
					|| descriptor.equals(PREPARE_STRING_STRING_ARRAY_DESC))
				isPrepareStatement = true;
		} else if (methodName.equals("clientPrepareStatement")){ // 5: clientPrepareStatement from MySql
			if (descriptor.equals(CLIENT_PREPARE_STRING_DESC) || descriptor.equals(CLIENT_PREPARE_STRING_INT_DESC)
					|| descriptor.equals(CLIENT_PREPARE_STRING_INT_INT_DESC)
					|| descriptor.equals(CLIENT_PREPARE_STRING_INT_INT_BOOL_DESC)
					|| descriptor.equals(CLIENT_PREPARE_STRING_INT_ARRAY_DESC)
					|| descriptor.equals(CLIENT_PREPARE_STRING_STRING_ARRAY_DESC)
					|| descriptor.equals(CLIENT_PREPARE_STRING_INT_INT_INT_DESC))
				isClientOrServerPrepare = true;
		} else if (methodName.equals("serverPrepareStatement")){ // 5: serverPrepareStatement from MySql
			if (descriptor.equals(SERVER_PREPARE_STRING_DESC) || descriptor.equals(SERVER_PREPARE_STRING_INT_DESC)
					|| descriptor.equals(SERVER_PREPARE_STRING_INT_INT_DESC)
					|| descriptor.equals(SERVER_PREPARE_STRING_INT_INT_INT_DESC)
					|| descriptor.equals(SERVER_PREPARE_STRING_INT_ARRAY_DESC)
					|| descriptor.equals(SERVER_PREPARE_STRING_STRING_ARRAY_DESC))
				isClientOrServerPrepare = true;
		}

		// Logged for every method handed to this adapter, whether it matched or not.
		DebugLogger.log(" [MySQL-Connection MethodAdviceAdapter] :" + owner + " \t " + methodName + " \t  "
				+ descriptor);

	}

	/**
	 * For a method that is not a constructor, AdviceAdapter's visitCode emits onMethodEnter at
	 * once. The label visited afterwards therefore leaves the begin call outside the protected
	 * range, and an exception from that call does not reach the handler.
	 */
	@Override
	public void visitCode() {

		try {
			super.visitCode();
			super.mv.visitLabel(tryStartLabel);
		} catch (ConnectionAbortException e) {
			// just no instrument and pass it
			return;
		}
	}

	// Enter
	@Override
	protected void onMethodEnter() {

		// Entry code for the commit, close and rollback group. The receiver and three strings go
		// on the stack, and the begin call consumes all four. Its boolean result is kept in
		// stateLocal for the exit calls.
		if (isCommit || isClose || isRollback) {

			super.mv.visitInsn(Opcodes.ICONST_0);
			super.mv.visitVarInsn(Opcodes.ISTORE, stateLocal);


			// Slot 0 is the receiver connection.
			super.mv.visitVarInsn(Opcodes.ALOAD, 0); // load 'this'
			super.mv.visitLdcInsn(owner);
			super.mv.visitLdcInsn(methodName);
			super.mv.visitLdcInsn(descriptor);

			// this, className, methodName, methodDesc
			super.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",
					"jdbcCommitCloseRollbackMethodBegin",
					"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", false);
			super.mv.visitVarInsn(Opcodes.ISTORE, stateLocal);

		} else if (isPrepareCall || isPrepareStatement || isClientOrServerPrepare) {


			// The prepare group uses the same four-operand pattern with its own begin method. The
			// SQL text is not passed here, only at exit.
			super.mv.visitInsn(Opcodes.ICONST_0);
			super.mv.visitVarInsn(Opcodes.ISTORE, stateLocal);


			super.mv.visitVarInsn(Opcodes.ALOAD, 0); // load 'this'
			super.mv.visitLdcInsn(owner);
			super.mv.visitLdcInsn(methodName);
			super.mv.visitLdcInsn(descriptor);

			// this, className, methodName, methodDesc
			super.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",
					"jdbcPrepareCallPreparedStatmentMethodBegin",
					"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", false);
			super.mv.visitVarInsn(Opcodes.ISTORE, stateLocal);

		}
	}

	// Exit
	@Override
	protected void onMethodExit(int opcode) {
		// Thrown exits are left to the handler from visitMaxs, whose range also covers explicit
		// throws in the body. Emitting exit code here as well would report such a throw twice.
		if (opcode != Opcodes.ATHROW)
			emitExitCode(opcode);
	}

	/**
	 * Runs once after the last body instruction and appends the handler, whose label also marks
	 * the end of the range. The instructions go through super.mv straight to the next visitor, so
	 * AdviceAdapter does not see the appended ATHROW and calls no onMethodExit for it. The stack
	 * size is raised by four and the local count is passed on unchanged.
	 */
	@Override
	public void visitMaxs(int maxStack, int maxLocals) {
		try {
			Label catchHandler = new Label();// end

			// A null type makes the handler catch every Throwable. Because the range ends at the
			// handler's own label, the handler does not cover itself.
			super.mv.visitTryCatchBlock(tryStartLabel, catchHandler, catchHandler, null);
			super.mv.visitLabel(catchHandler);
			// On entry to the handler the only operand is the caught throwable, which emitExitCode
			// leaves in place for the rethrow.
			emitExitCode(Opcodes.ATHROW);
			super.mv.visitInsn(Opcodes.ATHROW);
			super.mv.visitMaxs(maxStack + 4, maxLocals);
		} catch (ConnectionAbortException e) {
			// just no instrument and pass it
			return;
		}

	}

	/**
	 * Emits exit calls around whatever is on top of the stack: the return value on a normal exit
	 * (nothing for void), or the throwable when opcode is ATHROW. Each branch pushes its own
	 * operands and the static calls consume them, so the stack ends as it began.
	 */
	private final void emitExitCode(int opcode) {

		if (isCommit || isClose || isRollback) {

			if (opcode == Opcodes.ATHROW) {
				// DUP keeps the throwable for the rethrow, while recordSQLException consumes the
				// copy along with the three strings and the flag.
				super.mv.visitInsn(Opcodes.DUP);
				super.mv.visitLdcInsn(owner);
				super.mv.visitLdcInsn(methodName);
				super.mv.visitLdcInsn(descriptor);
				super.mv.visitVarInsn(Opcodes.ILOAD, stateLocal);
				super.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "recordSQLException",
						"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", false);

			}
			super.mv.visitLdcInsn(owner);
			super.mv.visitLdcInsn(methodName);
			super.mv.visitLdcInsn(descriptor);
			super.mv.visitVarInsn(Opcodes.ILOAD, stateLocal);
			// The exit opcode goes in as an int constant, so the tracer can tell a return such as
			// RETURN from ATHROW.
			super.mv.visitLdcInsn(opcode);
			// className, methodName, methodDesc, state, opcode
			super.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "methodEnd",
					"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
		} else if (isPrepareCall || isPrepareStatement || isClientOrServerPrepare) {

			if (opcode == Opcodes.ATHROW) {
				super.mv.visitInsn(Opcodes.DUP);
				super.mv.visitLdcInsn(owner);
				super.mv.visitLdcInsn(methodName);
				super.mv.visitLdcInsn(descriptor);
				super.mv.visitVarInsn(Opcodes.ILOAD, stateLocal);
				super.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "recordSQLException",
						"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", false);

			}
			// DUP copies the top of the stack. On a normal exit that is the returned statement,
			// but on the handler path it is the throwable, which then becomes the first argument.
			super.mv.visitInsn(Opcodes.DUP);
			// Every accepted prepare descriptor starts with a String, so slot 1 holds the SQL
			// text, with slot 0 being the receiver.
			super.mv.visitVarInsn(Opcodes.ALOAD, 1); // load sql string
			super.mv.visitLdcInsn(owner);
			super.mv.visitLdcInsn(methodName);
			super.mv.visitLdcInsn(descriptor);
			super.mv.visitVarInsn(Opcodes.ILOAD, stateLocal);
			super.mv.visitLdcInsn(opcode);

			// return object, sql, className, methodName, methodDesc, state, opcode
			super.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",
					"jdbcPrepareCallPreparedStatmentMethodEnd",
					"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V",
					false);

		}

	}

}
