/**
 * A message from the manager's administrator that may come back with the manager's answers.
 * EgAgentTimer only names the type: no member is read yet.
 */
public class EgAdminMessage implements java.io.Serializable {
}
