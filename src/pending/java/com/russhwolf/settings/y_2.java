/*
 * Holds a source, store, key and case index; invoke passes the first three unchanged to one of six
 * static E_2 methods chosen by t.
 */
package com.russhwolf.settings;

public final class y_2 implements G4.a_2 {
    public final int t;
    public final G4.l_2 X;
    public final E_2 Y;
    public final String Z;

    public y_2(G4.l_2 source, E_2 store, String key, int caseIndex) {
        t = caseIndex; X = source;
        Y = store; Z = key;
    }

    @Override
    public final Object invoke() {
        // Any t outside 0 to 4 falls to the default call.
        switch (t) {
            case 0:  return E_2.x(X, Y, Z);
            case 1:  return E_2.z(X, Y, Z);
            case 2:  return E_2.E(X, Y, Z);
            case 3:  return E_2.I(X, Y, Z);
            case 4:  return E_2.y(X, Y, Z);
            default: return E_2.B(X, Y, Z);
        }
    }
}
