/*
 * Rewrites JDBC connection methods so they report to static RootTracer hooks. The constructor
 * sorts the method by name and exact descriptor into commit/close/rollback or
 * prepareCall/prepareStatement. onMethodEnter stores a begin hook's boolean in a local. Each
 * normal return, and a catch-all handler added in visitMaxs, then calls an end hook that reads
 * that local; the handler rethrows the caught throwable. Methods that match no kind get only the
 * rethrowing handler.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.Label;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Type;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;
import com.eg.org.objectweb.asm.Opcodes;

/**
 * One instance wraps one method's visitor, and the flags set in the constructor decide what every
 * later callback emits. The else-if chain sets at most one flag.
 */
public class ConnectionAdapter extends AdviceAdapter{

	private String methodName;
	private String owner;
	private String descriptor;
	//是否commit方法，用于在方法返回时钩上
	private boolean isCommit;
	//是否是close方法，用于在方法返回时钩上
	private boolean isClose;
	//是否是rollback方法，用于在方法返回时钩上
	private boolean isRollback;
	/**
	 * 
	 * 是否是prepareCall方法
	 */
	private boolean isPrepareCall = false;
	
	private boolean isPrepareStatement = false;
	
	
	//state local为返回值
	private int stateLocal = newLocal(Type.BOOLEAN_TYPE);
	
	
	/**
	 * Descriptors are compared exactly, so an overload not listed here gets no tracing.
	 */
	private static final String COMMIT_DESC                               = "()V";
    private static final String CLOSE_DESC                                = "()V";


    //rollback methods
    //void rollback() throws SQLException;
    private static final String ROLLBACK_DESC                             = "()V";

    //rollback(Savepoint var1) throws SQLException;
    private static final String ROLLBACK_SAVEPOINT_DESC                   = "(Ljava/sql/Savepoint;)V";

    //preparestatement methods 
    //PreparedStatement  prepareStatement(String var1) throws SQLException;
    private static final String PREPARE_STATEMENT_SQL_DESC                = "(Ljava/lang/String;)Ljava/sql/PreparedStatement;";

    //PreparedStatement  prepareStatement(String var1, int var2) throws SQLException;
    private static final String PREPARE_STATEMENT_SQL_INT_DESC            = "(Ljava/lang/String;I)Ljava/sql/PreparedStatement;";


    //PreparedStatement  prepareStatement(String var1, int var2, int var3) throws SQLException;
    private static final String PREPARE_STATEMENT_SQL_INT_INT_DESC        = "(Ljava/lang/String;II)Ljava/sql/PreparedStatement;";

    //PreparedStatement  prepareStatement( String var1, int var2, int var3, int var4) throws SQLException;
    private static final String PREPARE_STATEMENT_SQL_INT_INT_INT_DESC    = "(Ljava/lang/String;III)Ljava/sql/PreparedStatement;";

    //PreparedStatement  prepareStatement(String var1, int[] var2) throws SQLException;
    private static final String PREPARE_STATEMENT_SQL_INT_ARRAY_DESC      = "(Ljava/lang/String;[I)Ljava/sql/PreparedStatement;";

    //PreparedStatement  prepareStatement(String var1, String[] var2) throws SQLException;
    private static final String PREPARE_STATEMENT_SQL_STRING_ARRAY_DESC   = "(Ljava/lang/String;[Ljava/lang/String;)Ljava/sql/PreparedStatement;";
 

    //Callable statment methods
    //CallableStatement  prepareCall(String var1) throws SQLException;
    private static final String PREPARE_CALL_SQL_DESC                      = "(Ljava/lang/String;)Ljava/sql/CallableStatement;";
    
    //CallableStatement  prepareCall(String var1, int var2, int var3)
    private static final String PREPARE_CALL_SQL_INT_INT_DESC              = "(Ljava/lang/String;II)Ljava/sql/CallableStatement;";

    //CallableStatement  prepareCall(String var1, int var2, int var3, int var4)
    private static final String PREPARE_CALL_SQL_INT_INT_INT_DESC          = "(Ljava/lang/String;III)Ljava/sql/CallableStatement;";
    
  //开始标签
    Label startLabel = new Label();
	public ConnectionAdapter(int access, MethodVisitor mv, String methodName,
			String descriptor,String owner,int version) {
		super(Opcodes.ASM5, mv, access, methodName, descriptor);
		this.owner = owner;
		this.methodName = methodName;
		this.descriptor = descriptor;
		this.isClose    = false;
		this.isCommit   = false;
		this.isRollback = false;
		
		// Name and descriptor must both match. For example, commit with "()V" sets isCommit, while
		// a commit that takes a parameter leaves every flag false.
		if (methodName.equals("commit")  && descriptor.equals(COMMIT_DESC)) {
			isCommit = true;
		}else if (methodName.equals("close")&& descriptor.equals(CLOSE_DESC)) {
			isClose = true;
		}else if(methodName.equals("rollback")){
			if(descriptor.equals(ROLLBACK_DESC) || descriptor.equals(ROLLBACK_SAVEPOINT_DESC)){
				isRollback = true;
			}
		}else if(methodName.equals("prepareCall")){
			if(descriptor.equals(PREPARE_CALL_SQL_DESC) || descriptor.equals(PREPARE_CALL_SQL_INT_INT_DESC) || descriptor.equals(PREPARE_CALL_SQL_INT_INT_INT_DESC)){
				this.isPrepareCall = true;
			}
		}else if(methodName.equals("prepareStatement")){
			if(descriptor.equals(PREPARE_STATEMENT_SQL_DESC) || descriptor.equals(PREPARE_STATEMENT_SQL_INT_DESC) || descriptor.equals(PREPARE_STATEMENT_SQL_INT_INT_DESC) || 
			   descriptor.equals(PREPARE_STATEMENT_SQL_INT_INT_INT_DESC) || descriptor.equals(PREPARE_STATEMENT_SQL_INT_ARRAY_DESC) || descriptor.equals(PREPARE_STATEMENT_SQL_STRING_ARRAY_DESC)){
				this.isPrepareStatement = true;
			}
		}
		BtmLog.debug(" [SQL-Connection MethodAdviceAdapter] :"+owner+" \t "+methodName+ " \t  "+descriptor);
	}
	
	/**
	 * For a non-constructor, super.visitCode() runs onMethodEnter, so startLabel lands after the
	 * begin hook and its store to stateLocal. The catch-all range therefore starts only once
	 * stateLocal holds a value.
	 */
	@Override
	public void visitCode() {
		try{
			super.visitCode();
			//访问起始标签
			
			this.mv.visitLabel(startLabel);
		}catch(ConnectionAbortException2 e){
			
		}
	}
	
	@Override
	protected void onMethodEnter(){
		if(this.isCommit || this.isClose || this.isRollback){
			// stateLocal is set to false first, then overwritten with the begin hook's boolean,
			// which every end hook receives as its state argument.
			this.mv.visitInsn(Opcodes.ICONST_0);
			this.mv.visitVarInsn(Opcodes.ISTORE, stateLocal);
			// The connection (this), owner, name and descriptor are the four arguments of the
			// begin hook.
			this.mv.visitVarInsn(Opcodes.ALOAD, 0);
			this.mv.visitLdcInsn(this.owner);
			this.mv.visitLdcInsn(this.methodName);
			this.mv.visitLdcInsn(this.descriptor);
			this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "jdbcCommitCloseRollbackMethodBegin","(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", false);
			this.mv.visitVarInsn(Opcodes.ISTORE,stateLocal);
		}else if(this.isPrepareCall || this.isPrepareStatement){
			this.mv.visitInsn(Opcodes.ICONST_0);
			this.mv.visitVarInsn(Opcodes.ISTORE, stateLocal);
			this.mv.visitVarInsn(Opcodes.ALOAD, 0);
			this.mv.visitLdcInsn(this.owner);
			this.mv.visitLdcInsn(this.methodName);
			this.mv.visitLdcInsn(this.descriptor);
			this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "jdbcPrepareCallPreparedStatmentMethodBegin","(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", false);
			this.mv.visitVarInsn(Opcodes.ISTORE,stateLocal);
		}
		
	}
	
	@Override
	protected void onMethodExit(int opcode){
		//ATHROW在d中统一处理
		if(opcode != Opcodes.ATHROW){
			// Explicit throws inside the body are caught by the catch-all handler from visitMaxs,
			// which traces them. Tracing them here as well would report them twice.
			emitMethodExitTrace(opcode);
		}
	}
	
	@Override
	public void visitMaxs(int maxStacck, int maxLocalVar) {
		
		try{
			// A null handler type catches any Throwable. The handler starts at endLabel, just
			// after the covered range, so its own athrow is not caught again.
			Label endLabel = new Label();
			//访问finally判断标签
			this.mv.visitTryCatchBlock(startLabel, endLabel, endLabel, null);
			this.mv.visitLabel(endLabel);
			
			// On handler entry the caught throwable is the only stack item, which the ATHROW
			// branch of emitMethodExitTrace expects.
			emitMethodExitTrace(Opcodes.ATHROW);
			
			this.mv.visitInsn(Opcodes.ATHROW);
			
			// The stack limit is raised by four for the tracer arguments pushed on top of the
			// method's own operands; the local count is passed unchanged.
			this.mv.visitMaxs(maxStacck+4, maxLocalVar);
		}catch(ConnectionAbortException2 sae){
			
		}
	}

	
	/**
	 * Emits the end hooks for one exit opcode. For ATHROW the throwable is on top of the stack;
	 * for a value return, the return value is.
	 */
	private final void emitMethodExitTrace(int opcode){
		try{
			// commit, close and rollback return void, so on a normal return only the pushed
			// methodEnd arguments are on the stack, and the call consumes them all.
			if(this.isCommit || this.isClose || this.isRollback){
				if(opcode == Opcodes.ATHROW){
					// recordSQLException consumes this duplicate plus owner, name, descriptor and
					// state, leaving the original throwable for the rethrow.
					this.mv.visitInsn(Opcodes.DUP);
					this.mv.visitLdcInsn(this.owner);
					this.mv.visitLdcInsn(this.methodName);
					this.mv.visitLdcInsn(this.descriptor);
					this.mv.visitVarInsn(Opcodes.ILOAD, this.stateLocal);
					this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "recordSQLException", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", false);
				}
				this.mv.visitLdcInsn(this.owner);
				this.mv.visitLdcInsn(this.methodName);
				this.mv.visitLdcInsn(this.descriptor);
				this.mv.visitVarInsn(Opcodes.ILOAD, this.stateLocal);
				this.mv.visitLdcInsn(opcode);
				// The opcode tells the hook how the method ended, for example RETURN on a normal
				// end or ATHROW from the handler.
				this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "methodEnd", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
			}else if(this.isPrepareCall || this.isPrepareStatement){
				
				if(opcode == Opcodes.ATHROW){
					this.mv.visitInsn(Opcodes.DUP);
					this.mv.visitLdcInsn(this.owner);
					this.mv.visitLdcInsn(this.methodName);
					this.mv.visitLdcInsn(this.descriptor);
					this.mv.visitVarInsn(Opcodes.ILOAD, this.stateLocal);
					this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "recordSQLException", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", false);
				}
				
				// On a normal return this copies the returned statement; on the ATHROW path it
				// copies the throwable. The end hook takes the copy while the original stays for
				// the return or rethrow.
				this.mv.visitInsn(Opcodes.DUP);
				// Local 1 is the first parameter, which is the SQL string in every matched
				// prepareCall and prepareStatement descriptor.
				this.mv.visitVarInsn(Opcodes.ALOAD, 1);
				this.mv.visitLdcInsn(this.owner);
				this.mv.visitLdcInsn(this.methodName);
				this.mv.visitLdcInsn(this.descriptor);
				this.mv.visitVarInsn(Opcodes.ILOAD, this.stateLocal);
				this.mv.visitLdcInsn(opcode);
				this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "jdbcPrepareCallPreparedStatmentMethodEnd", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
				
			}
		}catch(ConnectionAbortException2 e){
			
		}
	}
	
	
}
