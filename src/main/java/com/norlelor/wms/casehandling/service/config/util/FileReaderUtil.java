package com.norlelor.wms.casehandling.service.config.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 *
 * This class returns a Reader object for the given file name
 *
 */
public class FileReaderUtil {

    /**
     * creates a Reader instance
     *
     * @param path file name
     * @return Reader
     */
    public static Reader getFileReader(String path) {
        // The caller owns the returned reader and must close it. Both branches decode ISO-8859-1,
        // the encoding the configuration file is written in and declares.
        Reader reader = null;
        // load from the file system first, fall back to the classpath
        try {
            File file = new File(path);
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
        } catch (FileNotFoundException f) {
            try {
                // A missing resource returns null, the reader constructor then throws
                // NullPointerException, and that becomes the RuntimeException below.
                InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
                reader = new InputStreamReader(inputStream, "ISO-8859-1");
            } catch (Throwable e) {
                throw new RuntimeException("Could not find file: " + path, e);
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not find file: " + path, e);
        }

        return reader;
    }

}
