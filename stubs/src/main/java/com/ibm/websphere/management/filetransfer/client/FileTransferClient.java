/* Stand-in for the application server's file transfer client. Not the product's code. */
package com.ibm.websphere.management.filetransfer.client;

import java.io.File;

public interface FileTransferClient {
    String getServerStagingLocation();

    void downloadFile(String remoteFile, File localFile, FileTransferOptions options) throws Exception;
}
