// Stands in for the colour picker library's wheel-type holder (not served), under its decompiled name.
package com.c.a;

public class c_2 {

    public enum a {
        FLOWER, CIRCLE
    }
}
