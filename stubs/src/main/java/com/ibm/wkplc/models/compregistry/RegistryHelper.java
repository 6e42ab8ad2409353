/* Stand-in for the portal engine's component registry helper: reads and sets a task's status in a registry read by GenerateNodeRegistryXML. Not the product's code. */
package com.ibm.wkplc.models.compregistry;

import com.ibm.websphere.models.config.nodecompregistry.NodeCompRegistryCollection;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RegistryHelper {
    /** The status of the component's task; empty if the registry has no such task. */
    public static String getComponentStatus(NodeCompRegistryCollection registry, String component, String task) {
        Element entry = find(registry, component, task);
        return entry == null ? "" : entry.getAttribute("status");
    }

    /** Sets the status of the component's task; false if the registry has no such task. */
    public static boolean updateComponentStatus(NodeCompRegistryCollection registry, String component, String task,
            String status) {
        Element entry = find(registry, component, task);
        if (entry == null) {
            return false;
        }
        entry.setAttribute("status", status);
        return true;
    }

    private static Element find(NodeCompRegistryCollection registry, String component, String task) {
        NodeList components = registry.getDocument().getElementsByTagName("component");
        for (int i = 0; i < components.getLength(); i++) {
            Element c = (Element) components.item(i);
            if (!c.getAttribute("name").equals(component)) {
                continue;
            }
            NodeList tasks = c.getElementsByTagName("task");
            for (int j = 0; j < tasks.getLength(); j++) {
                if (((Element) tasks.item(j)).getAttribute("name").equals(task)) {
                    return (Element) tasks.item(j);
                }
            }
        }
        return null;
    }
}
