/* Stand-in for Stetho (com.facebook.stetho:stetho, not served here): the WebKit inspector module source, empty. */
package com.facebook.stetho;

/**
 * Empty here; Stetho's InspectorModulesProvider declares get(), which returns the modules.
 */
public interface InspectorModulesProvider {
}
