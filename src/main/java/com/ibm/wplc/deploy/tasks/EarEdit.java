package com.ibm.wplc.deploy.tasks;

import com.ibm.wplc.deploy.tasks.interfaces.EarEditInstanceInterface;
import com.ibm.wplc.deploy.tasks.typedefs.Option;
import com.ibm.wplc.deploy.tasks.typedefs.Role;
import com.ibm.wplc.deploy.tasks.typedefs.RunAs;
import com.ibm.wplc.deploy.tasks.utils.OptionList;
import com.ibm.wplc.deploy.tasks.utils.OptionValue;

import org.apache.tools.ant.BuildException;

/**
 * Edits an enterprise application; nested role and runas elements are turned into options, so they don't need
 * to be entered manually.
 * 
 * @ant.task category="websphere"
 */
public class EarEdit extends EarBaseTask implements
   EarEditInstanceInterface
{
   public EarEdit()
   {
      /* Initialize the object for append so that we don't need to validate it later */
      OptionList.getOptions(getProfile()) ;
   }

   /**
    * Property references in the option value are resolved before it is stored, so the value
    * reaches wsadmin already expanded.
    */
   public void addConfiguredOption(Option option)
   {
      //Set these items to a type which can be added as an option.
      OptionValue optionValue = option.getValue();
      optionValue.resolveProperties(getProject());

      //Add the nested property to the option attribute.
      OptionList.getOptions(getProfile()).addOption(option.getKey(), optionValue, true);
   }

   /**
    * All three attributes must be present, though they may be empty strings; null means the
    * attribute was left out of the build file.
    */
   public void addConfiguredRole(Role role)
   {
      if (role.getName() == null)
      {
         throw new BuildException("'name' attribute must be set on role element.");
      }
      if (role.getGroups() == null)
      {
         throw new BuildException("'groups' attribute must be set on role element.");
      }
      if (role.getUsers() == null)
      {
         throw new BuildException("'users' attribute must be set on role element.");
      }

      //This appends the items to the option attribute to be set later in the build process.
      OptionList.getOptions(getProfile()).appendOption(role.getKey(), role.getValue());
   }

   public void addConfiguredRunAs(RunAs runAs)
   {
      if (runAs.getName() == null)
      {
         throw new BuildException("'name' attribute must be set on runas element.");
      }
      if (runAs.getUserid() == null)
      {
         throw new BuildException("'userid' attribute must be set on runas element.");
      }
      if (runAs.getPassword() == null)
      {
         throw new BuildException("'password' attribute must be set on runas element.");
      }

      //This appends the items to the option attribute to be set later in the build process.
      OptionList.getOptions(getProfile()).appendOption(runAs.getKey(), runAs.getValue());
   }

   /**
    * @see com.ibm.wplc.deploy.tasks.AbstractBaseWsAdminWrapperTask#getInstanceInterface()
    */
   public Class getInstanceInterface()
   {
      return EarEditInstanceInterface.class;
   }


}
