/* Stand-in support: an enterprise archive (an EAR file or directory) as the application management stand-ins read it: its modules from META-INF/application.xml; and copying one into the profile. Not the product's code. */
package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class EarArchive {
    /** The descriptor each kind of module carries, by the element application.xml names the kind with. */
    private static final String[][] DESCRIPTORS = { { "web", "WEB-INF/web.xml" }, { "ejb", "META-INF/ejb-jar.xml" },
            { "java", "META-INF/application-client.xml" }, { "connector", "META-INF/ra.xml" } };

    /** One module: its kind (web, ejb, java, connector), its URI in the archive and its descriptor's URI. */
    public static final class Module {
        public final String kind;
        public final String uri;
        public final String descriptor;

        Module(String kind, String uri, String descriptor) {
            this.kind = kind;
            this.uri = uri;
            this.descriptor = descriptor;
        }
    }

    public final String displayName;
    public final List<Module> modules;

    private EarArchive(String displayName, List<Module> modules) {
        this.displayName = displayName;
        this.modules = Collections.unmodifiableList(modules);
    }

    /** Opens the archive and lists its modules; fails if it is not there or has no readable META-INF/application.xml. */
    public static EarArchive read(String path) throws IOException {
        File f = new File(path);
        String xml = entry(f, "META-INF/application.xml");
        if (xml == null) {
            throw new IOException(f + " is not an enterprise archive: it has no META-INF/application.xml.");
        }
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // A DOCTYPE's DTD is not fetched.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("The META-INF/application.xml of " + f + " cannot be read: " + e.getMessage(), e);
        }
        List<Module> modules = new ArrayList<>();
        for (Element module : children(root, "module")) {
            for (String[] kind : DESCRIPTORS) {
                for (Element e : children(module, kind[0])) {
                    // A web module names its archive in web-uri; the others give it as the element's text.
                    List<Element> webUri = children(e, "web-uri");
                    String uri = (webUri.isEmpty() ? e : webUri.get(0)).getTextContent().trim();
                    modules.add(new Module(kind[0], uri, kind[1]));
                }
            }
        }
        List<Element> name = children(root, "display-name");
        String displayName = name.isEmpty() ? f.getName().replaceFirst("\\.ear$", "") : name.get(0).getTextContent().trim();
        return new EarArchive(displayName, modules);
    }

    private static String entry(File f, String name) throws IOException {
        if (f.isDirectory()) {
            File e = new File(f, name);
            return e.isFile() ? Files.readString(e.toPath()) : null;
        }
        if (!f.isFile()) {
            throw new IOException(f + " is not a file or directory.");
        }
        try (ZipFile zip = new ZipFile(f)) {
            ZipEntry e = zip.getEntry(name);
            return e == null ? null : new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Writes an archive to the file as an EAR file (a directory is packed). */
    public static void copy(File ear, File to) throws IOException {
        to.getParentFile().mkdirs();
        if (ear.isFile()) {
            Files.copy(ear.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        Path dir = ear.toPath();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(to)); Stream<Path> paths = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                zip.putNextEntry(new ZipEntry(dir.relativize(p).toString().replace(File.separatorChar, '/')));
                Files.copy(p, zip);
                zip.closeEntry();
            }
        }
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName())) {
                out.add((Element) n);
            }
        }
        return out;
    }
}
