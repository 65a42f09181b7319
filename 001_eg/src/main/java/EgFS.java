/**
 * File system entry type that NetworkInterfaceTest_DD declares a variable of; the test calls no
 * member of it, so the class has none.
 */
public class EgFS {
}
