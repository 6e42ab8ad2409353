/* Stand-in for the application server's configuration repository: the in-memory cell of the configuration service stand-in. Not the product's code. */
package com.ibm.websphere.management.configservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cell: root objects (normally one Cell) and templates, each object indexed by its id.
 *
 * Attribute values of an Obj are: a scalar (String, Boolean, Integer, Long, Double, Float, Short,
 * Byte) or NULL; a ScalarList; a child Obj; a ChildList; a Ref; a RefList.
 */
final class CellTree {
    /** An attribute that is set to null. */
    static final Object NULL = new Object() {
        @Override
        public String toString() {
            return "null";
        }
    };

    static final class Obj {
        final String type;
        final String id;
        /** The display name of a template (null for other objects). */
        String displayName;
        /** True for a top-level template. */
        boolean templateRoot;
        Obj parent;
        String parentAttr;
        final LinkedHashMap<String, Object> attrs = new LinkedHashMap<>();

        Obj(String type, String id) {
            this.type = type;
            this.id = id;
        }

        String name() {
            Object n = attrs.get("name");
            return n instanceof String ? (String) n : null;
        }

        @Override
        public String toString() {
            return type + "(" + id + ")";
        }
    }

    static final class ScalarList extends ArrayList<Object> {
        private static final long serialVersionUID = 1L;
    }

    static final class ChildList extends ArrayList<Obj> {
        private static final long serialVersionUID = 1L;
    }

    static final class Ref {
        final String id;

        Ref(String id) {
            this.id = id;
        }
    }

    static final class RefList extends ArrayList<String> {
        private static final long serialVersionUID = 1L;
    }

    final List<Obj> roots = new ArrayList<>();
    final List<Obj> templates = new ArrayList<>();
    final Map<String, Obj> byId = new HashMap<>();

    static boolean isScalar(Object v) {
        return v instanceof String || v instanceof Boolean || v instanceof Number || v == NULL;
    }

    /** The child objects an attribute value holds, in order. */
    static List<Obj> childrenOf(Object v) {
        List<Obj> out = new ArrayList<>();
        if (v instanceof Obj) {
            out.add((Obj) v);
        } else if (v instanceof ChildList) {
            out.addAll((ChildList) v);
        }
        return out;
    }

    /** All direct children of an object, in attribute order. */
    static List<Obj> children(Obj o) {
        List<Obj> out = new ArrayList<>();
        for (Object v : o.attrs.values()) {
            out.addAll(childrenOf(v));
        }
        return out;
    }

    /** Adds the object and its descendants to the index and sets their parent links. */
    void index(Obj o) {
        byId.put(o.id, o);
        for (Map.Entry<String, Object> e : o.attrs.entrySet()) {
            for (Obj c : childrenOf(e.getValue())) {
                c.parent = o;
                c.parentAttr = e.getKey();
                c.templateRoot = false;
                index(c);
            }
        }
    }

    /** Removes the object and its descendants from the index. */
    void unindex(Obj o) {
        if (byId.get(o.id) == o) {
            byId.remove(o.id);
        }
        for (Obj c : children(o)) {
            unindex(c);
        }
    }

    void reindexAll() {
        byId.clear();
        for (Obj r : roots) {
            r.parent = null;
            r.parentAttr = null;
            r.templateRoot = false;
            index(r);
        }
        for (Obj t : templates) {
            t.parent = null;
            t.parentAttr = null;
            t.templateRoot = true;
            index(t);
        }
    }

    CellTree copy() {
        CellTree t = new CellTree();
        for (Obj r : roots) {
            t.roots.add(deepCopy(r));
        }
        for (Obj r : templates) {
            t.templates.add(deepCopy(r));
        }
        t.reindexAll();
        return t;
    }

    /** A copy of the object and its descendants with the same ids (parent links are set when indexed). */
    static Obj deepCopy(Obj o) {
        Obj c = new Obj(o.type, o.id);
        c.displayName = o.displayName;
        c.templateRoot = o.templateRoot;
        for (Map.Entry<String, Object> e : o.attrs.entrySet()) {
            c.attrs.put(e.getKey(), copyValue(e.getValue()));
        }
        return c;
    }

    static Object copyValue(Object v) {
        if (v instanceof Obj) {
            return deepCopy((Obj) v);
        }
        if (v instanceof ChildList) {
            ChildList l = new ChildList();
            for (Obj o : (ChildList) v) {
                l.add(deepCopy(o));
            }
            return l;
        }
        if (v instanceof ScalarList) {
            ScalarList l = new ScalarList();
            l.addAll((ScalarList) v);
            return l;
        }
        if (v instanceof RefList) {
            RefList l = new RefList();
            l.addAll((RefList) v);
            return l;
        }
        return v; // scalars, NULL and Ref do not change
    }

    /** True if the object is a template or inside one. */
    static boolean inTemplate(Obj o) {
        while (o.parent != null) {
            o = o.parent;
        }
        return o.templateRoot;
    }

    /** Every object of the tree (roots and, if asked, templates) in document order. */
    List<Obj> all(boolean withTemplates) {
        List<Obj> out = new ArrayList<>();
        for (Obj r : roots) {
            collect(r, out);
        }
        if (withTemplates) {
            for (Obj r : templates) {
                collect(r, out);
            }
        }
        return out;
    }

    static void collect(Obj o, List<Obj> out) {
        out.add(o);
        for (Obj c : children(o)) {
            collect(c, out);
        }
    }

    /** The largest number used in an id of the form Type_N (0 if none). */
    long maxIdNumber() {
        long max = 0;
        for (String id : byId.keySet()) {
            int us = id.lastIndexOf('_');
            if (us >= 0) {
                try {
                    max = Math.max(max, Long.parseLong(id.substring(us + 1)));
                } catch (NumberFormatException e) {
                    // not a numbered id
                }
            }
        }
        return max;
    }

    /** The first sample value per attribute name over the objects of a type (cell and templates). */
    Map<String, Object> knownAttributes(String type) {
        Map<String, Object> known = new LinkedHashMap<>();
        for (Obj o : all(true)) {
            if (!o.type.equals(type)) {
                continue;
            }
            for (Map.Entry<String, Object> e : o.attrs.entrySet()) {
                Object sample = known.get(e.getKey());
                if (sample == null || sample == NULL || isEmptyList(sample) && !isEmptyList(e.getValue())) {
                    known.put(e.getKey(), e.getValue());
                }
            }
        }
        return known;
    }

    private static boolean isEmptyList(Object v) {
        return v instanceof List && ((List<?>) v).isEmpty();
    }

    /** The scalar type name of a value, for the file and the meta info. */
    static String scalarType(Object v) {
        if (v == NULL || v == null) {
            return "Null";
        }
        return v.getClass().getSimpleName();
    }

    /** Builds a scalar of a type named in the file. */
    static Object scalar(String type, String text) {
        if (type == null || type.equals("String")) {
            return text;
        }
        switch (type) {
        case "Null":
            return NULL;
        case "Boolean":
            return Boolean.valueOf(text.trim());
        case "Integer":
            return Integer.valueOf(text.trim());
        case "Long":
            return Long.valueOf(text.trim());
        case "Double":
            return Double.valueOf(text.trim());
        case "Float":
            return Float.valueOf(text.trim());
        case "Short":
            return Short.valueOf(text.trim());
        case "Byte":
            return Byte.valueOf(text.trim());
        default:
            throw new IllegalArgumentException("unknown scalar type " + type);
        }
    }
}
