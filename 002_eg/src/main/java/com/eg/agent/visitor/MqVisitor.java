/*
 * Picks an adapter by which com/ibm/mq type the visited class is or extends. visit sets one flag
 * when the inherited class name or superClassNames match a queue manager, distribution list,
 * queue, topic or destination. visitMethod uses that flag to wrap each concrete, non-constructor
 * method, so visit must run before the methods.
 */
package com.eg.agent.visitor;

import com.eg.agent.adapter.MqDestinationAdviceAdapter;
import com.eg.agent.adapter.MqPutAdviceAdapter;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;

public class MqVisitor extends AbstractInstrumentVisitor {

    public MqVisitor() {
        super(Opcodes.ASM5);
    }

    /**
     * At most one flag is set per visit, and none is ever cleared, so flags carry over if one
     * instance visits another class.
     */
    private boolean hasQueueManager = false;
    private boolean hasDestination = false;
    private boolean hasQueue = false;
    private boolean hasTopic = false;
    private boolean hasDistributionList = false;

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        // Tests run in a fixed order, queue manager first and destination last, and the first
        // match wins. For example, a class whose superClassNames hold both MQQueue and
        // MQDestination sets only hasQueue.
        if ((!super.className.equals("com/ibm/mq/MQQueueManager")) && (!this.superClassNames.contains("com/ibm/mq/MQQueueManager"))) {
            if ((!super.className.equals("com/ibm/mq/MQDistributionList")) && (!this.superClassNames.contains("com/ibm/mq/MQDistributionList"))) {
                if ((!super.className.equals("com/ibm/mq/MQQueue")) && (!this.superClassNames.contains("com/ibm/mq/MQQueue"))) {
                    if ((!super.className.equals("com/ibm/mq/MQTopic")) && (!this.superClassNames.contains("com/ibm/mq/MQTopic"))) {
                        if ((super.className.equals("com/ibm/mq/MQDestination")) || (this.superClassNames.contains("com/ibm/mq/MQDestination"))) {
                            this.hasDestination = true;
                        }
                    } else this.hasTopic = true;
                } else this.hasQueue = true;
            } else this.hasDistributionList = true;
        } else this.hasQueueManager = true;

        if (this.cv != null)
            this.cv.visit(version, access, name, signature, superName, interfaces);
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        MethodVisitor mv = cv.visitMethod(access, name, desc, signature, exceptions);
        // Skip native and abstract methods.
        if ((access & Opcodes.ACC_NATIVE) != 0 || (access & Opcodes.ACC_ABSTRACT) != 0)
            return mv;

        if ((name.equals("<clinit>")) || (name.equals("<init>")))
            return mv;
        if (mv != null) {
            // A queue manager match leaves methods unwrapped, since only the other four flags are
            // tested here.
            if (this.hasDistributionList) {
                mv = new MqPutAdviceAdapter(access, mv, name, desc, this.className, this.level);
            } else if ((this.hasDestination) || (this.hasQueue) || (this.hasTopic)) {
                mv = new MqDestinationAdviceAdapter(access, mv, name, desc, this.className, this.level);
            }
        }
        return mv;
    }

}
