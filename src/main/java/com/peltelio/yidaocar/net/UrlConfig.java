/*
 * Builds the server base address and, from it, the address of the registration agreement page.
 */
package com.peltelio.yidaocar.net;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.system.AppState;

public class UrlConfig {
	private final static String domain = "app.example";
	private final static String testDomain = "dev.example";
	private final static String localDomain = "203.0.113.10";

	public static String buildBaseUrl() {

		StringBuilder builder = new StringBuilder();
		if (domain.equals(testDomain)) {
            builder.append("http://").append(testDomain);
        } else if(domain.equals(localDomain) ){

        } else {
            builder.append("http://").append(AppState.context.getString(R.string.server_address));
        }
		return builder.toString();
	}

	public static String buildRegisterAgreementUrl() {
		return buildBaseUrl() + "/agreement/register.html";
	}

}
