/*
 * Declares an empty class with no fields or methods.
 */
package com.belralix.uscan.control.activity;

public class GlobalListModulesDisplay {
}
