package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.exception.RepositoryException;
import com.ibm.websphere.management.repository.ConfigRepository;
import com.ibm.websphere.management.repository.DocumentContentSource;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Extracts a directory of the configuration repository into a local directory.
 *
 */
public class ExtractDirectoryFromRepositoryImpl implements AdminBean {

    /**
     * No-op; this bean does not need the Ant project.
     */
    public void setProject(Project project) {
    }


    public void execute(ConnectionHelper connectionHelper, BeanProperties props) {
        String repositoryRootDirectory = this.getRootDirectory(connectionHelper, props);
        String sourceDir = props.getProperty("sourcedir");

        System.out.println("Repository root is " + repositoryRootDirectory + ", source directory is " + sourceDir);

        ConfigRepository configRepository = connectionHelper.getConfigRepositoryProxy();
        // Lists resource names under the root down to unlimited depth, and each one is extracted
        // below.
        String[] rootDirectories = configRepository.listResourceNames(repositoryRootDirectory, 1, Integer.MAX_VALUE);

        try {
            for (DocumentContentSource s : configRepository.extract(rootDirectories)) {
          		
                // The output path is the part of the document URI after the first occurrence of
                // the root; if the root is not in the URI, idx is -1 and the path starts at
                // character length-1.
                int idx = s.getDocument().getURI().indexOf(repositoryRootDirectory);
                
                // Figure out actual path relative to sourceDir and just create that file
                File targetFile = new File(sourceDir, s.getDocument().getURI().substring(idx+repositoryRootDirectory.length()));
                
                // create the directory to house the file
                File targetDir = targetFile.getParentFile();
                if (!targetDir.exists()) {
                    // Create all hierarchy of directories if needed.
                    // Only one directory will be created if the parent dirs already exist.
                    targetDir.mkdirs();
                }

                // now download the new file (URI)
                FileOutputStream os = new FileOutputStream(targetFile, false);

                try {
                    InputStream in = s.getSource();
                    
                    // Copy the content byte by byte
                    int value;
                    // Reading one byte at a time has no buffering, so large documents copy slowly;
                    // the input stream is never closed here.
                    while ((value = in.read()) != -1) {
                        os.write(value);
                    }
                } finally {
                    os.close();
                }
            }
        } catch (RepositoryException e) {
            e.printStackTrace();
            throw new BuildException("An error occured accessing the repository: " + e.getMessage(), e);
        } catch (IOException ex){
        	ex.printStackTrace();
        	throw new BuildException("An error occured during file operations: " + ex.getMessage(), ex);
        }
    }

    /**
     * Derived classes can override to change what directory in the repository these files will come from. If not
     * overridden the repositoryroot property will be used.
     * @return The root directory for these files
     */
    protected String getRootDirectory(ConnectionHelper connectionHelper, BeanProperties props) {
        return props.getProperty("repositoryroot");
    }

}
