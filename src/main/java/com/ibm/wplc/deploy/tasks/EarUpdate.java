package com.ibm.wplc.deploy.tasks;

import com.ibm.wplc.deploy.tasks.typedefs.Option;
import com.ibm.wplc.deploy.tasks.utils.OptionList;
import com.ibm.wplc.deploy.tasks.utils.OptionValue;

import java.io.File;

import org.apache.tools.ant.BuildException;

/**
 * Updates an enterprise application from an EAR file or directory.
 * 
 * @ant.task category="websphere"
 */
public class EarUpdate extends EarModify
{
   public EarUpdate()
   {
      /* Initialize the object for append so that we don't need to validate it later */
      OptionList.getOptions(getProfile()) ;
   }

   /**
    * Sets the {@link Option} data type for the task. When set, this option items are added to the original option items
    * that were added as attributes/parameters of the main task.
    * 
    * @see Option
    */
   public void addConfiguredOption(Option  option)
   {
      OptionValue optionValue = option.getValue();
      // Property references are resolved here, before the option is added.
      optionValue.resolveProperties(getProject());
      OptionList.getOptions(getProfile()).addOption(option.getKey(), optionValue, true);
   }

   /** @ant.required  */
   public void setEarfile(String earfile)
   {
      // Same property key as EarCreate, so both validate the same way.
      getProfile().addInstanceProperty("earfile", earfile);
   }

   @Override
   protected void validateInstanceAttributes() throws BuildException
   {
      requireAttribute("earfile");

      File ear = new File (getProfile().getInstanceProperty("earfile").toString()) ;
      // A directory is also accepted, though the message speaks only of a file.
      if (!ear.isFile() && !ear.isDirectory())
      {
         throw new BuildException(ear.getAbsolutePath() + " is not a file or does not exist.");
      }

      // The parent's appname check runs only after the EAR path is known to exist.
      super.validateInstanceAttributes();
   }

}
