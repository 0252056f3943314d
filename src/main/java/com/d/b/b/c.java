package com.d.b.b;

import java.io.File;

public interface c{
    /**
     * Takes a file and returns the typed a_2 result that b_2 and its subinterfaces inherit.
     */
    com.d.b.e.a_2<File> b(File file);
}
