package com.norlelor.wms.casehandling.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.inject.Singleton;

/**
 * Utility class used to convert Enum constants to the strings
 * configured in a properties file.
 */
@Singleton
public class EnumConstantConverter {
    
    private Properties properties = null;
    
    private final String configFilePath = "com/norlelor/casehandling/service/dao/EnumConstants.properties";
    
    /**
     * Loads the file once at construction; an I/O failure is rethrown unchecked, so creation
     * fails.
     */
    public EnumConstantConverter() {
        try {
            loadProperties();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        
    }

    private void loadProperties() throws IOException {
        Properties prop = properties;

        if (properties == null) {
            // Resolved through the context class loader of the thread constructing this object.
            InputStream resource = Thread.currentThread().getContextClassLoader().getResourceAsStream(configFilePath);
            if (resource != null) {
                prop = new Properties();
                try {
                    prop.load(resource);
                } finally {
                    resource.close();
                }
            }
            properties = prop;
        }
    }
    
    /**
     * Convert an Enum value to a string.
     * 
     * @param value The value to transform. If not found the 
     *              value will still be returned.
     * @return The configured string, or the value itself.
     */
    public  String convertEnumValue(String value) {
        // Unmapped values are returned unchanged.
        if(properties.containsKey(value)){
            return (String)properties.get(value);
        } else {
            return value;
        }
    }
    
    
}
