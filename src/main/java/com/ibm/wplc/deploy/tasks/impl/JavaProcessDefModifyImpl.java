/*
 * Updates a server's Java process definition and its nested ProcessExecution and MonitoringPolicy
 * objects inside a single config service session. The definition is found by resolving the scope
 * path on most systems, or through the inherited getZosJavaProcessDefId lookup keyed by
 * zosProcessDefType on z/OS. The bean properties are applied first to the definition itself and
 * then to each nested object, with a save of the same session after each stage. The finally block
 * discards the session on every exit path, and any failure is rethrown as an Ant BuildException.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.ArrayList;
import java.util.List;

import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

/**
 * Updates the Java process definition of a server, including its
 * process execution and monitoring policy settings.
 */
public class JavaProcessDefModifyImpl extends BaseSecurityModify {

	@Override
	public void execute(ConnectionHelper connHelper, BeanProperties props) {
		// cell, node and server together build the scope used on both branches, while
		// zosProcessDefType is used only in the z/OS branch.
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String processDefTypeStr = props.getProperty("zosProcessDefType");

		Session session = new Session();
		ConfigService cs = null;

		try {
			// Only the z/OS branch uses container; the other branch builds its own scope string
			// from the same three values.
			String container = getScope(cell, node, server);

			cs = connHelper.getConfigServiceProxy();

			ObjectName javaProcessDef = null ;

			if (!isZos()) {
				String scope = getScope(cell,node, server);
				// The resolve call can return several matches, and only the first is used. An
				// empty result prints a message and returns without any save, while the finally
				// block still discards the session.
				ObjectName[] temp = cs.resolve(session,scope + ":JavaProcessDef=");
				if (temp.length > 0)
					javaProcessDef = temp[0];
				else {
					System.out.println("No Java Process Definition defined");
					return;
				}
			} else {
				javaProcessDef = getZosJavaProcessDefId(cs, session, container,
					processDefTypeStr);
				if (javaProcessDef == null ) {
					System.out.println("No Java Process Definition defined");
					return;
				}
			}

			// startCommandArgs is excluded from the general update
			List<String> excludes = new ArrayList<String>();
			// On non-z/OS systems no later step writes startCommandArgs, so that attribute is left
			// as it is there.
			excludes.add("startCommandArgs");
			doWork(connHelper, props,
				javaProcessDef, cs, excludes);

			// This save runs before the nested objects are queried, so the general changes are
			// committed even if a later step fails.
			cs.save(session, false);
			if (isZos()) {
				// on z/OS startCommandArgs is handled separately
				super.doWork(connHelper, props,
						javaProcessDef, cs, null,"startCommandArgs","***");
				cs.save(session, false);
			}

			//special handling of nested attribs
			ObjectName protExec =
				cs.queryConfigObjects(session,
			javaProcessDef, ConfigServiceHelper
				.createObjectName(null, "ProcessExecution"), null)[0];

			// Indexing with [0] expects at least one ProcessExecution child. An empty result
			// throws, and the catch below turns that into a BuildException. The returned list is
			// applied in one setAttributes call.
			AttributeList execParm = super.doWorkParmsOnly(cs, session, protExec, props, "execution");
			cs.setAttributes(session, protExec, execParm);

			cs.save(session, false);

			ObjectName protMonPol =
				cs.queryConfigObjects(session,
			javaProcessDef, ConfigServiceHelper
				.createObjectName(null, "MonitoringPolicy"),
				null)[0];

			// The MonitoringPolicy child follows the same pattern as the execution step, with its
			// own [0] lookup and the "monitoringpolicy" key.
			AttributeList monpolParm = super.doWorkParmsOnly(cs, session, protMonPol, props, "monitoringpolicy");
			cs.setAttributes(session, protMonPol, monpolParm);

			// save all modified configuration objects
			cs.save(session, false);

		} catch (Exception e) {
			System.out.println("Modify Local OS Security Task fail.");
			e.printStackTrace();
			throw new BuildException("Modify Local OS Security Task failed.", e);
		} finally {
			try {
				// This runs on every path, including the early returns. If getConfigServiceProxy
				// threw before cs was set, cs is null and the discard is skipped.
				if (cs != null)
					cs.discard(session);
			} catch (ConfigServiceException e) {
				e.printStackTrace();
				// An exception thrown here replaces any exception already thrown from the try
				// block.
				throw new BuildException(e);
			} catch (ConnectorException e) {
				e.printStackTrace();
				throw new BuildException(e);
			}
		}

	}

}
