/* Stand-in support: says where the stand-ins keep their state (a directory laid out like a server profile). Not the product's code. */
package standin;

import java.io.File;

/**
 * The stand-ins' profile directory. It is named by the system property {@code standin.profile},
 * else by the environment variable {@code STANDIN_PROFILE}; there is no fixed default. It is read
 * on every call, so a JVM that runs several builds on different profile copies can switch between
 * them by changing the property.
 */
public final class StandInProfile {
    public static final String PROPERTY = "standin.profile";
    public static final String ENVIRONMENT = "STANDIN_PROFILE";

    private StandInProfile() {
    }

    public static File dir() {
        String dir = System.getProperty(PROPERTY);
        if (dir == null || dir.trim().isEmpty()) {
            dir = System.getenv(ENVIRONMENT);
        }
        if (dir == null || dir.trim().isEmpty()) {
            throw new IllegalStateException("The stand-ins' profile directory is not set: set the system property "
                    + PROPERTY + " or the environment variable " + ENVIRONMENT
                    + " to a directory laid out like a server profile (a copy of stubs/seed-profile).");
        }
        return new File(dir.trim()).getAbsoluteFile();
    }
}
