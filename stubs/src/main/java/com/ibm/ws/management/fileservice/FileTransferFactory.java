/* Stand-in for the application server's file transfer factory. Not the product's code. */
package com.ibm.ws.management.fileservice;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.filetransfer.client.FileTransferClient;

public class FileTransferFactory {
    public static FileTransferClient getFileTransferClient(AdminClient client) throws Exception {
        throw new UnsupportedOperationException("File transfer through an AdminClient comes with the remote connection issue.");
    }
}
