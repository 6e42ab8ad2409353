package com.ibm.wplc.deploy.tasks.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 *  InvocationHandler that forwards calls to a wrapped task object under a given property set.
 */
public class ResourceHandler implements InvocationHandler
{

    private DynamicProfile profile = null;
    private int index = 0;
    private Object realTask = null;

    /**
     *  Instantiates a new ResourceHandler to invoke wrapped methods.
     */
    public ResourceHandler(Object realTask, DynamicProfile profile, int index)
    {
        this.realTask = realTask;
        this.profile = profile;
        this.index = index;
    }


    /**
     *  Invokes a method on the wrapped task object.
     */
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
    {
        Object rval = null;

        //  which method is this?  Get the Method object for the real task class.
        Method realMethod = null;

        // construct list of argument Class objects (args is null for no-argument methods)
        int argCount = (args == null) ? 0 : args.length;
        Class argTypes[] = new Class[argCount];
        for( int j=0; j < argCount; j++ )
        {
            argTypes[j] = args[j].getClass();
        }
        // The lookup uses the runtime classes of the arguments, so it needs an exact public
        // signature match: a null argument throws NullPointerException, and a method declared with
        // a supertype or primitive parameter is not found.
        realMethod = realTask.getClass().getMethod( m.getName(), argTypes );

        //  Set profile property set index and invoke method.  Reset property set index.
        int oldIndex = profile.getCurrentPropertySet();
        // Calls run with this handler's property set selected and then restore the previous one.
        // If the invoked method throws, the old index is not restored.
        profile.setCurrentPropertySet( index );
        // Exceptions from the real method arrive wrapped in InvocationTargetException.
        rval = realMethod.invoke( realTask, args );
        profile.setCurrentPropertySet( oldIndex );

        return rval;
    }

}
