// Stand-in for WebLogic's client naming factory, which core.properties names for ServiceLocatorWL:
// it hands on to simple-jndi, which serves the DataSources of stubs/jndi. Tests and example only.
package weblogic.jndi;

import org.osjava.sj.SimpleJndiContextFactory;

/**
 * Serves local simple-jndi files, unlike WebLogic's factory, which contacts a server.
 */
public class WLInitialContextFactory extends SimpleJndiContextFactory {
}
