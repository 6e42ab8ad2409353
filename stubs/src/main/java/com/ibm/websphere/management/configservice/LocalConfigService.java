/* Stand-in for the application server's local configuration service: every call works on the cell in <profile>/config/cell.xml. Not the product's code. */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.management.exception.InvalidAttributeNameException;

import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;

/** Finds the cell of the current profile at each call (see CellStore) and works on it under one lock. */
final class LocalConfigService implements ConfigService {

    public Object getAttribute(Session session, ObjectName object, String attributeName)
            throws ConfigServiceException, ConnectorException, InvalidAttributeNameException {
        synchronized (CellStore.LOCK) {
            return CellStore.current().getAttribute(session, object, attributeName, false);
        }
    }

    public Object getAttribute(Session session, ObjectName object, String attributeName, boolean all)
            throws ConfigServiceException, ConnectorException, InvalidAttributeNameException {
        synchronized (CellStore.LOCK) {
            return CellStore.current().getAttribute(session, object, attributeName, all);
        }
    }

    public AttributeList getAttributes(Session session, ObjectName object, String[] attributeNames, boolean all)
            throws ConfigServiceException, ConnectorException {
        synchronized (CellStore.LOCK) {
            return CellStore.current().getAttributes(session, object, attributeNames, all);
        }
    }

    public void setAttributes(Session session, ObjectName object, AttributeList attributes)
            throws ConfigServiceException, ConnectorException {
        synchronized (CellStore.LOCK) {
            CellStore.current().setAttributes(session, object, attributes);
        }
    }

    public ObjectName createConfigData(Session session, ObjectName parent, String attributeName, String type,
            AttributeList attributes) throws ConfigServiceException, ConnectorException {
        synchronized (CellStore.LOCK) {
            return CellStore.current().createConfigData(session, parent, attributeName, type, attributes);
        }
    }

    public ObjectName createConfigDataByTemplate(Session session, ObjectName parent, String type,
            AttributeList attributes, ObjectName template) throws ConfigServiceException, ConnectorException {
        synchronized (CellStore.LOCK) {
            return CellStore.current().createConfigDataByTemplate(session, parent, type, attributes, template);
        }
    }

    public void deleteConfigData(Session session, ObjectName object) throws ConfigServiceException, ConnectorException {
        synchronized (CellStore.LOCK) {
            CellStore.current().deleteConfigData(session, object);
        }
    }

    public ObjectName[] resolve(Session session, String containmentPath)
            throws ConfigServiceException, ConnectorException {
        synchronized (CellStore.LOCK) {
            return CellStore.current().resolve(session, null, containmentPath);
        }
    }

    public ObjectName[] resolve(Session session, ObjectName scope, String containmentPath)
            throws ConfigServiceException, ConnectorException {
        synchronized (CellStore.LOCK) {
            return CellStore.current().resolve(session, scope, containmentPath);
        }
    }

    public ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query)
            throws ConfigServiceException, ConnectorException {
        synchronized (CellStore.LOCK) {
            // The QueryExp argument is never passed on, so the result depends only on scope and
            // pattern.
            return CellStore.current().queryConfigObjects(session, scope, pattern);
        }
    }

    public ObjectName[] queryTemplates(Session session, String type) throws ConfigServiceException, ConnectorException {
        synchronized (CellStore.LOCK) {
            return CellStore.current().queryTemplates(session, type);
        }
    }

    public AttributeList getAttributesMetaInfo(String type) throws ConfigServiceException, ConnectorException {
        synchronized (CellStore.LOCK) {
            return CellStore.current().getAttributesMetaInfo(type);
        }
    }

    public void save(Session session, boolean overwriteOnConflict) throws ConfigServiceException, ConnectorException {
        synchronized (CellStore.LOCK) {
            // overwriteOnConflict is ignored here, so no conflict check happens. In the product it
            // decides whether a save over conflicting changes goes ahead.
            CellStore.current().save(session);
            standin.SessionFiles.save(session);
        }
    }

    public void discard(Session session) throws ConfigServiceException, ConnectorException {
        synchronized (CellStore.LOCK) {
            CellStore.discardEverywhere(session);
            standin.SessionFiles.discard(session);
        }
    }
}
