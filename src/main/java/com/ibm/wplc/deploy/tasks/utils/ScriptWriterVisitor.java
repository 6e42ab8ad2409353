/*
 * Base for visitors that write a script file. initialize opens a buffered writer on the file,
 * subclasses emit text through print, println and flush, and complete closes it, so initialize
 * must run before any other call.
 */
package com.ibm.wplc.deploy.tasks.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.tools.ant.BuildException;

public abstract class ScriptWriterVisitor implements ProfileValueVisitor
{
    private PrintWriter pw = null;
    private File handle = null;

    public ScriptWriterVisitor( File script )
    {
        handle = script;
    }

    public void complete()
    {
        pw.close();
    }

    protected void flush()
    {
        pw.flush();
    }

    public void initialize()
    {
        try {
            // FileWriter replaces any existing content, and an open failure becomes a
            // BuildException.
            pw = new PrintWriter( new BufferedWriter( new FileWriter( handle ) ) );
        } catch (IOException exc) {
            throw new BuildException( exc );
        }

    }

    protected void print( char msg )
    {
        pw.print( msg );
    }

    protected void print( String msg )
    {
        pw.print( msg );
    }

    protected void println()
    {
        pw.println();
    }
}
