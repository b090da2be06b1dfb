// Stand-in for the virus engine (not served): the verdicts of one scan (the local check's are index-aligned with its input).
package com.c.a.a;

import java.util.List;

import com.c.a.b.b_2;

public class f {
    private final boolean success;
    private final List<b_2> list;

    public f(boolean success, List<b_2> list) {
        this.success = success;
        this.list = list;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<b_2> getList() {
        return list;
    }
}
