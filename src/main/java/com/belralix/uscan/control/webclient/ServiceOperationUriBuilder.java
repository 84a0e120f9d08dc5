package com.belralix.uscan.control.webclient;

/**
 * Class that can dynamically generate a URI given a base URI
 * and endpoint path.
*/
public class ServiceOperationUriBuilder {
    
    /** the string that will grow as parameters get added */
    private StringBuilder mStringBuilder;
    /** the number of parameters added - used to know when to use & or ? */
    private short parameterCount;
    
    /**
     * Constructor.
     * @param baseUri the base URI for the web service request.
     * @param endPointPath the endpoint path postfix of the URL.
     */
    public ServiceOperationUriBuilder(String baseUri, String endPointPath){
        
        mStringBuilder = new StringBuilder();
        mStringBuilder.append(baseUri);
        mStringBuilder.append(endPointPath);
        parameterCount = 0;
    }
    
    /**
     * Adds a parameter, as given, to the end of the URI
     * @param name the name of the parameter to set in the query string
     * @param value the value of the new parameter added to the URI.
     */
    public void addUriParameter(String name, String value){
        
        if(parameterCount == 0){
            // The first parameter always gets "?", so baseUri plus endPointPath must not already
            // hold a query string.
            mStringBuilder.append("?");                   
        }
        else{
            mStringBuilder.append("&");            
        }
        mStringBuilder.append(name);
        mStringBuilder.append("=");
        // The name and value are appended as given, with no encoding. For example, base "base",
        // path "/p", then ("a","1") and ("b","2") gives "base/p?a=1&b=2".
        mStringBuilder.append(value);
        
        parameterCount+=1;        
    }
    
    /**
     * Gets the full dynamically generate URI
     * @return The complete URI string.
     */
    public String getUri(){
        return mStringBuilder.toString();
    }
    
    public void setUri(String uri) {
        // parameterCount is not reset here, so the next separator depends on earlier
        // addUriParameter calls, not on the new string.
        mStringBuilder = new StringBuilder(uri);
    }
}
