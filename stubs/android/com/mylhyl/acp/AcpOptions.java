/* Stand-in for the Acp runtime-permission library (com.mylhyl:acp, not served by Maven Central): request options. */
package com.mylhyl.acp;

public class AcpOptions {

    private final String[] permissions;

    private AcpOptions(Builder builder) {
        this.permissions = builder.permissions.clone();
    }

    String[] getPermissions() {
        return permissions.clone();
    }

    /**
     * Permissions only; the library's Builder also sets rationale and denied-dialog texts.
     */
    public static class Builder {

        private String[] permissions = new String[0];

        public Builder() {
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions == null ? new String[0] : permissions.clone();
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(this);
        }
    }
}
