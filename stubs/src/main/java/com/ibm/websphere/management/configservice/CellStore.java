/* Stand-in for the application server's configuration service: keeps a real cell in <profile>/config/cell.xml, with one workspace per session. Not the product's code. */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.CellTree.ChildList;
import com.ibm.websphere.management.configservice.CellTree.Obj;
import com.ibm.websphere.management.configservice.CellTree.Ref;
import com.ibm.websphere.management.configservice.CellTree.RefList;
import com.ibm.websphere.management.configservice.CellTree.ScalarList;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.InvalidAttributeNameException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import standin.StandInProfile;

/**
 * The cell of one profile (one cell file) and the sessions' workspaces on it.
 *
 * The saved cell is read from the file at first use and read again when the file changes on disk
 * (or when the profile directory changes: each file has its own store). A session reads the saved
 * cell until it changes something; then it works on its own copy, and keeps a journal of what it
 * changed. save writes the session's copy (or, if another session saved in between, the newest
 * saved cell with the journal replayed on it) and makes it the saved cell; discard drops the copy.
 * A null session reads the saved cell, and a change made with a null session is saved at once.
 *
 * All calls are made under LOCK.
 */
final class CellStore {
    static final Object LOCK = new Object();
    private static final Map<String, CellStore> STORES = new HashMap<>();

    /** Types that open a scope of their own (a document scope in the context URI, a stop for resolve). */
    private static final Map<String, Integer> SCOPE_LEVEL = new HashMap<>();
    private static final Map<String, String> SCOPE_DIR = new HashMap<>();
    static {
        SCOPE_LEVEL.put("Cell", 0);
        SCOPE_LEVEL.put("Node", 1);
        SCOPE_LEVEL.put("ServerCluster", 1);
        SCOPE_LEVEL.put("Application", 1);
        SCOPE_LEVEL.put("Deployment", 1);
        SCOPE_LEVEL.put("Server", 2);
        SCOPE_DIR.put("Cell", "cells");
        SCOPE_DIR.put("Node", "nodes");
        SCOPE_DIR.put("ServerCluster", "clusters");
        SCOPE_DIR.put("Application", "applications");
        SCOPE_DIR.put("Deployment", "applications");
        SCOPE_DIR.put("Server", "servers");
    }

    /** The attribute a parent holds a type in, when createConfigDataByTemplate has nothing better. */
    private static final Map<String, String> CONVENTIONAL_ATTR = new HashMap<>();
    static {
        CONVENTIONAL_ATTR.put("Node", "nodes");
        CONVENTIONAL_ATTR.put("Server", "servers");
        CONVENTIONAL_ATTR.put("DataSource", "factories");
        CONVENTIONAL_ATTR.put("WAS40DataSource", "factories");
        CONVENTIONAL_ATTR.put("J2CConnectionFactory", "factories");
        CONVENTIONAL_ATTR.put("VirtualHost", "virtualHosts");
        CONVENTIONAL_ATTR.put("JAASAuthData", "authDataEntries");
        CONVENTIONAL_ATTR.put("VariableSubstitutionEntry", "entries");
        CONVENTIONAL_ATTR.put("HostAlias", "aliases");
        CONVENTIONAL_ATTR.put("MimeEntry", "mimeTypes");
        CONVENTIONAL_ATTR.put("J2EEResourceProperty", "resourceProperties");
    }

    private static final String ID_KEY = ConfigServiceHelper.ID_KEY;
    private static final String TYPE_KEY = ConfigServiceHelper.TYPE_KEY;

    private final File file;
    private CellTree saved;
    private FileTime loadedTime;
    private long loadedSize = -1;
    private long nextId = 1;
    private final Map<Long, Workspace> workspaces = new HashMap<>();

    private static final class Workspace {
        /** The saved cell the copy was taken from. */
        CellTree base;
        /** The session's working copy, null while it has changed nothing. */
        CellTree copy;
        final List<Op> journal = new ArrayList<>();
    }

    private CellStore(File file) {
        this.file = file;
    }

    /** The store of the current profile's cell file, read again if the file changed on disk. */
    static CellStore current() throws ConfigServiceException {
        File dir;
        try {
            dir = StandInProfile.dir();
        } catch (IllegalStateException e) {
            throw new ConfigServiceException(e.getMessage(), e);
        }
        // The whole cell, with its nodes, servers and resources, is kept in the single file
        // config/cell.xml. The application server instead spreads a cell's configuration over many
        // XML documents under config/cells.
        File f = new File(new File(dir, "config"), "cell.xml").getAbsoluteFile();
        CellStore s = STORES.get(f.getPath());
        if (s == null) {
            s = new CellStore(f);
            STORES.put(f.getPath(), s);
        }
        s.refreshIfChanged();
        return s;
    }

    /** Drops the session's workspace on every cell (discard needs no profile). */
    static void discardEverywhere(Session session) {
        if (session == null) {
            return;
        }
        for (CellStore s : STORES.values()) {
            s.workspaces.remove(session.getId());
        }
    }

    private void refreshIfChanged() throws ConfigServiceException {
        BasicFileAttributes a;
        try {
            a = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
        } catch (IOException e) {
            throw new ConfigServiceException("The stand-in cell file " + file
                    + " does not exist: the profile directory should be a copy of stubs/seed-profile.", e);
        }
        if (saved != null && a.lastModifiedTime().equals(loadedTime) && a.size() == loadedSize) {
            return;
        }
        saved = CellXml.read(file);
        nextId = Math.max(nextId, saved.maxIdNumber() + 1);
        loadedTime = a.lastModifiedTime();
        loadedSize = a.size();
    }

    private void writeFile(CellTree t) throws ConfigServiceException {
        CellXml.write(t, file);
        try {
            BasicFileAttributes a = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
            loadedTime = a.lastModifiedTime();
            loadedSize = a.size();
        } catch (IOException e) {
            loadedTime = null;
        }
    }

    // ------------------------------------------------------------------ sessions

    private CellTree view(Session s) {
        Workspace ws = s == null ? null : workspaces.get(s.getId());
        return ws != null && ws.copy != null ? ws.copy : saved;
    }

    private Workspace workspace(Session s) {
        if (s == null) {
            return new Workspace(); // saved at once by commitIfNoSession
        }
        Workspace ws = workspaces.get(s.getId());
        if (ws == null) {
            ws = new Workspace();
            workspaces.put(s.getId(), ws);
        }
        return ws;
    }

    private CellTree writable(Workspace ws) {
        if (ws.copy == null) {
            ws.base = saved;
            ws.copy = saved.copy();
        }
        return ws.copy;
    }

    private void commitIfNoSession(Session s, Workspace ws) throws ConfigServiceException {
        if (s == null) {
            commit(ws);
        }
    }

    void save(Session s) throws ConfigServiceException {
        if (s == null) {
            return;
        }
        Workspace ws = workspaces.remove(s.getId());
        if (ws != null) {
            commit(ws);
        }
    }

    private void commit(Workspace ws) throws ConfigServiceException {
        if (ws.copy == null || ws.journal.isEmpty()) {
            return;
        }
        CellTree result;
        if (ws.base == saved) {
            result = ws.copy;
        } else {
            // Another session saved (or the file changed) since this copy was taken: put this
            // session's changes on top of the newest saved cell.
            result = saved.copy();
            for (Op op : ws.journal) {
                op.replay(this, result);
            }
        }
        writeFile(result);
        saved = result;
        ws.copy = null;
        ws.base = null;
        ws.journal.clear();
    }

    // ------------------------------------------------------------------ reading

    Object getAttribute(Session s, ObjectName on, String name, boolean all) throws ConfigServiceException {
        CellTree t = view(s);
        Obj o = lookup(t, on);
        return value(t, o, name, all, true);
    }

    AttributeList getAttributes(Session s, ObjectName on, String[] names, boolean all) throws ConfigServiceException {
        CellTree t = view(s);
        Obj o = lookup(t, on);
        AttributeList out = new AttributeList();
        if (names == null) {
            out.add(new Attribute(ID_KEY, configDataId(o)));
            out.add(new Attribute(TYPE_KEY, o.type));
            for (Map.Entry<String, Object> e : o.attrs.entrySet()) {
                out.add(new Attribute(e.getKey(), toApi(t, e.getValue(), all)));
            }
            if (all) {
                for (Map.Entry<String, Object> e : t.knownAttributes(o.type).entrySet()) {
                    if (!o.attrs.containsKey(e.getKey())) {
                        out.add(new Attribute(e.getKey(), defaultFor(e.getValue(), true)));
                    }
                }
            }
            return out;
        }
        for (String name : names) {
            out.add(new Attribute(name, value(t, o, name, all, all)));
        }
        return out;
    }

    /** One attribute's value as callers see it; children expanded to AttributeLists when expand. */
    private Object value(CellTree t, Obj o, String name, boolean all, boolean expand)
            throws InvalidAttributeNameException {
        if (ID_KEY.equals(name)) {
            return configDataId(o);
        }
        if (TYPE_KEY.equals(name)) {
            return o.type;
        }
        Object v = o.attrs.get(name);
        if (v != null) {
            return toApi(t, v, expand);
        }
        Map<String, Object> known = t.knownAttributes(o.type);
        if (!known.containsKey(name)) {
            throw new InvalidAttributeNameException("A " + o.type + " has no attribute " + name
                    + " (no " + o.type + " in the stand-in cell or its templates carries one; known: " + known.keySet() + ")");
        }
        return defaultFor(known.get(name), all);
    }

    /** The value of an attribute an object does not set: empty for lists, with all the type's default, else null. */
    private static Object defaultFor(Object sample, boolean all) {
        if (sample instanceof List) {
            return new ArrayList<Object>();
        }
        if (!all) {
            return null;
        }
        if (sample instanceof String) {
            return "";
        }
        if (sample instanceof Boolean) {
            return Boolean.FALSE;
        }
        if (sample instanceof Integer) {
            return Integer.valueOf(0);
        }
        if (sample instanceof Long) {
            return Long.valueOf(0);
        }
        if (sample instanceof Double) {
            return Double.valueOf(0);
        }
        if (sample instanceof Float) {
            return Float.valueOf(0);
        }
        if (sample instanceof Short) {
            return Short.valueOf((short) 0);
        }
        if (sample instanceof Byte) {
            return Byte.valueOf((byte) 0);
        }
        return null;
    }

    private Object toApi(CellTree t, Object v, boolean expand) {
        if (v == CellTree.NULL) {
            return null;
        }
        if (CellTree.isScalar(v)) {
            return v;
        }
        if (v instanceof ScalarList) {
            ArrayList<Object> l = new ArrayList<>();
            for (Object x : (ScalarList) v) {
                l.add(x == CellTree.NULL ? null : x);
            }
            return l;
        }
        if (v instanceof Obj) {
            return expand ? expand(t, (Obj) v) : objectName((Obj) v);
        }
        if (v instanceof ChildList) {
            ArrayList<Object> l = new ArrayList<>();
            for (Obj c : (ChildList) v) {
                l.add(expand ? expand(t, c) : objectName(c));
            }
            return l;
        }
        if (v instanceof Ref) {
            return refName(t, ((Ref) v).id);
        }
        if (v instanceof RefList) {
            ArrayList<Object> l = new ArrayList<>();
            for (String id : (RefList) v) {
                l.add(refName(t, id));
            }
            return l;
        }
        return v;
    }

    /** A child object as an AttributeList: its id and type first, then its attributes. */
    private AttributeList expand(CellTree t, Obj o) {
        AttributeList l = new AttributeList();
        l.add(new Attribute(ID_KEY, configDataId(o)));
        l.add(new Attribute(TYPE_KEY, o.type));
        for (Map.Entry<String, Object> e : o.attrs.entrySet()) {
            l.add(new Attribute(e.getKey(), toApi(t, e.getValue(), true)));
        }
        return l;
    }

    private ObjectName refName(CellTree t, String id) {
        Obj target = t.byId.get(id);
        if (target != null) {
            return objectName(target);
        }
        return ConfigServiceHelper.make(ConfigServiceHelper.DOCUMENT + "#" + id, ConfigServiceHelper.typeOfId(id), null);
    }

    ObjectName[] resolve(Session s, ObjectName scope, String path) throws ConfigServiceException {
        CellTree t = view(s);
        List<Obj> current = null; // null: the whole cell
        if (scope != null) {
            current = new ArrayList<>();
            current.add(lookup(t, scope));
        }
        boolean anyStep = false;
        for (String step : (path == null ? "" : path).split(":")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            anyStep = true;
            int eq = step.indexOf('=');
            String type = (eq < 0 ? step : step.substring(0, eq)).trim();
            String name = eq < 0 ? "" : step.substring(eq + 1);
            Set<Obj> found = new LinkedHashSet<>();
            if (current == null) {
                for (Obj o : t.all(false)) {
                    if (matches(o, type, name)) {
                        found.add(o);
                    }
                }
            } else {
                for (Obj start : current) {
                    searchInScope(start, type, name, found);
                }
            }
            current = new ArrayList<>(found);
        }
        if (!anyStep || current == null) {
            return scope == null ? new ObjectName[0] : names(current);
        }
        return names(current);
    }

    /**
     * Finds objects of a type under start without going into a nested scope (Cell, Node, Server,
     * ServerCluster, Application, Deployment) that the path does not name; a scope of a lower level
     * than the type looked for is gone through (Cell=c:Server=s finds the server under its node).
     */
    private static void searchInScope(Obj start, String type, String name, Set<Obj> found) {
        Integer wanted = SCOPE_LEVEL.get(type);
        for (Obj c : CellTree.children(start)) {
            if (matches(c, type, name)) {
                found.add(c);
            }
            Integer level = SCOPE_LEVEL.get(c.type);
            if (level != null && !c.type.equals(type) && (wanted == null || level >= wanted)) {
                continue;
            }
            searchInScope(c, type, name, found);
        }
    }

    private static boolean matches(Obj o, String type, String name) {
        return o.type.equals(type) && (name.isEmpty() || name.equals(o.name()));
    }

    ObjectName[] queryConfigObjects(Session s, ObjectName scope, ObjectName pattern) throws ConfigServiceException {
        CellTree t = view(s);
        String type = pattern == null ? null : ConfigServiceHelper.getConfigDataType(pattern);
        String display = pattern == null ? null : ConfigServiceHelper.getDisplayName(pattern);
        List<Obj> candidates = new ArrayList<>();
        if (scope == null) {
            candidates = t.all(false);
        } else {
            CellTree.collect(lookup(t, scope), candidates); // the scope object itself is in its scope
        }
        List<Obj> out = new ArrayList<>();
        for (Obj o : candidates) {
            if ((type == null || type.equals(o.type)) && (display == null || display.equals(displayName(o)))) {
                out.add(o);
            }
        }
        return names(out);
    }

    ObjectName[] queryTemplates(Session s, String type) {
        CellTree t = view(s);
        List<Obj> out = new ArrayList<>();
        for (Obj o : t.templates) {
            if (type == null || type.equals(o.type)) {
                out.add(o);
            }
        }
        return names(out);
    }

    AttributeList getAttributesMetaInfo(String type) {
        AttributeList out = new AttributeList();
        for (Map.Entry<String, Object> e : saved.knownAttributes(type).entrySet()) {
            Object v = e.getValue();
            String valueType;
            boolean list = v instanceof List;
            boolean reference = v instanceof Ref || v instanceof RefList;
            boolean child = v instanceof Obj || v instanceof ChildList;
            if (v instanceof Obj) {
                valueType = ((Obj) v).type;
            } else if (v instanceof ChildList) {
                valueType = ((ChildList) v).isEmpty() ? "Object" : ((ChildList) v).get(0).type;
            } else if (v instanceof Ref) {
                valueType = String.valueOf(ConfigServiceHelper.typeOfId(((Ref) v).id));
            } else if (v instanceof RefList) {
                valueType = ((RefList) v).isEmpty() ? "Object" : String.valueOf(ConfigServiceHelper.typeOfId(((RefList) v).get(0)));
            } else if (v instanceof ScalarList) {
                valueType = ((ScalarList) v).isEmpty() ? "String" : CellTree.scalarType(((ScalarList) v).get(0));
            } else {
                valueType = v == CellTree.NULL ? "String" : CellTree.scalarType(v);
            }
            AttributeList info = new AttributeList();
            info.add(new Attribute("name", e.getKey()));
            info.add(new Attribute("type", valueType));
            info.add(new Attribute("list", Boolean.valueOf(list)));
            info.add(new Attribute("reference", Boolean.valueOf(reference)));
            info.add(new Attribute("child", Boolean.valueOf(child)));
            out.add(new Attribute(e.getKey(), info));
        }
        return out;
    }

    // ------------------------------------------------------------------ changing

    void setAttributes(Session s, ObjectName on, AttributeList attrs) throws ConfigServiceException {
        Workspace ws = workspace(s);
        CellTree t = writable(ws);
        Obj o = lookup(t, on);
        Set<String> changed = applyAttrs(t, o, attrs);
        LinkedHashMap<String, Object> snapshot = new LinkedHashMap<>();
        for (String name : changed) {
            snapshot.put(name, CellTree.copyValue(o.attrs.get(name)));
        }
        ws.journal.add(new SetOp(o.id, snapshot));
        commitIfNoSession(s, ws);
    }

    ObjectName createConfigData(Session s, ObjectName parentOn, String attr, String type, AttributeList attrs)
            throws ConfigServiceException {
        if (type == null || type.isEmpty()) {
            throw new ConfigServiceException("createConfigData needs a type");
        }
        Workspace ws = workspace(s);
        CellTree t = writable(ws);
        Obj parent = parentFor(t, parentOn, type);
        Obj o = new Obj(type, newId(t, type));
        if (attr == null || attr.isEmpty()) {
            attr = attrForType(t, parent, type);
        }
        return created(s, ws, t, parent, attr, o, attrs);
    }

    ObjectName createConfigDataByTemplate(Session s, ObjectName parentOn, String type, AttributeList attrs,
            ObjectName templateOn) throws ConfigServiceException {
        Workspace ws = workspace(s);
        CellTree t = writable(ws);
        Obj template = null;
        if (templateOn != null) {
            template = lookup(t, templateOn);
        } else {
            for (Obj x : t.templates) {
                if (x.type.equals(type)) {
                    template = x;
                    break;
                }
            }
        }
        if (type == null || type.isEmpty()) {
            if (template == null) {
                throw new ConfigServiceException("createConfigDataByTemplate needs a type or a template");
            }
            type = template.type;
        }
        Obj parent = parentFor(t, parentOn, type);
        Obj o;
        if (template == null) {
            o = new Obj(type, newId(t, type));
        } else {
            Map<String, String> ids = new HashMap<>();
            o = cloneWithNewIds(t, template, ids);
            remapRefs(o, ids);
            o.displayName = null;
            o.templateRoot = false;
        }
        return created(s, ws, t, parent, attrForType(t, parent, o.type), o, attrs);
    }

    private ObjectName created(Session s, Workspace ws, CellTree t, Obj parent, String attr, Obj o, AttributeList attrs)
            throws ConfigServiceException {
        boolean list = parent != null && listHint(t, parent, attr);
        insert(t, parent, attr, o, list);
        if (attrs != null) {
            applyAttrs(t, o, attrs);
        }
        ws.journal.add(new CreateOp(parent == null ? null : parent.id, attr, list, CellTree.deepCopy(o)));
        ObjectName on = objectName(o);
        commitIfNoSession(s, ws);
        return on;
    }

    void deleteConfigData(Session s, ObjectName on) throws ConfigServiceException {
        Workspace ws = workspace(s);
        CellTree t = writable(ws);
        Obj o = lookup(t, on);
        detach(t, o);
        ws.journal.add(new DeleteOp(o.id));
        commitIfNoSession(s, ws);
    }

    /** The parent for a new object: the given one, else the cell (a new Cell goes at the top). */
    private static Obj parentFor(CellTree t, ObjectName parentOn, String type) throws ConfigServiceException {
        if (parentOn != null) {
            return lookup(t, parentOn);
        }
        if (!"Cell".equals(type)) {
            for (Obj r : t.roots) {
                if (r.type.equals("Cell")) {
                    return r;
                }
            }
        }
        return null;
    }

    private String newId(CellTree t, String type) {
        String id;
        do {
            id = type + "_" + nextId++;
        } while (t.byId.containsKey(id));
        return id;
    }

    private Obj cloneWithNewIds(CellTree t, Obj src, Map<String, String> ids) {
        Obj c = new Obj(src.type, newId(t, src.type));
        ids.put(src.id, c.id);
        for (Map.Entry<String, Object> e : src.attrs.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Obj) {
                v = cloneWithNewIds(t, (Obj) v, ids);
            } else if (v instanceof ChildList) {
                ChildList l = new ChildList();
                for (Obj x : (ChildList) v) {
                    l.add(cloneWithNewIds(t, x, ids));
                }
                v = l;
            } else {
                v = CellTree.copyValue(v);
            }
            c.attrs.put(e.getKey(), v);
        }
        return c;
    }

    /** Points references to objects inside a copied template at their copies. */
    private static void remapRefs(Obj o, Map<String, String> ids) {
        for (Map.Entry<String, Object> e : o.attrs.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Ref && ids.containsKey(((Ref) v).id)) {
                e.setValue(new Ref(ids.get(((Ref) v).id)));
            } else if (v instanceof RefList) {
                RefList l = (RefList) v;
                for (int i = 0; i < l.size(); i++) {
                    if (ids.containsKey(l.get(i))) {
                        l.set(i, ids.get(l.get(i)));
                    }
                }
            }
        }
        for (Obj c : CellTree.children(o)) {
            remapRefs(c, ids);
        }
    }

    /**
     * The attribute a parent keeps objects of a type in: the one it (or another object of its type)
     * already keeps them in, else a conventional one (Node.servers, JDBCProvider.factories...), else
     * the type's own name (resources at a scope: Cell.JDBCProvider, Server.URLProvider...).
     */
    private static String attrForType(CellTree t, Obj parent, String type) {
        if (parent == null) {
            return null;
        }
        String a = attrHolding(parent, type);
        if (a != null) {
            return a;
        }
        for (Obj o : t.all(true)) {
            if (o != parent && o.type.equals(parent.type)) {
                a = attrHolding(o, type);
                if (a != null) {
                    return a;
                }
            }
        }
        String conventional = CONVENTIONAL_ATTR.get(type);
        return conventional != null ? conventional : type;
    }

    private static String attrHolding(Obj o, String type) {
        for (Map.Entry<String, Object> e : o.attrs.entrySet()) {
            for (Obj c : CellTree.childrenOf(e.getValue())) {
                if (c.type.equals(type)) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Whether a parent's attribute holds a list of children: as it does now, or in other objects of
     * the parent's type; else a name ending in "s" (but not "Settings"/"Params") or starting with
     * a capital (a type-named resource list) is a list, and any other name holds one child.
     */
    private static boolean listHint(CellTree t, Obj parent, String attr) {
        Object cur = parent.attrs.get(attr);
        if (cur instanceof ChildList) {
            return true;
        }
        if (cur instanceof Obj) {
            return false;
        }
        Object sample = t.knownAttributes(parent.type).get(attr);
        if (sample instanceof ChildList) {
            return true;
        }
        if (sample instanceof Obj) {
            return false;
        }
        if (attr.endsWith("Settings") || attr.endsWith("Params")) {
            return false;
        }
        return attr.endsWith("s") || Character.isUpperCase(attr.charAt(0));
    }

    /** Puts an object under its parent (at the top when parent is null) and indexes it. */
    private static void insert(CellTree t, Obj parent, String attr, Obj o, boolean list) {
        if (parent == null) {
            t.roots.add(o);
            o.parent = null;
            o.parentAttr = null;
            t.index(o);
            return;
        }
        Object cur = parent.attrs.get(attr);
        if (cur instanceof ChildList) {
            ((ChildList) cur).add(o);
        } else if (list) {
            ChildList l = new ChildList();
            if (cur instanceof Obj) {
                l.add((Obj) cur); // keep what was there
            }
            l.add(o);
            parent.attrs.put(attr, l);
        } else {
            if (cur instanceof Obj) {
                t.unindex((Obj) cur);
            }
            parent.attrs.put(attr, o);
        }
        o.parent = parent;
        o.parentAttr = attr;
        o.templateRoot = false;
        t.index(o);
    }

    /** Takes an object and its descendants out of the tree. */
    private static void detach(CellTree t, Obj o) {
        if (o.parent == null) {
            t.roots.remove(o);
            t.templates.remove(o);
        } else {
            Object cur = o.parent.attrs.get(o.parentAttr);
            if (cur instanceof ChildList) {
                ChildList l = (ChildList) cur;
                for (int i = 0; i < l.size(); i++) {
                    if (l.get(i) == o) {
                        l.remove(i);
                        break;
                    }
                }
            } else if (cur == o) {
                o.parent.attrs.remove(o.parentAttr);
            }
        }
        t.unindex(o);
        o.parent = null;
    }

    /** Sets attributes on an object; returns the names set. */
    private Set<String> applyAttrs(CellTree t, Obj o, AttributeList attrs) {
        Set<String> names = new LinkedHashSet<>();
        for (Object x : attrs) {
            if (!(x instanceof Attribute)) {
                continue;
            }
            Attribute a = (Attribute) x;
            String name = a.getName();
            if (name == null || name.equals(ID_KEY) || name.equals(TYPE_KEY)
                    || name.equals(ConfigServiceHelper.DISPLAY_NAME_KEY)) {
                continue;
            }
            Object cur = o.attrs.get(name);
            Object v = toModel(t, o, name, a.getValue(), cur);
            replace(t, o, name, v);
            names.add(name);
        }
        return names;
    }

    /** Puts a value in an attribute, taking the children it no longer holds out of the index. */
    private static void replace(CellTree t, Obj o, String name, Object v) {
        Object old = o.attrs.put(name, v);
        if (old != null) {
            for (Obj c : CellTree.childrenOf(old)) {
                t.unindex(c);
            }
        }
        for (Obj c : CellTree.childrenOf(v)) {
            c.parent = o;
            c.parentAttr = name;
            c.templateRoot = false;
            t.index(c);
        }
    }

    /** Turns a value given by a caller into a value of the cell. */
    private Object toModel(CellTree t, Obj owner, String attr, Object v, Object cur) {
        if (v == null) {
            return CellTree.NULL;
        }
        if (v instanceof Character) {
            return v.toString();
        }
        if (CellTree.isScalar(v)) {
            if (v instanceof Number && !(v instanceof Integer || v instanceof Long || v instanceof Double
                    || v instanceof Float || v instanceof Short || v instanceof Byte)) {
                return v.toString(); // BigDecimal and such
            }
            return v;
        }
        if (v instanceof ObjectName || v instanceof ConfigDataId) {
            String id = idOf(v);
            if (cur instanceof Obj && ((Obj) cur).id.equals(id)) {
                return cur; // the child it already holds
            }
            return new Ref(id);
        }
        if (v instanceof AttributeList) {
            return childFromSpec(t, owner, attr, (AttributeList) v, cur instanceof Obj ? (Obj) cur : null);
        }
        List<Object> elems = null;
        if (v instanceof Collection) {
            elems = new ArrayList<>((Collection<?>) v);
        } else if (v.getClass().isArray()) {
            elems = new ArrayList<>();
            for (int i = 0; i < Array.getLength(v); i++) {
                elems.add(Array.get(v, i));
            }
        }
        if (elems == null) {
            return v.toString();
        }
        Object first = null;
        for (Object e : elems) {
            if (e != null) {
                first = e;
                break;
            }
        }
        if (first == null && elems.isEmpty()) {
            if (cur instanceof ChildList) {
                return new ChildList();
            }
            if (cur instanceof RefList) {
                return new RefList();
            }
            return new ScalarList();
        }
        if (first instanceof AttributeList) {
            ChildList l = new ChildList();
            Map<String, Obj> existing = new HashMap<>();
            if (cur instanceof ChildList) {
                for (Obj c : (ChildList) cur) {
                    existing.put(c.id, c);
                }
            }
            for (Object e : elems) {
                if (e instanceof AttributeList) {
                    String id = idOf(ConfigServiceHelper.getAttributeValue((AttributeList) e, ID_KEY));
                    l.add(childFromSpec(t, owner, attr, (AttributeList) e, id == null ? null : existing.get(id)));
                }
            }
            return l;
        }
        if (first instanceof ObjectName || first instanceof ConfigDataId) {
            if (cur instanceof ChildList) {
                Map<String, Obj> existing = new HashMap<>();
                for (Obj c : (ChildList) cur) {
                    existing.put(c.id, c);
                }
                ChildList l = new ChildList();
                boolean allChildren = true;
                for (Object e : elems) {
                    Obj c = existing.get(idOf(e));
                    if (c == null) {
                        allChildren = false;
                        break;
                    }
                    l.add(c);
                }
                if (allChildren) {
                    return l; // the children it keeps, in the order given
                }
            }
            RefList l = new RefList();
            for (Object e : elems) {
                String id = idOf(e);
                if (id != null) {
                    l.add(id);
                }
            }
            return l;
        }
        ScalarList l = new ScalarList();
        for (Object e : elems) {
            if (e == null) {
                l.add(CellTree.NULL);
            } else if (e instanceof String || e instanceof Boolean || e instanceof Integer || e instanceof Long
                    || e instanceof Double || e instanceof Float || e instanceof Short || e instanceof Byte) {
                l.add(e);
            } else {
                l.add(e.toString());
            }
        }
        return l;
    }

    /**
     * A child given as an AttributeList: the existing child it names (by its _Websphere_Config_Data_Id,
     * or the attribute's current child when it names none) is updated in place; otherwise a new
     * child of its _Websphere_Config_Data_Type (or of the type this attribute holds) is made.
     */
    private Obj childFromSpec(CellTree t, Obj owner, String attr, AttributeList spec, Obj existing) {
        String id = idOf(ConfigServiceHelper.getAttributeValue(spec, ID_KEY));
        Object typeValue = ConfigServiceHelper.getAttributeValue(spec, TYPE_KEY);
        String type = typeValue instanceof String ? (String) typeValue : null;
        if (existing != null && (id != null ? id.equals(existing.id) : type == null || type.equals(existing.type))) {
            applyAttrs(t, existing, spec);
            return existing;
        }
        if (type == null) {
            type = childType(t, owner, attr);
        }
        Obj c = new Obj(type, newId(t, type));
        c.parent = owner;
        c.parentAttr = attr;
        t.index(c);
        applyAttrs(t, c, spec);
        return c;
    }

    /** The type of the children an attribute holds (from the cell), else the attribute name capitalized. */
    private static String childType(CellTree t, Obj owner, String attr) {
        for (Obj c : CellTree.childrenOf(owner.attrs.get(attr))) {
            return c.type;
        }
        for (Obj c : CellTree.childrenOf(t.knownAttributes(owner.type).get(attr))) {
            return c.type;
        }
        return Character.toUpperCase(attr.charAt(0)) + attr.substring(1);
    }

    // ------------------------------------------------------------------ names

    private static Obj lookup(CellTree t, ObjectName on) throws ConfigServiceException {
        if (on == null) {
            throw new ConfigServiceException("No configuration object named (null ObjectName)");
        }
        String id = ConfigServiceHelper.objectId(on);
        if (id == null) {
            throw new ConfigServiceException("Not the ObjectName of a configuration object: " + on);
        }
        Obj o = t.byId.get(id);
        if (o == null) {
            throw new ConfigServiceException("No configuration object " + id + " in this session's view of the cell"
                    + " (deleted, or made in another session that has not saved): " + on);
        }
        return o;
    }

    private static String idOf(Object v) {
        if (v instanceof ObjectName) {
            return ConfigServiceHelper.objectId((ObjectName) v);
        }
        if (v instanceof ConfigDataId) {
            return ((ConfigDataId) v).objectId();
        }
        if (v instanceof String) {
            return ConfigDataId.parse((String) v, null, null).objectId();
        }
        return null;
    }

    private static ObjectName[] names(List<Obj> objs) {
        ObjectName[] out = new ObjectName[objs.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = objectName(objs.get(i));
        }
        return out;
    }

    static ObjectName objectName(Obj o) {
        return ConfigServiceHelper.make(configDataId(o).toString(), o.type, displayName(o));
    }

    static ConfigDataId configDataId(Obj o) {
        // Every object's id names the same document, ConfigServiceHelper.DOCUMENT, whatever its
        // scope. In the application server, the document part of an id names the file that holds
        // the object.
        return new ConfigDataId(contextUri(o), ConfigServiceHelper.DOCUMENT + "#" + o.id, o.type, displayName(o));
    }

    private static String displayName(Obj o) {
        return o.displayName != null ? o.displayName : o.name();
    }

    /** The document scope of an object, like cells/c1/nodes/n1/servers/server1 (templates: templates/...). */
    static String contextUri(Obj o) {
        List<String> parts = new ArrayList<>();
        Obj top = o;
        for (Obj x = o; x != null; x = x.parent) {
            String dir = SCOPE_DIR.get(x.type);
            if (dir != null) {
                String n = x.name() != null ? x.name() : x.id;
                parts.add(0, dir + "/" + n);
            }
            top = x;
        }
        if (top.templateRoot) {
            parts.add(0, "templates");
        }
        return String.join("/", parts);
    }

    // ------------------------------------------------------------------ journal

    /** A change a session made, kept so it can be put on a newer saved cell. */
    private interface Op {
        void replay(CellStore store, CellTree t);
    }

    private static final class CreateOp implements Op {
        final String parentId;
        final String attr;
        final boolean list;
        final Obj snapshot;

        CreateOp(String parentId, String attr, boolean list, Obj snapshot) {
            this.parentId = parentId;
            this.attr = attr;
            this.list = list;
            this.snapshot = snapshot;
        }

        public void replay(CellStore store, CellTree t) {
            Obj parent = parentId == null ? null : t.byId.get(parentId);
            if (parentId != null && parent == null || t.byId.containsKey(snapshot.id)) {
                return; // its parent is gone (or it is there already)
            }
            insert(t, parent, attr, CellTree.deepCopy(snapshot), list);
        }
    }

    private static final class SetOp implements Op {
        final String id;
        final LinkedHashMap<String, Object> values;

        SetOp(String id, LinkedHashMap<String, Object> values) {
            this.id = id;
            this.values = values;
        }

        public void replay(CellStore store, CellTree t) {
            Obj o = t.byId.get(id);
            if (o == null) {
                return;
            }
            for (Map.Entry<String, Object> e : values.entrySet()) {
                Object v = CellTree.copyValue(e.getValue());
                replace(t, o, e.getKey(), v);
            }
        }
    }

    private static final class DeleteOp implements Op {
        final String id;

        DeleteOp(String id) {
            this.id = id;
        }

        public void replay(CellStore store, CellTree t) {
            Obj o = t.byId.get(id);
            if (o != null) {
                detach(t, o);
            }
        }
    }
}
