/* Stand-in for the application server's remote configuration service proxy: reaches the same cell as the local stand-in service. Not the product's code. */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.management.exception.InvalidAttributeNameException;

import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;

/** A ConfigService reached through an AdminClient; here it works on the same cell as the local one. */
public class ConfigServiceProxy implements ConfigService {
    private final AdminClient adminClient;
    /**
     * Every call goes to a new local service that works on the profile's cell file, and
     * adminClient is only kept for getAdminClient. The product's proxy instead sends each call
     * through the AdminClient to a server's configuration service.
     */
    private final ConfigService cell = new LocalConfigService();

    public ConfigServiceProxy(AdminClient adminClient) {
        this.adminClient = adminClient;
    }

    public AdminClient getAdminClient() {
        return adminClient;
    }

    public Object getAttribute(Session session, ObjectName object, String attributeName)
            throws ConfigServiceException, ConnectorException, InvalidAttributeNameException {
        return cell.getAttribute(session, object, attributeName);
    }

    public Object getAttribute(Session session, ObjectName object, String attributeName, boolean all)
            throws ConfigServiceException, ConnectorException, InvalidAttributeNameException {
        return cell.getAttribute(session, object, attributeName, all);
    }

    public AttributeList getAttributes(Session session, ObjectName object, String[] attributeNames, boolean all)
            throws ConfigServiceException, ConnectorException {
        return cell.getAttributes(session, object, attributeNames, all);
    }

    public void setAttributes(Session session, ObjectName object, AttributeList attributes)
            throws ConfigServiceException, ConnectorException {
        cell.setAttributes(session, object, attributes);
    }

    public ObjectName createConfigData(Session session, ObjectName parent, String attributeName, String type,
            AttributeList attributes) throws ConfigServiceException, ConnectorException {
        return cell.createConfigData(session, parent, attributeName, type, attributes);
    }

    public ObjectName createConfigDataByTemplate(Session session, ObjectName parent, String type,
            AttributeList attributes, ObjectName template) throws ConfigServiceException, ConnectorException {
        return cell.createConfigDataByTemplate(session, parent, type, attributes, template);
    }

    public void deleteConfigData(Session session, ObjectName object) throws ConfigServiceException, ConnectorException {
        cell.deleteConfigData(session, object);
    }

    public ObjectName[] resolve(Session session, String containmentPath)
            throws ConfigServiceException, ConnectorException {
        return cell.resolve(session, containmentPath);
    }

    public ObjectName[] resolve(Session session, ObjectName scope, String containmentPath)
            throws ConfigServiceException, ConnectorException {
        return cell.resolve(session, scope, containmentPath);
    }

    public ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query)
            throws ConfigServiceException, ConnectorException {
        return cell.queryConfigObjects(session, scope, pattern, query);
    }

    public ObjectName[] queryTemplates(Session session, String type) throws ConfigServiceException, ConnectorException {
        return cell.queryTemplates(session, type);
    }

    public AttributeList getAttributesMetaInfo(String type) throws ConfigServiceException, ConnectorException {
        return cell.getAttributesMetaInfo(type);
    }

    public void save(Session session, boolean overwriteOnConflict) throws ConfigServiceException, ConnectorException {
        cell.save(session, overwriteOnConflict);
    }

    public void discard(Session session) throws ConfigServiceException, ConnectorException {
        cell.discard(session);
    }
}
