package com.eg.agent.matcher;

/**
 * Decides whether a method name and JVM descriptor identify a servlet request handler. The class
 * name passed to the constructor is not kept.
 */
public class ServletMethodMatcher
{
    // Method Description for the HttpServlet methods
    // Method Signature is as follows
    // void service(HttpServletRequest req, HttpServletResponse resp)
    private static final String HTTP_SERVICE_DESC = "(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V";
    // Method Description for the Servlet service method
    // Method Signature is as follows
    // void service(ServletRequest req, ServletResponse resp)
    private static final String SERVLET_SERVICE_DESC = "(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;)V";
    private String methodName;
    private String methodDesc;

    public ServletMethodMatcher(String className, String methodName, String methodDesc)
    {
        this.methodName = methodName;
        this.methodDesc = methodDesc;
    }

    /**
     * True only for service or a doXxx handler taking the HTTP request and response pair. The else
     * branch requires the name service, which the first branch already takes, so the plain servlet
     * descriptor never matches.
     */
    public boolean matchesServletMethod()
    {
        boolean result = false;
        boolean isService = methodName.equals("service");
        if (isService || methodName.equals("doGet") || methodName.equals("doPost") || methodName.equals("doHead") || methodName.equals("doDelete") || methodName.equals("doOptions") || methodName.equals("doTrace"))
        {

            if (methodDesc.equals(HTTP_SERVICE_DESC))
            {
                result = true;
            }
        }
        else if (isService && methodDesc.equals(SERVLET_SERVICE_DESC))
        {
            result = true;
        }
        return result;
    }
}
