// Stand-in for Play services' internal qq: the interface of one mixing round over shared state
// (rm, sf and sg in src/ implement it).
package com.google.android.gms.internal;

interface qq {
    void a(byte[] in, byte[] out);
}
