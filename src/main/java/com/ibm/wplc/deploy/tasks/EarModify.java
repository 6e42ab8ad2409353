/*
 * Keeps the EAR modification settings on the shared profile. The constructor creates an attribute
 * property list and registers classloadermode and startingweight as instance properties. Nested
 * attribute elements are appended to that list, and the setters store string forms of their
 * values.
 */
package com.ibm.wplc.deploy.tasks;

import com.ibm.wplc.deploy.tasks.interfaces.EarModifyInstanceInterface;
import com.ibm.wplc.deploy.tasks.typedefs.ClassloadermodeValues;
import com.ibm.wplc.deploy.tasks.typedefs.Property;
import com.ibm.wplc.deploy.tasks.utils.PropertyList;

/**
 * @ant.task category="websphere"
 */
public class EarModify extends EarBaseTask implements EarModifyInstanceInterface
{
   public EarModify()
   {
      PropertyList.getPropertyList("attribute", getProfile());
      getProfile().initializeInstanceProperty("classloadermode");
      getProfile().initializeInstanceProperty("startingweight");
   }

   public void addConfiguredAttribute(Property property)
   {
      PropertyList.getPropertyList("attribute", getProfile()).addProperty(property);
   }

   /**
    * @see com.ibm.wplc.deploy.tasks.AbstractBaseWsAdminWrapperTask#getInstanceInterface()
    */
   @Override
   public Class getInstanceInterface()
   {
      return EarModifyInstanceInterface.class;
   }

   public void setClassloadermode(ClassloadermodeValues classloadermode)
   {
      getProfile().addInstanceProperty("classloadermode", classloadermode.getValue());
   }

   /**
    * String.valueOf turns a null Integer into the text "null" instead of throwing.
    */
   public void setStartingweight(Integer startingweight)
   {
      getProfile().addInstanceProperty("startingweight", String.valueOf(startingweight));
   }

}
