/*
 * Declares one no-argument callback method, onSlyShLogout, for implementers to react to.
 */
package com.peltelio.yidaocar.logout;

public interface LogoutListener {
    public void onSlyShLogout();
}
