/* Stand-in for the application server's default binding preferences. Not the product's code. */
package com.ibm.ws.management.application.dfltbndngs;

import java.util.Properties;

public class Preferences extends Properties {
}
