/*
 * Exports a deployed application as an EAR file to the path in the earFile property, either
 * straight to that path or through the server's staging directory and a file download. execute
 * picks the mode by whether the connection helper returns an AdminClient: null selects a local
 * AppManagement, anything else a JMX proxy over that client. The chosen manager and mode go in the
 * TheMgr and local fields, which extractLocal and extractRemote read, so execute must run before
 * either is called. The remote path exports into the server staging directory, then downloads the
 * file by its bare name.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.application.AppManagement;
import com.ibm.websphere.management.application.AppManagementBaseFactory;
import com.ibm.websphere.management.application.AppManagementProxy;
import com.ibm.websphere.management.filetransfer.client.FileTransferClient;
import com.ibm.websphere.management.filetransfer.client.FileTransferOptions;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.ws.management.fileservice.FileTransferFactory;

import java.io.File;

/**
 * This task allows an ear to be exported either locally or remotely
 *
 */
public class ExtractEarLocalOrRemoteImpl extends AbstractAdminBeanImpl {
	
	/**
	 * Set by execute to the local or the proxied AppManagement; both extract methods call
	 * exportApplication on it, so it stays null until execute has run.
	 */
	AppManagement TheMgr =null; 
	/**
	 * True only when the connection helper gave no AdminClient; execute reads it to choose between
	 * extractLocal and extractRemote.
	 */
	boolean local = false;


	@SuppressWarnings("deprecation")
	public void execute(ConnectionHelper connectionHelper, BeanProperties beanProperties) {
			// Both values are read without checks; appName names the deployed application and
			// earFile the destination path on the machine running the task.
			String appName = beanProperties.getProperty("appName");
			String earFile = beanProperties.getProperty("earFile");
			
			System.out.println("appName is " + appName);
			System.out.println("earFile is " + earFile);
			
			Session session = new Session();
			AdminClient theClient = null; 
			// A null client is taken to mean there is no remote connection, so the export runs
			// through the local management implementation.
			theClient = connectionHelper.getAdminClient();
			if (theClient == null) {
					System.out.println("local connection found");
					TheMgr = AppManagementBaseFactory.createLocalAppManagementImpl();
					local = true;
				} else {
					try {
						// The proxy sends exportApplication to the server over the admin client;
						// failures are rethrown unchecked with the cause kept.
						TheMgr = AppManagementProxy.getJMXProxyForClient(theClient);
						local = false;
					} catch (Exception e) {
						System.out.println("exception in getting remote admin client " + e.toString());
						throw new RuntimeException("exception in getting remote admin client", e);
					}
				}
			// If getting the proxy threw, the task stops before any extraction runs.
			if (local == true) {
				extractLocal(appName, earFile);
			} else {
				// The remote path needs theClient again, because the file transfer client is built
				// from it.
				extractRemote(theClient, appName, earFile);
			}
	}
	/**
	 * Exports into the server staging directory, then copies that file to earFile; export and
	 * download failures are printed and rethrown as RuntimeException.
	 */
	public void extractRemote(AdminClient theAdminClient, String appName, String earFile) {
		ConfigEngineFileTransferOptions options = new ConfigEngineFileTransferOptions();
		// Only the delete-source flag is changed; compress and overwrite keep their default of
		// true and secure stays false.
		options.setDeleteSourceOnCompletion(true);
		FileTransferClient fileTransferClient = null;
        try {
            fileTransferClient = FileTransferFactory.getFileTransferClient(theAdminClient);
        } catch (Exception exp) {
            System.out.println("Unable to acquire FileTransferClient: "+ exp.toString());
        }
		// Get staging directory on server. The return value is server platform dependent.
		String stagingDir = fileTransferClient.getServerStagingLocation();
		// Without a staging directory from the server, the path falls back to this machine's
		// separator followed by appName + ".ear".
		String stagingDirLoc = File.separator;
		if (stagingDir != null) {
			// Backslash is assumed unless the path holds a forward slash, so "C:\staging" gains a
			// trailing "\" and "/opt/staging" becomes "/opt/staging/".
			String testSeparator = "\\";
			// Determine file separator character for remote platform
			if (stagingDir.indexOf("/") >= 0) {
				testSeparator = "/";
			}
			if (!stagingDir.endsWith(testSeparator)) {
				stagingDir += testSeparator;
			}
			stagingDirLoc = stagingDir;
		}
		
		// Example: staging "/opt/staging/" and appName "MyApp" give "/opt/staging/MyApp.ear", a
		// path on the server.
		String remotedir = stagingDirLoc + appName + ".ear";
		System.out.println("remotedir is " + remotedir);
		System.out.println("appName is " + appName);
		
		try {
			TheMgr.exportApplication(appName, remotedir,null,null);			
		} catch (Exception e) {
			System.out.println("exception exporting application " + e.toString());
			throw new RuntimeException("exception exporting application " + appName, e);
		}
		
		// Backslashes become slashes so File.getName can split the name on any client platform:
		// "C:\staging\MyApp.ear" becomes "C:/staging/MyApp.ear", and getName gives "MyApp.ear".
		String remotedirMod = remotedir.replace('\\', '/');
		File remoteFile = new File(remotedirMod);
		System.out.println("remotedirMod is " + remotedirMod);
		String remoteFileName = remoteFile.getName();
		System.out.println("remoteFileName == " + remoteFileName);
		File localFile = new File(earFile);
		System.out.println("FTP from Remote to local file  == " + earFile);
		try {
			// Only the bare name is given as the source, matching the file the export wrote into
			// the staging directory; the full path serves only the export.
			fileTransferClient.downloadFile(remoteFileName, localFile, options);
		} catch (Exception exp) {
			System.out.println("File Transfer error " + exp.toString());
			throw new RuntimeException("File Transfer error", exp);
        }
	}
	
	/**
	 * Writes the export straight to earFile on this machine; failures are printed and thrown.
	 */
	public void extractLocal(String appName, String earFile) {
		try {
			// No staging or transfer step is needed here, since earFile is handed to the export as
			// the target path.
			TheMgr.exportApplication(appName, earFile,null,null);			
		} catch (Exception e) {
			System.out.println("exception exporting local ear file " + e.toString());
			throw new RuntimeException("exception exporting application " + appName, e);
		}
		
	}
	/**
	 * Holds the four flags passed to downloadFile. The defaults turn on delete-source, compress
	 * and overwrite and turn off secure.
	 */
	class ConfigEngineFileTransferOptions implements FileTransferOptions {
        /**
         * Backs setDeleteSourceOnCompletion and isDeleteSourceOnCompletion, though the field is
         * named remove.
         */
        private boolean remove = true;
        private boolean compress = true;
        private boolean secure = false;
        private boolean overwrite = true;

        public void setOverwrite(boolean overwrite) {
            this.overwrite = overwrite;
        }
        public void setSecure(boolean secure) {
            this.secure = secure;
        }
        public void setCompress(boolean compress) {
            this.compress = compress;
        }
        public void setDeleteSourceOnCompletion(boolean remove) {
            this.remove = remove;
        }
        public boolean isOverwrite() {
            return overwrite;
        }
        public boolean isSecure() {
            return secure;
        }
        public boolean isCompress() {
            return compress;
        }
        public boolean isDeleteSourceOnCompletion() {
            return remove;
        }
    }
}
