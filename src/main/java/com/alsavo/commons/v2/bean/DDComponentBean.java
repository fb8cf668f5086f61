package com.alsavo.commons.v2.bean;

import java.io.Serializable;

/**
 * The data of a page component, handed to its extension widgets.
 */
public class DDComponentBean implements Serializable {
}
