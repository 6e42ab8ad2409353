/* Stand-in for the application server's configuration repository: its documents are the files under <profile>/config/, named by their path there with '/' (e.g. cells/cell1/nodes/node1/servers/server1/x.xml). Not the product's code. */
package com.ibm.websphere.management.repository.client;

import com.ibm.websphere.management.exception.RepositoryException;
import com.ibm.websphere.management.repository.ConfigRepository;
import com.ibm.websphere.management.repository.Document;
import com.ibm.websphere.management.repository.DocumentContentSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import standin.StandInProfile;

/**
 * listResourceNames(root, type, depth): the type is a mask, 1 for documents (files) and 2 for
 * folders (directories); depth 1 lists the root's direct children. A root that is a document lists
 * itself. update checks all its arguments before it changes anything; a deleted document's folders
 * go with it when they are left empty.
 */
class ProfileConfigRepository implements ConfigRepository {
    private static final int DOCUMENTS = 1;
    private static final int FOLDERS = 2;

    private File config;

    public void initialize(Properties props) throws RepositoryException {
        config = new File(StandInProfile.dir(), "config");
        if (!config.isDirectory()) {
            throw new RepositoryException("The repository " + config + " does not exist.");
        }
    }

    public String[] listResourceNames(String root, int type, int depth) {
        String base = trim(root);
        File start = file(base);
        List<String> names = new ArrayList<>();
        if (start.isFile()) {
            if ((type & DOCUMENTS) != 0) {
                names.add(base);
            }
        } else {
            list(base, start, type, depth, names);
        }
        return names.toArray(new String[0]);
    }

    private void list(String name, File dir, int type, int depth, List<String> names) {
        File[] children = dir.listFiles();
        if (children == null || depth < 1) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            String childName = name.isEmpty() ? child.getName() : name + "/" + child.getName();
            if (child.isDirectory()) {
                if ((type & FOLDERS) != 0) {
                    names.add(childName);
                }
                list(childName, child, type, depth - 1, names);
            } else if ((type & DOCUMENTS) != 0) {
                names.add(childName);
            }
        }
    }

    public DocumentContentSource[] extract(String[] names) throws RepositoryException {
        DocumentContentSource[] sources = new DocumentContentSource[names.length];
        for (int i = 0; i < names.length; i++) {
            File file = document(names[i], true);
            try {
                sources[i] = new DocumentContentSource(new Document(names[i]), Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                throw new RepositoryException("Cannot read the document " + names[i] + ": " + e.getMessage());
            }
        }
        return sources;
    }

    public void update(DocumentContentSource[] created, DocumentContentSource[] modified, Document[] deleted)
            throws RepositoryException {
        for (DocumentContentSource s : created) {
            document(s.getDocument().getURI(), false);
        }
        for (DocumentContentSource s : modified) {
            document(s.getDocument().getURI(), true);
        }
        for (Document d : deleted) {
            document(d.getURI(), true);
        }
        try {
            for (DocumentContentSource s : created) {
                write(s);
            }
            for (DocumentContentSource s : modified) {
                write(s);
            }
            for (Document d : deleted) {
                File file = file(trim(d.getURI()));
                Files.delete(file.toPath());
                for (File dir = file.getParentFile(); !dir.equals(config) && dir.delete(); dir = dir.getParentFile()) {
                    // drops the folders the document leaves empty
                }
            }
        } catch (IOException e) {
            throw new RepositoryException("Cannot update the repository: " + e.getMessage());
        }
    }

    private void write(DocumentContentSource s) throws IOException {
        File file = file(trim(s.getDocument().getURI()));
        file.getParentFile().mkdirs();
        try (InputStream in = s.getSource()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The file of a document, which must (or must not) exist already. */
    private File document(String name, boolean exists) throws RepositoryException {
        File file = file(trim(name));
        if (file.isDirectory() || file.isFile() != exists) {
            throw new RepositoryException(exists ? "The document " + name + " does not exist."
                    : "The document " + name + " exists already.");
        }
        return file;
    }

    private File file(String name) {
        return name.isEmpty() ? config : new File(config, name);
    }

    private static String trim(String name) {
        String n = name.replace('\\', '/');
        while (n.startsWith("/")) {
            n = n.substring(1);
        }
        while (n.endsWith("/")) {
            n = n.substring(0, n.length() - 1);
        }
        return n;
    }
}
