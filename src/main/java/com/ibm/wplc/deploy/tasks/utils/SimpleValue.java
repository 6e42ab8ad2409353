/*
 * Wraps one string value of a profile, which visitors receive through visitSimpleValue.
 */
package com.ibm.wplc.deploy.tasks.utils;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class SimpleValue implements OptionValue
{
    String value = null;

    public SimpleValue( String simpleValue )
    {
        value = simpleValue;
    }

    public void accept( ProfileValueVisitor v, ProfileValue key ) throws BuildException
    {
        v.visitSimpleValue( this );
    }

    public void resolveProperties( Project project )
    {
        // Expands ${...} references from the Ant project's properties and keeps the expanded text
        // in place of the old value.
        value = project.replaceProperties( value );
    }


    public String toString()
    {
        return value;
    }

}
