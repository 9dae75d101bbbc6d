package com.tortafen.api.data;

import java.lang.reflect.Method;

/**
* SystemProperties Proxy
*
*/
public class SystemProps {

    private static Class<?> systemPropertiesClass;   
	static {
	    try {
			// android.os.SystemProperties is not in the public SDK, so it is reached by
			// reflection.
			systemPropertiesClass = Class.forName("android.os.SystemProperties");
		} catch (ClassNotFoundException e) {
			// class not available, lookups fall back to the default value
		} 
	}

    public static String getSystemProperty(String propName, String defValue) {
        String result = defValue;

        // Any failure, including a null class after a failed lookup, returns defValue.
        try {
            Method getMethod = systemPropertiesClass.getMethod("get", java.lang.String.class, java.lang.String.class);
            Object[] params = {propName, defValue};
            // get is static, so invoke takes a null receiver.
            result = (String) getMethod.invoke(null, params);
        } catch (Exception e) {
            // fall back to the default value
        }

        return result;
    }
}
