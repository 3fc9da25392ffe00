/*
 * Stand-in for the Tencent statistics SDK's per-kind settings holder: a kind number.
 */
package com.tencent.b;

class d {
    final int kind;

    d(int kind) {
        this.kind = kind;
    }
}
