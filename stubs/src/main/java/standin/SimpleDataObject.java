/* Stand-in support: a small SDO DataObject (only the members the identity manager's callers use) and the data graph it is read from and saved to as plain XML. Not the product's code. */
package standin;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataObject;
import commonj.sdo.Type;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.emf.ecore.sdo.EDataGraph;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The XML form: an element is a DataObject; its XML attributes are its single values (kept with
 * their names as written, namespace declarations too, so they are saved back); a child element
 * holding only text is one value of a many-valued property, any other child element is a contained
 * DataObject, both under the child's name without its prefix. getList, createDataObject and the
 * setters work on the live values; children made by createDataObject take their parent's prefix.
 * Members the callers don't use throw UnsupportedOperationException.
 */
public final class SimpleDataObject implements InvocationHandler {
    private final String tag;
    private final String typeName;
    private final Graph graph;
    private final Map<String, Object> values = new LinkedHashMap<>();

    private SimpleDataObject(String tag, String typeName, Graph graph) {
        this.tag = tag;
        this.typeName = typeName;
        this.graph = graph;
    }

    private static DataObject create(String tag, String typeName, Graph graph) {
        return (DataObject) Proxy.newProxyInstance(SimpleDataObject.class.getClassLoader(),
                new Class<?>[] {DataObject.class}, new SimpleDataObject(tag, typeName, graph));
    }

    /** A new graph whose root object is an element named tag. */
    public static Graph newGraph(String tag) {
        Graph g = new Graph();
        g.root = create(tag, null, g);
        return g;
    }

    /** Reads a graph from its XML file. */
    public static Graph load(File file) throws IOException {
        try {
            Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            Graph g = new Graph();
            g.root = read(e, g);
            return g;
        } catch (Exception e) {
            throw new IOException("Cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    /** The type named when the object was made with createDataObject(name, uri, type), else null. */
    public static String typeName(DataObject o) {
        return ((SimpleDataObject) Proxy.getInvocationHandler(o)).typeName;
    }

    private static DataObject read(Element e, Graph g) {
        DataObject o = create(e.getTagName(), null, g);
        SimpleDataObject d = (SimpleDataObject) Proxy.getInvocationHandler(o);
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            d.values.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element c = (Element) n;
                boolean text = !c.hasAttributes() && !c.getTextContent().trim().isEmpty()
                        && c.getElementsByTagName("*").getLength() == 0;
                d.list(localName(c.getTagName())).add(text ? c.getTextContent().trim() : read(c, g));
            }
        }
        return o;
    }

    private Element write(Document doc) {
        Element e = doc.createElement(tag);
        for (Map.Entry<String, Object> v : values.entrySet()) {
            if (v.getValue() instanceof List) {
                for (Object item : (List<?>) v.getValue()) {
                    if (item instanceof DataObject) {
                        e.appendChild(((SimpleDataObject) Proxy.getInvocationHandler(item)).write(doc));
                    } else {
                        e.appendChild(doc.createElement(prefix() + v.getKey())).setTextContent(String.valueOf(item));
                    }
                }
            } else if (v.getValue() != null) {
                e.setAttribute(v.getKey(), String.valueOf(v.getValue()));
            }
        }
        return e;
    }

    private static String localName(String qualified) {
        return qualified.substring(qualified.indexOf(':') + 1);
    }

    private String prefix() {
        return tag.substring(0, tag.indexOf(':') + 1);
    }

    @SuppressWarnings("unchecked")
    private List<Object> list(String name) {
        Object v = values.get(name);
        if (!(v instanceof List)) {
            List<Object> l = new ArrayList<>();
            if (v != null) {
                l.add(v);
            }
            values.put(name, l);
            v = l;
        }
        return (List<Object>) v;
    }

    private String string(String name) {
        Object v = values.get(name);
        if (v instanceof List) {
            List<?> l = (List<?>) v;
            return l.size() == 1 && l.get(0) instanceof String ? (String) l.get(0) : null;
        }
        return v == null ? null : v.toString();
    }

    public Object invoke(Object self, Method m, Object[] args) {
        String name = m.getName();
        int n = args == null ? 0 : args.length;
        if (name.equals("equals") && n == 1) {
            return self == args[0];
        } else if (name.equals("hashCode") && n == 0) {
            return System.identityHashCode(self);
        } else if (name.equals("toString") && n == 0) {
            return tag + values;
        } else if (name.equals("getDataGraph") && n == 0) {
            return graph;
        } else if (n == 0 || m.getParameterTypes()[0] != String.class) {
            throw new UnsupportedOperationException("DataObject." + name + " is not used by the tasks.");
        }
        String property = (String) args[0];
        switch (name + n) {
            case "get1":
                return values.get(property);
            case "getString1":
                return string(property);
            case "getBoolean1":
                return Boolean.parseBoolean(string(property));
            case "getList1":
                return list(property);
            case "getDataObject1":
                for (Object item : list(property)) {
                    if (item instanceof DataObject) {
                        return item;
                    }
                }
                return null;
            case "set2":
            case "setString2":
            case "setList2":
                values.put(property, args[1] instanceof List ? new ArrayList<Object>((List<?>) args[1]) : args[1]);
                return null;
            case "createDataObject1":
            case "createDataObject3":
                DataObject child = create(prefix() + property, n == 3 ? (String) args[2] : null, graph);
                list(property).add(child);
                return child;
            default:
                throw new UnsupportedOperationException("DataObject." + name + " is not used by the tasks.");
        }
    }

    /** The data graph: its root object, and the resource that saves it as XML. */
    public static final class Graph implements EDataGraph {
        private static final long serialVersionUID = 1L;
        private DataObject root;

        public DataObject getRootObject() {
            return root;
        }

        public GraphResource getDataGraphResource() {
            return (out, options) -> save(out);
        }

        /** Writes the graph to out as XML, with an XML declaration. */
        public void save(OutputStream out) throws IOException {
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                doc.appendChild(((SimpleDataObject) Proxy.getInvocationHandler(root)).write(doc));
                Transformer t = TransformerFactory.newInstance().newTransformer();
                t.setOutputProperty(OutputKeys.INDENT, "yes");
                t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
                t.transform(new DOMSource(doc), new StreamResult(out));
            } catch (Exception e) {
                throw new IOException("Cannot write the data graph: " + e.getMessage(), e);
            }
        }

        /** Saves the graph to its XML file, making its directory if needed. */
        public void save(File file) throws IOException {
            file.getParentFile().mkdirs();
            try (OutputStream out = Files.newOutputStream(file.toPath())) {
                save(out);
            }
        }

        public ChangeSummary getChangeSummary() {
            // SDO's DataGraph returns the graph's change summary here; this stub throws instead.
            throw new UnsupportedOperationException("DataGraph.getChangeSummary is not used by the tasks.");
        }

        public Type getType(String uri, String typeName) {
            // SDO's DataGraph looks the type up here; this stub throws instead.
            throw new UnsupportedOperationException("DataGraph.getType is not used by the tasks.");
        }

        public DataObject createRootObject(String uri, String typeName) {
            // SDO's DataGraph makes a new root object here; this stub throws, so a root comes only
            // from newGraph or load.
            throw new UnsupportedOperationException("DataGraph.createRootObject is not used by the tasks.");
        }

        public DataObject createRootObject(Type type) {
            throw new UnsupportedOperationException("DataGraph.createRootObject is not used by the tasks.");
        }
    }
}
