/*
 * Point type over a curve whose coordinates are cast to m22 and handled through their g int
 * arrays. M() and a() compute new coordinates in scratch arrays from u52 using l22, u52 and a62
 * helpers, wrap them in m22 and return a fresh CurvePointImpl. C(), K() and N() are built on those
 * two. Each derived point passes on the e flag set by the constructors, so withCompression carries
 * through every operation.
 */
package unnamed;

public class CurvePointImpl extends zz1.b {

  public CurvePointImpl(wz1 curveField, xz1 x,
      xz1 y) {
    this (curveField, x, y, false);
  }

  public CurvePointImpl(wz1 curveField, xz1 x,
      xz1 y, boolean withCompression) {
    super(curveField, x, y);
    // Rejects a pair where exactly one of x and y is null; both null or both set are accepted.
    if ((x == null) != (y == null)) throw new IllegalArgumentException("Exactly one of the field elements is null");
    this.e = withCompression;
  }

  CurvePointImpl (wz1 curveField, xz1 x, xz1 y,
                  xz1[] zs, boolean withCompression) {
    super(curveField, x, y, zs);
    this.e = withCompression;
  }

  @Override
  public zz1 C() {
    if (this.y()) {
      return this;
    }
    // Builds a new point from the same b, d and e with only c replaced by c.n(); when y() holds,
    // the same object is returned instead.
    return new CurvePointImpl(a_4, this.b, this.c.n(), this.d, this.e);
  }

  @Override
  public zz1 K() {
    if (this.y()) {
      return this;
    }
    // When c.j() is false, the result is M() followed by a(this) on that result; otherwise this is
    // returned unchanged.
    if (!this.c.j()) {
      return this.M().a(this);
    }
    return this;
  }

  @Override
  public zz1 M() {
    // Double on the curve: C = 2.A
    if (this.y()) {
      return this;
    }
    wz1 curve = this.i();
    m22 Y1 = (m22) this.c;
    if (Y1.j()) {
      return curve.w();
    }
    m22 X1 = (m22)this.b;
    m22 Z1 = (m22) this.d[0];
    int[] t1 = u52.j();
    int[] t2 = u52.j();
    int[] t3 = u52.j();
    int[] t4 = u52.j();

    l22.l(Y1.g, t3);
    l22.l(t3, t4);

    boolean Z1IsOne = Z1.i();
    // When Z1.i() holds, Z1Squared is Z1.g itself and the Z1 step before the return is skipped;
    // otherwise it is scratch array t2, the same array passed last on the lines after it.
    int[] Z1Squared = Z1.g;
    if (!Z1IsOne) {
      Z1Squared = t2;
      l22.l(Z1.g, Z1Squared);
    }

    l22.o(X1.g, Z1Squared, t1);
    l22.a(X1.g, Z1Squared, t2);
    l22.g(t2, t1, t2);

    l22.k(u52.d(t2, t2,
        t2), t2);

    l22.g(t3, X1.g, t3);
    l22.k(a62.g0(8, t3, 2, 0), t3);

    l22.k(a62.j0(8, t4, 3, 0, t1), t1);

    xz1 X3 = new m22(t4);
    l22.l(t2, ((m22)X3).g);

    int[] dx = ((m22)X3).g;
    l22.o(dx, t3, dx);

    dx = ((m22)X3).g;
    l22.o(dx, t3, dx);

    xz1 Y3 = new m22(t3);
    int[] dy = ((m22)Y3).g;
    l22.o(t3, ((m22)X3).g, dy);

    dy = ((m22)Y3).g;
    l22.g(dy, t2, dy);

    dy = ((m22)Y3).g;
    l22.o(dy, t1, dy);

    xz1 Z3 = new m22(t2);
    l22.q(Y1.g, ((m22)Z3).g);
    if (!Z1IsOne) {
      int[] dz = ((m22)Z3).g;
      l22.g(dz, ((m22)Z1).g, dz);
    }

    return new CurvePointImpl(curve, X3, Y3, new xz1[] { Z3 }, this.e);
  }

  @Override
  public zz1 N(zz1 B) {
    // Checks run in order: the same object goes to K(), then y() on either side, then Y1.j(); only
    // the remaining case runs M() and then a(B).
    if (this == B)
      return this.K();
    if (this.y())
      return B;
    if (B.y())
      return this.M();

    xz1 Y1 = this.c;
    if (Y1.j())
      return B;

    return this.M().a(B);
  }

  @Override
  public zz1 a(zz1 b) {
    if (this.y()) {
      return b;
    }
    if (b.y()) {
      return this;
    }
    if (this == b) {
      return this.M();
    }

    wz1 curve = this.i();

    m22 X1 = (m22)this.b;
    m22 Y1 = (m22)this.c;
    m22 X2 = (m22)b.s();
    m22 Y2 = (m22)b.u();

    m22 Z1 = (m22) this.d[0];
    m22 Z2 = (m22) b.v(0);

    int[] tt1 = u52.l();
    int[] t2 = u52.j();
    int[] t3 = u52.j();
    int[] t4 = u52.j();

    boolean Z1IsOne = Z1.i();
    int[] U2, S2;
    // When Z1.i() holds, U2 and S2 are X2.g and Y2.g themselves; otherwise they are built in t2
    // and t3.
    if (Z1IsOne) {
      U2 = X2.g;
      S2 = Y2.g;
    } else {
      l22.l(Z1.g, t3);
      l22.g(t3, X2.g, t2);
      l22.g(t3, Z1.g, t3);
      l22.g(t3, Y2.g, t3);
      U2 = t2;
      S2 = t3;
    }

    boolean Z2IsOne = Z2.i();
    int[] U1, S1;
    if (Z2IsOne) {
      U1 = X1.g;
      S1 = Y1.g;
    } else {
      l22.l(Z2.g, t4);
      l22.g(t4, X1.g, tt1);
      l22.g(t4, Z2.g, t4);
      l22.g(t4, Y1.g, t4);
      U1 = tt1;
      S1 = t4;
    }

    int[] W = u52.j();
    l22.o(U1, U2, W);
    // R is the same array as t2, which is U2 when Z1.i() is false.
    int[] R = t2;
    l22.o(S1, S2, R);

    // When u52.x(W) holds, no new coordinates are built: if u52.x(R) holds too the case goes to
    // M(), otherwise curve.w() is returned.
    if (u52.x(W)) {
      if (u52.x(R)) {
        return this.M();
      }
      return curve.w();
    }

    // W2 is the same array as t3, which is S2 when Z1.i() is false.
    int[] W2 = t3;
    l22.l(W, W2);
    int[] R2 = u52.j();
    l22.g(W2, W, R2); // WWW
    l22.g(W2, U1, W2);
    l22.i(R2, R2);
    u52.A(S1, R2, tt1);
    l22.k(u52.d(W2, W2, R2), R2);
    xz1 x3 = new m22(t4);
    l22.l(R, ((m22)x3).g);
    int[] dx = ((m22)x3).g;
    l22.o(dx, R2, dx); // dx - R2 = x3

    xz1 y3 = new m22(R2);
    l22.o(W2, ((m22)x3).g, ((m22)y3).g);// V  - X3
    l22.h(((m22)y3).g, R, tt1);
    l22.j(tt1, ((m22)y3).g);

    // z3 starts from W and is multiplied only by whichever of Z1 and Z2 had i() false.
    xz1 z3 = new m22(W);
    if (!Z1IsOne) {
      int[] dz = ((m22)z3).g;
      l22.g(dz, ((m22)Z1).g, dz);
    }
    if (!Z2IsOne) {
      int[] dz = ((m22)z3).g;
      l22.g(dz, ((m22)Z2).g, dz);
    }
    xz1[] zs = new xz1[]{z3};
    return new CurvePointImpl(curve, x3, y3, zs, this.e);
  }

  @Override
  protected zz1 d() {
    // Uses the three-argument constructor, so the result has a null curve and e set to false.
    return new CurvePointImpl(null, f(), g());
  }

}
