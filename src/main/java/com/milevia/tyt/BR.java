/*
 * Fixed int ids for the binding variables; bindings compare against these, and the mapper turns
 * them back into names.
 */
package com.milevia.tyt;

// 绑定变量的 id
public class BR {
    public static final int _all = 0;

    public static final int model = 1;

    public static final int title = 2;
}
