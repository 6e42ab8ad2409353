/*
 * Prints each bean property to standard output, to show what the Ant task passed in. A plain
 * property prints as name="value". An iterative property prints its name, then one tab-indented
 * key="value" line for each key of each of its elements.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.Enumeration;

import org.apache.tools.ant.Project;

/**
 * Admin Bean used for testing the custom ant task code.
 */
public class TestAdminBeanImpl implements AdminBean {

    /**
     * Just prints out the properties passed in the bean.
     */
    @Override
    public void execute(final ConnectionHelper ch, final BeanProperties props) {

        final Enumeration e = props.propertyNames();
        while (e.hasMoreElements()) {
            final String propName = (String) e.nextElement();
            // isIterative picks the format: iterative properties are walked with a
            // PropertyIterator, whose getKeyIterator gives the keys of the current element.
            if (props.isIterative(propName)) {
                System.out.println(propName + ":");
                final BeanProperties.PropertyIterator i = props.getPropertyIterator(propName);
                while (i.hasMoreElements()) {
                    final BeanProperties.KeyIterator ki = i.getKeyIterator();
                    while (ki.hasMoreElements()) {
                        final String key = ki.getKey();
                        final String value = ki.getValue();
                        System.out.println("\t" + key + "=\"" + value + "\"");
                        // The key iterator moves on only through this explicit next call, made
                        // after the current key and value have been read.
                        ki.next();
                    }
                    // The property iterator likewise moves on only here, after every key of the
                    // current element has been printed.
                    i.next();
                }
            } else {
                System.out.println(propName + "=\"" + props.getProperty(propName) + "\"");
            }
        }
    }

    @Override
    public void setProject(final Project project) {
        // Ignore
    }

}
