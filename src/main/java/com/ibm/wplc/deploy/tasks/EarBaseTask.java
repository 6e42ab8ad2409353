/*
 * Base for the EAR tasks. setAppname stores the application name as the appname instance property
 * on the shared profile. Validation rejects a run without it and then runs the parent's checks.
 */
package com.ibm.wplc.deploy.tasks;

import com.ibm.wplc.deploy.tasks.interfaces.EarBaseInstanceInterface;

import org.apache.tools.ant.BuildException;

/**
 * @ant.task category="websphere"
 */
public abstract class EarBaseTask extends AbstractBaseWsAdminWrapperTask implements
   EarBaseInstanceInterface
{

   public EarBaseTask()
   {
   }

   /**
    * Set the name used to represent the EAR.
    */
   public void setAppname(String appName)
   {
      getProfile().addInstanceProperty("appname", appName);
   }


   @Override
   protected void validateInstanceAttributes() throws BuildException
   {
      requireAttribute("appname");

      super.validateInstanceAttributes();
   }



}
