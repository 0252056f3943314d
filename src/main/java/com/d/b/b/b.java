package com.d.b.b;

public interface b{

    /**
     * Nested marker interfaces that all share the single file-taking method inherited from c.
     */
    interface a_2{
        interface a_3 extends b_2{

        }

        interface d extends b_2{

        }

        interface c extends b_2{

        }

        interface b_2 extends com.d.b.b.c{

        }
    }

}
