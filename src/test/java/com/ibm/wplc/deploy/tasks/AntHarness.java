package com.ibm.wplc.deploy.tasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Assert;
import org.w3c.dom.Document;

/**
 * Runs a build snippet through Ant, with the shipped task set loaded, on a fresh copy of the seed
 * profile (which is also the EngineInstallLocation), and reads what the job saved. Each harness is
 * a fresh start, as a new Ant process would be.
 */
public class AntHarness {
    public final File profile;
    public String output = "";

    public AntHarness() throws IOException {
        // The seed comes from the seed.profile system property. The default is a path relative to
        // the working directory.
        Path seed = new File(System.getProperty("seed.profile", "../stubs/seed-profile")).toPath();
        Path copy = Files.createTempDirectory("profile");
        // The stream from Files.walk must be closed. It visits each directory before its contents,
        // so directories exist before their files are copied.
        try (Stream<Path> paths = Files.walk(seed)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                // The relative path is resolved as a string, so the seed and the temporary
                // directory need not share a file system provider.
                Path target = copy.resolve(seed.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        profile = copy.toFile();
        // Called on every new harness, after the copy is made.
        WkplcWsAdmin.destroy();
    }

    /** Runs the snippet in a target after the task set is loaded; returns all that Ant and the beans printed. */
    public String run(String snippet, String... properties) throws IOException {
        // build.xml is rewritten on every run, so a harness runs only one snippet at a time.
        File build = new File(profile, "build.xml");
        // taskset runs inside the target before the snippet. Ant resolves the snippet's elements
        // only when they execute, so tasks defined by taskset are already known by then.
        Files.writeString(build.toPath(), "<project name=\"test\" default=\"run\">\n"
                + "<taskdef name=\"taskset\" classname=\"com.ibm.wplc.deploy.tasks.TaskSetTask\"/>\n"
                + "<target name=\"run\">\n<taskset resource=\"com/ibm/wplc/deploy/tasks/taskset.xml\"/>\n"
                + snippet + "\n</target>\n</project>\n");
        // Set before the build starts, pointing at this harness's profile copy.
        System.setProperty("standin.profile", profile.getAbsolutePath());
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush and UTF-8 match the decoding of the buffer in the finally block.
        PrintStream out = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        PrintStream oldOut = System.out;
        Project project = new Project();
        DefaultLogger logger = new DefaultLogger();
        // Output and errors go to the same buffer, so failure messages end up in output along with
        // everything else.
        logger.setOutputPrintStream(out);
        logger.setErrorPrintStream(out);
        // Info-level messages such as echo are kept; verbose and debug messages are not.
        logger.setMessageOutputLevel(Project.MSG_INFO);
        project.addBuildListener(logger);
        // Beans print with System.out.println, so stdout is redirected too. The finally block
        // restores it even when the build fails.
        System.setOut(out);
        try {
            project.init();
            // User properties cannot be overridden by property tasks in the build. They must be
            // set before configureProject.
            project.setUserProperty("EngineInstallLocation", profile.getAbsolutePath());
            project.setUserProperty("wasuserhome", profile.getAbsolutePath());
            // Extra properties come as name/value pairs, e.g. ("executeWsAdmin", "false"). A
            // trailing name without a value is ignored.
            for (int i = 0; i + 1 < properties.length; i += 2) {
                project.setUserProperty(properties[i], properties[i + 1]);
            }
            ProjectHelper.configureProject(project, build);
            project.executeTarget("run");
        } finally {
            System.setOut(oldOut);
            // output is saved before a BuildException propagates, so expectFailure can search what
            // was printed.
            output = buffer.toString(StandardCharsets.UTF_8);
        }
        return output;
    }

    /** The text of a file in the profile, such as config/cell.xml. */
    public String read(String path) throws IOException {
        return Files.readString(new File(profile, path).toPath());
    }

    /** Runs a snippet that must fail, and checks that the failure (or a cause of it) or what was printed holds the message. */
    public void expectFailure(String snippet, String message, String... properties) throws IOException {
        try {
            run(snippet, properties);
        } catch (BuildException e) {
            String all = output;
            // The message may sit on a wrapped cause, so every message in the cause chain is
            // added.
            for (Throwable t = e; t != null; t = t.getCause()) {
                all += "\n" + t.getMessage();
            }
            Assert.assertTrue(all, all.contains(message));
            return;
        }
        // Reached only when the run throws nothing. Exceptions other than BuildException propagate
        // unchanged.
        Assert.fail("expected the job to fail with: " + message);
    }

    /** The saved config/cell.xml. */
    public Document cell() throws Exception {
        // Parsed again on each call, so it reflects the last saved state.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(profile, "config/cell.xml"));
    }

    /** The XPath expression's string value on the saved config/cell.xml. */
    public String xpath(String expression) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(expression, cell());
    }

    /** The value of an attribute of the objects of a type with the given name, e.g. attr("CacheInstance", "c1", "cacheSize"). */
    public String attr(String type, String name, String attribute) throws Exception {
        // The values go inside single-quoted XPath literals, so none may contain an apostrophe. If
        // no object matches, the result is the empty string.
        return xpath("//object[@type='" + type + "'][attr[@name='name']='" + name + "']/attr[@name='" + attribute + "']");
    }

    /** How many objects of a type the saved cell holds (under the path, e.g. "//object[@type='Node']"). */
    public int count(String under, String type) throws Exception {
        // The XPath count prints an integer such as "3", so parseInt works.
        // count("//object[@type='Node']", "Server") evaluates
        // count(//object[@type='Node']//object[@type='Server']).
        return Integer.parseInt(xpath("count(" + under + "//object[@type='" + type + "'])"));
    }

    public int count(String type) throws Exception {
        // An empty prefix counts matches anywhere in the document.
        return count("", type);
    }
}
