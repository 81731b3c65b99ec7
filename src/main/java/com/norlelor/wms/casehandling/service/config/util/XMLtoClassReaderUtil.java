package com.norlelor.wms.casehandling.service.config.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 *
 * This class reads an XML document into an instance of a Castor generated class
 *
 */
public class XMLtoClassReaderUtil {

    private static final String CURRENT_DIR_PREFIX = "./";

    /**
     * reads the file at the given path; the file system is tried first, then the classpath
     *
     * @param type Castor generated class of the document root
     * @param path file name
     * @return the unmarshalled document
     */
    public <T> T readContentIntoClass(Class<T> type, String path) throws MarshalException, ValidationException, IOException {
        Reader reader = FileReaderUtil.getFileReader(stripCurrentDir(path));
        try {
            return type.cast(new Unmarshaller(type).unmarshal(reader));
        } finally {
            reader.close();
        }
    }

    /**
     * reads the given classpath resource
     *
     * @param type Castor generated class of the document root
     * @param resource resource name, a leading "./" is ignored
     * @return the unmarshalled document
     */
    public <T> T readResourceContentIntoClass(Class<T> type, String resource) {
        InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(stripCurrentDir(resource));
        if (inputStream == null) {
            throw new RuntimeException("Could not find resource: " + resource);
        }
        try {
            return type.cast(new Unmarshaller(type).unmarshal(new InputSource(inputStream)));
        } catch (MarshalException e) {
            throw new RuntimeException("Could not read resource: " + resource, e);
        } catch (ValidationException e) {
            throw new RuntimeException("Could not read resource: " + resource, e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                throw new RuntimeException("Could not close resource: " + resource, e);
            }
        }
    }

    /**
     * ClassLoader lookups inside a jar do not resolve a leading "./"; on the file system it makes
     * no difference.
     */
    static String stripCurrentDir(String path) {
        if (path != null && path.startsWith(CURRENT_DIR_PREFIX)) {
            return path.substring(CURRENT_DIR_PREFIX.length());
        }
        return path;
    }
}
