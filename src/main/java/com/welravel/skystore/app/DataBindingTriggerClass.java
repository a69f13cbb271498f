package com.welravel.skystore.app;

/**
 * A trigger class to force Data Binding to generate binders for data binding layouts.
 */
public class DataBindingTriggerClass {
}
