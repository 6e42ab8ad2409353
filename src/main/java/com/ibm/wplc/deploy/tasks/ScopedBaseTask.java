package com.ibm.wplc.deploy.tasks;

/**
 * This abstract class initializes the cell, node and server scope attributes. No implementation of the
 * execute method is provided.
 * 
 * @ant.task category="websphere"
 */
public abstract class ScopedBaseTask extends AbstractBaseWsAdminWrapperTask
{
   /**
    * These names serve as global profile keys that other tasks can share.
    */
   public static final String CELL_ATTR   = "cell";
   public static final String NODE_ATTR   = "node";
   public static final String SERVER_ATTR = "server";

   public ScopedBaseTask ()
   {
      // Initialized so that unset scope attributes can still be looked up without an error.
      getProfile().initializeGlobalProperty(CELL_ATTR);
      getProfile().initializeGlobalProperty(NODE_ATTR);
      getProfile().initializeGlobalProperty(SERVER_ATTR);
   }

   /** The deployment target cell */
   public void setCell(String cell)
   {
      getProfile().addGlobalProperty(CELL_ATTR,cell);
   }

   /** The deployment target node */
   public void setNode(String node)
   {
      getProfile().addGlobalProperty(NODE_ATTR,node);
   }

   /** The deployment target server */
   public void setServer(String server)
   {
      getProfile().addGlobalProperty(SERVER_ATTR,server);
   }

}
