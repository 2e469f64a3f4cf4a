/* Stand-in for Stetho (com.facebook.stetho:stetho, not served here): the dumpapp plugin source, empty. */
package com.facebook.stetho;

/**
 * Empty here; Stetho's DumperPluginsProvider declares get(), which returns the plugins.
 */
public interface DumperPluginsProvider {
}
