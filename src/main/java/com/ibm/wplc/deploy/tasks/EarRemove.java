package com.ibm.wplc.deploy.tasks;

import com.ibm.wplc.deploy.tasks.interfaces.EarBaseInstanceInterface;

/**
 * Removes an enterprise application.
 * 
 * @ant.task category="websphere"
 */
public class EarRemove extends EarBaseTask
{

   /**
    * @see com.ibm.wplc.deploy.tasks.AbstractBaseWsAdminWrapperTask#getInstanceInterface()
    */
   public Class getInstanceInterface()
   {
      // Removal only needs the appname from the base interface.
      return EarBaseInstanceInterface.class;
   }


}
