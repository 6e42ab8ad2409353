package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.exception.RepositoryException;
import com.ibm.websphere.management.repository.ConfigRepository;
import com.ibm.websphere.management.repository.Document;
import com.ibm.websphere.management.repository.DocumentContentSource;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.io.File;
import java.util.ArrayList;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Synchronize a directory tree on the file system with the WAS Configuration Repository.
 */
public class SyncDirectoryWithRepositoryImpl implements AdminBean {

    /**
     * Holds all documents that need to be created in the repository.
     */
    private final ArrayList<DocumentContentSource> createdList = new ArrayList<DocumentContentSource>();

    /**
     * Holds all documents that need to be modified in the repository.
     */
    private final ArrayList<DocumentContentSource> modifiedList = new ArrayList<DocumentContentSource>();

    /**
     * Holds all documents that need to be deleted from the repository.
     */
    private final ArrayList<Document> deletedList = new ArrayList<Document>();

    /**
     * Collections created to use the update method on the configuration repository.
     */
    private DocumentContentSource[] toBeCreated;

    /**
     * Collections created to use the update method on the configuration repository.
     */
    private DocumentContentSource[] toBeModified;

    /**
     * Collections created to use the update method on the configuration repository.
     */
    private Document[] toBeDeleted;

    /**
     * Default implementation, synchronizes whole tree of source directory with the configuration repository.
     */
    @Override
    public void execute(final ConnectionHelper ch, final BeanProperties props) {
        // The source structure is checked before the repository is read, so a bad layout fails
        // without contacting the repository.
        final String sourceDirName = getSourceDirectory(props);
        final File sourceDirFile = new File(sourceDirName);
        validateSourceStructure(sourceDirFile);

        final ConfigRepository repository = ch.getConfigRepositoryProxy();
        final String rootDirectory = getRootDirectory(ch, props);
        compareLevel(repository, rootDirectory, sourceDirFile);

        // Changes have been gathered, update repository
        toBeCreated = createdList.toArray(new DocumentContentSource[createdList.size()]);
        toBeModified = modifiedList.toArray(new DocumentContentSource[modifiedList.size()]);
        toBeDeleted = deletedList.toArray(new Document[deletedList.size()]);

        try {
            repository.update(toBeCreated, toBeModified, toBeDeleted);
        } catch (final RepositoryException e) {
            e.printStackTrace();
            throw new BuildException("An error occured accessing the repository: " + e.getMessage(), e);
        }
    }

    /**
     * Compare two "levels" in the directory hierarchy. level1 is a subpath in the WAS config repository, while level2 is its counterpart
     * in the system file system. Recurse down to the deepest level to compare.
     * 
     * @param repository
     * @param level1
     * @param level2
     */
    private void compareLevel(final ConfigRepository repository, final String level1, final File level2) {
        // Lists only the direct children of level1, using depth 1 and a 255 type mask.
        final String[] level1Files = repository.listResourceNames(level1, 255, 1);
        final File[] level2Files = level2.listFiles();

        // Run through configuration data of level 1
        for (final String level1File : level1Files) {
            final String nodeLevel1 = level1File.substring(level1File.lastIndexOf("/") + 1);
            boolean existsInLevel2 = false;
            for (final File fi : level2Files) {
                // Names are compared without regard to case, so "A.xml" on disk matches "a.xml" in
                // the repository. Every matched file is modified, even when its content is
                // unchanged.
                if (fi.getName().equalsIgnoreCase(nodeLevel1)) {
                    existsInLevel2 = true;
                    // If the repository holds a file where the disk has a directory, this branch
                    // recurses on that file; the case of a directory on one side and a file on the
                    // other is not handled separately.
                    if (fi.isFile()) {
                        // This is a file. Add it to the modify list.
                        final Document document = new Document(level1File);
                        modifiedList.add(new DocumentContentSource(document, fi));
                    } else {
                        // Directory in both locations. Recurse.
                        compareLevel(repository, level1File, fi);
                    }
                    break;
                }
            }
            if (!existsInLevel2) {
                // Resource exists in configuration data but not in the filesystem.
                // Need to add all deeper levels (if any exist) to the delete list.
                final String subTree = level1File;
                // Collects the whole subtree of the missing entry, at unlimited depth, so nested
                // documents are deleted as well as the top entry.
                final String[] levelsToDelete = repository.listResourceNames(subTree, 1, Integer.MAX_VALUE);
                for (final String level1File2 : levelsToDelete) {
                    final Document document = new Document(level1File2);
                    deletedList.add(document);
                }
            }
        }

        // Files in level2 which are not in level1
        for (final File level2File : level2Files) {
            boolean existsInLevel1 = false;
            for (final String level1File : level1Files) {
                final String nodeLevel1 = level1File.substring(level1File.lastIndexOf("/") + 1);
                if (level2File.getName().equalsIgnoreCase(nodeLevel1)) {
                    existsInLevel1 = true;
                    break;
                }
            }

            if (!existsInLevel1) {
                // File/directory tree exists in the file system but not in the configuration data.
                // Need to add all files to the repository (including in subdirectories).
                addAllFilesInSubtree(level1, level2File);
            }
        }
    }

    /**
     * Add all the files in a directory <em>(and its subdirectories)</em> to the add list, in order to upload them to the repository.
     * 
     * @param root
     *            Root in config repository where the in-repository path will begin.
     * @param dir
     */
    private void addAllFilesInSubtree(final String root, final File dir) {
        // Each directory level adds its own name to the repository path. For example, root
        // "cells/x" and disk dir "p" containing "a.xmi" give "cells/x/p/a.xmi".
        if (dir.isDirectory()) {
            // listFiles returns null for an unreadable directory, which would throw here.
            for (final File dirFile : dir.listFiles()) {
                addAllFilesInSubtree(root + "/" + dir.getName(), dirFile);
            }
        } else {
            final Document document = new Document(root + "/" + dir.getName());
            createdList.add(new DocumentContentSource(document, dir));
        }
    }

    /**
     * Retrieve the source directory.
     * 
     * @param props
     * @return
     */
    protected String getSourceDirectory(final BeanProperties props) {
        return props.getProperty("sourcedir");
    }

    /**
     * Retrieve the root directory to be compared.
     * 
     * @param ch
     * @param props
     * @return
     */
    protected String getRootDirectory(final ConnectionHelper ch, final BeanProperties props) {
        return props.getProperty("repositoryroot");
    }

    /**
     * Validate the source directory structure before attempting to look for differences in the config repository.
     * 
     * @param sourceDir
     */
    protected void validateSourceStructure(final File sourceDir) {
    }

    @Override
    public void setProject(final Project project) {
    }

}
