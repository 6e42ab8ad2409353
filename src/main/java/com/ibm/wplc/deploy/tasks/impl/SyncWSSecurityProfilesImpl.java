package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigDataId;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.io.File;

import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

/**
 * 
 * Sync the WebServices Security Profiles from the filesystem into the repository.
 * 
 * This directory should have a specific layout which this task validates. Once the structure is validated, it may then compare the files
 * and update the repository accordingly with any changes.
 * 
 * 
 */
public class SyncWSSecurityProfilesImpl extends SyncDirectoryWithRepositoryImpl {

    /**
     * Name for the binding file.
     */
    private static final String CLIENT_BND_FILENAME = "ibm-webservicesclient-bnd.xmi";

    /**
     * Name for the extension file.
     */
    private static final String CLIENT_EXT_FILENAME = "ibm-webservicesclient-ext.xmi";

    /**
     * The repository root is the server's context URI followed by the "root" property, joined with
     * the platform File.separator.
     */
    @Override
    protected String getRootDirectory(final ConnectionHelper ch, final BeanProperties props) {
        final String serverName = props.getProperty("server");
        final String rootDir = props.getProperty("root");
        final String contextUri = getContextURI(ch, serverName);
        final String rootDirFile = contextUri + File.separator + rootDir;
        return rootDirFile;
    }

    /**
     * Looks up the Context URI, which is required to be able to locate the WS-Security Profiles in the config repository, for the server
     * name entered.
     * 
     * @param ch
     *            Connection helper to get ConfigService
     * @param serverName
     *            Server name from properties.
     * @return context URI required to update extension files.
     */
    private String getContextURI(final ConnectionHelper ch, final String serverName) {
        final ConfigService configService = ch.getConfigServiceProxy();
        final Session session = new Session();
        String contextUri = null;
        ObjectName[] serverObjectNames = null;
        try {
            // The server is resolved by name only, without cell or node, and the first match is
            // used.
            serverObjectNames = configService.resolve(session, "Server=" + serverName);
        } catch (final ConfigServiceException e) {
            throw new BuildException("Error in the Config Service", e);
        } catch (final ConnectorException e) {
            throw new BuildException("Error connecting to the Config Service", e);
        }

        if (serverObjectNames.length > 0) {
            final ConfigDataId cdi = ConfigServiceHelper.getConfigDataId(serverObjectNames[0]);
            contextUri = cdi.getContextUri();
        }
        if (contextUri == null) {
            throw new BuildException("Context URI was not resolved correctly");
        }

        // remove the leading File.separator
        if (contextUri.startsWith(File.separator)) {
            contextUri = contextUri.substring(1, contextUri.length());
        }

        // Remove trailing File.separator
        if (contextUri.endsWith(File.separator)) {
            contextUri = contextUri.substring(0, contextUri.length() - 1);
        }

        System.out.println("Context URI is " + contextUri);
        return contextUri;
    }

    /**
     * Verify the structure of the source directory is correct. Files are expected to be in a directory structure like: <tt>profile</tt>
     * <br>
     * <tt>+--<em>profile-source-dir1</em></tt><br>
     * <tt>|  +--ibm-webservicesclient-bnd.xmi</tt><br>
     * <tt>|  +--ibm-webservicesclient-ext.xmi</tt><br>
     * <tt>+--</tt><br>
     * <tt>&nbsp;</tt><br>
     * 
     * @param sourceDirFile
     */
    @Override
    protected void validateSourceStructure(final File sourceDirFile) {
        // The directory must exist before listFiles is called; otherwise listFiles would return
        // null and the loop would throw.
        assertCondition(sourceDirFile.exists(), "Source directory does not exist.");
        assertCondition(sourceDirFile.isDirectory(), "Specified path for the source is not a directory");

        // Validate each subdirectory contains the correct files
        for (final File profileDir : sourceDirFile.listFiles()) {
            assertCondition(profileDir.isDirectory(), "Source directory must contain only directories and no files.");
            final File[] records = profileDir.listFiles();
            boolean foundBind = false;
            boolean foundExtension = false;
            for (final File record : records) {
                if (record.getName().equals(CLIENT_BND_FILENAME)) {
                    foundBind = true;
                } else if (record.getName().equals(CLIENT_EXT_FILENAME)) {
                    foundExtension = true;
                }
            }

            assertCondition(foundBind, "Profile source directory " + profileDir.getName() + " does not contain a file " + CLIENT_BND_FILENAME
                    + ".");
            assertCondition(foundExtension, "Profile source directory " + profileDir.getName() + " does not contain a file " + CLIENT_EXT_FILENAME
                    + ".");
            // The two names must be present and there must be exactly two entries, which rules out
            // any extra file or subdirectory.
            assertCondition(records.length == 2, "Profile source directory contains " + records.length
                    + " files, it should only contain the two expected xmi files");
        }
    }

    /**
     * Helper method to throw an exception if the condition passed in as false.
     * 
     * @param condition
     *            expected to be true.
     * @param message
     *            Message to pass to BuildException constructor.
     */
    private void assertCondition(final boolean condition, final String message) {
        if (!condition) {
            throw new BuildException(message);
        }
    }
}
