/*
 * Builds a new MqVisitor on each create call, returning null if SeventhVisitorFactoryException is
 * thrown.
 */
package com.eg.agent.visitor.factory;

import com.eg.agent.visitor.MqVisitor;

/**
 * MqVisitor
 */
public class IbmMqVisitorFactory extends VisitorFactory {
  @Override
  public MqVisitor create(){
    try{
      return new MqVisitor();
    }catch (SeventhVisitorFactoryException e){
      return null;
    }
  }
}
