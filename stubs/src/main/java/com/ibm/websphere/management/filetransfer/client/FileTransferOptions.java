/* Stand-in for the application server's file transfer options. Not the product's code. */
package com.ibm.websphere.management.filetransfer.client;

public interface FileTransferOptions {
    boolean isOverwrite();

    boolean isDeleteSourceOnCompletion();
}
