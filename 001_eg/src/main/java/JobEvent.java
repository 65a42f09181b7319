/**
 * Job event type that AS400JobContTest declares a variable of; the test calls no member of it,
 * so the class has none.
 */
public class JobEvent {
}
