/*
 * Runnable that passes its stored X and Y to one static method of the e_2 in this package, chosen
 * by t at construction: 0 calls d, 1 calls g, 2 calls a, 3 calls c, and any other value calls e. Y
 * is typed as the e_2 from the operation subpackage, not this package's e_2.
 */
package com.dortatia.sqflite;

public final class b_2 implements Runnable {
    public final com.dortatia.sqflite.operation.e_2 Y;
    public final e_2 X;
    public final int t;

    public b_2(e_2 target, com.dortatia.sqflite.operation.e_2 operation, int i) {
        this.t = i;
        this.X = target;
        this.Y = operation;
    }

    @Override
    public final void run() {
        switch (this.t) {
            case 0:
                e_2.d(this.X, this.Y);
                return;
            case 1:
                e_2.g(this.X, this.Y);
                return;
            case 2:
                e_2.a(this.X, this.Y);
                return;
            case 3:
                e_2.c(this.X, this.Y);
                return;
            default:
                e_2.e(this.X, this.Y);
                return;
        }
    }
}
