/* Stand-in for the application server's configuration documents: reads and writes the cell file <profile>/config/cell.xml of the configuration service stand-in. Not the product's code. */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.configservice.CellTree.ChildList;
import com.ibm.websphere.management.configservice.CellTree.Obj;
import com.ibm.websphere.management.configservice.CellTree.Ref;
import com.ibm.websphere.management.configservice.CellTree.RefList;
import com.ibm.websphere.management.configservice.CellTree.ScalarList;
import com.ibm.websphere.management.exception.ConfigServiceException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The cell file, one element per object:
 *
 * <pre>
 * &lt;cell-config&gt;
 *   &lt;object type="Cell" id="Cell_1"&gt;
 *     &lt;attr name="name" type="String"&gt;cell1&lt;/attr&gt;           scalar (String, Boolean, Integer, Long, Double, Float, Short, Byte)
 *     &lt;attr name="description" type="Null"/&gt;                   set to null
 *     &lt;values name="classpath" type="String"&gt;&lt;value&gt;a.jar&lt;/value&gt;&lt;/values&gt;   list of scalars
 *     &lt;child name="variables"&gt;&lt;object .../&gt;&lt;/child&gt;         one child object
 *     &lt;list name="nodes"&gt;&lt;object .../&gt;...&lt;/list&gt;          a list of child objects
 *     &lt;ref name="provider" ref="JDBCProvider_3"/&gt;              reference to another object
 *     &lt;refs name="targets"&gt;&lt;ref ref="..."/&gt;&lt;/refs&gt;          list of references
 *   &lt;/object&gt;
 *   &lt;templates&gt;
 *     &lt;object type="Server" id="Server_90" displayName="default"&gt;...&lt;/object&gt;
 *   &lt;/templates&gt;
 * &lt;/cell-config&gt;
 * </pre>
 */
final class CellXml {
    static final String HEADER = "Stand-in for the application server's configuration: the cell of the configuration service stand-in"
            + " (com.ibm.websphere.management.configservice). Not the product's format. One <object> per configuration object;"
            + " templates sit under <templates>. Rewritten by ConfigService.save.";

    private CellXml() {
    }

    static CellTree read(File file) throws ConfigServiceException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(false);
            f.setValidating(false);
            f.setExpandEntityReferences(false);
            try {
                f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception e) {
                // parser without that feature: leave it
            }
            DocumentBuilder b = f.newDocumentBuilder();
            doc = b.parse(file);
        } catch (Exception e) {
            throw new ConfigServiceException("Cannot read the stand-in cell file " + file + ": " + e.getMessage(), e);
        }
        try {
            CellTree t = new CellTree();
            Element root = doc.getDocumentElement();
            for (Element e : elements(root)) {
                if (e.getTagName().equals("object")) {
                    t.roots.add(readObject(e));
                } else if (e.getTagName().equals("templates")) {
                    for (Element te : elements(e)) {
                        if (te.getTagName().equals("object")) {
                            t.templates.add(readObject(te));
                        }
                    }
                }
            }
            t.reindexAll();
            return t;
        } catch (RuntimeException e) {
            throw new ConfigServiceException("Bad stand-in cell file " + file + ": " + e, e);
        }
    }

    private static Obj readObject(Element e) {
        String type = e.getAttribute("type");
        String id = e.getAttribute("id");
        if (type.isEmpty() || id.isEmpty()) {
            throw new IllegalArgumentException("<object> needs a type and an id");
        }
        Obj o = new Obj(type, id);
        if (e.hasAttribute("displayName")) {
            o.displayName = e.getAttribute("displayName");
        }
        for (Element a : elements(e)) {
            String name = a.getAttribute("name");
            switch (a.getTagName()) {
            case "attr":
                o.attrs.put(name, CellTree.scalar(a.hasAttribute("type") ? a.getAttribute("type") : "String",
                        a.getTextContent()));
                break;
            case "values": {
                ScalarList l = new ScalarList();
                String listType = a.hasAttribute("type") ? a.getAttribute("type") : "String";
                for (Element v : elements(a)) {
                    l.add(CellTree.scalar(v.hasAttribute("type") ? v.getAttribute("type") : listType, v.getTextContent()));
                }
                o.attrs.put(name, l);
                break;
            }
            case "child": {
                List<Element> objs = elements(a);
                if (objs.size() == 1) {
                    o.attrs.put(name, readObject(objs.get(0)));
                }
                break;
            }
            case "list": {
                ChildList l = new ChildList();
                for (Element c : elements(a)) {
                    l.add(readObject(c));
                }
                o.attrs.put(name, l);
                break;
            }
            case "ref":
                o.attrs.put(name, new Ref(a.getAttribute("ref")));
                break;
            case "refs": {
                RefList l = new RefList();
                for (Element r : elements(a)) {
                    l.add(r.getAttribute("ref"));
                }
                o.attrs.put(name, l);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown element <" + a.getTagName() + "> in " + type + " " + id);
            }
        }
        return o;
    }

    private static List<Element> elements(Element parent) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                out.add((Element) n);
            }
        }
        return out;
    }

    /** Writes the tree next to the file, then moves it in place. */
    static void write(CellTree t, File file) throws ConfigServiceException {
        StringBuilder sb = new StringBuilder();
        // No XML declaration, so the file begins with the comment that says what it is (UTF-8 is XML's default).
        sb.append("<!-- ").append(HEADER).append(" -->\n");
        sb.append("<cell-config>\n");
        for (Obj r : t.roots) {
            writeObject(sb, r, 1);
        }
        sb.append("  <templates>\n");
        for (Obj r : t.templates) {
            writeObject(sb, r, 2);
        }
        sb.append("  </templates>\n");
        sb.append("</cell-config>\n");
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            Files.createDirectories(dir.toPath());
            File tmp = File.createTempFile(".cell", ".xml.tmp", dir);
            try (Writer w = new OutputStreamWriter(Files.newOutputStream(tmp.toPath()), StandardCharsets.UTF_8)) {
                w.write(sb.toString());
            }
            try {
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new ConfigServiceException("Cannot write the stand-in cell file " + file + ": " + e.getMessage(), e);
        }
    }

    private static void writeObject(StringBuilder sb, Obj o, int depth) {
        indent(sb, depth).append("<object type=\"").append(attrEscape(o.type)).append("\" id=\"")
                .append(attrEscape(o.id)).append('"');
        if (o.displayName != null) {
            sb.append(" displayName=\"").append(attrEscape(o.displayName)).append('"');
        }
        if (o.attrs.isEmpty()) {
            sb.append("/>\n");
            return;
        }
        sb.append(">\n");
        for (Map.Entry<String, Object> e : o.attrs.entrySet()) {
            String name = attrEscape(e.getKey());
            Object v = e.getValue();
            if (v == CellTree.NULL) {
                indent(sb, depth + 1).append("<attr name=\"").append(name).append("\" type=\"Null\"/>\n");
            } else if (CellTree.isScalar(v)) {
                indent(sb, depth + 1).append("<attr name=\"").append(name).append("\" type=\"")
                        .append(CellTree.scalarType(v)).append("\">").append(textEscape(v.toString())).append("</attr>\n");
            } else if (v instanceof ScalarList) {
                ScalarList l = (ScalarList) v;
                String listType = l.isEmpty() ? null : CellTree.scalarType(l.get(0));
                indent(sb, depth + 1).append("<values name=\"").append(name).append('"');
                if (listType != null) {
                    sb.append(" type=\"").append(listType).append('"');
                }
                if (l.isEmpty()) {
                    sb.append("/>\n");
                    continue;
                }
                sb.append(">\n");
                for (Object x : l) {
                    indent(sb, depth + 2).append("<value");
                    String xt = CellTree.scalarType(x);
                    if (!xt.equals(listType)) {
                        sb.append(" type=\"").append(xt).append('"');
                    }
                    if (x == CellTree.NULL) {
                        sb.append("/>\n");
                    } else {
                        sb.append('>').append(textEscape(x.toString())).append("</value>\n");
                    }
                }
                indent(sb, depth + 1).append("</values>\n");
            } else if (v instanceof Obj) {
                indent(sb, depth + 1).append("<child name=\"").append(name).append("\">\n");
                writeObject(sb, (Obj) v, depth + 2);
                indent(sb, depth + 1).append("</child>\n");
            } else if (v instanceof ChildList) {
                ChildList l = (ChildList) v;
                indent(sb, depth + 1).append("<list name=\"").append(name).append('"');
                if (l.isEmpty()) {
                    sb.append("/>\n");
                    continue;
                }
                sb.append(">\n");
                for (Obj c : l) {
                    writeObject(sb, c, depth + 2);
                }
                indent(sb, depth + 1).append("</list>\n");
            } else if (v instanceof Ref) {
                indent(sb, depth + 1).append("<ref name=\"").append(name).append("\" ref=\"")
                        .append(attrEscape(((Ref) v).id)).append("\"/>\n");
            } else if (v instanceof RefList) {
                RefList l = (RefList) v;
                indent(sb, depth + 1).append("<refs name=\"").append(name).append('"');
                if (l.isEmpty()) {
                    sb.append("/>\n");
                    continue;
                }
                sb.append(">\n");
                for (String id : l) {
                    indent(sb, depth + 2).append("<ref ref=\"").append(attrEscape(id)).append("\"/>\n");
                }
                indent(sb, depth + 1).append("</refs>\n");
            }
        }
        indent(sb, depth).append("</object>\n");
    }

    private static StringBuilder indent(StringBuilder sb, int depth) {
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        return sb;
    }

    private static String textEscape(String s) {
        return escape(s, false);
    }

    private static String attrEscape(String s) {
        return escape(s, true);
    }

    /** Escapes markup; in an attribute value also quotes and the white space that must survive. */
    private static String escape(String s, boolean attribute) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '\r':
                sb.append("&#13;");
                break;
            case '"':
            case '\n':
            case '\t':
                sb.append(attribute ? "&#" + (int) c + ";" : String.valueOf(c));
                break;
            default:
                sb.append(c < 0x20 ? '?' : c);
            }
        }
        return sb.toString();
    }
}
