/*
 * Contract for an Ant admin task: it receives the Ant project, then runs against a server
 * connection using bean properties.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import org.apache.tools.ant.Project;

public interface AdminBean {
    public void execute(ConnectionHelper connectionHelper,
            BeanProperties beanProperties);

    public void setProject(Project project);

}
