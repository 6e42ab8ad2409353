/* Stand-in for the application server's configuration service: keeps a real cell in <profile>/config/cell.xml. Not the product's code. */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.management.exception.InvalidAttributeNameException;

import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 * The configuration service: a cell as a tree of typed configuration objects, read and changed
 * through sessions (workspaces). Objects are named by ObjectNames made by ConfigServiceHelper.
 *
 * Values: scalars keep their Java type (String, Boolean, Integer, Long...); a list of scalars is an
 * ArrayList; a reference to another object is its ObjectName. A child object (held under an
 * attribute of its parent) is given by getAttribute, and by getAttributes with all=true, as an
 * AttributeList of its attributes that starts with _Websphere_Config_Data_Id (a ConfigDataId) and
 * _Websphere_Config_Data_Type; getAttributes with all=false gives its ObjectName instead.
 */
public interface ConfigService {

    /** The value of one attribute; throws InvalidAttributeNameException if the type has no such attribute. */
    Object getAttribute(Session session, ObjectName object, String attributeName)
            throws ConfigServiceException, ConnectorException, InvalidAttributeNameException;

    /** Like getAttribute(session, object, name); with all=true an unset attribute gives its type's default ("" / false / 0). */
    Object getAttribute(Session session, ObjectName object, String attributeName, boolean all)
            throws ConfigServiceException, ConnectorException, InvalidAttributeNameException;

    /** The named attributes (all of them for null). */
    AttributeList getAttributes(Session session, ObjectName object, String[] attributeNames, boolean all)
            throws ConfigServiceException, ConnectorException;

    /** Sets the given attributes; a list value replaces the list. */
    void setAttributes(Session session, ObjectName object, AttributeList attributes)
            throws ConfigServiceException, ConnectorException;

    /** Creates an object of the type under parent, held in parent's attribute attributeName. */
    ObjectName createConfigData(Session session, ObjectName parent, String attributeName, String type,
            AttributeList attributes) throws ConfigServiceException, ConnectorException;

    /** Copies the template (or the type's first template when null) under parent, then sets the attributes. */
    ObjectName createConfigDataByTemplate(Session session, ObjectName parent, String type, AttributeList attributes,
            ObjectName template) throws ConfigServiceException, ConnectorException;

    /** Deletes the object, its children and its place in its parent. */
    void deleteConfigData(Session session, ObjectName object) throws ConfigServiceException, ConnectorException;

    /** Objects found by a containment path like "Cell=c:Node=n:Server=s:VariableMap="; empty if none. */
    ObjectName[] resolve(Session session, String containmentPath) throws ConfigServiceException, ConnectorException;

    /** Like resolve(session, path), starting at scope (the whole cell when null). */
    ObjectName[] resolve(Session session, ObjectName scope, String containmentPath)
            throws ConfigServiceException, ConnectorException;

    /** Every object of the pattern's type in scope (the scope object and all under it; the whole cell when null). */
    ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query)
            throws ConfigServiceException, ConnectorException;

    /** The templates of the type; their display names tell them apart. */
    ObjectName[] queryTemplates(Session session, String type) throws ConfigServiceException, ConnectorException;

    /** For each attribute the type's objects carry: an AttributeList describing it (name, type, list, reference, child). */
    AttributeList getAttributesMetaInfo(String type) throws ConfigServiceException, ConnectorException;

    /** Writes what the session changed to the cell file. */
    void save(Session session, boolean overwriteOnConflict) throws ConfigServiceException, ConnectorException;

    /** Drops what the session changed and has not saved. */
    void discard(Session session) throws ConfigServiceException, ConnectorException;
}
