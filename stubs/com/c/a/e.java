// Stands in for the colour picker library's on-colour-selected listener (not served), under its decompiled name.
package com.c.a;

public interface e {
    void a(int selectedColor);
}
