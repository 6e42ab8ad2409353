/* Stand-in for the application server's admin command framework: one admin command. Not the product's code. */
package com.ibm.websphere.management.cmdframework;

import com.ibm.websphere.management.Session;

import java.util.Collection;
import java.util.Locale;

import javax.management.ObjectName;

public interface AdminCommand {
    void setConfigSession(Session session);

    void setLocale(Locale locale);

    void setParameter(String name, Object value) throws InvalidParameterValueException, InvalidParameterNameException;

    Object getParameter(String name) throws InvalidParameterNameException;

    void execute();

    Collection getResult();

    void setTargetObject(ObjectName target);

    CommandResult getCommandResult();
}
