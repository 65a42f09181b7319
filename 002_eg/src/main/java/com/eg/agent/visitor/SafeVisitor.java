/*
 * Wraps every concrete method except <clinit> and <init>, including names containing $, in an
 * HttpClientMethodAdapter for the inherited class name and level.
 */
package com.eg.agent.visitor;

import com.eg.agent.adapter.HttpClientMethodAdapter;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;

public class SafeVisitor extends AbstractInstrumentVisitor
{
	 public SafeVisitor()
	    {
	        super(Opcodes.ASM5);
	    }

	    @Override
		public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
	    {
	    	// A GuardException raised while obtaining or wrapping the visitor becomes a null
	    	// return for this method.
	    	try
		    {
	        
	        MethodVisitor mv = cv.visitMethod(access, name, desc, signature, exceptions);
	        // Skip native and abstract methods.
	        if ((access & Opcodes.ACC_NATIVE) != 0 || (access & Opcodes.ACC_ABSTRACT) != 0)
	            return mv;
	        
	        if (!name.equals("<clinit>") && !name.equals("<init>")) 
	        {
	            if (mv != null) {
	                mv = new HttpClientMethodAdapter(access, mv, name, desc, this.className, this.level);
	            }
	        }
		    return mv;
		    }
	    	catch(GuardException de)
	        {
	    		//to indicate skip to caller
	    		return null;
	    	}
	    }
}
