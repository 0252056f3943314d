package com.d.b.b;

import java.io.File;

public interface c{
    /**
     * Takes a file and returns the typed a_2 result that b_2 and its subinterfaces inherit.
     */
    com.koushikdutta.ion.future.ResponseFuture<File> b(File file);
}
