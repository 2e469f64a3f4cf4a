/* Stand-in for the Acp runtime-permission library (com.mylhyl:acp, not served by Maven Central): result callback. */
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {

    /** Every requested permission is granted. */
    void onGranted();

    /** At least one requested permission is not granted; the list holds those that are not. */
    void onDenied(List<String> permissions);
}
