/*
 * Abstract Ant task base that stores the name attribute as a profile instance property and
 * requires it during validation before running the inherited scoped checks.
 */
package com.ibm.wplc.deploy.tasks;

import com.ibm.wplc.deploy.tasks.interfaces.VariableBaseInstanceInterface;

import org.apache.tools.ant.BuildException;

public abstract class VariableBaseTask extends ScopedBaseTask implements VariableBaseInstanceInterface {

    public static final String NAME_ATTR = "name";

    public void setName(String name) {
        getProfile().addInstanceProperty(NAME_ATTR, name);
    }
    
    @Override
    protected void validateInstanceAttributes() throws BuildException {
        requireAttribute(NAME_ATTR);
        super.validateInstanceAttributes();
    }

}
