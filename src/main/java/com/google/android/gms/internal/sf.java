/*
 * Runs one fixed, straight-line network of bitwise AND, OR, XOR and AND-NOT steps over the fields
 * of the qb object given to the constructor, rewriting many of those fields in place. Nothing
 * branches: each call executes every assignment once, top to bottom, so the outcome depends only
 * on the field values at entry. Fields play two roles: some, such as h, z, L, c or I, are
 * long-lived values that receive XOR updates, while others are scratch slots reused many times for
 * intermediates, so statement order carries the meaning. Only bitwise operators appear, so each
 * bit position of the fields is an independent lane with no carries between positions.
 */
package com.google.android.gms.internal;

final class sf implements qq {
    /**
     * The one object every statement reads and writes; sf keeps no state of its own, so two sf
     * instances built on the same qb operate on identical fields.
     */
    private qb a;

    /**
     * Stores the reference without copying, so every write made by a() is visible to whoever else
     * holds this object; a null argument is accepted here but makes the first field access in a()
     * throw NullPointerException.
     */
    sf(qb state) {
        this.a = state;
    }

    /**
     * Neither array is dereferenced, so null or empty arrays behave exactly like full ones and
     * nothing is written to out. Everything the call produces stays in the fields of a, and many
     * inputs are also outputs, so a second call applies the network again to the updated fields
     * rather than reproducing the first result.
     */
    @Override
    public final void a(byte[] in, byte[] out) {
        // Bit-sliced boolean circuit that updates the shared state in place; the arguments are unused.
        this.a.bo = this.a.D & ~this.a.T;
        this.a.bT = this.a.bo ^ this.a.bT;
        this.a.bo = this.a.ab | this.a.T;
        this.a.bo = this.a.aZ ^ this.a.bo;
        // aK keeps T xor D untouched until it is later combined with L, bz, h and bQ to build the
        // term that updates w, so nothing in between may assign aK.
        this.a.aK = this.a.T ^ this.a.D;
        this.a.bL = this.a.aK ^ this.a.ab;
        this.a.az = this.a.aK & ~this.a.ab;
        // bJ = T and D is a long-lived temporary: it is read throughout the next block and again
        // when it is combined with L and bj, and nothing assigns it before that point.
        this.a.bJ = this.a.T & this.a.D;
        // These two steps leave bK = bJ and ab: bJ and-not ab, xored back into bJ, keeps only the
        // bits where ab is set. Example with bJ=1: ab=1 gives 0, then 1 xor 0 = 1; ab=0 gives 1,
        // then 1 xor 1 = 0.
        this.a.bK = this.a.bJ & ~this.a.ab;
        this.a.bK = this.a.bJ ^ this.a.bK;
        // cd and bi both start as ab or bJ; bi recomputes it because cd has already been xored
        // with aZ by the time bi is formed.
        this.a.cd = this.a.ab | this.a.bJ;
        this.a.cd = this.a.aZ ^ this.a.cd;
        this.a.bi = this.a.ab | this.a.bJ;
        // Since bJ is T and D, not-bJ and D reduces to D and-not T, the same value bo held at the
        // start; for D=1, T=1 it gives 0, and for D=1, T=0 it gives 1.
        this.a.ba = ~this.a.bJ & this.a.D;
        this.a.ap = this.a.ab | this.a.ba;
        this.a.ap = this.a.aZ ^ this.a.ap;
        this.a.ci = this.a.bJ & ~this.a.ab;
        this.a.ci = this.a.T ^ this.a.ci;
        this.a.bz = this.a.bJ & ~this.a.ab;
        this.a.bz = this.a.D ^ this.a.bz;
        // aE and, just below, au are read before they are assigned, so their values at entry are
        // inputs; moving any later assignment to them above these reads would change the result.
        this.a.aE = this.a.aE & ~this.a.I;
        this.a.aE = this.a.aV ^ this.a.aE;
        this.a.au = this.a.I | this.a.au;
        this.a.au = this.a.aW ^ this.a.au;
        this.a.au = this.a.Y & ~this.a.au;
        this.a.au = this.a.aE ^ this.a.au;
        // First of two XOR updates to h; every read of h between here and the second update sees
        // this intermediate value, not the entry value.
        this.a.h = this.a.au ^ this.a.h;
        this.a.au = this.a.A & this.a.I;
        this.a.au = this.a.c ^ this.a.au;
        // A chain of XORs passes each result into the next field, so z ends up xored with the
        // newly built au plus the old bD, av and aH; z then serves as a main operand for the
        // following block.
        this.a.bD = this.a.au ^ this.a.bD;
        this.a.av = this.a.bD ^ this.a.av;
        this.a.aH = this.a.av ^ this.a.aH;
        this.a.z = this.a.aH ^ this.a.z;
        this.a.aH = this.a.r & ~this.a.z;
        this.a.av = this.a.z | this.a.r;
        // bD = z or r, then xored with r, equals z and-not r: z=1, r=0 gives 1 xor 0 = 1; z=1, r=1
        // gives 1 xor 1 = 0; z=0 gives r xor r = 0. That term is then masked by H and by not-j.
        this.a.bD = this.a.z | this.a.r;
        this.a.bD = this.a.r ^ this.a.bD;
        this.a.bD = this.a.H & ~this.a.bD;
        this.a.bD = this.a.bD & ~this.a.j;
        // bc is combined with its own entry value and then left untouched until bZ is xored into
        // it on the way to the update of a.
        this.a.bc = this.a.z | this.a.bc;
        this.a.bn = this.a.bn & ~this.a.I;
        this.a.bn = this.a.bZ ^ this.a.bn;
        this.a.bC = this.a.bn ^ this.a.bC;
        // af is updated here and again much later; the masks built just below from af and P (bC,
        // bn, aW, bu, bI, ao) all use this first updated value.
        this.a.af = this.a.bC ^ this.a.af;
        this.a.bC = this.a.af & this.a.P;
        this.a.bR = this.a.bC ^ this.a.bR;
        this.a.bR = this.a.bR | this.a.d;
        this.a.bR = this.a.af ^ this.a.bR;
        // bn = bC xor (H and bC) keeps bC only where H is clear: bC=1, H=1 gives 0; bC=1, H=0
        // gives 1.
        this.a.bn = this.a.H & this.a.bC;
        this.a.bn = this.a.bC ^ this.a.bn;
        this.a.aY = this.a.bn ^ this.a.aY;
        this.a.aY = this.a.z | this.a.aY;
        // Because bC is af and P, P and-not bC reduces to P and-not af, the same value aW receives
        // a few statements later; for P=1, af=1 it yields 0.
        this.a.bn = this.a.P & ~this.a.bC;
        // bZ and au start from the same value, H and-not bn, then diverge: bZ keeps it until ao is
        // xored in, while au is immediately masked by d.
        this.a.bZ = this.a.H & ~this.a.bn;
        this.a.au = this.a.H & ~this.a.bn;
        this.a.au = this.a.d & ~this.a.au;
        this.a.aE = this.a.bn ^ this.a.H;
        this.a.aW = this.a.P & ~this.a.af;
        this.a.aW = this.a.H & this.a.aW;
        this.a.aV = this.a.d & ~this.a.aW;
        // bp first absorbs af into its entry value for the aw chain, then is reused below to hold
        // H and af.
        this.a.bp = this.a.af ^ this.a.bp;
        this.a.aw = this.a.bp | this.a.d;
        this.a.aw = this.a.z | this.a.aw;
        this.a.aw = this.a.bp ^ this.a.aw;
        this.a.aw = this.a.X | this.a.aw;
        this.a.bp = this.a.H & this.a.af;
        this.a.ae = this.a.bp & ~this.a.d;
        this.a.bu = this.a.af & ~this.a.P;
        this.a.bY = this.a.bu ^ this.a.bY;
        this.a.bu = this.a.d & this.a.bY;
        this.a.bu = this.a.z | this.a.bu;
        // bI = af or P is used twice: xored into the entry value of ao here, and later as a base
        // for aV and bu.
        this.a.bI = this.a.af | this.a.P;
        this.a.ao = this.a.bI ^ this.a.ao;
        this.a.au = this.a.ao ^ this.a.au;
        this.a.aY = this.a.au ^ this.a.aY;
        this.a.aV = this.a.bI ^ this.a.aV;
        this.a.aV = this.a.aV & ~this.a.z;
        this.a.au = this.a.d & ~this.a.af;
        // ao now takes af xor P; this value feeds aD, bN, bZ, bu and bO, so nothing before the bO
        // update may reassign it.
        this.a.ao = this.a.af ^ this.a.P;
        this.a.aD = this.a.H & this.a.ao;
        this.a.aD = this.a.bn ^ this.a.aD;
        this.a.aD = this.a.d & ~this.a.aD;
        this.a.aD = this.a.bp ^ this.a.aD;
        this.a.aD = this.a.aD & ~this.a.z;
        this.a.aD = this.a.ae ^ this.a.aD;
        this.a.aD = this.a.X | this.a.aD;
        this.a.aD = this.a.aY ^ this.a.aD;
        // bb takes the XOR of the whole aD chain; masks in the A block much later read bb, so this
        // update must come before them.
        this.a.bb = this.a.aD ^ this.a.bb;
        this.a.bN = this.a.ao ^ this.a.bN;
        this.a.bN = this.a.bN ^ this.a.d;
        this.a.bZ = this.a.ao ^ this.a.bZ;
        this.a.bZ = this.a.bZ & ~this.a.d;
        this.a.bZ = this.a.aE ^ this.a.bZ;
        this.a.bc = this.a.bZ ^ this.a.bc;
        this.a.bZ = this.a.d & this.a.ao;
        this.a.bZ = this.a.aE ^ this.a.bZ;
        this.a.aV = this.a.bZ ^ this.a.aV;
        this.a.bZ = this.a.H & this.a.ao;
        this.a.bZ = this.a.bC ^ this.a.bZ;
        this.a.bZ = this.a.bZ | this.a.d;
        this.a.bZ = this.a.bY ^ this.a.bZ;
        this.a.bu = this.a.bZ ^ this.a.bu;
        this.a.bu = this.a.bu & ~this.a.X;
        this.a.bu = this.a.bc ^ this.a.bu;
        // a is updated here; from this point every read of a (for bX, bs, aq, bg, bJ, cb and
        // others) sees the new value.
        this.a.a = this.a.bu ^ this.a.a;
        this.a.bu = this.a.H & ~this.a.ao;
        this.a.bu = this.a.bI ^ this.a.bu;
        this.a.bu = this.a.bu | this.a.d;
        this.a.bu = this.a.aW ^ this.a.bu;
        this.a.bu = this.a.bu & ~this.a.z;
        this.a.bu = this.a.bN ^ this.a.bu;
        this.a.aw = this.a.bu ^ this.a.aw;
        this.a.o = this.a.aw ^ this.a.o;
        this.a.bO = this.a.ao ^ this.a.bO;
        this.a.au = this.a.bO ^ this.a.au;
        this.a.au = this.a.z | this.a.au;
        this.a.au = this.a.bR ^ this.a.au;
        this.a.au = this.a.au | this.a.X;
        this.a.au = this.a.aV ^ this.a.au;
        // K is updated, and au is immediately reloaded with g or K; au then carries that value
        // untouched until it is combined with ah in the S block.
        this.a.K = this.a.au ^ this.a.K;
        this.a.au = this.a.g | this.a.K;
        this.a.ah = this.a.bA | this.a.ah;
        this.a.ah = this.a.s ^ this.a.ah;
        // W is xored with the ah chain and then acts as the shared mask for as, bU, bB, aP and
        // later bd, bh and bl, each of which combines W with its own entry value.
        this.a.W = this.a.ah ^ this.a.W;
        this.a.as = this.a.as & this.a.W;
        this.a.as = this.a.bt ^ this.a.as;
        this.a.bU = this.a.W & ~this.a.bU;
        this.a.bU = this.a.bs ^ this.a.bU;
        this.a.bU = this.a.bU & ~this.a.aI;
        this.a.bB = this.a.W & ~this.a.bB;
        this.a.bB = this.a.bX ^ this.a.bB;
        this.a.aP = this.a.W & ~this.a.aP;
        this.a.aP = this.a.bk ^ this.a.aP;
        this.a.aP = this.a.aI | this.a.aP;
        this.a.aP = this.a.as ^ this.a.aP;
        // First update of L; the following block derives many terms from this L, and a second XOR
        // into L comes much later.
        this.a.L = this.a.aP ^ this.a.L;
        this.a.aP = this.a.L | this.a.aZ;
        this.a.aP = this.a.cb ^ this.a.aP;
        this.a.aP = this.a.h & ~this.a.aP;
        this.a.bL = this.a.bL ^ this.a.L;
        this.a.cb = this.a.L & ~this.a.bQ;
        this.a.cb = this.a.bK ^ this.a.cb;
        this.a.as = this.a.cb & this.a.h;
        this.a.as = this.a.cb ^ this.a.as;
        this.a.as = this.a.aj & ~this.a.as;
        this.a.bi = this.a.L | this.a.bi;
        this.a.bi = this.a.az ^ this.a.bi;
        this.a.bi = this.a.h & this.a.bi;
        this.a.cd = this.a.cd & ~this.a.L;
        this.a.cd = this.a.aL ^ this.a.cd;
        this.a.cd = this.a.h & ~this.a.cd;
        this.a.bo = this.a.L & ~this.a.bo;
        this.a.bo = this.a.bQ ^ this.a.bo;
        this.a.cd = this.a.bo ^ this.a.cd;
        this.a.cc = this.a.cc & ~this.a.L;
        this.a.cc = this.a.ab ^ this.a.cc;
        this.a.aP = this.a.cc ^ this.a.aP;
        this.a.aP = this.a.aj & this.a.aP;
        this.a.bK = this.a.bK & ~this.a.L;
        this.a.bK = this.a.bJ ^ this.a.bK;
        this.a.bK = this.a.h & ~this.a.bK;
        this.a.bK = this.a.bL ^ this.a.bK;
        this.a.aP = this.a.bK ^ this.a.aP;
        // After c is updated, aP, bK and cc each get their own copy of bF or c because each is
        // altered differently later; bo is (c or bF) xor bF, which equals c and-not bF (c=1, bF=0
        // gives 1; bF=1 gives 0).
        this.a.c = this.a.aP ^ this.a.c;
        this.a.aP = this.a.bF | this.a.c;
        this.a.bK = this.a.bF | this.a.c;
        this.a.bL = this.a.bF & ~this.a.c;
        this.a.cc = this.a.bF | this.a.c;
        this.a.bo = this.a.c | this.a.bF;
        this.a.bo = this.a.bF ^ this.a.bo;
        // aZ has not been assigned since the start, so this still reads its entry value.
        this.a.aZ = this.a.L | this.a.aZ;
        this.a.aZ = this.a.bT ^ this.a.aZ;
        this.a.ap = this.a.L | this.a.ap;
        this.a.ap = this.a.bQ ^ this.a.ap;
        this.a.bi = this.a.ap ^ this.a.bi;
        this.a.ap = this.a.v & ~this.a.L;
        this.a.bQ = this.a.bQ & ~this.a.L;
        this.a.bQ = this.a.ci ^ this.a.bQ;
        // ci starts as L or f, and the and-not f two statements below turns it into L and-not f
        // (L=1, f=0 gives 1; f=1 gives 0), while bT and aL keep v and (L or f).
        this.a.ci = this.a.L | this.a.f;
        this.a.bT = this.a.v & this.a.ci;
        this.a.aL = this.a.v & this.a.ci;
        this.a.ci = this.a.ci & ~this.a.f;
        this.a.bT = this.a.ci ^ this.a.bT;
        this.a.bT = this.a.D & ~this.a.bT;

        this.a.ci = this.a.v & ~this.a.L;
        this.a.cb = this.a.v & this.a.L;
        this.a.bk = this.a.f & ~this.a.L;
        this.a.aL = this.a.bk ^ this.a.aL;
        this.a.aX = this.a.aL ^ this.a.aX;
        this.a.aX = this.a.aG & this.a.aX;

        this.a.bk = this.a.v & this.a.bk;
        this.a.bk = this.a.f ^ this.a.bk;
        this.a.aL = this.a.L & this.a.f;
        this.a.cb = this.a.aL ^ this.a.cb;
        this.a.cb = this.a.D & ~this.a.cb;
        this.a.cb = this.a.bk ^ this.a.cb;
        this.a.bX = this.a.v & this.a.aL;
        this.a.bX = this.a.D & ~this.a.bX;
        this.a.bX = this.a.bq ^ this.a.bX;
        this.a.aX = this.a.bX ^ this.a.aX;
        // bX must take aX or br before aX is narrowed to br and aX on the next statement; swapping
        // the two would feed the narrowed aX into bX.
        this.a.bX = this.a.aX | this.a.br;
        this.a.aX = this.a.br & this.a.aX;
        this.a.bq = this.a.v & ~this.a.aL;
        this.a.bq = this.a.D & ~this.a.bq;
        this.a.bs = this.a.v & ~this.a.aL;
        this.a.bs = this.a.L ^ this.a.bs;
        this.a.aS = this.a.bs ^ this.a.aS;
        this.a.aS = this.a.aG & ~this.a.aS;
        this.a.ci = this.a.aL ^ this.a.ci;
        this.a.bs = this.a.D & this.a.ci;
        this.a.bs = this.a.bk ^ this.a.bs;
        this.a.bs = this.a.aG & ~this.a.bs;
        this.a.ci = this.a.D & this.a.ci;
        this.a.aL = this.a.f & ~this.a.aL;
        this.a.ap = this.a.aL ^ this.a.ap;
        this.a.ci = this.a.ap ^ this.a.ci;
        this.a.ci = this.a.aG & ~this.a.ci;
        this.a.ci = this.a.cb ^ this.a.ci;
        this.a.aL = this.a.v & ~this.a.aL;
        this.a.aL = this.a.L ^ this.a.aL;
        this.a.bT = this.a.aL ^ this.a.bT;
        this.a.aS = this.a.bT ^ this.a.aS;
        this.a.bT = this.a.aS | this.a.br;
        this.a.bT = this.a.ci ^ this.a.bT;
        // bT is completed here and then serves as a mask for cc and much of the y block below.
        this.a.bT = this.a.bT ^ this.a.W;
        this.a.cc = this.a.bT & ~this.a.cc;
        this.a.aS = this.a.br & this.a.aS;
        this.a.aS = this.a.ci ^ this.a.aS;
        this.a.I = this.a.aS ^ this.a.I;
        this.a.aS = this.a.bo & ~this.a.I;

        this.a.bq = this.a.aL ^ this.a.bq;
        this.a.bs = this.a.bq ^ this.a.bs;
        this.a.aX = this.a.bs ^ this.a.aX;
        this.a.aa = this.a.aX ^ this.a.aa;
        this.a.bX = this.a.bs ^ this.a.bX;
        this.a.ak = this.a.bX ^ this.a.ak;
        // bX = a xor (ak and-not a) equals a or ak: with a=1 the result is 1, and with a=0 it is
        // ak.
        this.a.bX = this.a.ak & ~this.a.a;
        this.a.bX = this.a.a ^ this.a.bX;
        this.a.bs = this.a.ak & this.a.a;
        // aK still holds T xor D from the start; here it is merged with L, bz, h and bQ to form
        // the term for w.
        this.a.aK = this.a.L | this.a.aK;
        this.a.aK = this.a.bz ^ this.a.aK;
        this.a.aK = this.a.h & ~this.a.aK;
        this.a.aK = this.a.bQ ^ this.a.aK;
        this.a.as = this.a.aK ^ this.a.as;
        this.a.w = this.a.as ^ this.a.w;
        this.a.aU = this.a.L | this.a.aU;
        this.a.aU = this.a.az ^ this.a.aU;
        this.a.aU = this.a.h & ~this.a.aU;
        this.a.aU = this.a.ba ^ this.a.aU;
        this.a.aU = this.a.aj & ~this.a.aU;
        this.a.aU = this.a.bi ^ this.a.aU;
        this.a.e = this.a.aU ^ this.a.e;
        // Once e is updated, this block builds its two-input combinations with u: bi reduces to u
        // and-not e, matching as, and aX reduces to e and-not u, matching ba; for e=1, u=1 all
        // four are 0.
        this.a.aU = this.a.e & this.a.u;
        this.a.bi = this.a.u & ~this.a.aU;
        this.a.ba = this.a.e & ~this.a.u;
        this.a.az = this.a.ba & ~this.a.K;
        this.a.as = this.a.u & ~this.a.e;
        this.a.aK = this.a.K & this.a.as;
        this.a.bQ = this.a.e ^ this.a.u;
        this.a.bz = this.a.u | this.a.e;
        this.a.aX = this.a.bz & ~this.a.u;
        // bJ still holds T and D here; this is the last read of that value before bJ becomes p xor
        // aj.
        this.a.bJ = this.a.L | this.a.bJ;
        this.a.bJ = this.a.bj ^ this.a.bJ;
        this.a.bJ = this.a.bJ & this.a.h;
        this.a.bJ = this.a.aZ ^ this.a.bJ;
        this.a.bJ = this.a.bJ & this.a.aj;
        this.a.bJ = this.a.cd ^ this.a.bJ;
        this.a.q = this.a.bJ ^ this.a.q;
        this.a.bd = this.a.W & ~this.a.bd;
        this.a.bd = this.a.n ^ this.a.bd;
        this.a.bd = this.a.aI | this.a.bd;
        this.a.bh = this.a.W & this.a.bh;
        this.a.bh = this.a.bg ^ this.a.bh;
        this.a.bU = this.a.bh ^ this.a.bU;
        // p is updated from the W-masked bU chain, and bU is immediately reused to hold p xor N.
        this.a.p = this.a.bU ^ this.a.p;
        this.a.bU = this.a.p ^ this.a.N;
        this.a.bh = this.a.bU & this.a.F;
        this.a.bh = this.a.bV ^ this.a.bh;
        this.a.at = this.a.bh ^ this.a.at;
        // bh starts as p and-not aj; bV, bg, n and bh itself are all derived from it before bh is
        // reassigned, so those statements must keep this order.
        this.a.bh = this.a.p & ~this.a.aj;
        this.a.bV = this.a.aj | this.a.bh;
        this.a.bV = this.a.bV & ~this.a.N;
        this.a.bg = this.a.bh & ~this.a.N;
        this.a.bg = this.a.bh ^ this.a.bg;
        this.a.bg = this.a.bg & this.a.F;
        this.a.n = this.a.bh ^ this.a.N;
        this.a.n = this.a.F & this.a.n;
        this.a.bh = this.a.N | this.a.bh;
        this.a.bJ = this.a.p ^ this.a.aj;
        this.a.bG = this.a.bJ ^ this.a.bG;
        // cd is built twice as p and-not N because the first copy is consumed by aq before the
        // second is extended into x or the result.
        this.a.cd = this.a.p & ~this.a.N;
        this.a.aq = this.a.cd ^ this.a.aq;
        this.a.aq = this.a.aq & ~this.a.x;
        this.a.cd = this.a.p & ~this.a.N;
        this.a.cd = this.a.bJ ^ this.a.cd;
        this.a.cd = this.a.cd & this.a.F;
        this.a.cd = this.a.bV ^ this.a.cd;
        this.a.cd = this.a.x | this.a.cd;
        this.a.bV = this.a.p | this.a.aj;
        this.a.aZ = this.a.F & ~this.a.bV;
        this.a.aZ = this.a.bU ^ this.a.aZ;
        this.a.aB = this.a.aZ ^ this.a.aB;
        this.a.bV = this.a.N | this.a.bV;
        this.a.bV = this.a.p ^ this.a.bV;
        this.a.aZ = this.a.aj & ~this.a.p;
        this.a.bU = this.a.aj & ~this.a.aZ;
        this.a.bU = this.a.N | this.a.bU;
        this.a.bU = this.a.aZ ^ this.a.bU;
        this.a.bU = this.a.F & this.a.bU;
        this.a.bU = this.a.bJ ^ this.a.bU;
        this.a.ce = this.a.bU ^ this.a.ce;
        this.a.ay = this.a.aZ ^ this.a.ay;
        this.a.ay = this.a.ay & ~this.a.x;
        this.a.ay = this.a.bg ^ this.a.ay;
        this.a.ay = this.a.h & ~this.a.ay;
        this.a.ay = this.a.aB ^ this.a.ay;
        // G is updated here, and the following statements form the G and q combinations: ay = G
        // and-not q, so aB = G and-not ay equals G and q, the same as bU, and aL reduces to q or
        // G, matching bj.
        this.a.G = this.a.ay ^ this.a.G;
        this.a.ay = this.a.G & ~this.a.q;
        this.a.aB = this.a.G & ~this.a.ay;
        this.a.bg = this.a.a | this.a.G;
        this.a.bU = this.a.G & this.a.q;
        this.a.bJ = this.a.bU & this.a.a;
        this.a.bj = this.a.q | this.a.G;
        this.a.bq = this.a.q & ~this.a.G;
        this.a.aL = this.a.bq | this.a.G;
        this.a.ci = this.a.q ^ this.a.G;
        this.a.cb = this.a.a | this.a.ci;
        this.a.aZ = this.a.N | this.a.aZ;
        this.a.n = this.a.aZ ^ this.a.n;
        this.a.bM = this.a.n ^ this.a.bM;
        this.a.bM = this.a.h & this.a.bM;
        this.a.bM = this.a.ce ^ this.a.bM;
        // Y is updated and not reassigned afterwards; the later masks that use Y for am, by, bj,
        // bU, bP, au and bk all read this value.
        this.a.Y = this.a.bM ^ this.a.Y;
        this.a.bM = this.a.p & this.a.aj;
        this.a.bh = this.a.bM ^ this.a.bh;
        this.a.bh = this.a.F | this.a.bh;
        this.a.bh = this.a.by ^ this.a.bh;
        this.a.aQ = this.a.bh ^ this.a.aQ;
        this.a.aQ = this.a.aQ & this.a.h;
        this.a.aQ = this.a.at ^ this.a.aQ;
        // C is updated; ce and by both end up as g and-not C and-not K, while n keeps g and-not C.
        this.a.C = this.a.aQ ^ this.a.C;
        this.a.aQ = this.a.C | this.a.g;
        this.a.aQ = this.a.K & ~this.a.aQ;
        this.a.at = this.a.C | this.a.K;
        this.a.bh = this.a.C | this.a.g;
        this.a.by = this.a.g & ~this.a.C;
        this.a.ce = this.a.by & ~this.a.K;
        this.a.by = this.a.by & ~this.a.K;
        this.a.n = this.a.g & ~this.a.C;
        this.a.bM = this.a.bM & ~this.a.N;
        this.a.aZ = this.a.bM & this.a.F;
        this.a.aZ = this.a.bG ^ this.a.aZ;
        this.a.aq = this.a.aZ ^ this.a.aq;
        this.a.aq = this.a.h & ~this.a.aq;
        this.a.bM = this.a.F & ~this.a.bM;
        this.a.bM = this.a.bV ^ this.a.bM;
        this.a.cd = this.a.bM ^ this.a.cd;
        this.a.aq = this.a.cd ^ this.a.aq;
        // ac is updated, and aq becomes ac and-not a, using the a already updated earlier in this
        // call.
        this.a.ac = this.a.aq ^ this.a.ac;
        this.a.aq = this.a.ac & ~this.a.a;
        this.a.bl = this.a.W & ~this.a.bl;
        this.a.bl = this.a.aR ^ this.a.bl;
        this.a.bd = this.a.bl ^ this.a.bd;
        // t is updated here and its complement masks d, J, aO, bE, bm and bv in the block below; t
        // receives a second update later from the aP chain.
        this.a.t = this.a.bd ^ this.a.t;
        this.a.bd = this.a.d & ~this.a.t;
        this.a.bd = this.a.bE ^ this.a.bd;
        this.a.bd = this.a.bd & ~this.a.l;
        this.a.cg = this.a.t | this.a.cg;
        this.a.cg = this.a.aN ^ this.a.cg;
        this.a.cg = this.a.cg ^ this.a.l;
        this.a.bl = this.a.aO & ~this.a.t;
        this.a.bl = this.a.bm ^ this.a.bl;
        this.a.aR = this.a.t | this.a.aN;
        this.a.aR = this.a.d ^ this.a.aR;
        this.a.be = this.a.aR ^ this.a.be;
        this.a.aR = this.a.J & ~this.a.t;
        this.a.aR = this.a.aO ^ this.a.aR;
        this.a.aR = this.a.aR & this.a.l;
        this.a.cd = this.a.t | this.a.J;
        this.a.cd = this.a.aN ^ this.a.cd;
        this.a.cd = this.a.l | this.a.cd;
        this.a.bM = this.a.t | this.a.J;
        this.a.bV = this.a.bm ^ this.a.t;
        this.a.bV = this.a.l & ~this.a.bV;
        this.a.bV = this.a.bM ^ this.a.bV;
        this.a.bV = this.a.af | this.a.bV;
        this.a.bM = this.a.d & ~this.a.t;
        this.a.bM = this.a.l | this.a.bM;
        // aZ = bE xor (bE and-not t) reduces to bE and t: bE=1, t=1 gives 1 xor 0 = 1; bE=1, t=0
        // gives 1 xor 1 = 0.
        this.a.aZ = this.a.bE & ~this.a.t;
        this.a.aZ = this.a.bE ^ this.a.aZ;
        this.a.bw = this.a.aZ ^ this.a.bw;
        this.a.bw = this.a.af | this.a.bw;
        this.a.bd = this.a.aZ ^ this.a.bd;
        this.a.bd = this.a.af | this.a.bd;
        this.a.aR = this.a.aZ ^ this.a.aR;
        this.a.aR = this.a.aR & ~this.a.af;
        this.a.aR = this.a.t ^ this.a.aR;
        this.a.aR = this.a.B & ~this.a.aR;
        this.a.cf = this.a.aZ ^ this.a.cf;
        this.a.aZ = this.a.l | this.a.t;
        this.a.bV = this.a.aZ ^ this.a.bV;
        this.a.bV = this.a.B & ~this.a.bV;
        this.a.aZ = this.a.bm & ~this.a.t;
        this.a.aZ = this.a.J ^ this.a.aZ;
        this.a.aZ = this.a.aZ & this.a.l;
        this.a.aZ = this.a.J ^ this.a.aZ;
        this.a.aZ = this.a.af | this.a.aZ;
        this.a.bG = this.a.t | this.a.aN;
        this.a.bE = this.a.bE & ~this.a.t;
        this.a.bE = this.a.aO ^ this.a.bE;
        this.a.ax = this.a.bE ^ this.a.ax;
        this.a.ax = this.a.ax & ~this.a.af;
        this.a.ax = this.a.cg ^ this.a.ax;
        this.a.cg = this.a.bv & ~this.a.t;
        this.a.cg = this.a.d ^ this.a.cg;
        this.a.cg = this.a.cg & this.a.l;
        this.a.cg = this.a.bG ^ this.a.cg;
        this.a.bw = this.a.cg ^ this.a.bw;
        this.a.bm = this.a.bm & ~this.a.t;
        this.a.bm = this.a.aN ^ this.a.bm;
        this.a.aN = this.a.l & ~this.a.bm;
        this.a.aN = this.a.bl ^ this.a.aN;
        this.a.aZ = this.a.aN ^ this.a.aZ;
        this.a.bV = this.a.aZ ^ this.a.bV;
        // Q and M are updated here and read again only after ai and ag have changed.
        this.a.Q = this.a.bV ^ this.a.Q;
        this.a.bM = this.a.bm ^ this.a.bM;
        this.a.bd = this.a.bM ^ this.a.bd;
        this.a.aR = this.a.bd ^ this.a.aR;
        this.a.M = this.a.aR ^ this.a.M;
        this.a.ch = this.a.t | this.a.ch;
        this.a.ch = this.a.bv ^ this.a.ch;
        this.a.cd = this.a.ch ^ this.a.cd;
        this.a.cd = this.a.cd & ~this.a.af;
        this.a.cd = this.a.cf ^ this.a.cd;
        this.a.cd = this.a.B & ~this.a.cd;
        this.a.cd = this.a.bw ^ this.a.cd;
        // y is updated here; the combinations of y, c, bF, bT and G below depend on it and on the
        // c and bT computed earlier.
        this.a.y = this.a.cd ^ this.a.y;
        this.a.cd = this.a.c | this.a.y;
        this.a.aP = this.a.cd ^ this.a.aP;
        this.a.cc = this.a.aP ^ this.a.cc;
        this.a.cc = this.a.G & ~this.a.cc;
        this.a.cd = this.a.bF | this.a.cd;
        this.a.cd = this.a.bT | this.a.cd;
        this.a.aL = this.a.y & this.a.aL;
        this.a.aL = this.a.G ^ this.a.aL;
        this.a.bw = this.a.bF | this.a.y;
        this.a.cf = this.a.y & this.a.bq;
        this.a.bv = this.a.c ^ this.a.y;
        this.a.aR = this.a.bT | this.a.bv;
        this.a.bd = this.a.bv & ~this.a.bF;
        this.a.bd = this.a.c ^ this.a.bd;
        this.a.bM = this.a.bv ^ this.a.bF;
        this.a.bm = this.a.bv & ~this.a.bF;
        this.a.bV = this.a.y & this.a.G;
        this.a.bV = this.a.a | this.a.bV;
        this.a.bV = this.a.aL ^ this.a.bV;
        // aL is reused: after being consumed by bV it now holds c and-not y, unrelated to its
        // previous value.
        this.a.aL = this.a.c & ~this.a.y;
        this.a.aZ = this.a.aL & ~this.a.bF;
        this.a.aZ = this.a.aZ & ~this.a.bT;
        this.a.cd = this.a.aL ^ this.a.cd;
        this.a.cd = this.a.G & ~this.a.cd;
        this.a.aN = this.a.aL | this.a.y;
        this.a.bl = this.a.aN ^ this.a.bF;
        this.a.aZ = this.a.bl ^ this.a.aZ;
        this.a.aL = this.a.aL & ~this.a.bT;
        this.a.aL = this.a.aP ^ this.a.aL;
        this.a.aL = this.a.G & this.a.aL;
        this.a.aL = this.a.aZ ^ this.a.aL;
        this.a.aZ = this.a.y & this.a.c;
        this.a.aP = this.a.aZ & ~this.a.bT;
        this.a.aP = this.a.bd ^ this.a.aP;
        this.a.aP = this.a.G & ~this.a.aP;
        this.a.bl = this.a.aZ & ~this.a.bF;
        this.a.bl = this.a.aZ ^ this.a.bl;
        this.a.aR = this.a.bl ^ this.a.aR;
        this.a.aR = this.a.G & ~this.a.aR;
        this.a.bl = this.a.bl & ~this.a.bT;
        this.a.bl = this.a.bw ^ this.a.bl;
        this.a.aP = this.a.bl ^ this.a.aP;
        this.a.aZ = this.a.bT | this.a.aZ;
        this.a.aZ = this.a.bM ^ this.a.aZ;
        this.a.cd = this.a.aZ ^ this.a.cd;
        this.a.aZ = this.a.ci ^ this.a.y;
        this.a.bM = this.a.y & ~this.a.bq;
        this.a.bM = this.a.bU ^ this.a.bM;
        this.a.bl = this.a.y & this.a.bU;
        this.a.cb = this.a.bl ^ this.a.cb;
        this.a.bl = this.a.y & ~this.a.bF;
        this.a.bK = this.a.y ^ this.a.bK;
        this.a.bw = this.a.bT & ~this.a.bK;
        this.a.bw = this.a.bd ^ this.a.bw;
        this.a.aR = this.a.bw ^ this.a.aR;
        this.a.bw = this.a.y & ~this.a.ci;
        this.a.bw = this.a.ci ^ this.a.bw;
        this.a.bj = this.a.y & ~this.a.bj;
        this.a.bj = this.a.bq ^ this.a.bj;
        // bd becomes y and-not c, so cg = y and-not bd reduces to y and c: y=1, c=1 gives 1; y=1,
        // c=0 gives 0.
        this.a.bd = this.a.y & ~this.a.c;
        this.a.cg = this.a.y & ~this.a.bd;
        this.a.bG = this.a.bF | this.a.cg;
        this.a.bG = this.a.bv ^ this.a.bG;
        this.a.bG = this.a.bG & ~this.a.bT;
        this.a.bG = this.a.bK ^ this.a.bG;
        this.a.cc = this.a.bG ^ this.a.cc;
        this.a.bm = this.a.cg ^ this.a.bm;
        this.a.bl = this.a.cg ^ this.a.bl;
        // cg = bd xor (bd and-not bF) reduces to bd and bF, that is, y and-not c and bF.
        this.a.cg = this.a.bd & ~this.a.bF;
        this.a.cg = this.a.bd ^ this.a.cg;
        this.a.bG = this.a.G & ~this.a.cg;
        this.a.bK = this.a.bF | this.a.bd;
        this.a.bK = this.a.bd ^ this.a.bK;
        this.a.bK = this.a.bT & ~this.a.bK;
        this.a.bK = this.a.bv ^ this.a.bK;
        this.a.bG = this.a.bK ^ this.a.bG;
        this.a.bK = this.a.bT | this.a.bd;
        this.a.bK = this.a.bl ^ this.a.bK;
        this.a.bK = this.a.G & this.a.bK;
        this.a.bK = this.a.cg ^ this.a.bK;
        this.a.bd = this.a.bF | this.a.bd;
        this.a.bd = this.a.aN ^ this.a.bd;
        this.a.bd = this.a.bT | this.a.bd;
        this.a.bd = this.a.bm ^ this.a.bd;
        // bd is completed by xoring in G; it stays intact until it is combined into aR in the O
        // block.
        this.a.bd = this.a.bd ^ this.a.G;
        this.a.bm = this.a.y & ~this.a.ay;
        this.a.bm = this.a.aB ^ this.a.bm;
        this.a.aN = this.a.a | this.a.bm;
        this.a.aN = this.a.bj ^ this.a.aN;
        this.a.bm = this.a.a | this.a.bm;
        this.a.bm = this.a.ay ^ this.a.bm;
        this.a.bj = this.a.y & ~this.a.G;
        this.a.bj = this.a.bq ^ this.a.bj;
        this.a.bj = this.a.a | this.a.bj;
        this.a.bj = this.a.bM ^ this.a.bj;
        this.a.aB = this.a.y & ~this.a.aB;
        this.a.aB = this.a.ci ^ this.a.aB;
        this.a.aB = this.a.a | this.a.aB;
        this.a.aB = this.a.cf ^ this.a.aB;
        // cf = G xor (y and-not G) reduces to G or y; ci then holds y xor (that value and-not a).
        this.a.cf = this.a.y & ~this.a.G;
        this.a.cf = this.a.G ^ this.a.cf;
        this.a.ci = this.a.cf & ~this.a.a;
        this.a.ci = this.a.y ^ this.a.ci;
        this.a.cf = this.a.a | this.a.cf;
        this.a.ay = this.a.y & this.a.ay;
        this.a.ay = this.a.G ^ this.a.ay;
        this.a.cf = this.a.ay ^ this.a.cf;
        this.a.bM = this.a.a | this.a.ay;
        this.a.bM = this.a.aZ ^ this.a.bM;
        this.a.bq = this.a.y & ~this.a.G;
        this.a.bq = this.a.a | this.a.bq;
        this.a.bq = this.a.bw ^ this.a.bq;
        this.a.bU = this.a.y & this.a.bU;
        this.a.bU = this.a.q ^ this.a.bU;
        this.a.bU = this.a.a & this.a.bU;
        this.a.bU = this.a.aZ ^ this.a.bU;
        this.a.aJ = this.a.ch ^ this.a.aJ;
        this.a.aJ = this.a.af | this.a.aJ;
        this.a.aJ = this.a.be ^ this.a.aJ;
        this.a.aJ = this.a.aJ & this.a.B;
        this.a.aJ = this.a.ax ^ this.a.aJ;
        // S is updated, and the block below builds the combinations of S, g, C and K that form ah,
        // au, bE, ch, by and bk, which later feed the updates of d, x and f.
        this.a.S = this.a.aJ ^ this.a.S;
        this.a.aJ = this.a.S & ~this.a.g;
        this.a.ax = this.a.g & ~this.a.S;
        this.a.be = this.a.ax & ~this.a.C;
        this.a.be = this.a.ax ^ this.a.be;
        this.a.be = this.a.be & ~this.a.K;
        this.a.ax = this.a.ax & ~this.a.C;
        this.a.ax = this.a.aJ ^ this.a.ax;
        this.a.ch = this.a.ax & ~this.a.K;
        this.a.ax = this.a.ax & ~this.a.K;
        // aZ is reused as S xor g, and cg = S and g, so bl = g and-not cg reduces to g and-not S.
        this.a.aZ = this.a.S ^ this.a.g;
        this.a.bw = this.a.aZ & ~this.a.C;
        this.a.cg = this.a.S & this.a.g;
        this.a.bl = this.a.g & ~this.a.cg;
        this.a.at = this.a.bl ^ this.a.at;
        this.a.bv = this.a.C | this.a.bl;
        this.a.bv = this.a.aJ ^ this.a.bv;
        this.a.bv = this.a.bv ^ this.a.K;
        this.a.bh = this.a.bl ^ this.a.bh;
        this.a.bE = this.a.bh & ~this.a.K;
        this.a.ax = this.a.bh ^ this.a.ax;
        this.a.n = this.a.cg ^ this.a.n;
        this.a.ce = this.a.n ^ this.a.ce;
        this.a.aO = this.a.cg & ~this.a.C;
        this.a.aO = this.a.aO & ~this.a.K;
        this.a.aO = this.a.bl ^ this.a.aO;
        this.a.bl = this.a.C | this.a.cg;
        this.a.ap = this.a.g | this.a.S;
        this.a.bk = this.a.ap & ~this.a.C;
        // bt = (C or ap) xor ap reduces to C and-not ap: C=1, ap=0 gives 1; ap=1 gives 0. The
        // result is then xored with K.
        this.a.bt = this.a.C | this.a.ap;
        this.a.bt = this.a.ap ^ this.a.bt;
        this.a.bt = this.a.bt ^ this.a.K;
        this.a.ah = this.a.C | this.a.ap;
        this.a.ah = this.a.aJ ^ this.a.ah;
        this.a.au = this.a.ah ^ this.a.au;
        this.a.ah = this.a.ap & ~this.a.C;
        this.a.ah = this.a.cg ^ this.a.ah;
        this.a.ah = this.a.ah & ~this.a.K;
        this.a.aJ = this.a.ap & ~this.a.g;
        this.a.ch = this.a.aJ ^ this.a.ch;
        this.a.bw = this.a.aJ ^ this.a.bw;
        this.a.by = this.a.bw ^ this.a.by;
        this.a.bw = this.a.K & ~this.a.bw;
        this.a.bw = this.a.bh ^ this.a.bw;
        this.a.bh = this.a.C | this.a.aJ;
        this.a.bh = this.a.cg ^ this.a.bh;
        this.a.bE = this.a.bh ^ this.a.bE;
        this.a.bk = this.a.aJ ^ this.a.bk;
        this.a.bk = this.a.K | this.a.bk;
        this.a.bk = this.a.n ^ this.a.bk;
        this.a.ap = this.a.C | this.a.ap;
        this.a.ap = this.a.aZ ^ this.a.ap;
        this.a.ah = this.a.ap ^ this.a.ah;

        // aA and ar are read here with the values they had at entry, before the b and r block
        // reassigns them; W is reused as a temporary from this point on.
        this.a.W = this.a.aA & this.a.W;
        this.a.W = this.a.ar ^ this.a.W;
        this.a.aI = this.a.W | this.a.aI;
        this.a.aI = this.a.bB ^ this.a.aI;
        // b is updated once here and then drives everything down to the update of ag.
        this.a.b = this.a.aI ^ this.a.b;
        this.a.aI = this.a.r & this.a.b;
        this.a.bB = this.a.r & ~this.a.aI;
        this.a.bB = this.a.z | this.a.bB;
        this.a.bB = this.a.H & this.a.bB;
        this.a.av = this.a.aI ^ this.a.av;
        this.a.av = this.a.H & ~this.a.av;
        this.a.bD = this.a.av ^ this.a.bD;
        this.a.bD = this.a.al | this.a.bD;
        this.a.av = this.a.aI & ~this.a.z;
        this.a.av = this.a.aI ^ this.a.av;
        this.a.aI = this.a.H & this.a.av;
        this.a.av = this.a.H & ~this.a.av;
        // W now holds b xor r, and aA = (z or W) xor W reduces to z and-not W before being
        // combined as H and-not that value.
        this.a.W = this.a.b ^ this.a.r;
        this.a.ar = this.a.z | this.a.W;
        this.a.aA = this.a.z | this.a.W;
        this.a.aA = this.a.W ^ this.a.aA;
        this.a.aA = this.a.H & ~this.a.aA;
        this.a.ap = this.a.W & ~this.a.z;
        this.a.ap = this.a.W ^ this.a.ap;
        this.a.aI = this.a.ap ^ this.a.aI;
        this.a.bB = this.a.ap ^ this.a.bB;
        this.a.aH = this.a.W ^ this.a.aH;
        this.a.aA = this.a.aH ^ this.a.aA;
        this.a.aA = this.a.j | this.a.aA;
        this.a.aA = this.a.bB ^ this.a.aA;
        this.a.aA = this.a.al | this.a.aA;
        this.a.bB = this.a.H & this.a.aH;
        this.a.aH = this.a.aH & ~this.a.H;
        this.a.W = this.a.z | this.a.W;
        this.a.W = this.a.b ^ this.a.W;
        this.a.ap = this.a.b & ~this.a.r;
        this.a.ap = this.a.ap ^ this.a.z;
        this.a.aH = this.a.ap ^ this.a.aH;
        this.a.aZ = this.a.z | this.a.b;
        this.a.aZ = this.a.H & ~this.a.aZ;
        this.a.aZ = this.a.W ^ this.a.aZ;
        this.a.aZ = this.a.aZ & ~this.a.j;
        this.a.W = this.a.b | this.a.r;
        this.a.n = this.a.H & this.a.W;
        this.a.n = this.a.ap ^ this.a.n;
        this.a.aZ = this.a.n ^ this.a.aZ;
        this.a.W = this.a.W & ~this.a.r;
        this.a.bB = this.a.W ^ this.a.bB;
        this.a.bB = this.a.j | this.a.bB;
        this.a.bB = this.a.aI ^ this.a.bB;
        this.a.bB = this.a.al & this.a.bB;
        // ai is updated from the an chain and becomes the pivot for the w, M and aa terms that
        // feed the updates of d, x and f.
        this.a.an = this.a.b | this.a.an;
        this.a.an = this.a.aT ^ this.a.an;
        this.a.ai = this.a.an ^ this.a.ai;
        this.a.an = this.a.M | this.a.ai;
        this.a.by = this.a.ai & ~this.a.by;
        this.a.by = this.a.ax ^ this.a.by;
        this.a.at = this.a.ai & this.a.at;
        this.a.at = this.a.be ^ this.a.at;
        this.a.at = this.a.at | this.a.aa;
        this.a.be = this.a.ai & ~this.a.w;
        this.a.ax = this.a.w | this.a.be;
        this.a.aQ = this.a.ai & ~this.a.aQ;
        this.a.aQ = this.a.bE ^ this.a.aQ;
        this.a.bl = this.a.ai & ~this.a.bl;
        this.a.bl = this.a.ch ^ this.a.bl;
        this.a.bl = this.a.aa | this.a.bl;
        this.a.ch = this.a.w | this.a.ai;
        this.a.aO = this.a.ai & this.a.aO;
        this.a.aO = this.a.bv ^ this.a.aO;
        this.a.at = this.a.aO ^ this.a.at;
        // d is updated here; the earlier uses of d in the af and t blocks saw its entry value.
        this.a.d = this.a.at ^ this.a.d;
        this.a.ah = this.a.ai & ~this.a.ah;
        this.a.ah = this.a.bw ^ this.a.ah;
        this.a.bl = this.a.ah ^ this.a.bl;
        this.a.bl = this.a.bl ^ this.a.r;
        this.a.ah = this.a.ai & this.a.w;
        this.a.bw = this.a.w & ~this.a.ai;
        this.a.at = this.a.M & ~this.a.bw;
        this.a.aO = this.a.w & ~this.a.bw;
        this.a.au = this.a.ai & this.a.au;
        this.a.au = this.a.bt ^ this.a.au;
        this.a.au = this.a.aa | this.a.au;
        this.a.au = this.a.aQ ^ this.a.au;
        this.a.x = this.a.au ^ this.a.x;
        this.a.ce = this.a.ai & this.a.ce;
        this.a.ce = this.a.bk ^ this.a.ce;
        this.a.ce = this.a.ce & ~this.a.aa;
        this.a.ce = this.a.by ^ this.a.ce;
        this.a.f = this.a.ce ^ this.a.f;
        this.a.ce = this.a.ai ^ this.a.w;
        this.a.bx = this.a.b | this.a.bx;
        this.a.bx = this.a.aC ^ this.a.bx;
        // k is updated and is read afterwards only as a mask on bE, am and bt.
        this.a.k = this.a.bx ^ this.a.k;
        this.a.bx = this.a.b & ~this.a.z;
        this.a.bx = this.a.r ^ this.a.bx;
        this.a.av = this.a.bx ^ this.a.av;
        // bx = (z or b) xor b reduces to z and-not b: z=1, b=0 gives 1; b=1 gives 0.
        this.a.bx = this.a.z | this.a.b;
        this.a.bx = this.a.b ^ this.a.bx;
        this.a.aC = this.a.H & ~this.a.bx;
        this.a.aC = this.a.ar ^ this.a.aC;
        this.a.aC = this.a.j | this.a.aC;
        this.a.bH = this.a.b | this.a.bH;
        this.a.bH = this.a.bW ^ this.a.bH;
        // i is updated and masks bV, cb, ay, bq, cf, ci and bg, each prepared in the y and G
        // block, before the updates of P, B, F and aG.
        this.a.i = this.a.bH ^ this.a.i;
        this.a.bV = this.a.i & this.a.bV;
        this.a.bV = this.a.bm ^ this.a.bV;
        this.a.bV = this.a.ak & this.a.bV;
        this.a.cb = this.a.i & this.a.cb;
        this.a.cb = this.a.aB ^ this.a.cb;
        this.a.cb = this.a.cb | this.a.ak;
        this.a.ay = this.a.i & this.a.ay;
        this.a.ay = this.a.bJ ^ this.a.ay;
        this.a.ay = this.a.ak | this.a.ay;
        this.a.bq = this.a.i & this.a.bq;
        this.a.bq = this.a.aN ^ this.a.bq;
        this.a.bq = this.a.bq & ~this.a.ak;
        this.a.cf = this.a.i & this.a.cf;
        this.a.cf = this.a.bj ^ this.a.cf;
        this.a.ay = this.a.cf ^ this.a.ay;
        this.a.P = this.a.ay ^ this.a.P;
        this.a.ci = this.a.i & ~this.a.ci;
        this.a.ci = this.a.bM ^ this.a.ci;
        this.a.cb = this.a.ci ^ this.a.cb;
        // B is updated; cb = f xor (f and-not B) reduces to f and B.
        this.a.B = this.a.cb ^ this.a.B;
        this.a.cb = this.a.f & ~this.a.B;
        this.a.cb = this.a.f ^ this.a.cb;
        this.a.bM = this.a.B | this.a.f;
        this.a.ay = this.a.f ^ this.a.B;
        this.a.cf = this.a.f & ~this.a.B;
        this.a.bV = this.a.ci ^ this.a.bV;
        this.a.F = this.a.bV ^ this.a.F;
        this.a.bg = this.a.i & this.a.bg;
        this.a.bg = this.a.bU ^ this.a.bg;
        this.a.bq = this.a.bg ^ this.a.bq;
        this.a.aG = this.a.bq ^ this.a.aG;
        this.a.bq = this.a.f | this.a.aG;
        this.a.bg = this.a.f & ~this.a.aG;
        this.a.am = this.a.am & ~this.a.b;
        this.a.am = this.a.bP ^ this.a.am;
        this.a.ag = this.a.am ^ this.a.ag;
        this.a.am = this.a.Q & this.a.ag;
        this.a.bP = this.a.I ^ this.a.ag;
        this.a.bU = this.a.Q & this.a.bP;
        this.a.bV = this.a.I & ~this.a.ag;
        this.a.ci = this.a.ag | this.a.bV;
        this.a.bj = this.a.I | this.a.ag;
        this.a.aN = this.a.ag & ~this.a.I;
        this.a.bJ = this.a.ag & ~this.a.aN;
        this.a.aB = this.a.Y & ~this.a.aN;
        this.a.bm = this.a.b & ~this.a.z;
        this.a.bH = this.a.bm & ~this.a.H;
        this.a.bH = this.a.j | this.a.bH;
        this.a.bH = this.a.aH ^ this.a.bH;
        this.a.bD = this.a.bH ^ this.a.bD;
        // O is updated and is read only as a mask for bK, aL, aR and aP, which in turn produce the
        // second updates of p, L and t.
        this.a.O = this.a.bD ^ this.a.O;
        this.a.bK = this.a.O & ~this.a.bK;
        this.a.bK = this.a.bG ^ this.a.bK;
        this.a.p = this.a.bK ^ this.a.p;
        this.a.bK = this.a.p & ~this.a.x;
        this.a.bG = this.a.F | this.a.p;
        this.a.bD = this.a.p & this.a.x;
        this.a.aL = this.a.O & ~this.a.aL;
        this.a.aL = this.a.cc ^ this.a.aL;
        this.a.aL = this.a.aL ^ this.a.b;
        this.a.cc = this.a.aL & this.a.bl;
        this.a.aR = this.a.O & ~this.a.aR;
        this.a.aR = this.a.bd ^ this.a.aR;
        this.a.L = this.a.aR ^ this.a.L;
        this.a.aR = this.a.L & ~this.a.f;
        this.a.bd = this.a.f | this.a.L;
        this.a.aP = this.a.O & this.a.aP;
        this.a.aP = this.a.cd ^ this.a.aP;
        this.a.t = this.a.aP ^ this.a.t;
        this.a.aP = this.a.t & ~this.a.B;
        this.a.cd = this.a.B | this.a.t;
        this.a.bm = this.a.H & this.a.bm;
        this.a.bm = this.a.bx ^ this.a.bm;
        this.a.bm = this.a.j | this.a.bm;
        this.a.bm = this.a.av ^ this.a.bm;
        this.a.bB = this.a.bm ^ this.a.bB;
        // A is updated and is the main operand for the long block down to the N update; statements
        // there overwrite bj, bx, bH, aH, n and others many times, so each read depends on its
        // exact position.
        this.a.A = this.a.bB ^ this.a.A;
        this.a.bB = this.a.A & ~this.a.bj;
        this.a.bB = this.a.Q & this.a.bB;
        this.a.av = this.a.A & ~this.a.ag;
        this.a.av = this.a.Q | this.a.av;
        this.a.bj = this.a.bj ^ this.a.A;
        this.a.bB = this.a.bj ^ this.a.bB;
        this.a.bx = this.a.A & this.a.I;
        this.a.bx = this.a.ag ^ this.a.bx;
        this.a.bx = this.a.Q & this.a.bx;
        this.a.bH = this.a.A & ~this.a.aN;
        this.a.bH = this.a.bV ^ this.a.bH;
        this.a.aH = this.a.Q & this.a.bH;
        this.a.aH = this.a.bJ ^ this.a.aH;
        this.a.bW = this.a.A & this.a.ci;
        this.a.bW = this.a.I ^ this.a.bW;
        this.a.am = this.a.bW ^ this.a.am;
        this.a.am = this.a.Y & this.a.am;
        this.a.bW = this.a.bF | this.a.A;
        this.a.ar = this.a.c | this.a.bW;
        this.a.bW = this.a.c | this.a.bW;
        this.a.bW = this.a.A ^ this.a.bW;
        this.a.by = this.a.A & ~this.a.I;
        this.a.by = this.a.bP ^ this.a.by;
        this.a.bk = this.a.Q & this.a.by;
        this.a.by = this.a.by & ~this.a.Q;
        this.a.au = this.a.A & ~this.a.bJ;
        this.a.au = this.a.ag ^ this.a.au;
        this.a.aQ = this.a.A & this.a.bF;
        this.a.bt = this.a.aQ & ~this.a.I;
        this.a.bt = this.a.bo ^ this.a.bt;
        this.a.bt = this.a.bt & ~this.a.bb;
        this.a.bv = this.a.aQ & ~this.a.c;
        this.a.bE = this.a.aQ ^ this.a.c;
        this.a.bE = this.a.bE | this.a.I;
        this.a.bE = this.a.aQ ^ this.a.bE;
        this.a.bE = this.a.bb | this.a.bE;
        this.a.aT = this.a.A & ~this.a.aN;
        this.a.aT = this.a.aN ^ this.a.aT;
        this.a.aT = this.a.aT & ~this.a.Q;
        this.a.aT = this.a.bH ^ this.a.aT;
        this.a.aB = this.a.aT ^ this.a.aB;
        this.a.aT = this.a.bF ^ this.a.A;
        this.a.ar = this.a.aT ^ this.a.ar;
        this.a.bH = this.a.I & this.a.ar;
        this.a.bH = this.a.bb | this.a.bH;
        this.a.ar = this.a.I & ~this.a.ar;
        this.a.aI = this.a.c | this.a.aT;
        this.a.W = this.a.aI | this.a.I;
        this.a.W = this.a.bW ^ this.a.W;
        this.a.bE = this.a.W ^ this.a.bE;
        this.a.bE = this.a.k & this.a.bE;
        this.a.aI = this.a.aI & ~this.a.I;
        this.a.W = this.a.A & ~this.a.bF;
        this.a.aS = this.a.W ^ this.a.aS;
        this.a.aS = this.a.aS & ~this.a.bb;
        this.a.bW = this.a.W ^ this.a.c;
        this.a.W = this.a.A & ~this.a.W;
        this.a.W = this.a.c | this.a.W;
        this.a.W = this.a.aQ ^ this.a.W;
        this.a.W = this.a.I & ~this.a.W;
        this.a.W = this.a.aT ^ this.a.W;
        this.a.n = this.a.A & this.a.aN;
        this.a.n = this.a.aN ^ this.a.n;
        this.a.n = this.a.Q & ~this.a.n;
        this.a.n = this.a.bj ^ this.a.n;
        this.a.am = this.a.n ^ this.a.am;
        this.a.n = this.a.A & ~this.a.I;
        this.a.n = this.a.ag ^ this.a.n;
        this.a.by = this.a.n ^ this.a.by;
        this.a.by = this.a.Y & ~this.a.by;
        this.a.bj = this.a.Q & ~this.a.n;
        this.a.bj = this.a.au ^ this.a.bj;
        this.a.bj = this.a.Y & this.a.bj;
        this.a.au = this.a.A & ~this.a.bP;
        this.a.au = this.a.bP ^ this.a.au;
        this.a.bU = this.a.au ^ this.a.bU;
        this.a.bU = this.a.Y & ~this.a.bU;
        this.a.bU = this.a.aH ^ this.a.bU;
        this.a.bU = this.a.e | this.a.bU;
        this.a.au = this.a.Q & ~this.a.au;
        this.a.aH = this.a.A & ~this.a.bV;
        this.a.aH = this.a.bP ^ this.a.aH;
        this.a.aH = this.a.Q | this.a.aH;
        this.a.aH = this.a.n ^ this.a.aH;
        this.a.bj = this.a.aH ^ this.a.bj;
        this.a.bU = this.a.bj ^ this.a.bU;
        // Second XOR into h; bG then becomes h and (F or p), using this newer h.
        this.a.h = this.a.bU ^ this.a.h;
        this.a.bG = this.a.h & this.a.bG;
        this.a.bU = this.a.A & ~this.a.I;
        this.a.bU = this.a.bJ ^ this.a.bU;
        this.a.bJ = this.a.Q & ~this.a.bU;
        this.a.bJ = this.a.bU ^ this.a.bJ;
        this.a.bU = this.a.A & this.a.ag;
        this.a.bU = this.a.bP ^ this.a.bU;
        this.a.bP = this.a.Q & this.a.bU;
        this.a.bP = this.a.I ^ this.a.bP;
        this.a.bP = this.a.Y & this.a.bP;
        this.a.bP = this.a.bx ^ this.a.bP;
        this.a.bP = this.a.e | this.a.bP;
        this.a.av = this.a.bU ^ this.a.av;
        this.a.by = this.a.av ^ this.a.by;
        this.a.bP = this.a.by ^ this.a.bP;
        // v is updated; bP = L and-not v, so by = L and-not bP reduces to L and v (L=1, v=1 gives
        // 1; v=0 gives 0).
        this.a.v = this.a.bP ^ this.a.v;
        this.a.bP = this.a.L & ~this.a.v;
        this.a.by = this.a.L & ~this.a.bP;
        this.a.bd = this.a.bP ^ this.a.bd;
        this.a.bd = this.a.bd & ~this.a.aG;
        this.a.bd = this.a.v ^ this.a.bd;
        this.a.av = this.a.f | this.a.bP;
        this.a.av = this.a.L ^ this.a.av;
        this.a.av = this.a.aG | this.a.av;
        this.a.bU = this.a.f | this.a.bP;
        this.a.bx = this.a.bP & ~this.a.f;
        this.a.bj = this.a.v & ~this.a.L;
        this.a.aH = this.a.f | this.a.bj;
        this.a.n = this.a.f | this.a.bj;
        this.a.n = this.a.by ^ this.a.n;
        this.a.by = this.a.L | this.a.bj;
        this.a.aH = this.a.by ^ this.a.aH;
        this.a.aH = this.a.aG | this.a.aH;
        this.a.by = this.a.by & ~this.a.f;
        this.a.by = this.a.v ^ this.a.by;
        this.a.aH = this.a.by ^ this.a.aH;
        this.a.bj = this.a.bj & ~this.a.f;
        this.a.bj = this.a.bP ^ this.a.bj;
        this.a.bg = this.a.bj ^ this.a.bg;
        this.a.bj = this.a.L | this.a.v;
        this.a.aR = this.a.bj ^ this.a.aR;
        this.a.bj = this.a.aG & ~this.a.aR;
        this.a.bj = this.a.v ^ this.a.bj;
        this.a.av = this.a.aR ^ this.a.av;
        // aR = v xor f is needed twice as (v xor f) or aG: bP takes it first, then aR itself is
        // overwritten with the same expression and xored with n.
        this.a.aR = this.a.v ^ this.a.f;
        this.a.bP = this.a.aR | this.a.aG;
        this.a.bP = this.a.bx ^ this.a.bP;
        this.a.aR = this.a.aR | this.a.aG;
        this.a.aR = this.a.n ^ this.a.aR;
        this.a.n = this.a.v ^ this.a.L;
        this.a.bU = this.a.n ^ this.a.bU;
        this.a.bq = this.a.bU ^ this.a.bq;
        this.a.bU = this.a.A & this.a.ci;
        this.a.au = this.a.bU ^ this.a.au;
        this.a.au = this.a.Y & this.a.au;
        this.a.au = this.a.bB ^ this.a.au;
        this.a.au = this.a.au & ~this.a.e;
        this.a.au = this.a.aB ^ this.a.au;
        // Second update of af; au and aB both get af and-not P, while bB, bU and by all get af and
        // P, so each copy can change later without affecting the others.
        this.a.af = this.a.au ^ this.a.af;
        this.a.au = this.a.af & ~this.a.P;
        this.a.aB = this.a.af & ~this.a.P;
        this.a.bB = this.a.af & this.a.P;
        this.a.bU = this.a.af & this.a.P;
        this.a.n = this.a.af & this.a.d;
        this.a.bx = this.a.P ^ this.a.af;
        this.a.bx = this.a.d & this.a.bx;
        this.a.by = this.a.af & this.a.P;
        this.a.ci = this.a.A & this.a.ci;
        this.a.ci = this.a.bV ^ this.a.ci;
        this.a.bk = this.a.ci ^ this.a.bk;
        this.a.bk = this.a.Y & ~this.a.bk;
        this.a.bk = this.a.bJ ^ this.a.bk;
        this.a.bk = this.a.bk & ~this.a.e;
        this.a.bk = this.a.am ^ this.a.bk;
        this.a.V = this.a.bk ^ this.a.V;
        // bk = bF and-not A makes am = bk or A reduce to bF or A; am keeps that value until it is
        // masked by not-c and not-I.
        this.a.bk = this.a.bF & ~this.a.A;
        this.a.am = this.a.bk | this.a.A;
        this.a.bJ = this.a.am & ~this.a.c;
        this.a.bJ = this.a.bF ^ this.a.bJ;
        this.a.aI = this.a.bJ ^ this.a.aI;
        this.a.bH = this.a.aI ^ this.a.bH;
        this.a.bE = this.a.bH ^ this.a.bE;
        // bE is completed by xoring in z, then split into four masks against bl: bH and ci are
        // both bl or bE, while aI and bV are both bE and-not bl.
        this.a.bE = this.a.bE ^ this.a.z;
        this.a.bH = this.a.bl | this.a.bE;
        this.a.aI = this.a.bE & ~this.a.bl;
        this.a.ci = this.a.bl | this.a.bE;
        this.a.bV = this.a.bE & ~this.a.bl;
        this.a.ar = this.a.bJ ^ this.a.ar;
        this.a.am = this.a.am & ~this.a.c;
        this.a.am = this.a.am & ~this.a.I;
        this.a.am = this.a.bv ^ this.a.am;
        this.a.am = this.a.k & ~this.a.am;
        this.a.bL = this.a.bk ^ this.a.bL;
        this.a.bL = this.a.bL | this.a.I;
        this.a.bL = this.a.c ^ this.a.bL;
        this.a.bL = this.a.bb | this.a.bL;
        this.a.bv = this.a.c | this.a.bk;
        this.a.bv = this.a.bF ^ this.a.bv;
        this.a.aN = this.a.I & this.a.bv;
        this.a.aN = this.a.bW ^ this.a.aN;
        this.a.aN = this.a.aN & ~this.a.bb;
        this.a.aN = this.a.W ^ this.a.aN;
        this.a.bv = this.a.bv & ~this.a.I;
        this.a.bv = this.a.aT ^ this.a.bv;
        this.a.bL = this.a.bv ^ this.a.bL;
        // bv = bk xor (bk and-not c) reduces to bk and c, that is, bF and-not A and c.
        this.a.bv = this.a.bk & ~this.a.c;
        this.a.bv = this.a.bk ^ this.a.bv;
        this.a.bv = this.a.I & this.a.bv;
        this.a.bv = this.a.bo ^ this.a.bv;
        this.a.bt = this.a.bv ^ this.a.bt;
        this.a.bt = this.a.k & ~this.a.bt;
        this.a.bt = this.a.aN ^ this.a.bt;
        // N receives the last main update; bt and bv both become N and-not F and bo and W both
        // become N and F, replacing the values they held earlier.
        this.a.N = this.a.bt ^ this.a.N;
        this.a.bt = this.a.N & ~this.a.F;
        this.a.aN = this.a.F ^ this.a.N;
        this.a.bv = this.a.N & ~this.a.F;
        this.a.bo = this.a.N & this.a.F;
        this.a.W = this.a.N & this.a.F;
        // ap ends as aT xor (c or bk), where aT still holds bF xor A and bk still holds bF and-not
        // A from the A block.
        this.a.ap = this.a.c | this.a.bk;
        this.a.ap = this.a.aT ^ this.a.ap;

    }

}
