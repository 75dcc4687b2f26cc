/*
 * Empty public class with no fields, methods or behaviour.
 */
package com.cynonex.kmanager.util.hook;

public class AsmMethodOpcodes {
}
