/* Stand-in for the application server's file transfer factory: the server's staging directory is <profile>/staging. Not the product's code. */
package com.ibm.ws.management.fileservice;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.filetransfer.client.FileTransferClient;
import com.ibm.websphere.management.filetransfer.client.FileTransferOptions;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.StandInProfile;

public class FileTransferFactory {
    public static FileTransferClient getFileTransferClient(AdminClient client) throws Exception {
        File staging = new File(StandInProfile.dir(), "staging");
        staging.mkdirs();
        return new FileTransferClient() {
            public String getServerStagingLocation() {
                return staging.getAbsolutePath();
            }

            /** Copies a file of the staging directory to the local file. */
            public void downloadFile(String remoteFile, File localFile, FileTransferOptions options) throws Exception {
                File source = new File(staging, remoteFile);
                if (localFile.exists() && !options.isOverwrite()) {
                    throw new IOException(localFile + " exists.");
                }
                Files.copy(source.toPath(), localFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                if (options.isDeleteSourceOnCompletion()) {
                    Files.delete(source.toPath());
                }
            }
        };
    }
}
