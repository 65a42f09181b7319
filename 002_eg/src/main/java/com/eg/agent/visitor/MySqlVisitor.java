/*
 * Chooses JDBC instrumentation for one class through ASM. The constructor checks the class's
 * interface list once, in a fixed order, and sets at most one role flag. visitMethod then wraps
 * the visitor of each concrete method that is not a constructor or static initializer with the
 * adapter for that flag. Classes with no matching interface pass through unchanged, as do
 * abstract, native and initializer methods.
 */
package com.eg.agent.visitor;

import com.eg.agent.adapter.ConnectionAdviceAdapter;
import com.eg.agent.adapter.ConnectionPoolAdviceAdapter;
import com.eg.agent.adapter.JdbcDriverAdviceAdapter;
import com.eg.agent.adapter.PreparedStatementAdapter;
import com.eg.agent.adapter.StatementAdapter;
import com.eg.agent.adapter.StatementAdviceAdapter;
import java.util.ArrayList;
import com.eg.org.objectweb.asm.Opcodes;

public class MySqlVisitor extends com.eg.org.objectweb.asm.ClassVisitor {
  private String owner;
  private boolean isDriver = false;
  private boolean isConnection = false;
  private boolean isDataSource = false;


  private boolean isCallableStatement = false;
  private boolean isPreparedStatement = false;
  private boolean isStatement = false;

  private int version;

  public MySqlVisitor(com.eg.org.objectweb.asm.ClassVisitor cv,String className,ArrayList interfaceName,int version){
    super(Opcodes.ASM5, cv);
    owner = className;
    this.version = version;
    // Only the first match counts: a class listing both java/sql/PreparedStatement and
    // java/sql/Statement sets isPreparedStatement only. indexOf compares whole entries, so only
    // exact slash-separated names that appear directly in the list match.
    if(interfaceName != null && interfaceName.size() > 0 ){
      //JDBC CallableStatement
      if(interfaceName.indexOf("java/sql/CallableStatement") >= 0){
        isCallableStatement = true;
      }
      //JDBC PreparedStatement
      else if(interfaceName.indexOf("java/sql/PreparedStatement") >= 0){
        isPreparedStatement = true;
      }
      //JDBC Statement
      else if(interfaceName.indexOf("java/sql/Statement") >= 0){
        isStatement = true;
      }
      //JDBC Driver
      else if(interfaceName.indexOf("java/sql/Driver") >= 0){
        isDriver = true;
      }
      //JDBC Connection
      else if(interfaceName.indexOf("java/sql/Connection") >= 0){
        isConnection = true;
      }
      //JDBC DataSource
      else if(interfaceName.indexOf("javax/sql/DataSource") >= 0 ||
              interfaceName.indexOf("javax/sql/ConnectionPoolDataSource") >= 0 ||
              interfaceName.indexOf("javax/sql/XADataSource") >= 0){
        isDataSource = true;
      }
    }
  }

  @Override
  public com.eg.org.objectweb.asm.MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {

    // The downstream visitor is fetched before any check, so skipped methods are still passed on
    // unchanged; a null mv is returned without wrapping.
    com.eg.org.objectweb.asm.MethodVisitor mv = cv.visitMethod(access, name, desc, signature, exceptions);

    // abstract and native methods are left untouched
    if((access & Opcodes.ACC_ABSTRACT) != 0 || (access & Opcodes.ACC_NATIVE) != 0){
      return mv;
    }

    if(name.equals("<clinit>") || name.equals("<init>") ){
      return mv;
    }
    else if(mv != null){
      // Priority is driver, data source, connection, then callable, prepared and plain statement;
      // at most one flag is true, so at most one adapter wraps mv, each given owner and version.
      if(isDriver){
        mv = new JdbcDriverAdviceAdapter(access, mv, name, desc, owner, version);
      }
      else if(isDataSource){
        mv = new ConnectionPoolAdviceAdapter(access, mv, name, desc, owner, version);
      }
      else if(isConnection){
        mv = new ConnectionAdviceAdapter(access, mv, name, desc, owner, version);
      }
      // Statement
      else if(isCallableStatement){
        mv = new StatementAdapter(access, mv, name, desc, owner, version);
      }
      else if(isPreparedStatement){
        mv = new PreparedStatementAdapter(access, mv, name, desc, owner, version);
      }
      else if(isStatement){
        mv = new StatementAdviceAdapter(access, mv, name, desc, owner, version);
      }
    }
    return mv;
  }
}
