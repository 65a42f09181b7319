/*
 * Builds a new ExecuteCallVisitor on each create call, returning null if
 * SeventeenthVisitorFactoryException is thrown.
 */
package com.eg.agent.visitor.factory;

import com.eg.agent.visitor.ExecuteCallVisitor;

public class RmiVisitorFactory extends VisitorFactory{
  @Override
  public ExecuteCallVisitor create(){
    try{
      return new ExecuteCallVisitor();
    }catch (SeventeenthVisitorFactoryException e){
      return null;
    }
  }
}
