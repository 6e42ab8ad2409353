/* Stand-in for the application server's configuration session: names a workspace of the configuration service stand-in. Not the product's code. */
package com.ibm.websphere.management;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A configuration workspace. Changes made through a session are seen through it at once, written
 * by ConfigService.save and dropped by ConfigService.discard. Two sessions are the same workspace
 * when their ids are equal.
 */
public class Session implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis());

    private final long id;

    public Session() {
        this.id = NEXT.incrementAndGet();
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Session && ((Session) other).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "Session[" + id + "]";
    }
}
