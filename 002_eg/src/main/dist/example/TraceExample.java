/**
 * A short program to start under the tracing agent:
 *   java -javaagent:002_eg/target/dist/eg_btm.jar -cp 002_eg/target/dist/eg_btm.jar 002_eg/target/dist/example/TraceExample.java
 * (the agent takes the folder of the eg_btm.jar class path entry as its home; the entry needs a folder
 * part, so "./eg_btm.jar" rather than "eg_btm.jar" when run beside it).
 * It prints what the agent left in the system properties and whether its trace classes are loaded.
 */
public class TraceExample {

	public static void main(String[] args) throws Exception {
		System.out.println("TraceExample: java.version = " + System.getProperty("java.version"));
		System.out.println("TraceExample: EG_BTM_HOME = " + System.getProperty("EG_BTM_HOME"));
		System.out.println("TraceExample: EG_LOG_HOME = " + System.getProperty("EG_LOG_HOME"));
		// Loaded by name, so this file compiles alone. It throws ClassNotFoundException when the
		// agent jar is not on the class path.
		Class<?> props = Class.forName("com.eg.methodtrace.PropsManager");
		System.out.println("TraceExample: tracing enabled = " + props.getMethod("isEnabled").invoke(null)
				+ " (PropsManager loaded by " + props.getClassLoader() + ")");
	}
}
