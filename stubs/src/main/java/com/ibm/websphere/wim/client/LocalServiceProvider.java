/* Stand-in for the identity manager's local service provider: the configuration is <profile>/config/cells/<cell>/wim/config/wimconfig.xml, property extensions are kept in .../wim/model/wimxmlextension.xml (the cell's directory is its context URI in the configuration service stand-in). Not the product's code. */
package com.ibm.websphere.wim.client;

import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.wim.Service;
import com.ibm.websphere.wim.exception.WIMException;
import com.ibm.websphere.wim.util.SDOHelper;

import commonj.sdo.DataObject;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

import standin.SimpleDataObject;

/**
 * getConfig reads the configuration into data objects (see standin.SimpleDataObject for the XML
 * form): the configurationProvider element, which may stand alone or inside a data graph element.
 * createSchema records the propertySchema entries of its request as property extensions; getSchema
 * answers a request with a PropertyDefinitionControl (entityTypeName) with the entity type's
 * property definitions: the built-in ones below and the extensions that name the type. The
 * properties given to the constructor (a provider URL) are not needed: the service is local.
 */
public class LocalServiceProvider implements Service {
    /** Built-in properties: entity type, property name, data type, required. */
    private static final String[][] BUILT_IN = {
        {"PersonAccount", "uid", "String", "true"},
        {"PersonAccount", "cn", "String", "true"},
        {"PersonAccount", "sn", "String", "true"},
        {"PersonAccount", "givenName", "String", "false"},
        {"PersonAccount", "displayName", "String", "false"},
        {"PersonAccount", "mail", "String", "false"},
        {"PersonAccount", "description", "String", "false"},
        {"PersonAccount", "preferredLanguage", "String", "false"},
        {"PersonAccount", "password", "Base64Binary", "false"},
        {"Group", "cn", "String", "true"},
        {"Group", "description", "String", "false"},
        {"Group", "displayName", "String", "false"},
    };

    public LocalServiceProvider(Map properties) throws WIMException {
    }

    public DataObject getConfig() throws RemoteException, WIMException {
        File file = new File(cellDir(), "wim/config/wimconfig.xml");
        if (!file.isFile()) {
            throw new WIMException("The identity manager's configuration " + file + " does not exist.");
        }
        DataObject root = load(file).getRootObject();
        DataObject config = root.getDataObject("configurationProvider");
        return config != null ? config : root;
    }

    public DataObject getSchema(DataObject request) throws RemoteException, WIMException {
        String entity = null;
        for (Object control : request.getList("controls")) {
            if ("PropertyDefinitionControl".equals(SimpleDataObject.typeName((DataObject) control))) {
                entity = ((DataObject) control).getString("entityTypeName");
            }
        }
        if (entity == null) {
            throw new UnsupportedOperationException("The identity manager stand-in answers only schema requests with a PropertyDefinitionControl.");
        }
        DataObject result = SDOHelper.createRootDataObject();
        DataObject schema = result.createDataObject("schema");
        for (String[] p : BUILT_IN) {
            if (p[0].equals(entity)) {
                add(schema, p[1], p[2], false, Boolean.parseBoolean(p[3]) ? Collections.singletonList(entity) : Collections.emptyList());
            }
        }
        for (Object o : extensions().getRootObject().getList("propertySchema")) {
            DataObject p = (DataObject) o;
            if (p.getList("applicableEntityTypeNames").contains(entity)) {
                add(schema, p.getString("propertyName"), p.getString("dataType"), p.getBoolean("multiValued"), p.getList("requiredEntityTypeNames"));
            }
        }
        return result;
    }

    private static void add(DataObject schema, String name, String type, boolean multiValued, List required) {
        DataObject p = schema.createDataObject("propertySchema");
        p.setString("propertyName", name);
        p.setString("dataType", type);
        p.set("multiValued", multiValued);
        p.setList("requiredEntityTypeNames", required);
    }

    public DataObject createSchema(DataObject request) throws RemoteException, WIMException {
        SimpleDataObject.Graph extensions = extensions();
        List<Object> known = extensions.getRootObject().getList("propertySchema");
        List<String> names = new ArrayList<>();
        for (String[] p : BUILT_IN) {
            names.add(p[1]);
        }
        for (Object o : known) {
            names.add(((DataObject) o).getString("propertyName"));
        }
        for (Object o : request.getDataObject("schema").getList("propertySchema")) {
            String name = ((DataObject) o).getString("propertyName");
            if (name == null || name.trim().isEmpty() || ((DataObject) o).getString("dataType") == null) {
                throw new WIMException("A property extension needs a propertyName and a dataType.");
            }
            if (names.contains(name)) {
                throw new WIMException("The property " + name + " exists already.");
            }
            names.add(name);
            known.add(o);
        }
        try {
            extensions.save(extensionFile());
        } catch (IOException e) {
            throw new WIMException(e.getMessage());
        }
        return request;
    }

    public DataObject createRootDataObject() throws RemoteException, WIMException {
        return SDOHelper.createRootDataObject();
    }

    private static SimpleDataObject.Graph extensions() throws WIMException {
        File file = extensionFile();
        return file.isFile() ? load(file) : SimpleDataObject.newGraph("schema");
    }

    private static File extensionFile() throws WIMException {
        return new File(cellDir(), "wim/model/wimxmlextension.xml");
    }

    private static SimpleDataObject.Graph load(File file) throws WIMException {
        try {
            return SimpleDataObject.load(file);
        } catch (IOException e) {
            throw new WIMException(e.getMessage());
        }
    }

    /** The cell's directory: config/ in the profile followed by the cell's context URI. */
    private static File cellDir() throws WIMException {
        try {
            ObjectName[] cells = ConfigServiceFactory.createConfigService(true, null).resolve(null, "Cell=");
            if (cells.length != 1) {
                throw new WIMException("The configuration holds " + cells.length + " cells, not one.");
            }
            return new File(new File(standin.StandInProfile.dir(), "config"),
                    ConfigServiceHelper.getConfigDataId(cells[0]).getContextUri());
        } catch (WIMException e) {
            throw e;
        } catch (Exception e) {
            throw new WIMException("Cannot find the cell: " + e.getMessage());
        }
    }
}
