/*
 * An empty package-private class with no fields or methods.
 */
package com.ibm.wplc.deploy.tasks.utils;

class BeanProperties$1 {}
