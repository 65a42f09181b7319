/*
 * Builds a new LdapMethodVisitor on each create call, returning null if
 * FourteenthVisitorFactoryException is thrown during construction.
 */
package com.eg.agent.visitor.factory;

import com.eg.agent.visitor.LdapMethodVisitor;

/**
 * LdapMethodVisitor
 */
public class LdapVisitorFactory extends VisitorFactory{
  @Override
  public LdapMethodVisitor create(){
    try{
      return new LdapMethodVisitor();
    }catch (FourteenthVisitorFactoryException e){
      return null;
    }
  }
}
