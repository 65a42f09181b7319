/*
 * Wraps chosen directory-access methods in an LdapMethodAdviceAdapter, matching by exact
 * descriptor and name in whatever class this visitor is applied to. A static table, built once at
 * class load, maps each descriptor to the one method name accepted for it. visitMethod looks up
 * the descriptor and wraps only when the name matches. Every method is still obtained from the
 * next visitor first.
 */
package com.eg.agent.visitor;

import com.eg.agent.adapter.LdapMethodAdviceAdapter;
import com.eg.org.objectweb.asm.MethodVisitor;
import java.util.HashMap;
import com.eg.org.objectweb.asm.Opcodes;

public class LdapMethodVisitor extends AbstractInstrumentVisitor {

	/**
	 * Keyed by descriptor, so each descriptor carries exactly one accepted name; the 21 puts leave
	 * 19 entries.
	 */
	private static HashMap<String, String> ldapMethodNames;

	static {
		try {
			ldapMethodNames = new HashMap<String, String>();
			ldapMethodNames.put("(Ljava/lang/String;IIIIZ[Ljava/lang/String;Ljava/lang/String;I[Ljavax/naming/ldap/Control;Ljava/util/Hashtable;ZI)Lcom/sun/jndi/ldap/LdapResult;", "search");
			ldapMethodNames.put("(Ljava/lang/String;[I[Ljavax/naming/directory/Attribute;[Ljavax/naming/ldap/Control;)Lcom/sun/jndi/ldap/LdapResult;", "modify");
			ldapMethodNames.put("(Lcom/sun/jndi/ldap/pool/PoolCallback;)Lcom/sun/jndi/ldap/pool/PooledConnection;", "createPooledConnection");
			// Any method getNextBatch()V in a visited class matches, and no other no-argument void
			// method does.
			ldapMethodNames.put("()V", "getNextBatch");
			ldapMethodNames.put("()Ljava/lang/Object;", "nextAux");

			ldapMethodNames.put("(Ljava/lang/String;ILjavax/naming/directory/Attributes;)V", "modifyAttributes");
			ldapMethodNames.put("(Ljavax/naming/Name;ILjavax/naming/directory/Attributes;)V", "modifyAttributes");
			ldapMethodNames.put("(Ljava/lang/String;[Ljavax/naming/directory/ModificationItem;)V", "modifyAttributes");
			ldapMethodNames.put("(Ljavax/naming/Name;[Ljavax/naming/directory/ModificationItem;)V", "modifyAttributes");
			// This key is put again with rebind below, which replaces bind, so a bind method with
			// this descriptor never matches.
			ldapMethodNames.put("(Ljava/lang/String;Ljava/lang/Object;Ljavax/naming/directory/Attributes;)V", "bind");

			// This key is likewise replaced by rebind two lines down, so only rebind matches this
			// Name-based descriptor.
			ldapMethodNames.put("(Ljavax/naming/Name;Ljava/lang/Object;Ljavax/naming/directory/Attributes;)V", "bind");
			ldapMethodNames.put("(Ljava/lang/String;Ljava/lang/Object;Ljavax/naming/directory/Attributes;)V", "rebind");
			ldapMethodNames.put("(Ljavax/naming/Name;Ljava/lang/Object;Ljavax/naming/directory/Attributes;)V", "rebind");

			ldapMethodNames.put("(Ljava/lang/String;Ljavax/naming/directory/Attributes;)Ljavax/naming/NamingEnumeration;", "search");
			ldapMethodNames.put("(Ljavax/naming/Name;Ljavax/naming/directory/Attributes;)Ljavax/naming/NamingEnumeration;", "search");
			ldapMethodNames.put("(Ljava/lang/String;Ljavax/naming/directory/Attributes;[Ljava/lang/String;)Ljavax/naming/NamingEnumeration;", "search");
			ldapMethodNames.put("(Ljavax/naming/Name;Ljavax/naming/directory/Attributes;[Ljava/lang/String;)Ljavax/naming/NamingEnumeration;", "search");
			ldapMethodNames.put("(Ljava/lang/String;Ljava/lang/String;Ljavax/naming/directory/SearchControls;)Ljavax/naming/NamingEnumeration;", "search");

			ldapMethodNames.put("(Ljavax/naming/Name;Ljava/lang/String;Ljavax/naming/directory/SearchControls;)Ljavax/naming/NamingEnumeration;", "search");
			ldapMethodNames.put("(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;Ljavax/naming/directory/SearchControls;)Ljavax/naming/NamingEnumeration;", "search");
			ldapMethodNames.put("(Ljavax/naming/Name;Ljava/lang/String;[Ljava/lang/Object;Ljavax/naming/directory/SearchControls;)Ljavax/naming/NamingEnumeration;", "search");
		}
		catch(MapInitException me)
		{
		}
	}

	public LdapMethodVisitor() {
		super(Opcodes.ASM5);
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		MethodVisitor mv = cv.visitMethod(access, name, desc, signature, exceptions);

		// Skip native and abstract methods.
		if ((access & Opcodes.ACC_NATIVE) != 0 || (access & Opcodes.ACC_ABSTRACT) != 0)
			return mv;

		// No constructor check is needed: no table value is <init> or <clinit>, so those never
		// match.
		boolean doit = false;
		// Example: search with
		// (Ljava/lang/String;Ljavax/naming/directory/Attributes;)Ljavax/naming/NamingEnumeration;
		// finds search and matches. A method named find with that descriptor also gets search
		// back, which differs from find, so it is not wrapped.
		String ldapMethod = ldapMethodNames.get(desc);
		if (ldapMethod != null) {
			if (ldapMethod.equals(name)) {
				doit = true;
			}
		}
		if (mv != null) {
			if (doit) {
				mv = new LdapMethodAdviceAdapter(access, mv, name, desc, this.className, this.level);
			}
		}
		return mv;
	}

}
