// Stand-in for the Geetest OneLogin SDK (com.geetest.onelogin), written for this project.
package com.geetest.onelogin.config;

/** Status bar icon style of the sign-in page. */
public enum UserInterfaceStyle {
    LIGHT, DARK
}
