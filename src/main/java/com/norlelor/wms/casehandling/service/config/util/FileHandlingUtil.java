package com.norlelor.wms.casehandling.service.config.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 *
 * This class copies a deployed file to a path on the file system
 *
 */
public class FileHandlingUtil {

    /**
     * copies the source, a classpath resource or else a file, to the target directory; the
     * directory is created when missing and an existing target file is overwritten
     *
     * @param source resource or file name, a leading "./" is ignored for the classpath
     * @param targetDir target directory
     * @param targetFileName target file name
     */
    public static void dropFileToPath(String source, String targetDir, String targetFileName) throws IOException {
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(XMLtoClassReaderUtil.stripCurrentDir(source));
        if (in == null) {
            in = new FileInputStream(source);
        }
        try {
            File dir = new File(targetDir);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Could not create directory: " + targetDir);
            }
            Files.copy(in, new File(dir, targetFileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            in.close();
        }
    }
}
