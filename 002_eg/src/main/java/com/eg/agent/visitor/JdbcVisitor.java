/*
 * Gives each concrete method of a class, other than constructors and static initialisers, one JDBC
 * advice adapter chosen by the interface names passed to the constructor. The checks run in a
 * fixed priority order and stop at the first match, so a class counts as at most one kind. Driver
 * classes get advice on connect only; for every other kind, each eligible method is wrapped.
 */
package com.eg.agent.visitor;

import com.eg.agent.adapter.ConnectionAdapter;
import com.eg.agent.adapter.ConnectionPoolAdviceAdapter;
import com.eg.agent.adapter.JdbcDriverAdviceAdapter;
import com.eg.agent.adapter.PreparedStatementAdapter;
import com.eg.agent.adapter.StatementAdapter;
import com.eg.agent.adapter.StatementAdapter2;
import com.eg.org.objectweb.asm.ClassVisitor;
import com.eg.org.objectweb.asm.MethodVisitor;

import java.util.ArrayList;
import com.eg.org.objectweb.asm.Opcodes;

public class JdbcVisitor extends ClassVisitor {

	private String className;

	private boolean isDriver = false;

	private boolean isConnection = false;

	private boolean isDataSource = false;

	private boolean isCallableStatement = false;

	private boolean isPreparedStatement = false;

	private boolean isStatement = false;

	private int level;


	public JdbcVisitor(
			ClassVisitor cv, 
			String className,
			ArrayList interfaces,
			int level) {

		super(Opcodes.ASM5, cv);

		this.className = className;
		this.level = level;

		// Most specific first: a class listing both java/sql/PreparedStatement and
		// java/sql/Statement is handled as a prepared statement only.
		if (interfaces != null) {
			if (interfaces.size() > 0) {
				if (interfaces.indexOf("java/sql/CallableStatement") >= 0) {
					isCallableStatement = true;
				} else if (interfaces.indexOf("java/sql/PreparedStatement") >= 0) {
					isPreparedStatement = true;
				} else if (interfaces.indexOf("java/sql/Statement") >= 0) {
					isStatement = true;
				} else if (interfaces.indexOf("java/sql/Driver") >= 0) {
					isDriver = true;
				} else if (interfaces.indexOf("java/sql/Connection") >= 0) {
					this.isConnection = true;
				} else if (interfaces.indexOf("javax/sql/DataSource") >= 0
						|| interfaces
						.indexOf("javax/sql/ConnectionPoolDataSource") >= 0 || interfaces
						.indexOf("javax/sql/XADataSource") >= 0) {
					// Any of the three data-source interfaces selects the same pool adapter.
					this.isDataSource = true;
				}

			}

		}
	}


	@Override
	public MethodVisitor visitMethod(int access, String name, String desc,
			String signature, String[] exceptions) {

		// Forwarded first, so skipped methods pass through unchanged.
		MethodVisitor mv = super.cv.visitMethod(access, name, desc,
				signature, exceptions);

		// skip abstract and native methods
		if ( ( access & Opcodes.ACC_ABSTRACT ) != 0 || ( access & Opcodes.ACC_NATIVE ) != 0 )
			return mv;

		if( name.equals("<clinit>") || name.equals("<init>"))
			return mv;

		if(mv!=null){

			// Matched on name alone, so every connect overload is wrapped; a driver's other
			// methods match no later branch, because the kind flags are exclusive.
			if(isDriver && name.equals("connect")) {

				mv = new JdbcDriverAdviceAdapter(access, mv, name, desc, this.className,this.level);
			}
			else if (isDataSource) {

				mv = new ConnectionPoolAdviceAdapter(access, mv, name, desc, this.className,this.level);

			} 
			else if (isConnection ) {

				mv = new ConnectionAdapter(access, mv, name, desc, this.className,this.level);

			} else if (isCallableStatement ) {

				// Callable statements use StatementAdapter, and plain statements use
				// StatementAdapter2.
				mv = new StatementAdapter(access, mv, name, desc, this.className,this.level);

			} 
			else if (isPreparedStatement ) {

				mv = new PreparedStatementAdapter(access, mv, name, desc, this.className,this.level);

			}
			else if (isStatement ) {

				mv = new StatementAdapter2(access, mv, name, desc, this.className,this.level);

			}
		}
		return mv;
	}
}
