/*
 * Collects the settings for creating an application and rewrites the EAR's context root while its
 * instance attributes are validated. validateInstanceAttributes requires earfile to name an
 * existing file or directory. When the profile holds a contextroot instance property, updateEar
 * takes one of two paths. For a directory it edits META-INF/application.xml in place. For an
 * archive it copies every entry into the config work dir and swaps in the edited application.xml.
 * earfile is then pointed at the result. updateApplicationXML finds the first module with a web
 * child, replaces the text of its context-root, and writes the document back as indented UTF-8.
 */
package com.ibm.wplc.deploy.tasks;

import com.ibm.wplc.deploy.tasks.interfaces.EarCreateInstanceInterface;
import com.ibm.wplc.deploy.tasks.typedefs.Option;
import com.ibm.wplc.deploy.tasks.utils.OptionList;
import com.ibm.wplc.deploy.tasks.utils.OptionValue;
import com.ibm.wplc.deploy.tasks.utils.XMLHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Creates an enterprise application from an EAR file or directory, optionally setting the context root of
 * its web module in META-INF/application.xml first.
 * 
 * @ant.task category="websphere"
 */
public class EarCreate extends EarModify implements EarCreateInstanceInterface
{
   /**
    * These tag names walk application/module/web/context-root; the first module element with a web
    * child is used.
    */
   private final static String CONTEXT_ROOT_TAG                  = "context-root";
   /**
    * Compared exactly against each archive entry name. It is also used as the relative path under
    * the EAR directory and under the work dir.
    */
   private final static String META_INF_APPLICATION_XML_ENTRY    = "META-INF/application.xml";
   private final static String MODULE_TAG                        = "module";
   private final static String WEB_TAG                           = "web";

   /**
    * The parent constructors run first, so the attribute list, classloadermode and startingweight
    * are registered before these. cell, node and server go in as global properties; contextroot
    * and cluster go in as instance properties.
    */
   public EarCreate()
   {
      getProfile().initializeGlobalProperty("cell");
      getProfile().initializeGlobalProperty("node");
      getProfile().initializeGlobalProperty("server");
      getProfile().initializeInstanceProperty("contextroot");
      getProfile().initializeInstanceProperty("cluster");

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
      // Property references in the value are resolved against the current project. The option is
      // then added to the profile's shared option list, the one the constructor created.
      OptionValue optionValue = option.getValue();
      optionValue.resolveProperties(getProject());
      OptionList.getOptions(getProfile()).addOption(option.getKey(), optionValue, true);
   }

   /**
    * @see com.ibm.wplc.deploy.tasks.AbstractBaseWsAdminWrapperTask#getInstanceInterface()
    */
   public Class getInstanceInterface()
   {
      // Replaces the interface EarModify returns with the create-specific one.
      return EarCreateInstanceInterface.class;
   }

   /** @ant.required  */
   public void setCell(String cellName)
   {
      getProfile().addGlobalProperty("cell", cellName);
   }

   public void setCluster(String clusterName)
   {
      getProfile().addInstanceProperty("cluster", clusterName);
   }

   /** @ant.required  */
   public void setContextroot(String contextroot)
   {
      getProfile().addInstanceProperty("contextroot", contextroot);
   }

   /** @ant.required  */
   public void setEarfile(String earfile)
   {
      getProfile().addInstanceProperty("earfile", earfile);
   }

   /** @ant.required  */
   public void setNode(String nodeName)
   {
      getProfile().addGlobalProperty("node", nodeName);
   }

   /** @ant.required  */
   public void setServer(String serverName)
   {
      getProfile().addGlobalProperty("server", serverName);
   }


   /**
    * The file is read fully and its stream closed before the same file is overwritten through a
    * FileWriter. A fresh stream over the rewritten file is returned so the caller can copy the new
    * bytes into the archive.
    */
   private FileInputStream updateApplicationXML(File currentFile) throws IOException
   {
      FileInputStream fis = new FileInputStream(currentFile);
      Document appDoc = XMLHelper.getDocument(fis, true);
      fis.close();

      Element _rootElement = appDoc.getDocumentElement();
      NodeList _modules    = _rootElement.getElementsByTagName(MODULE_TAG);
      // If no module has a web child, _web is null and appending context-root fails.
      Element _web         = null;
      // Stops at the first module that has a web child. Example: with modules [ejb, web], i=0
      // leaves _web null and i=1 sets it, which ends the loop.
      for (int i = 0; _web == null && i < _modules.getLength(); i++)
      {
         _web = XMLHelper.findChildElement((Element) _modules.item(i), WEB_TAG);
      }
      Element _context_root = XMLHelper.findChildElement(_web, CONTEXT_ROOT_TAG);

      // An existing context-root element is reused; one is created only when the web element has
      // none.
      if (_context_root == null)
      {
         _context_root = appDoc.createElement(CONTEXT_ROOT_TAG);
         _web.appendChild(_context_root);
      }
      // Clearing the old children first leaves the element with only the new text. Example: '/old'
      // becomes '/new' rather than '/old/new'.
      XMLHelper.removeChildren(_context_root);



      Text _new_context_root_node =
            appDoc.createTextNode(getProfile().getInstanceProperty("contextroot", true).toString());
      _context_root.appendChild(_new_context_root_node);

      // Uses UTF-8 encoding, indenting by two and keeping empty attributes, and writes over the
      // same file the document was read from.
      OutputFormat format = new OutputFormat(appDoc, "UTF-8",true);
      format.setIndent(2);
      format.setPreserveEmptyAttributes(true);
      FileWriter writer = new FileWriter(currentFile);
      XMLSerializer serializer = new XMLSerializer(writer, format);
      serializer.asDOMSerializer();
      Element main = appDoc.getDocumentElement();
      if (main != null)
      {
         serializer.serialize(main);
      }

      writer.close();
      return new FileInputStream(currentFile);
   }

   /**
    * A regular file is handled as an archive. Anything else, which validation has already ensured
    * is a directory, is edited in place.
    */
   private File updateEar(final File earFile)
   {
      if (earFile.isFile())
      {
         return updateEarFile(earFile);
      }
      else
      {
         return updateEarDirectory(earFile);
      }

   }


   private File updateEarDirectory(final File earFile)
   {
      // The directory's own application.xml is overwritten, so the directory itself is returned as
      // the EAR location.
      File _app_xml = new File(earFile.getAbsoluteFile()+ "/" + META_INF_APPLICATION_XML_ENTRY);

      try
      {
         updateApplicationXML(_app_xml);
         return earFile;
      }
      catch (Exception e)
      {
         throw new BuildException(e.getCause());
      }
   }


   private File updateEarFile(final File earFile)
   {
      // The output archive keeps the input's name inside the work dir. The path is joined by plain
      // concatenation, so getConfigWorkDir must end with a separator.
      File modifiedEar = new File(getConfigWorkDir() + earFile.getName());
      try
      {

         ZipInputStream zin = new ZipInputStream(new FileInputStream(earFile));
         ZipOutputStream out = new ZipOutputStream(new FileOutputStream(modifiedEar));

         ZipEntry entry = zin.getNextEntry();
         while (entry != null)
         {
            // is reads from zin for every entry except application.xml, where it reads the
            // rewritten file. Data is moved in chunks of 1024 bytes.
            byte[] buffer = new byte[1024];
            InputStream is = zin;
            String name = entry.getName();
            if (name.equals(META_INF_APPLICATION_XML_ENTRY))
            {

               // application.xml is first extracted to the work dir under its entry path, so it
               // can be edited as a file. The META-INF directory is created there if missing.
               File modifiedFile = new File(getConfigWorkDir() + name) ;
               File parentDirectory = new File(modifiedFile.getParent());
               if (!parentDirectory.exists())
               {
                  parentDirectory.mkdirs();
               }

               FileOutputStream fos = new FileOutputStream(modifiedFile);

               // zin.read returns -1 at the end of the current entry, not of the whole archive, so
               // only this entry's bytes are extracted.
               for (int bytesRead = zin.read(buffer, 0, 1024); bytesRead > -1; bytesRead = zin.read(buffer, 0, 1024))
               {

                  fos.write(buffer, 0, bytesRead);

               }

               fos.close();
               is = updateApplicationXML(modifiedFile);
               // A fresh entry built from the name alone carries none of the original's sizes. Its
               // size is then set from what the rewritten file's stream reports as available.
               entry = new ZipEntry(entry.getName());
               entry.setSize(is.available());

            }
            // For all other entries a copy of the original entry goes out, without the compressed
            // size, which recompressing may change, and the data is read straight from zin.
            entry = new ZipEntry(entry);
            entry.setCompressedSize(-1);
            out.putNextEntry(entry);
            for (int bytesRead = is.read(buffer, 0, 1024); bytesRead > -1; bytesRead = is.read(buffer, 0, 1024))
            {
               out.write(buffer, 0, bytesRead);
            }

            // Closing the entry on zin moves it past any unread data, ready for getNextEntry.
            zin.closeEntry();
            out.closeEntry();
            entry = zin.getNextEntry();
         }

         zin.close();
         out.close();
         // The caller stores this path as the new earfile.
         return modifiedEar;
      }
      catch (Exception e)
      {
         throw new BuildException(e.getCause());
      }

   }

   /**
    * Performs basic validation of attributes
    */
   @Override
   protected void validateInstanceAttributes() throws BuildException
   {
      // earfile must be present before it is read as a path.
      requireAttribute("earfile");

      File ear = new File (getProfile().getInstanceProperty("earfile").toString()) ;

      // The EAR is rewritten only when the path exists, and this happens during validation, before
      // any wsadmin work.
      if (ear.isFile() || ear.isDirectory())
      {
         if (getProfile().containsInstanceProperty("contextroot"))
         {

            // Replaces earfile with the absolute path of the result. For a directory that is the
            // same directory; for an archive it is the copy. Example: /in/app.ear becomes the work
            // dir path followed by app.ear.
            getProfile().addInstanceProperty("earfile", updateEar(ear).getAbsolutePath(), true);
         }


      }
      else
      {
         throw new BuildException(ear.getAbsolutePath() + " is not a file or directory.");
      }
      // The parent's appname check runs after the EAR update, so a missing appname is reported
      // only after the archive has been rewritten.
      super.validateInstanceAttributes();
   }

}
