/*
 * Logs a DynamicProfile through the Ant task. Global attributes come first, then each instance
 * key's value for every property set, with values formatted by this visitor appending to the
 * shared buffer.
 */
package com.ibm.wplc.deploy.tasks.utils;

import java.util.Iterator;
import java.util.Vector;

import org.apache.tools.ant.Task;

public class WsAdminTaskLogger extends BaseAdminTaskLogger
{

    public WsAdminTaskLogger( Task t )
    {
        super( t );
    }


    public void visitDynamicProfile( DynamicProfile dp )
    {
        //  Print out global attribute settings.
        printGlobalAttributes( dp );

        Vector instanceKeys = dp.getInstanceKeys();
        // With no instance keys, only the global attributes are logged.
        if( instanceKeys.size() > 0 )
        {
            dp.loadDefaultPropertySet();
            // More than one set means the first is the default, and loadNextPropertySet walks the
            // rest, so a count of 3 logs "Set 1 of 2" and "Set 2 of 2".
            if( dp.getPropertySetCount() > 1 )
            {
                //  Print out instance attributes.
                int i=1;
                while( dp.loadNextPropertySet() )
                {
                    task.log( "" );
                    task.log( "  Instance attributes (Set "+ i++ +" of "+ (dp.getPropertySetCount()-1) +"):" );

                    for( Iterator j=instanceKeys.iterator(); j.hasNext(); )
                    {
                        String newKey = (String) j.next();
                        ProfileValue pv = dp.getInstanceProperty( newKey );

                        // The buffer is reused for every line and must be cleared before each one
                        // is built.
                        buffer.setLength( 0 );
                        buffer.append( "    " ).append( newKey );

                        ProfileValue value = dp.getInstanceProperty( newKey );
                        // OptionList values write their own layout, so only other values get a
                        // name=value separator.
                        if( ! (value instanceof OptionList) )
                        {
                            buffer.append( '=' );
                        }

                        //  append the value
                        value.accept( this, pv );

                        task.log( buffer.toString() );
                    }
                }

            }
            else
            {
                //  This property set is the global settings.
                task.log( "  Instance attributes (Set 1 of 1):" );
                // Only the default set exists, so each key is logged once and its value is visited
                // with a NullValue key.
                for( Iterator j=instanceKeys.iterator(); j.hasNext(); )
                {
                    String newKey = (String) j.next();

                    buffer.setLength( 0 );
                    buffer.append( "    " ).append( newKey );

                    ProfileValue value = dp.getInstanceProperty( newKey );
                    if( ! (value instanceof OptionList) )
                    {
                        buffer.append( '=' );
                    }

                    //  append the value
                    value.accept( this, new NullValue() );

                    task.log( buffer.toString() );
                }
            }
        }
    }
}
