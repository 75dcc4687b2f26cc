// Stand-in for the Geetest OneLogin SDK (com.geetest.onelogin), written for this project.
package com.geetest.onelogin.config;

/** How the agreement line shakes when sign-in is tapped without ticking it. */
public enum ProtocolShakeStyle {
    NONE, SHAKE_HORIZONTAL
}
