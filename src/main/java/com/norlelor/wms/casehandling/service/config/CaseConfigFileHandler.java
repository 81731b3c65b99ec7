/*
 * Keeps the case configuration XML on disk in step with the copy shipped in the deployed jar, and
 * reads, caches and writes that configuration. At startup validateAndHandleConfigVersion loads the
 * current file through getCurrentConfig and demands an OK status. It then compares version strings
 * of the form base#build or base#build_suffix and, depending on the result, logs, copies the
 * deployed file over the current one, or throws. Reads go through the injected reader and have
 * default values filled in, while writes strip those defaults and serialize with Castor in
 * ISO-8859-1. The cached configuration is shared by every read and must be cleared after the file
 * on disk is replaced.
 */
package com.norlelor.wms.casehandling.service.config;

import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.service.config.castor.WMSCaseConfiguration;
import com.norlelor.wms.casehandling.service.config.defaultvalues.CaseConfigDefaultValueHandler;
import com.norlelor.wms.casehandling.service.config.util.FileHandlingUtil;
import com.norlelor.wms.casehandling.service.config.util.XMLtoClassReaderUtil;
import com.norlelor.wms.casehandling.service.dao.config.template.BaseXmlConfigDAO;
import com.norlelor.wms.casehandling.util.StringUtil;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

public class CaseConfigFileHandler {

    /**
     * Status text stored in the configuration header; only OK lets startup validation pass, and
     * saving with clearConfigStatus false writes UNDER_DEVELOPMENT.
     */
    public static enum ConfigurationStatus {
        OK,
        UNDER_DEVELOPMENT;
    }

    private static final WMSCaseLogger LOGGER = WMSCaseLogger.getInstance(CaseConfigHandler.class);

    private static final String CURRENT_CONFIG_FILE_URL = "./caseConfig.xml";
    private static final String CURRENT_CONFIG_FILE_DIR = ".";
    private static final String CURRENT_CONFIG_FILE_NAME = "caseConfig.xml";
    private static final String DEPLOYED_CONFIG_FILE_URL = "./caseConfig.xml";
    private static final String ENCODING = "ISO-8859-1";

    private String filePath = CURRENT_CONFIG_FILE_DIR;
    private String fileName = CURRENT_CONFIG_FILE_NAME;

    /**
     * The path is relative to the working directory, so the temp file lands one level above the
     * current config file.
     */
    private String tempFilePath = "../tempConfig.xml";

    /**
     * Cache filled lazily by getCurrentConfig and reset by clearCurrentConfig; it stays null until
     * the first read.
     */
    private WMSCaseConfiguration currentConfiguration = null;

    private static final CaseConfigDefaultValueHandler defaultValueHandler = new CaseConfigDefaultValueHandler();

    @Inject
    private XMLtoClassReaderUtil xmlToClassReaderUtil;

    /**
     * Compares versions of the current configuration file and deployed one. Then does
     * appropriate thing
     */
    public void validateAndHandleConfigVersion() {

        // first check if current config exists
        WMSCaseConfiguration currentConfig = getCurrentConfig();
        // With no current configuration, the deployed file is copied in and the status and version
        // checks are skipped.
        if (currentConfig == null)
        {
            // overwrite with deployed and exit
            overWriteConfigWithDeployedFile();
            return;
        }

        // get status of current configuration
        if (!checkCurrentConfigStatus(currentConfig))
        {
            // A file saved as UNDER_DEVELOPMENT stops startup here until it is saved again with OK
            // status.
            throw new BusinessLogicException("Current configuration file is not handled, needs to be handled otherwise WMS application will not start");
        }

        // read the deployed configuration and compare it with the current one
        WMSCaseConfiguration deployedConfig = getDeployedFileFromJar();
        // Worked case: deployed "R10#5" and current "R9#7" have different bases, padded "R10"
        // sorts above padded "R9", so the result is 1 and the current file is overwritten.
        int comparisonResult = compareVersions(deployedConfig, currentConfig);
        if(comparisonResult == 0)
        {
            LOGGER.info("Versions of configuration files are equal - current version: {0}, deployed version: {1}. No special handling is needed.",
                    currentConfig.getHeader().getVersion(), deployedConfig.getHeader().getVersion());
        }
        else if(comparisonResult == 2)
        {
            // Reached when base and build number match but the current build part has an
            // underscore suffix; local edits are kept and only logged.
            LOGGER.info("Current version is an update to deployed one - current version: {0}, deployed version: {1}. Handle this file with development team otherwise the changes might be lost after new deploy.",
                    currentConfig.getHeader().getVersion(), deployedConfig.getHeader().getVersion());
        }
        else if(comparisonResult == 1)
        {
            LOGGER.info("Deployed version is higher - deployed version: {0}, current version: {1}. Current file will be overwritten.",
                    deployedConfig.getHeader().getVersion(), currentConfig.getHeader().getVersion());
            overWriteConfigWithDeployedFile();
        }
        else
        {
            // Reached for a negative result, meaning the current configuration is newer, which
            // stops the application.
            LOGGER.error("Deployed version is lower than current configuration - deployed version: {0}, current version: {1} Application will be stopped!!!",
                    deployedConfig.getHeader().getVersion(), currentConfig.getHeader().getVersion());
            throw new BusinessLogicException("Deployed version is lower than current configuration. Application will be stopped!!!");
        }
    }

    /**
     * The comparison is case-sensitive, and a null status fails it.
     */
    private boolean checkCurrentConfigStatus(WMSCaseConfiguration currentConfig) {
        return ConfigurationStatus.OK.name().equals(currentConfig.getHeader().getStatus());
    }

    /**
     * Compares versions of the configuration files
     * @return 1 if deployed version is newer than current, 0 if they are equal, -1 if current version is newer than deployed, 2 if current has changes based on the same deployed build
     */
    private int compareVersions(WMSCaseConfiguration deployedConfig, WMSCaseConfiguration currentConfig)
    {
        // Identical strings return 0 at once; otherwise the base parts decide first and the build
        // numbers second.
        String currentVersion = currentConfig.getHeader().getVersion();
        String deployedVersion = deployedConfig.getHeader().getVersion();

        if(currentVersion.equals(deployedVersion))
        {
            return 0;
        }
        else
        {
            String currentBaseVersion = parseBaseVersion(currentVersion);
            String deployedBaseVersion = parseBaseVersion(deployedVersion);

            if(!currentBaseVersion.equals(deployedBaseVersion))
            {
                // signum keeps the result within -1 to 1, since String.compareTo can return any
                // magnitude.
                return Integer.signum(padNumbers(deployedBaseVersion).compareTo(padNumbers(currentBaseVersion)));
            }
            else
            {
                String currentBuildVersion = parseBuildVersion(currentVersion);
                String deployedBuildVersion = parseBuildVersion(deployedVersion);
                // Example: same base, deployed build "5" and current build "7_dev" give 5 against
                // 7, a negative result that leads to the error branch.
                if(!parseBuildVersionNumber(currentBuildVersion).equals(parseBuildVersionNumber(deployedBuildVersion)))
                {
                    return parseBuildVersionNumber(deployedBuildVersion).compareTo(parseBuildVersionNumber(currentBuildVersion));
                }
                else
                {
                    // With equal build numbers, current "12_x" against deployed "12" returns 2,
                    // while current "12" against deployed "12_x" returns 0, because only the
                    // current side's suffix is checked.
                    if(currentBuildVersion.indexOf('_') != -1)
                    {
                        return 2;
                    }
                    else
                    {
                        return 0;
                    }
                }
            }
        }
    }

    /**
     * Pads each run of digits to the same width, so "R10" sorts after "R9".
     */
    private String padNumbers(String baseVersion)
    {
        // Each digit run is left-padded with spaces to width 20: "R9" becomes "R", 19 spaces and
        // "9", while "R10" gets 18 spaces before "10". Since a space sorts below any digit, "R10"
        // compares higher; runs longer than 20 digits are not shortened.
        Matcher digits = Pattern.compile("\\d+").matcher(baseVersion);
        StringBuffer result = new StringBuffer();
        while(digits.find())
        {
            digits.appendReplacement(result, String.format("%20s", digits.group()));
        }
        digits.appendTail(result);
        return result.toString();
    }

    public WMSCaseConfiguration getDeployedFileFromJar()
    {
        // The deployed configuration is read as a resource under the same relative name the
        // current file uses on disk.
        return xmlToClassReaderUtil.readResourceContentIntoClass(WMSCaseConfiguration.class,
                                                                 DEPLOYED_CONFIG_FILE_URL);
    }


    public WMSCaseConfiguration getCurrentConfig()
    {
        try
        {
            // Once cached, later calls return the same object, so changes callers make to it are
            // what saveWMSConfigToXML(boolean) writes.
            if(currentConfiguration != null)
            {
                return currentConfiguration;
            }else{
                LOGGER.debug("Config read and stored to cache");
                // Any Throwable from reading or filling defaults is rethrown wrapped in a
                // RuntimeException.
                currentConfiguration = xmlToClassReaderUtil.readContentIntoClass(WMSCaseConfiguration.class, getCurrentConfigFileUrl());
                // populate default values
                currentConfiguration = defaultValueHandler.populateDefaultValues(currentConfiguration);
                return currentConfiguration;
            }
        }
        catch(Throwable e)
        {
            throw new RuntimeException(e);
        }
    }

    public void clearCurrentConfig()
    {
        currentConfiguration = null;
    }

    public void overWriteConfigWithDeployedFile()
    {
        LOGGER.info("Overwriting current configuration file with the file from deployed jar");
        try
        {
            FileHandlingUtil.dropFileToPath(DEPLOYED_CONFIG_FILE_URL,
                    CURRENT_CONFIG_FILE_DIR,
                    CURRENT_CONFIG_FILE_NAME);
            // Dropping the cache makes the next getCurrentConfig read the newly copied file rather
            // than return the old object.
            clearCurrentConfig();
        }
        catch (Throwable e)
        {
            LOGGER.error("Error while overwriting current config with deployed file" + e.getMessage());
            throw new RuntimeException(e);
        }
        LOGGER.info("Current configuration file successfully overwritten");
    }


    public BaseXmlConfigDAO getConfigDAO() {
        // Each call returns a new anonymous subclass instance that holds no state from this
        // handler.
        return new BaseXmlConfigDAO() {};
    }

    public String parseBaseVersion(String version)
    {
        if(!StringUtil.isBlank(version))
        {
            // A version without '#' yields an empty base and an empty build part; "R10#1234"
            // splits into base "R10" and build "1234".
            if(version.indexOf('#') == -1)
            {
                return "";
            }
            return version.substring(0, version.indexOf('#'));
        }
        else
        {
            return "";
        }
    }

    public String parseBuildVersion(String version)
    {
        if(!StringUtil.isBlank(version))
        {
            if(version.indexOf('#') == -1)
            {
                return "";
            }
            return version.substring(version.indexOf('#')+1, version.length());
        }
        else
        {
            return "";
        }
    }

    public Long parseBuildVersionNumber(String buildVersion)
    {
        Long result = null;

        try
        {
            // Only the digits before the first underscore count, so "1234_dev" gives 1234; any
            // other non-numeric text, including an empty build part, raises
            // BusinessLogicException.
            if(buildVersion.indexOf('_') == -1)
            {
                result = Long.parseLong(buildVersion);
            }
            else
            {
                result = Long.parseLong(buildVersion.substring(0, buildVersion.indexOf('_')));
            }
        }
        catch(NumberFormatException e)
        {
            // development sync
            if("${env.SVN_VER}".equals(buildVersion)) {
                LOGGER.info("Developer sync");
                // return larger value than actual version is, so no changes are lost when working on development
                return Long.MAX_VALUE;
            }
            LOGGER.error("Unable to parse build version number - build version = \"{0}\"", buildVersion);
            throw new BusinessLogicException("Unable to parse build version number - build version = \""+ buildVersion+"\"");
        }

        return result;
    }

    /**
     *  Saves the current case config to XML, sets the appropriate status
     *
     * @param config current config to be stored as XML
     * @param clearConfigStatus if true, config status is set to {@link ConfigurationStatus#OK}, otherwise
     *                          set to {@link ConfigurationStatus#UNDER_DEVELOPMENT}
     */
    public void saveWMSConfigToXML(WMSCaseConfiguration config, boolean clearConfigStatus)
    {
        // The status is written onto the given object before marshalling, so the caller's
        // configuration keeps the new status.
        if (!clearConfigStatus) {
            config.getHeader().setStatus(ConfigurationStatus.UNDER_DEVELOPMENT.name());
        } else {
            config.getHeader().setStatus(ConfigurationStatus.OK.name());
        }

        WMSConfigMarshaller wmsConfigMarshaller = new WMSConfigMarshaller();
        // Defaults added by populateDefaultValues on read are removed through the same handler
        // before writing to the current config path.
        wmsConfigMarshaller.marshall(defaultValueHandler.removeDefaultValues(config), getCurrentConfigFileUrl());
    }

    /**
     *  Saves current considered case config to XML, sets the appropriate status
     *  @param clearConfigStatus
     */
    public void saveWMSConfigToXML(boolean clearConfigStatus)
    {
        // Saves the cached configuration, loading it from disk first if the cache is empty.
        saveWMSConfigToXML(getCurrentConfig(), clearConfigStatus);
    }

    /**
     *  Saves the given case config to the temporary XML file
     *
     * @param config config to be stored as XML
     */
    public void saveUpdatedConfigToTempXML(WMSCaseConfiguration config)
    {
        WMSConfigMarshaller wmsConfigMarshaller = new WMSConfigMarshaller();
        // Unlike the main save, the header status is left unchanged.
        wmsConfigMarshaller.marshall(defaultValueHandler.removeDefaultValues(config), tempFilePath);
    }

    public File getTempXml()
    {
        return new File(tempFilePath);
    }

    public void removeTempXml()
    {
        File file = new File(tempFilePath);
        // Deleting a file that does not exist raises no exception here.
        file.delete();
    }

    /**
     * Being an inner class, it can call the outer createMarshaller, and each save creates a new
     * instance.
     */
    public class WMSConfigMarshaller {

        void marshall(WMSCaseConfiguration configuration, String filePath)
        {
            Writer writer = null;
            try
            {
                // Opening the stream creates the target file or truncates an existing one.
                writer = new OutputStreamWriter(new FileOutputStream(new File(filePath)), ENCODING);
                Marshaller marshaller = createMarshaller(writer);
                try
                {
                    marshaller.marshal(configuration);
                } catch (MarshalException e) {
                    throw new RuntimeException("Error while saving config Xml file", e);
                } catch (ValidationException e) {
                    throw new RuntimeException("Error while saving config Xml file", e);
                }
            } catch (IOException e)
            {
                throw new RuntimeException("Error while saving config Xml file", e);
            } finally {
                try
                {
                    // The writer is null only if opening the stream failed; closing also flushes
                    // buffered output, and a close failure is rethrown.
                    if (writer != null)
                    {
                        writer.close();
                    }
                } catch (IOException e)
                {
                    throw new RuntimeException("Error while saving config Xml file", e);
                }
            }
        }
    }

    private Marshaller createMarshaller(Writer writer) throws IOException {
        OutputFormat of = new OutputFormat();
        of.setIndenting(true);
        of.setPreserveSpace(false);
        of.setEncoding(ENCODING);
        // The maximum line width stops the serializer from wrapping long lines, and the encoding
        // matches the writer so the XML declaration agrees with the bytes written.
        of.setLineWidth(Integer.MAX_VALUE);

        XMLSerializer serializer = new XMLSerializer(writer, of);
        return new Marshaller(serializer.asDocumentHandler());
    }

    /**
     *  Returns base version of the current configuration file
     */
    public String getCurrentBaseVersion() {
        // The second getCurrentConfig call is served from the cache.
        if(getCurrentConfig() != null) {
            return parseBaseVersion(getCurrentConfig()
                            .getHeader().getVersion());
        } else {
            return "";
        }
    }

    public String getCurrentConfigFileUrl()
    {
        return CURRENT_CONFIG_FILE_URL;
    }
}
