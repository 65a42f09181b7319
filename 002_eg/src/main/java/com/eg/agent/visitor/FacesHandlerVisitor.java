/*
 * Wraps methods named service, execute or render in a JsfMethodAdviceAdapter and forwards all
 * others unchanged. A static name table decides which names qualify; it is filled once when the
 * class loads and is shared by every instance. Each visitMethod call first obtains the next
 * visitor's method visitor, so skipped methods are still emitted.
 */
package com.eg.agent.visitor;

import com.eg.agent.adapter.JsfMethodAdviceAdapter;
import com.eg.org.objectweb.asm.MethodVisitor;
import java.util.HashMap;
import com.eg.org.objectweb.asm.Opcodes;

public class FacesHandlerVisitor extends AbstractInstrumentVisitor
{

    /**
     * Maps a method name to a descriptor; visitMethod reads only the keys.
     */
    private static HashMap<String, String> handlerSignatures;

    private static final String SERVICE_DESC = "(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;)V";
    private static final String FACES_DESC = "(Ljavax/faces/context/FacesContext;)V";


    static
    {
    	try {
	        handlerSignatures = new HashMap<String, String>();
	        handlerSignatures.put("service",SERVICE_DESC);
	        handlerSignatures.put("execute",FACES_DESC); // faces life cycle execute method
	        handlerSignatures.put("render",FACES_DESC); // faces life cycle render method
    	}
    	catch(HandlerException de)
    	{
    	}

    }

    public FacesHandlerVisitor()
    {
        super(Opcodes.ASM5);
    }


    @Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
    {

        MethodVisitor mv = cv.visitMethod(access, name, desc, signature, exceptions);
        // Skip native and abstract methods.
        if ((access & Opcodes.ACC_NATIVE) != 0 || (access & Opcodes.ACC_ABSTRACT) != 0)
            return mv;

        if ((name.equals("<clinit>")) || (name.equals("<init>")) || (name.equals("init")) || (name.indexOf("$") > 0))
            return mv;

        // Lookup is by name alone, so a render method with any descriptor is wrapped, not just the
        // FacesContext one.
        if (mv != null)
        {
            // instrument only the known handler methods
            if ( handlerSignatures.get(name) != null )
            {
                mv = new JsfMethodAdviceAdapter(access, mv, name, desc, super.className, this.level);
            }
        }
        return mv;
    }

}
