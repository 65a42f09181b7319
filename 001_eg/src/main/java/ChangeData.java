import java.lang.reflect.Method;

/**
 * Holds the bean and the reflective accessor methods used to read and
 * change one of its fields.
 */
public class ChangeData {
  //bean Object where field has to be changed
  private Object bean; 
  
  //Indicates into with type the field value should be converted
  private Class  fieldType;
  
  //Array index in case of Array
  private int arrayIndex;  
  
  //Method to be used to set the value
  private Method setMethod;
  
  //Method to be used to retrun the value
  private Method getMethod;

  //Key in case of Array. (Similar to propName)
  private String key;

  /**
   * Constructor of this class. 
   * @param bean object where the value of the specified field is to be changed
   */
  public ChangeData(Object bean) {
    this.bean = bean;
    this.arrayIndex = -1;
    this.key = null;
  }
  
  /**
   * Set the fieldType value
   * @param fieldType class to be used to return the value
   */
  public void setFieldType(Class fieldType) {
    this.fieldType = fieldType;
  }
 
  /**
   * Set the arrayIndex value
   * @param arrayIndex  array index value if type is array otherwise -1
   */
  public void setArrayIndex(int arrayIndex) {
    this.arrayIndex = arrayIndex;
  } 

  /**
   * Set the Key to be used to retrive data
   * @param key unique Key if type is array otherwise null
   */
  public void setArrayKey(String key) {
    this.key = key;
  }  

  /**
   * Get the Object Bean
   * @return the Object Bean
   */
  public Object getBean() {
    return this.bean;
  }

  /**
   * Get array index
   * @return array index
   */
  public int getArrayIndex() {
    return this.arrayIndex;
  }  

  /**
   * Get array key
   * @return array key
   */
  public String getArrayKey() {
    return this.key;
  }
  
  /**
   * Test the array index
   * @return true if the change property is Array type
   */
  public boolean isIndexedArray() {
    return (this.arrayIndex >= 0);
  }   

  /**
   * Test the array Key 
   * @return true if the change property is Array type
   */
  public boolean isKeyedArray() {
    return (this.key != null);
  } 

  /**
   * Gets the fieldType
   * @return the class type to be used to return the value
   */
  public Class getFieldType() {
    return this.fieldType;
  } 

  /**
   * Gets the setMethod
   * @return the Method object to set the value of interest
   */
  public Method getSetterMethod() {
    return this.setMethod;
  }  

  /**
   * Gets the getMethod
   * @return the Method object to get the value of interest
   */
  public Method getGetMethod() {
     return this.getMethod;
  }  

  /**
   * Returns matching method for the input method matching
   * @param methodName    the name of the method
   * @param obj           the Object instance 
   * @param argumentType  argument count, true =>1 arg and false => no arg
   * @return the method for required info 
   */
  protected Method getMatchingMethod(String methodName, Object obj, boolean argumentType){
    // getMethods() lists only public methods, including inherited ones; their order is
    // unspecified, so with overloads the first name and arity match wins and may differ between
    // runs.
    Method[] mths = obj.getClass().getMethods();
    Method mth = null;
    // Only the parameter count is compared, never the parameter types: false looks for a
    // no-argument method, true for a one-argument method.
    int matchCount = 0;
    if(argumentType) {
       matchCount = 1;
    }	
    for(int j = 0; j < mths.length; ++j){
       if(mths[j].getName().equals(methodName)
        && mths[j].getParameterTypes().length == matchCount){
           mth = mths[j];
           break;
       }
    }
    // Returns null when nothing matches; callers that dereference the result then fail with a
    // NullPointerException.
    return mth;
  }

  /**
   * Sets get and set method which are local to the class
   * Initialization of these internal variables are required for setFieldValue/getFieldValue
   * @param getMethodName name of the get method
   * @param setMethodName name of the set method
   * @param isMethodName name of the get method for boolean type
   */
  public void initMethodInfo(String getMethodName, String setMethodName, String isMethodName) {
    // The setter is resolved first because its parameter type decides whether the getter is looked
    // up under the get or the is name.
    this.setMethod = getMatchingMethod(setMethodName, this.bean, true);
    Class[] pts = this.setMethod.getParameterTypes();
    String methodName = getMethodName;
    // For a primitive boolean setter the getter is taken from isMethodName, e.g.
    // setActive(boolean) pairs with isActive().
    if(pts[0].isPrimitive() &&  pts[0].equals(boolean.class)){
       methodName= isMethodName;
    }
    this.getMethod = getMatchingMethod(methodName, this.bean, false);
    // This overwrites any type given earlier through setFieldType, so fieldType always follows the
    // getter's return type after this call.
    this.fieldType = this.getMethod.getReturnType();
  }

  /**
   * Get latest data
   * @return the latest required data
   * @exception on any exception from invocation
   */
  public Object getFieldValue() throws Exception {
    // Fails with a NullPointerException unless initMethodInfo has run, because getMethod stays
    // null until then.
    return getGetMethod().invoke(this.bean, new Object[]{});
  }

  /**
   * Set the field value
   * @param value the value to be set
   * @exception on any exception from invocation
   */
  public void setFieldValue(Object value) throws Exception {
    Object[] args = new Object[]{value};
    // The value goes into a one-element argument array; invoke rejects a value that does not fit
    // the setter's parameter type.
    getSetterMethod().invoke(this.bean, args);
  }
  
}
