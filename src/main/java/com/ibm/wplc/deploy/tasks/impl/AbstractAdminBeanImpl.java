/*
 * Shared base for Ant deployment tasks that change WebSphere configuration through the
 * ConfigService and AdminCommand APIs. All settings come from the Ant project held in the project
 * field, so setProject must run before any method that reads properties such as ConnectionType,
 * CellName, NodeName, ServerName or isZos. The scope helpers build containment paths like
 * Cell=c:Node=n:Server=s. When cluster scoping applies, they search the configuration for a
 * ServerCluster that holds the configured server and node. The doWork variants turn name/value
 * entries from BeanProperties into JMX attributes typed by getApplicableDataType, apply them to
 * one config object, save, and discard the session in a finally block; doWorkParmsOnly only builds
 * the list. Configuration failures in these paths are rethrown as Ant BuildException so the build
 * stops.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.ejs.ras.ManagerAdmin;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.AdminCommand;
import com.ibm.websphere.management.cmdframework.CommandMgr;
import com.ibm.websphere.management.cmdframework.CommandMgrInitException;
import com.ibm.websphere.management.cmdframework.InvalidParameterNameException;
import com.ibm.websphere.management.cmdframework.InvalidParameterValueException;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wps.config.StringHelper;
import com.ibm.wps.config.tasks.TaskHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public abstract class AbstractAdminBeanImpl implements AdminBean {
    public static final String ResourceEnvProviderCreateImpl = "com.ibm.wplc.deploy.tasks.impl.ResourceEnvProviderCreateImpl";
    public static final String ResourceEnvProviderRemoveImpl = "com.ibm.wplc.deploy.tasks.impl.ResourceEnvProviderRemoveImpl";
    public static final String ResourceEnvProviderCustomPropertyCreateImpl = "com.ibm.wplc.deploy.tasks.impl.ResourceEnvProviderCustomPropertyCreateImpl";
    public static final String ResourceEnvProviderCustomPropertyRemoveImpl = "com.ibm.wplc.deploy.tasks.impl.ResourceEnvProviderCustomPropertyRemoveImpl";
    /**
     * Exact runtime class names that canBeClusterScoped accepts; a subclass of one of these
     * classes has a different name and is not matched.
     */
    public static final String[] CLUSTER_SCOPE_CLASSES = { ResourceEnvProviderCreateImpl,
            ResourceEnvProviderRemoveImpl,
            ResourceEnvProviderCustomPropertyCreateImpl,
            ResourceEnvProviderCustomPropertyRemoveImpl };
    /**
     * Ant project that supplies every property; it is set through setProject and read by
     * getProjectProperty, which throws NullPointerException while it is still null.
     */
    private Project project;

    /**
     * Compares getClass().getName() with each entry, so the answer depends on the concrete
     * subclass and not on this type. The loop does not stop at a match, but a name can match only
     * once because the entries differ.
     */
    public boolean canBeClusterScoped() {
        boolean found = false;
        for (int i = 0; i < CLUSTER_SCOPE_CLASSES.length; i++) {
            if (CLUSTER_SCOPE_CLASSES[i].equals(getClass().getName())) {
                found = true;
                System.out.println("Check for cluster scope.. className= "
                        + getClass().getName());
            }
        }
        return found;
    }

    /**
     * Only a non-null ConnectionType other than local (in any case) counts as remote; a missing
     * property is treated as local.
     */
    private boolean isRemoteConnection() {
        String ConnectionType = getProjectProperty("ConnectionType");
        if (ConnectionType != null
                && !ConnectionType.equalsIgnoreCase("local")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Local connections use the in-process command manager, and remote ones wrap the AdminClient
     * from the helper. beanProperties plays no part in the choice.
     */
    CommandMgr getCommandMgr(BeanProperties beanProperties, ConnectionHelper connectionHelper) throws CommandMgrInitException {
        CommandMgr commandMgr;
        if (!isRemoteConnection()) {
            commandMgr = CommandMgr.getCommandMgr();
        } else {
            commandMgr = CommandMgr.getClientCommandMgr(connectionHelper
                    .getAdminClient());
        }
        return commandMgr;
    }

    public static void setTrace(String traceString, String traceFileName) {
        // A null or blank spec skips trace setup entirely; otherwise trace output goes to the
        // named file.
        if ((traceString == null) || (traceString.trim().equals(""))) {
            System.out.println("No spec specified, no log will be created");
            return;
        } else {
            ManagerAdmin.configureClientTrace(traceString, "named file",
                    traceFileName, true, null, false);
            return;
        }

    }

    public static String getAttributeValue(ConfigService configService,
            Session session, ObjectName objectName, String attributeName)
            throws ConfigServiceException, ConnectorException,
            AttributeNotFoundException {
        // Fetches just the one named attribute and returns the string form of its value.
        String[] attrNames = new String[] { attributeName };
        AttributeList attrList = configService.getAttributes(session,
                objectName, attrNames, true);
        return ConfigServiceHelper.getAttributeValue(attrList, attributeName)
                .toString();
    }

    /**
     * Converts the string val into the Java type of the attribute's current value on objectName,
     * so that setAttributes receives the type the configuration already holds.
     */
    public static Object getApplicableDataType(ConfigService configService,
            Session session, ObjectName objectName, String attributeName,
            String val) {
        // A null input stays null, and no lookup is made.
        if (val == null)
            return null;
        String[] attrNames = new String[] { attributeName };
        Object attribValObj = val;
        try {
            AttributeList attrList = configService.getAttributes(session,
                    objectName, attrNames, true);
            // The class description, such as class java.lang.Integer, is matched by substring to
            // pick the conversion.
            String attribValclass = ConfigServiceHelper.getAttributeValue(
                    attrList, attributeName).getClass().toString();
            if (attribValclass.indexOf("java.lang.Long") >= 0) {
                // Example: a current value of Long 30 with val 60 gives Long 60. A non-numeric val
                // throws, and the catch leaves the original string.
                attribValObj = new Long(val);
            } else if (attribValclass.indexOf("java.lang.Integer") >= 0) {
                attribValObj = new Integer(Integer.parseInt(val));
            } else if (attribValclass.indexOf("java.lang.Boolean") >= 0) {
                attribValObj = Boolean.valueOf(val);
            } else if (attribValclass.indexOf("javax.management.ObjectName") >= 0) {
                // val is resolved as a containment path relative to objectName, and the first
                // match is used; no match makes names[0] throw, which leaves the string.
                ObjectName[] names = configService.resolve(session, objectName,
                        val);
                attribValObj = names[0];
            } else {
                attribValObj = val.toString();
            }
        } catch (Exception e) {
        }
        // Every failure in lookup, conversion or resolve is swallowed, so the caller then gets the
        // original string.
        return attribValObj;
    }

    /**
     * Builds a containment path from the non-empty parts, joined by colons in cell, node, server
     * order. Example: c1, an empty node and s1 give Cell=c1:Server=s1, while all empty parts give
     * an empty string. Null arguments throw NullPointerException.
     */
    public String getScope(String cell, String node, String server) {
        StringBuffer sb = new StringBuffer();
        String separator = "";
        if (!cell.equals("")) {
            sb.append("Cell=");
            sb.append(cell);
            separator = ":";
        }
        if (!node.equals("")) {
            sb.append(separator);
            sb.append("Node=");
            sb.append(node);
            separator = ":";
        }
        if (!server.equals("")) {
            sb.append(separator);
            sb.append("Server=");
            sb.append(server);
        }
        return sb.toString();
    }

    /**
     * Chooses between the plain server scope and the cluster-aware variant, depending on a flag
     * string.
     */
    public String getScope(String cell, String node, String server,
            ConnectionHelper connectionHelper, String useServerScope) {

        boolean bUseServerScope = false;

        // Only the exact lowercase string true selects server scope; null, empty, TRUE or any
        // other text falls through to the cluster check.
        if (useServerScope != null && useServerScope != "") {
            if (useServerScope.equals("true")) {
                bUseServerScope = true;
            }
        } else {
            bUseServerScope = false;
        }

        return bUseServerScope ? getScope(cell, node, server) : getScope(cell,
                node, server, connectionHelper);
    }

    /**
     * Returns Cell=c:ServerCluster=x when checkForCluster finds the configured server in a
     * cluster, and otherwise the plain path built from the arguments. The cluster lookup itself
     * reads CellName, NodeName and ServerName from the project, not from these arguments.
     */
    public String getScope(String cell, String node, String server,
            ConnectionHelper connectionHelper) {
        StringBuffer sb = new StringBuffer();
        String separator = "";
        String clusterName = null;
        // First check if server,node is part of a ServerCluster
        clusterName = checkForCluster(connectionHelper);
        // NOT_IN_A_CLUSTER is the sentinel that checkForCluster returns when no member matches.
        if (clusterName == null || clusterName.equals("NOT_IN_A_CLUSTER")) {
            clusterName = null;
            return (getScope(cell, node, server));

        } else {
            // Is part of ServerCluster
            sb.append(clusterName);
        }
        // In the cluster case, checkForCluster has already built the full
        // Cell=...:ServerCluster=... path, so it is returned unchanged.
        return (sb.toString());
    }

    /**
     * Scans every ServerCluster in the configuration for a ClusterMember whose memberName and
     * nodeName equal the project's ServerName and NodeName. It uses a fresh session, which is
     * discarded in the finally block. If several clusters match, the last one scanned wins. Any
     * configuration error becomes a BuildException.
     */
    public String checkForCluster(ConnectionHelper connectionHelper) {
        Session session = new Session();
        ConfigService configService = null;
        String serverCluster = null;
        ObjectName[] serverClusterObjNames = null;
        String CellName;
        try {
            // obtain a ConfigService instance
            configService = connectionHelper.getConfigServiceProxy();
            CellName = getProjectProperty("CellName");
            String NodeName = getProjectProperty("NodeName");
            String ServerName = getProjectProperty("ServerName");
            serverClusterObjNames = configService.queryConfigObjects(session,
                    null, ConfigServiceHelper.createObjectName(null,
                            "ServerCluster"), null);
            // go through all ServerCluster
            for (int i = 0; i < serverClusterObjNames.length; i++) {
                String objectName = (String) configService.getAttribute(session,
                        serverClusterObjNames[i], "name");
                // Each cluster is resolved again under the project's CellName, which gives the
                // object that its members are queried from.
                ObjectName[] cellObjName = configService.resolve(session,
                        "Cell=" + CellName + ":ServerCluster=" + objectName);
                // find members in this ServerCluster
                ObjectName[] clusterMembersObjNames = configService
                        .queryConfigObjects(session, cellObjName[0],
                                ConfigServiceHelper.createObjectName(null,
                                        "ClusterMember"), null);

                java.lang.String memberName = null;
                java.lang.String nodeName = null;
                for (int j = 0; j < clusterMembersObjNames.length; j++) {
                    memberName = (String) configService.getAttribute(session,
                            clusterMembersObjNames[j], "memberName");
                    nodeName = (String) configService.getAttribute(session,
                            clusterMembersObjNames[j], "nodeName");

                    // Both values must match, so a server with the same name on another node does
                    // not count.
                    if (memberName.equals(ServerName) && nodeName.equals(NodeName)) {
                        serverCluster = objectName;
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("Get ServerClusters failed.");
            ex.printStackTrace();
            throw new BuildException(ex);
        } finally {
            try {
                // Discarding releases the workspace session. A failure here is also rethrown as
                // BuildException and replaces any exception already in flight.
                if (configService != null)
                    configService.discard(session);
            } catch (ConfigServiceException ex1) {
                ex1.printStackTrace();
                throw new BuildException(ex1);
            } catch (ConnectorException ex1) {
                ex1.printStackTrace();
                throw new BuildException(ex1);
            }
        }
        if (serverCluster != null) {
            System.out.println("Server/Node are part of Cluster " + serverCluster + " Will scope to Cluster");
            // Example: CellName c1 and cluster clusterA give Cell=c1:ServerCluster=clusterA.
            return (getScopeServerClusterWithCell(CellName, serverCluster));
        } else {
            return ("NOT_IN_A_CLUSTER"); // not in a ServerCluster
        }
    }

    /**
     * Uses the same joining rule as the three-part getScope: empty parts are left out, and a colon
     * goes only between parts that are present, so an empty cell gives ServerCluster=x alone.
     */
    public String getScopeServerClusterWithCell(String cell, String serverCluster) {
        StringBuffer sb = new StringBuffer();
        String separator = "";
        if (!cell.equals("")) {
            sb.append("Cell=");
            sb.append(cell);
            separator = ":";
        }
        if (!serverCluster.equals("")) {
            sb.append(separator);
            sb.append("ServerCluster=");
            sb.append(serverCluster);
        }
        return sb.toString();
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public void setProperty(String key, String newValue) {
        // Defines the property through TaskHelper on the stored project, so setProject must
        // already have been called.
        TaskHelper.addProperty(project, key, newValue);
    }

    public String getProjectProperty(String key) {
        return project.getProperty(key);
    }

    public boolean isZos() {
        String tmpZos;
        tmpZos = getProjectProperty("isZos");
        // Only the exact string true enables z/OS handling; True or yes do not.
        if (tmpZos != null && "true".equals(tmpZos))
            return true;
        else
            return false;
    }

    /**
     * For each attribute entry in beanProperties, reads its name and value keys and sets a command
     * parameter, but only when vValidations maps that name to a type string. Names absent from the
     * map are ignored, and the mapped type decides the conversion in setParamNotNull.
     */
    public void processParams(AdminCommand command,
            BeanProperties beanProperties, Map vValidations)
            throws InvalidParameterValueException,
            InvalidParameterNameException {
        String name = "";
        String value = "";
        int batchSize = 2;
        BeanProperties.PropertyIterator propIter = beanProperties.getPropertyIterator("attribute");

        while (propIter.hasMoreElements()) {
            name = "";
            value = "";
            // Counts the name and value keys seen; the scan of this entry's keys stops once two
            // have been counted, so any later keys are not read.
            int arrFound = 0;
            BeanProperties.KeyIterator text = propIter.getKeyIterator();

            while (text.hasMoreElements()) {
                String textElement = text.getKey();
                if (textElement.equals("name")) {
                    name = text.getValue();
                    arrFound++;
                } else if (textElement.equals("value")) {
                    value = text.getValue();
                    arrFound++;
                } // end else
                if (arrFound == batchSize)
                    break;
                text.next();
            }// while (text.hasMoreElements())
            String type;
            if ((type = (String) vValidations.get(name)) != null) {
                setParamNotNull(command, name, value, type);
            }
            arrFound = 0;
            propIter.next();
        }
    }

    /**
     * Maps DOMINO7 in any case to DOMINO65; every other value, null included, is returned
     * unchanged.
     */
    String getOfficialLDAPServerType(String originalLdapServerType)
            throws InvalidParameterValueException, InvalidParameterNameException {
        if ("DOMINO7".equalsIgnoreCase(originalLdapServerType)) {
            return "DOMINO65";
        }
        return originalLdapServerType;
    }

    /**
     * Sets the parameter only when value is non-null, converting by paramType in any case. A
     * boolean accepts only true or false in any case and silently skips other text. An int skips
     * an empty string, and non-numeric text throws NumberFormatException. Any other type passes
     * the string through. Example: ldapServerType with domino7 is sent as DOMINO65.
     */
    public void setParamNotNull(AdminCommand command, String name,
            String value, String paramType)
            throws InvalidParameterValueException,
            InvalidParameterNameException {
        if (value != null) {
            if (paramType.equalsIgnoreCase("boolean")) {
                if (value.equalsIgnoreCase("false")
                        || value.equalsIgnoreCase("true")) {
                    command.setParameter(name, new Boolean(value));
                }
            } else if (paramType.equalsIgnoreCase("int")) {
                if (!value.equalsIgnoreCase("")) {
                    command.setParameter(name, new Integer(Integer
                            .parseInt(value.toString())));
                }
            } else {
                if ("ldapServerType".equals(name)) {
                    value = getOfficialLDAPServerType(value);
                }
                command.setParameter(name, value);
            }
        }
    }

    /**
     * Asks the connected server's DataSourceCfgHelper MBean to reload. A null AdminClient from the
     * helper means a local connection, so nothing is done. Lookup and invoke errors are only
     * printed and never thrown, so the caller's build goes on.
     */
    public void reload(ConnectionHelper ch, boolean verbose) {

        AdminClient proxy = ch.getAdminClient();
        if (proxy == null) {
            System.out.println("local connection found, no reload necessary");
            return;
        }
        if (verbose) {
            System.out.println("Finding the Mbean to call reload()");
        }

        // Find the DataSourceCfgHelper MBean of the connected server
        java.util.Set names;
        ObjectName queryName = null;
        ObjectName on = null;

        try {
            queryName = new ObjectName(
                    "WebSphere:type=DataSourceCfgHelper,*");
            names = proxy.queryNames(queryName, null);
            Iterator it = names.iterator();
            // The first MBean returned by the query is used; if the query returns none, on stays
            // null.
            if (it.hasNext()) {
                on = (ObjectName) it.next();
            }

        } catch (javax.management.MalformedObjectNameException e) {
            System.out.println("Check the program variable queryName" + e);

        } catch (com.ibm.websphere.management.exception.ConnectorException e) {
            System.out.println("Cannot connect to the application server" + e);

        }

        if (verbose)
            System.out.println("Calling reload()");

        Object result = null;
        try {
            result = proxy.invoke(on, "reload", new Object[] {},
                    new String[] {});
        } catch (MBeanException e) {
            if (verbose) {
                System.out.println("\tMbean Exception calling reload" + e);
            }
        } catch (InstanceNotFoundException e) {
            System.out.println("Cannot find reload ");
        } catch (Exception e) {
            System.out.println("Exception occurred calling reload()" + e);
        }
        // Only a null result logs OK, and only in verbose mode; the return value is not otherwise
        // examined.
        if (result == null) {
            if (verbose)
                System.out.println("OK reload()");
        }

    }

    /**
     * Collects the attribute entries from beanProperties into one AttributeList, typed to match
     * objectName's current values. It applies them in a single setAttributes call and saves the
     * session, which is discarded in finally whether or not the work succeeded. Names found in
     * listExcludedAttr by exact list match are skipped. connectionHelper is not used here.
     */
    public void doWork(ConnectionHelper connectionHelper,
            BeanProperties beanProperties, ObjectName objectName,
            ConfigService configService, List listExcludedAttr) {
        Session session = new Session();
        try {
            String name = "";
            Object value = null;
            int batchSize = 2;
            AttributeList attrList = new AttributeList();

            BeanProperties.PropertyIterator propIter = beanProperties
                    .getPropertyIterator("attribute");

            while (propIter.hasMoreElements()) {
                name = "";
                value = null;
                int arrFound = 0;
                BeanProperties.KeyIterator text = propIter.getKeyIterator();

                while (text.hasMoreElements()) {
                    String textElement = text.getKey();
                    if (textElement.equals("name")) {
                        name = text.getValue();
                        arrFound++;
                    } else if (textElement.equals("value")) {
                        // The type is looked up by the name read so far, so the name key must come
                        // before the value key in an entry; otherwise the lookup runs with an
                        // empty name.
                        value = getApplicableDataType(configService, session,
                                objectName, name, text.getValue());
                        arrFound++;
                    } // end else
                    if (arrFound == batchSize)
                        break;
                    text.next();
                }// while (text.hasMoreElements())

                // add to attrList only if it is not in the excluded attributes list for this particular config ID
                if (listExcludedAttr != null && listExcludedAttr.indexOf(name) >= 0) {
                    System.out.println("excluded attribute: " + name);
                } else {

                    attrList.add(new Attribute(name, value));
                    // Names containing password or pwd in any case have their values masked in the
                    // log, but the real value still goes into attrList.
                    if (StringHelper.indexOfIgnoreCase(name, "password") >= 0) {
                        System.out.println("adding new attribute: " + name
                                + " with value: PASSWORD_REMOVED");
                    } else {
                        if (StringHelper.indexOfIgnoreCase(name, "pwd") >= 0) {
                            System.out.println("adding new attribute: " + name
                                    + " with value: PASSWORD_REMOVED");
                        } else
                            System.out.println("adding new attribute: " + name
                                    + " with value: " + value);
                    }
                }
                arrFound = 0;
                propIter.next();
            }
            // All collected attributes go in one setAttributes call, and only then is the session
            // saved.
            configService.setAttributes(session, objectName, attrList);
            System.out.println("All Attributes have been processed successfully");
            configService.save(session, false);
        } catch (Exception ex) {
            System.out.println("doWork() Task fail.");
            ex.printStackTrace();
            // The BuildException carries only a fixed message; the cause shows only in the printed
            // stack trace.
            throw new BuildException("doWork() Task fail.");

        } finally {
            try {
                // Runs after success or failure alike; a discard error replaces any exception
                // already thrown.
                configService.discard(session);
            } catch (ConfigServiceException ex1) {
                ex1.printStackTrace();
                throw new BuildException(ex1);
            } catch (ConnectorException ex1) {
                ex1.printStackTrace();
                throw new BuildException(ex1);
            }
        }
    }

    /**
     * Variant that takes the exclusions as one string, plus the name of a list-valued attribute.
     * Entries named arrayAttrName in any case are split on delimiter, which defaults to a comma.
     * Tokens from every such entry are gathered into one ArrayList, added once under arrayAttrName
     * after the loop. Example: value a,b,c gives the list [a, b, c].
     */
    public void doWork(ConnectionHelper connectionHelper,
            BeanProperties beanProperties, ObjectName objectName,
            ConfigService configService, String listExcludedAttr,
            String arrayAttrName, String delimiter) {
        String delim = ",";
        if (delimiter != null && !delimiter.equals("")) {
            delim = delimiter;
        }
        Session session = new Session();
        try {
            String name = "";
            Object value = null;
            int batchSize = 2;
            ArrayList arrArray = new ArrayList();
            boolean isSpecialCase = false;
            AttributeList attrList = new AttributeList();

            BeanProperties.PropertyIterator propIter = beanProperties
                    .getPropertyIterator("attribute");

            while (propIter.hasMoreElements()) {
                name = "";
                value = null;
                int arrFound = 0;
                BeanProperties.KeyIterator text = propIter.getKeyIterator();

                while (text.hasMoreElements()) {
                    String textElement = text.getKey();
                    if (textElement.equals("name")) {
                        name = text.getValue();
                        arrFound++;
                    } else if (textElement.equals("value")) {
                        value = getApplicableDataType(configService, session,
                                objectName, name, text.getValue());
                        arrFound++;
                    } // end else
                    if (arrFound == batchSize)
                        break;
                    text.next();
                }// while (text.hasMoreElements())

                // add to attrList only if it is not in the excluded attributes list for this particular config ID
                if (listExcludedAttr != null
                        && listExcludedAttr.indexOf(name) >= 0) {
                    System.out.println("excluded attribute: " + name);
                } else {
                    // check if this is an ArrayList (for example).
                    // special handling is required
                    if (name.equalsIgnoreCase(arrayAttrName)) {
                        // The converted value is cast to String for splitting. StringTokenizer
                        // yields no empty tokens, so a,,b gives two elements.
                        StringTokenizer st = new StringTokenizer((String) value,
                                delim);
                        while (st.hasMoreTokens()) {
                            arrArray.add(st.nextToken());
                            if (StringHelper.indexOfIgnoreCase(name, "password") >= 0) {
                                System.out.println("adding new attribute: "
                                        + name
                                        + " with value: PASSWORD_REMOVED to array");
                            } else {
                                if (StringHelper.indexOfIgnoreCase(name, "pwd") >= 0) {
                                    System.out.println("adding new attribute: "
                                            + name
                                            + " with value: PASSWORD_REMOVED to array");
                                } else {
                                    System.out.println("adding new attribute: "
                                            + name + " with value: " + value
                                            + " to array");
                                }
                            }
                        }// while
                        // Records that the gathered list must be appended after all entries have
                        // been read.
                        isSpecialCase = true;
                    } else {
                        attrList.add(new Attribute(name, value));
                        if (StringHelper.indexOfIgnoreCase(name, "password") >= 0) {
                            System.out.println("adding new attribute: " + name
                                    + " with value: PASSWORD_REMOVED");
                        } else {
                            if (StringHelper.indexOfIgnoreCase(name, "pwd") >= 0) {
                                System.out.println("adding new attribute: "
                                        + name
                                        + " with value: PASSWORD_REMOVED");
                            } else {
                                System.out.println("adding new attribute: "
                                        + name + " with value: " + value);
                            }
                        }
                    }
                }
                arrFound = 0;
                propIter.next();
            }
            // The array attribute is added only if at least one entry matched arrayAttrName;
            // otherwise that attribute is left untouched.
            if (isSpecialCase) {
                System.out.println("Adding array attribute: " + arrArray
                        + " of size: " + arrArray.size());
                attrList.add(new Attribute(arrayAttrName, arrArray));
            }
            configService.setAttributes(session, objectName, attrList);
            System.out.println("All Attributes have been processed successfully");
            configService.save(session, false);
        } catch (Exception ex) {
            System.out.println("doWork() Task fail.");
            ex.printStackTrace();
            throw new BuildException("doWork() Task fail.");

        } finally {
            try {
                configService.discard(session);
            } catch (ConfigServiceException ex1) {
                ex1.printStackTrace();
                throw new BuildException(ex1);
            } catch (ConnectorException ex1) {
                ex1.printStackTrace();
                throw new BuildException(ex1);
            }
        }
    }

    /**
     * Builds the typed AttributeList for entries of the given propertyType without setting, saving
     * or discarding anything; the caller owns the session and applies the list. Unlike doWork, no
     * names are excluded. Values are converted only after both keys are read, so key order within
     * an entry does not matter.
     */
    public AttributeList doWorkParmsOnly(ConfigService configService,
            Session session, ObjectName objectName,
            BeanProperties beanProperties, String propertyType) {
        String name = "";
        String value = "";
        int batchSize = 2;
        int arrFound = 0;
        AttributeList attrList = new AttributeList();
        BeanProperties.PropertyIterator propIter = beanProperties
                .getPropertyIterator(propertyType);

        while (propIter.hasMoreElements()) {
            name = "";
            value = "";
            arrFound = 0;
            BeanProperties.KeyIterator text = propIter.getKeyIterator();

            while (text.hasMoreElements()) {
                String textElement = text.getKey();
                if (textElement.equals("name")) {
                    name = text.getValue();
                    arrFound++;
                } else if (textElement.equals("value")) {
                    value = text.getValue();
                    arrFound++;
                } // end else
                if (arrFound == batchSize)
                    break;
                text.next();
            }// while (text.hasMoreElements())

            attrList.add(new Attribute(name, getApplicableDataType(
                    configService, session, objectName, name, value)));

            if (StringHelper.indexOfIgnoreCase(name, "password") >= 0) {
                System.out.println("adding new attribute: " + name
                        + " with value: PASSWORD_REMOVED");
            } else {
                if (StringHelper.indexOfIgnoreCase(name, "pwd") >= 0) {
                    System.out.println("adding new attribute: " + name
                            + " with value: PASSWORD_REMOVED");
                } else
                    System.out.println("adding new attribute: " + name
                            + " with value: " + value);
            }
            arrFound = 0;
            propIter.next();
        }
        System.out.println("All Attributes have been processed successfully");
        return attrList;

    }

    /**
     * Prints metadata for the Server config type: each attribute's name, then the name/value pairs
     * of its meta information. Each top-level value is cast to AttributeList, so a value of any
     * other type throws ClassCastException.
     */
    public void printObjectUsage(ConfigService configService) throws ConfigServiceException, ConnectorException {
        AttributeList zAttrList = configService.getAttributesMetaInfo("Server");
        for (int i = 0; i < zAttrList.size(); i++) {
            Attribute zAttr = (Attribute) zAttrList.get(i);
            System.out.println("key name: " + zAttr.getName());
            AttributeList zSubList = (AttributeList) zAttr.getValue();
            for (int j = 0; j < zSubList.size(); j++) {
                Attribute zSubAttr = (Attribute) zSubList.get(j);
                System.out.println("value name: " + zSubAttr.getName());
                System.out.println("value value: " + zSubAttr.getValue());
            }
        }

    }

    /**
     * Finds the JavaProcessDef whose processType equals processName, defaulting to Servant when
     * processName is null or empty. Only the first object resolved from objscope is searched, and
     * the first match is returned. Null means the scope resolves to nothing or no process matches.
     * Matching is exact and case-sensitive.
     */
    public ObjectName getZosJavaProcessDefId(ConfigService configService, Session session, String objscope, String processName) throws ConfigServiceException, ConnectorException, AttributeNotFoundException {
        String theUse = processName;

        if (theUse == null || theUse.equals("")) {
            theUse = "Servant";//default Servant
        }
        ObjectName[] defObjNames = configService.resolve(session, objscope);
        if (defObjNames.length <= 0) {
            System.out.println("Nothing defined at the specified scope");
            return null;
        }
        ObjectName[] objNames = configService.queryConfigObjects(session,
                defObjNames[0],
                ConfigServiceHelper.createObjectName(null, "JavaProcessDef"),
                null);
        //get all JavaProcessDef objects

        for (int i = 0; i < objNames.length; i++) {
            String name = getAttributeValue(configService, session, objNames[i], "processType");
            if (name.equals(theUse)) {
                return objNames[i];
            }
        }
        return null;
    }
}
