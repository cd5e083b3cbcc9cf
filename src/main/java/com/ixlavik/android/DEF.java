/*
 * A compile-time constant: code that reads it has the value inlined, so changing it requires
 * recompiling that code.
 */
package com.ixlavik.android;

/**
 * Order flags. createOrder's orders are not quick orders: the game pays them later.
 */
public class DEF {
    public static final boolean isQUICKORDER = false;
}
