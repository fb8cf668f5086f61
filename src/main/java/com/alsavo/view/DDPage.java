package com.alsavo.view;

/**
 * A page of the app, as the modules are told about it.
 */
public interface DDPage {
}
