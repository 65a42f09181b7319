/*
 * Rewrites JDBC statement methods with ASM so that each matched method reports entry and exit to
 * the static RootTracer. The constructor sorts the method by name and exact descriptor into the
 * execute group, which also passes the SQL string, or into the close, cancel and executeBatch
 * group; getResultSet is sorted with cancel. onMethodEnter stores the begin call's boolean result
 * in a new local that every end call reads. Normal returns get end code through onMethodExit.
 * visitMaxs adds a catch-all handler, starting at the label placed in visitCode, that records the
 * throwable, emits end code and rethrows it.
 */
package com.eg.agent.adapter;

import com.eg.jtm.log.DebugLogger;
import com.eg.org.objectweb.asm.Label;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.Type;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;

public class StatementAdviceAdapter extends AdviceAdapter {


	/**
	 * Owner class name, method name and descriptor, pushed as string constants into every tracer
	 * call.
	 */
	private String methodName;
	private String owner;
	private String descriptor;

	/**
	 * The constructor's else-if chain sets at most one of these four flags. A method matching none
	 * gets only the rethrowing handler.
	 */
	private boolean isClose = false;
	private boolean isCancel = false;
	private boolean isExecute = false;
    private boolean isExecuteBatch = false;

	// no arg method.
	private static final String CLOSE_DESC = "()V";
	private static final String CANCEL_DESC = "()V";
	/**
	 * getResultSet with this descriptor sets isCancel, so it takes the cancel begin and end calls.
	 */
	private static final String GET_RESULT_SET_DESC="()Ljava/sql/ResultSet;";
	private static final String EXECUTE_BATCH_DESC ="()[I";

	/**
	 * Each of these starts with a String, the SQL text that the entry code reads from slot 1.
	 * executeUpdate matches only with two trailing booleans.
	 */
	private static final String EXECUTE_DESC = "(Ljava/lang/String;)Z";
	private static final String EXECUTE_UPDATE_DESC = "(Ljava/lang/String;ZZ)I";
	private static final String EXECUTE_QUERY_DESC = "(Ljava/lang/String;)Ljava/sql/ResultSet;";
	private static final String ADD_BATCH_DESC = "(Ljava/lang/String;)V";

	// local variable to store trace data for jdbc method
	// so that the same can be used to collect response information
	private int stateLocal;

	Label tryStartLabel = new Label();

	/**
	 * Example: executeQuery taking a String and returning a ResultSet sets isExecute, while
	 * executeUpdate taking only a String sets nothing, because only the form with two booleans is
	 * listed.
	 */
	public StatementAdviceAdapter(int access, MethodVisitor mv, String methodName, String descriptor, String owner,
			int version) {
		super(Opcodes.ASM5, mv, access, methodName, descriptor);


		this.owner = owner;
		this.methodName = methodName;
		this.descriptor = descriptor;
		isCancel = false;
		isExecute = false;
		// newLocal reserves a fresh boolean slot outside the argument slots for the begin call's
		// result.
		stateLocal = newLocal(Type.BOOLEAN_TYPE);

		// 1: close
		if ((methodName.equals("close")) && (descriptor.equals(CLOSE_DESC))) {
			isClose = true;
		}else if ((methodName.equals("cancel")) && (descriptor.equals(CANCEL_DESC))) { // 2: cancel
			isCancel = true;
		} else if (methodName.equals("getResultSet")) {// 4: getResultSet
			if (descriptor.equals(GET_RESULT_SET_DESC))
				isCancel = true;
		} else if (methodName.equals("executeBatch")) {
			if (descriptor.equals(EXECUTE_BATCH_DESC))
			   isExecuteBatch = true;
		}
		 else if (methodName.equals("execute")) {// 4: execute
			if (descriptor.equals(EXECUTE_DESC))
				isExecute = true;
		} else if (methodName.equals("executeUpdate")) { // 5: executeUpdate
			if (descriptor.equals(EXECUTE_UPDATE_DESC))
				isExecute = true;
		} else if (methodName.equals("executeQuery")) { // 6: executeQuery
			if (descriptor.equals(EXECUTE_QUERY_DESC))
				isExecute = true;
		} else if (methodName.equals("addBatch")) {
			if (descriptor.equals(ADD_BATCH_DESC))
				isExecute = true;
		}

		// Logged for every method handed to this adapter, whether it matched or not.
		DebugLogger.log(" [MySQL-Statment MethodAdviceAdapter] :" + owner + " \t " + methodName + " \t  "
				+ descriptor);

	}

	/**
	 * For a method that is not a constructor, AdviceAdapter's visitCode emits onMethodEnter first.
	 * The label visited afterwards therefore starts the protected range after the begin call.
	 */
	@Override
	public void visitCode() {

		try {
			super.visitCode();
			super.mv.visitLabel(tryStartLabel);
		} catch (StatementAbortException e) {
			// just no instrument and pass it
			return;
		}
	}

	// Enter
	@Override
	protected void onMethodEnter() {
		// The execute group passes five operands: the receiver, the SQL string from slot 1 and the
		// three names. The boolean result is stored for the end calls.
		if (isExecute) {


			super.mv.visitInsn(Opcodes.ICONST_0);
			super.mv.visitVarInsn(Opcodes.ISTORE, stateLocal);


			super.mv.visitVarInsn(Opcodes.ALOAD, 0); // load 'this'
			super.mv.visitVarInsn(Opcodes.ALOAD,1);  //load sql string
			super.mv.visitLdcInsn(owner);
			super.mv.visitLdcInsn(methodName);
			super.mv.visitLdcInsn(descriptor);


			// this, sql, className, methodName, methodDesc
			super.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",
					"jtdsStatmentMethodBegin",
					"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", false);
			super.mv.visitVarInsn(Opcodes.ISTORE, stateLocal);

		} else if (isCancel || isClose || isExecuteBatch ) {


			super.mv.visitInsn(Opcodes.ICONST_0);
			super.mv.visitVarInsn(Opcodes.ISTORE, stateLocal);


			// The placeholder is replaced on every path here, since one of the three flags holds:
			// executeBatch first, then cancel or getResultSet, otherwise close.
			String startMeth = "methodBegin";

			if(isExecuteBatch)
				startMeth ="jdbcExecuteBatchMethodBegin";
			else if(isCancel)
				startMeth = "jdbcStatmentMethodBegin";
			else
				startMeth ="jdbcCloseMethodBegin";


			super.mv.visitVarInsn(Opcodes.ALOAD, 0); // load 'this'
			super.mv.visitLdcInsn(owner);
			super.mv.visitLdcInsn(methodName);
			super.mv.visitLdcInsn(descriptor);


			// this, className, methodName, methodDesc
			super.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer",startMeth,
					"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", false);
			super.mv.visitVarInsn(Opcodes.ISTORE, stateLocal);

		}
	}

	// Exit
	@Override
	protected void onMethodExit(int opcode) {
		// Thrown exits are left to the handler from visitMaxs, whose range covers explicit throws
		// too. Emitting exit code here as well would report such a throw twice.
		if (opcode != Opcodes.ATHROW)
			emitExitCode(opcode);
	}

	/**
	 * Appends the catch-all handler after the body; a null type catches every Throwable. Output
	 * goes through super.mv, so AdviceAdapter calls no onMethodExit for the appended ATHROW. The
	 * stack size is raised by four and the local count is passed on unchanged.
	 */
	@Override
	public void visitMaxs(int maxStack, int maxLocals) {
		try {
			Label catchHandler = new Label();// end

			super.mv.visitTryCatchBlock(tryStartLabel, catchHandler, catchHandler, null);
			super.mv.visitLabel(catchHandler);
			emitExitCode(Opcodes.ATHROW);
			super.mv.visitInsn(Opcodes.ATHROW);
			super.mv.visitMaxs(maxStack + 4, maxLocals);
		} catch (StatementAbortException e) {
			// just no instrument and pass it
			return;
		}

	}

	/**
	 * Emits exit calls around the top of the stack: the return value on a normal exit, or the
	 * throwable on ATHROW. On ATHROW every matched group first hands a copy of the throwable to
	 * recordSQLException, and the original stays in place for the rethrow.
	 */
	private final void emitExitCode(int opcode) {

		if (isExecute || isCancel || isClose || isExecuteBatch) {

			if (opcode == Opcodes.ATHROW) {
				super.mv.visitInsn(Opcodes.DUP);
				super.mv.visitLdcInsn(owner);
				super.mv.visitLdcInsn(methodName);
				super.mv.visitLdcInsn(descriptor);
				super.mv.visitVarInsn(Opcodes.ILOAD, stateLocal);
				super.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "recordSQLException",
						"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", false);

			}

			// The execute group uses two end overloads. On ATHROW the throwable is copied again
			// and passed first, while a normal return passes only the strings, the flag and the
			// opcode, leaving the return value untouched.
			if(isExecute) {

				if (opcode == Opcodes.ATHROW) {
					super.mv.visitInsn(Opcodes.DUP);
					super.mv.visitLdcInsn(owner);
					super.mv.visitLdcInsn(methodName);
					super.mv.visitLdcInsn(descriptor);
					super.mv.visitVarInsn(Opcodes.ILOAD, stateLocal);
					super.mv.visitLdcInsn(opcode);
					super.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "jtdsStatmentMethodEnd",
							"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
				} else {
					super.mv.visitLdcInsn(owner);
					super.mv.visitLdcInsn(methodName);
					super.mv.visitLdcInsn(descriptor);
					super.mv.visitVarInsn(Opcodes.ILOAD, stateLocal);
					super.mv.visitLdcInsn(opcode);
					// className, methodName, methodDesc, state, opcode
					super.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "jtdsStatmentMethodEnd",
							"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);

				}
			}else {

				// close and cancel, including getResultSet, end in methodEnd, and executeBatch
				// ends in its own method. Both take the same five operands.
				String endMeth = "methodEnd";

				if(isExecuteBatch) {
					endMeth = "jdbcExecuteBatchMethodEnd";
				}

					super.mv.visitLdcInsn(owner);
					super.mv.visitLdcInsn(methodName);
					super.mv.visitLdcInsn(descriptor);
					super.mv.visitVarInsn(Opcodes.ILOAD, stateLocal);
					super.mv.visitLdcInsn(opcode);
					// className, methodName, methodDesc, state, opcode
					super.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", endMeth,
							"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);


			}

		}

	}

}
