/*
 * Holds only static data: int constants and int arrays, with no methods, no instance state and no
 * required order of calls. Callers read a field directly, and an index constant selects one
 * position inside one of the arrays. Every field is fixed when the class loads or, for the int
 * constants, when the caller compiles. Nothing here computes or checks anything, so keeping the
 * indices and arrays consistent with each other is up to whoever edits them.
 */
package app.resources;

/** Styleable attribute arrays and the attribute indices used with them. */
public final class ResourceIds {
  /**
   * Each int field is a constant variable in the Java sense, so its value is copied into calling
   * classes when they compile. Editing a value here reaches a caller only after that caller is
   * recompiled as well. Values repeat freely across names; 5, for example, is held by RES_A,
   * RES_C0, RES_N and RES_s, among others. A value alone therefore never tells which entry is
   * meant: it only means something as a position in the array it was chosen for.
   */
  public static final int RES_A = 5;
  public static final int RES_A0 = 3;
  public static final int RES_A1 = 19;
  public static final int RES_A2 = 0;
  public static final int RES_A3 = 1;
  /**
   * 55 is larger than the length of every array below except ATTRS_y3, which has 62 entries. Among
   * these arrays, an index this large is only in range for ATTRS_y3. Used with ATTRS_H, which has
   * 41 entries, it would throw ArrayIndexOutOfBoundsException.
   */
  public static final int RES_A4 = 55;
  public static final int RES_B = 6;
  public static final int RES_B0 = 4;
  public static final int RES_B1 = 20;
  public static final int RES_B2 = 1;
  public static final int RES_B3 = 2;
  public static final int RES_B4 = 56;
  public static final int RES_C = 7;
  public static final int RES_C0 = 5;
  public static final int RES_C2 = 2;
  public static final int RES_C3 = 3;
  public static final int RES_C4 = 57;
  public static final int RES_D = 8;
  public static final int RES_D0 = 6;
  public static final int RES_D1 = 1;
  public static final int RES_D2 = 3;
  public static final int RES_D3 = 4;
  public static final int RES_D4 = 58;
  public static final int RES_E = 9;
  public static final int RES_E1 = 2;
  public static final int RES_E2 = 4;
  public static final int RES_E3 = 5;
  public static final int RES_E4 = 59;
  public static final int RES_F = 10;
  public static final int RES_F0 = 0;
  public static final int RES_F1 = 3;
  public static final int RES_F2 = 5;
  public static final int RES_F3 = 6;
  public static final int RES_F4 = 60;
  public static final int RES_G = 11;
  public static final int RES_G0 = 1;
  public static final int RES_G1 = 4;
  public static final int RES_G2 = 6;
  public static final int RES_G3 = 7;
  /**
   * 61 is the largest value declared here and exactly the last valid position of ATTRS_y3, whose
   * 62 entries run from 0 to 61. Inserting or removing an entry anywhere before the end of that
   * array would make this index read a different value.
   */
  public static final int RES_G4 = 61;
  public static final int RES_H1 = 5;
  public static final int RES_H2 = 7;
  public static final int RES_H3 = 8;
  /**
   * Zero is a valid position in every array here, since none is empty. The single-entry arrays
   * ATTRS_X0, ATTRS_g1, ATTRS_m2 and ATTRS_w3 accept no other index.
   */
  public static final int RES_I = 0;
  public static final int RES_I0 = 0;
  public static final int RES_I1 = 6;
  public static final int RES_I3 = 9;
  public static final int RES_I4 = 0;
  public static final int RES_J = 1;
  public static final int RES_J0 = 1;
  public static final int RES_J1 = 7;
  public static final int RES_J2 = 0;
  public static final int RES_J3 = 10;
  public static final int RES_J4 = 1;
  public static final int RES_K = 2;
  public static final int RES_K0 = 2;
  public static final int RES_K1 = 8;
  public static final int RES_K2 = 1;
  public static final int RES_K3 = 11;
  public static final int RES_K4 = 2;
  public static final int RES_L = 3;
  public static final int RES_L0 = 3;
  public static final int RES_L2 = 2;
  public static final int RES_L3 = 12;
  public static final int RES_M = 4;
  public static final int RES_M0 = 4;
  public static final int RES_M1 = 0;
  public static final int RES_M2 = 3;
  public static final int RES_M3 = 13;
  public static final int RES_N = 5;
  public static final int RES_N0 = 5;
  public static final int RES_N1 = 1;
  public static final int RES_N2 = 4;
  public static final int RES_N3 = 14;
  public static final int RES_O = 6;
  public static final int RES_O0 = 6;
  public static final int RES_O1 = 2;
  public static final int RES_O2 = 5;
  public static final int RES_O3 = 15;
  public static final int RES_P = 7;
  public static final int RES_P0 = 7;
  public static final int RES_P1 = 3;
  public static final int RES_P2 = 6;
  public static final int RES_P3 = 16;
  public static final int RES_Q = 8;
  public static final int RES_Q0 = 8;
  public static final int RES_Q1 = 4;
  public static final int RES_Q2 = 7;
  public static final int RES_Q3 = 17;
  public static final int RES_R = 9;
  public static final int RES_R0 = 9;
  public static final int RES_R1 = 5;
  public static final int RES_R2 = 8;
  public static final int RES_R3 = 18;
  public static final int RES_S = 10;
  public static final int RES_S0 = 10;
  public static final int RES_S1 = 6;
  public static final int RES_S2 = 9;
  public static final int RES_S3 = 19;
  public static final int RES_T = 11;
  public static final int RES_T0 = 11;
  public static final int RES_T1 = 7;
  public static final int RES_T2 = 10;
  public static final int RES_T3 = 20;
  public static final int RES_U = 12;
  public static final int RES_U0 = 12;
  public static final int RES_U1 = 8;
  public static final int RES_U2 = 11;
  public static final int RES_U3 = 21;
  public static final int RES_V = 13;
  public static final int RES_V0 = 15;
  public static final int RES_V1 = 9;
  public static final int RES_V2 = 12;
  public static final int RES_V3 = 22;
  public static final int RES_W = 14;
  public static final int RES_W0 = 16;
  public static final int RES_W2 = 13;
  public static final int RES_W3 = 23;
  public static final int RES_X = 15;
  public static final int RES_X1 = 0;
  public static final int RES_X2 = 14;
  public static final int RES_X3 = 24;
  public static final int RES_Y = 16;
  public static final int RES_Y0 = 0;
  public static final int RES_Y1 = 1;
  public static final int RES_Y2 = 15;
  public static final int RES_Y3 = 25;
  public static final int RES_Z = 17;
  public static final int RES_Z2 = 16;
  public static final int RES_Z3 = 26;
  public static final int RES_a0 = 18;
  public static final int RES_a1 = 0;
  public static final int RES_a2 = 0;
  public static final int RES_a3 = 17;
  public static final int RES_a4 = 27;
  public static final int RES_b = 0;
  public static final int RES_b0 = 19;
  public static final int RES_b1 = 1;
  public static final int RES_b2 = 1;
  public static final int RES_b3 = 18;
  public static final int RES_b4 = 28;
  public static final int RES_c = 1;
  public static final int RES_c0 = 20;
  public static final int RES_c3 = 19;
  public static final int RES_c4 = 29;
  public static final int RES_d = 2;
  public static final int RES_d0 = 21;
  public static final int RES_d1 = 0;
  public static final int RES_d2 = 0;
  public static final int RES_d3 = 20;
  public static final int RES_d4 = 30;
  public static final int RES_e = 3;
  public static final int RES_e0 = 22;
  public static final int RES_e1 = 1;
  public static final int RES_e2 = 1;
  public static final int RES_e3 = 21;
  public static final int RES_e4 = 31;
  public static final int RES_f = 4;
  public static final int RES_f0 = 23;
  public static final int RES_f1 = 2;
  public static final int RES_f3 = 22;
  public static final int RES_f4 = 32;
  public static final int RES_g = 5;
  public static final int RES_g0 = 24;
  public static final int RES_g2 = 0;
  public static final int RES_g3 = 23;
  public static final int RES_g4 = 33;
  public static final int RES_h = 6;
  public static final int RES_h0 = 25;
  public static final int RES_h1 = 0;
  public static final int RES_h2 = 1;
  public static final int RES_h3 = 24;
  public static final int RES_h4 = 34;
  public static final int RES_i = 7;
  public static final int RES_i0 = 26;
  public static final int RES_i4 = 35;
  public static final int RES_j0 = 27;
  public static final int RES_j1 = 0;
  public static final int RES_j2 = 0;
  public static final int RES_j3 = 0;
  public static final int RES_j4 = 36;
  public static final int RES_k = 0;
  public static final int RES_k0 = 28;
  public static final int RES_k1 = 1;
  public static final int RES_k2 = 1;
  public static final int RES_k3 = 1;
  public static final int RES_k4 = 37;
  public static final int RES_l = 1;
  public static final int RES_l0 = 29;
  public static final int RES_l1 = 2;
  public static final int RES_l2 = 2;
  public static final int RES_l3 = 2;
  public static final int RES_l4 = 38;
  public static final int RES_m0 = 30;
  public static final int RES_m1 = 3;
  public static final int RES_m3 = 3;
  public static final int RES_m4 = 39;
  public static final int RES_n = 0;
  public static final int RES_n0 = 31;
  public static final int RES_n1 = 4;
  public static final int RES_n2 = 0;
  public static final int RES_n3 = 4;
  public static final int RES_n4 = 40;
  public static final int RES_o = 1;
  public static final int RES_o0 = 32;
  public static final int RES_o1 = 5;
  public static final int RES_o3 = 5;
  public static final int RES_o4 = 41;
  public static final int RES_p = 2;
  public static final int RES_p0 = 33;
  public static final int RES_p1 = 6;
  public static final int RES_p2 = 0;
  public static final int RES_p3 = 6;
  public static final int RES_p4 = 42;
  public static final int RES_q = 3;
  public static final int RES_q0 = 34;
  public static final int RES_q1 = 7;
  public static final int RES_q2 = 1;
  public static final int RES_q3 = 7;
  public static final int RES_q4 = 43;
  public static final int RES_r = 4;
  public static final int RES_r0 = 35;
  public static final int RES_r1 = 8;
  public static final int RES_r2 = 2;
  public static final int RES_r3 = 8;
  public static final int RES_r4 = 44;
  public static final int RES_s = 5;
  public static final int RES_s0 = 36;
  public static final int RES_s1 = 9;
  public static final int RES_s2 = 3;
  public static final int RES_s3 = 9;
  public static final int RES_s4 = 45;
  public static final int RES_t = 6;
  public static final int RES_t0 = 38;
  public static final int RES_t1 = 10;
  public static final int RES_t2 = 4;
  public static final int RES_t3 = 10;
  public static final int RES_t4 = 46;
  public static final int RES_u0 = 39;
  public static final int RES_u1 = 11;
  public static final int RES_u2 = 5;
  public static final int RES_u3 = 12;
  public static final int RES_u4 = 47;
  public static final int RES_v = 0;
  public static final int RES_v0 = 40;
  public static final int RES_v1 = 12;
  public static final int RES_v2 = 6;
  public static final int RES_v3 = 14;
  public static final int RES_v4 = 48;
  public static final int RES_w = 1;
  public static final int RES_w1 = 13;
  public static final int RES_w2 = 7;
  public static final int RES_w4 = 49;
  public static final int RES_x = 2;
  public static final int RES_x0 = 0;
  public static final int RES_x1 = 14;
  public static final int RES_x2 = 8;
  public static final int RES_x3 = 0;
  public static final int RES_x4 = 50;
  public static final int RES_y = 3;
  public static final int RES_y0 = 1;
  public static final int RES_y1 = 15;
  public static final int RES_y2 = 9;
  public static final int RES_y4 = 51;
  public static final int RES_z = 4;
  public static final int RES_z0 = 2;
  public static final int RES_z1 = 16;
  public static final int RES_z3 = 0;
  /**
   * Fields are declared in name order, not value order. The run of names ending in 4 reaches 54
   * here and continues at 55 with RES_A4 near the top, so the numeric sequence is split across the
   * listing.
   */
  public static final int RES_z4 = 54;

  /**
   * Every array lists its values in strictly ascending numeric order with no repeats. Index
   * constants address positions, so inserting, removing or reordering a value shifts every later
   * position. With these 8 entries, adding one before the last would move the last from position 7
   * to 8, and a constant holding 7 would then read the new value instead.
   */
  public static final int[] ATTRS_a = {
    0x010100d4,
    0x0101048f,
    0x01010540,
    0x7f0300f7,
    0x7f03010b,
    0x7f030189,
    0x7f03018a,
    0x7f030219,
  };

  public static final int[] ATTRS_j = {
    0x7f030186,
    0x7f030187,
  };

  /**
   * 7 entries, so valid positions are 0 to 6.
   */
  public static final int[] ATTRS_m = {
    0x7f030035,
    0x7f03003f,
    0x7f030041,
    0x7f030143,
    0x7f0301b4,
    0x7f0301bf,
    0x7f030292,
  };

  /**
   * 13 entries, positions 0 to 12. Its last two values are the same pair that makes up ATTRS_c2,
   * but here they sit at positions 11 and 12.
   */
  public static final int[] ATTRS_u = {
    0x01010440,
    0x7f03003d,
    0x7f030045,
    0x7f030046,
    0x7f030047,
    0x7f030048,
    0x7f030049,
    0x7f03004b,
    0x7f03004c,
    0x7f03004d,
    0x7f030130,
    0x7f0301f4,
    0x7f0301f7,
  };

  /**
   * 41 entries, positions 0 to 40, the second longest array. The first value of ATTRS_c2 sits at
   * position 36 here. The same value therefore appears at different positions in different arrays,
   * and an index valid for one array does not carry over to another.
   */
  public static final int[] ATTRS_H = {
    0x01010034,
    0x01010098,
    0x010100ab,
    0x0101011f,
    0x0101014f,
    0x010101e5,
    0x7f030078,
    0x7f030079,
    0x7f03007a,
    0x7f03007b,
    0x7f03007d,
    0x7f03007e,
    0x7f03007f,
    0x7f030081,
    0x7f030082,
    0x7f030083,
    0x7f030084,
    0x7f030085,
    0x7f030086,
    0x7f030087,
    0x7f03008c,
    0x7f03008d,
    0x7f03008e,
    0x7f030090,
    0x7f030096,
    0x7f030097,
    0x7f030098,
    0x7f030099,
    0x7f03009a,
    0x7f03009b,
    0x7f03009c,
    0x7f030102,
    0x7f03013a,
    0x7f030146,
    0x7f03014a,
    0x7f0301e8,
    0x7f0301f4,
    0x7f0301f7,
    0x7f0301fb,
    0x7f03025e,
    0x7f030262,
  };

  /**
   * 7 entries, positions 0 to 6.
   */
  public static final int[] ATTRS_w0 = {
    0x7f030077,
    0x7f030088,
    0x7f030089,
    0x7f03008a,
    0x7f0301f3,
    0x7f030200,
    0x7f030201,
  };

  public static final int[] ATTRS_E0 = {
    0x7f030043,
    0x7f030044,
  };

  /**
   * 17 entries, positions 0 to 16. Several of its values also occur in ATTRS_H and ATTRS_i1, each
   * at a different position.
   */
  public static final int[] ATTRS_H0 = {
    0x0101000e,
    0x7f03003d,
    0x7f03003e,
    0x7f03004e,
    0x7f0300f7,
    0x7f030102,
    0x7f03011a,
    0x7f03011b,
    0x7f03013a,
    0x7f030144,
    0x7f0301b5,
    0x7f0301dc,
    0x7f0301e8,
    0x7f0301f4,
    0x7f0301f7,
    0x7f0301fb,
    0x7f03028f,
  };

  /**
   * Holds the same single value that opens ATTRS_E0. Both arrays keep it at position 0, so index 0
   * reads the same value from either.
   */
  public static final int[] ATTRS_X0 = {
    0x7f030043,
  };

  public static final int[] ATTRS_Z0 = {
    0x7f030167,
    0x7f03018c,
  };

  /**
   * 3 entries, positions 0 to 2.
   */
  public static final int[] ATTRS_c1 = {
    0x01010109,
    0x01010200,
    0x7f03012e,
  };

  public static final int[] ATTRS_g1 = {
    0x01010220,
  };

  /**
   * 21 entries, positions 0 to 20.
   */
  public static final int[] ATTRS_i1 = {
    0x010100d4,
    0x010101b7,
    0x010101b8,
    0x010101b9,
    0x010101ba,
    0x010101e5,
    0x7f03003d,
    0x7f03003e,
    0x7f0300ce,
    0x7f0300f7,
    0x7f030145,
    0x7f030147,
    0x7f030148,
    0x7f030149,
    0x7f03014b,
    0x7f03014c,
    0x7f0301e8,
    0x7f0301f4,
    0x7f0301f7,
    0x7f03021b,
    0x7f03021c,
  };

  /**
   * 9 entries, positions 0 to 8.
   */
  public static final int[] ATTRS_C1 = {
    0x0101020d,
    0x7f0300db,
    0x7f0300dc,
    0x7f0300dd,
    0x7f0300de,
    0x7f0301e2,
    0x7f03029f,
    0x7f0302a0,
    0x7f0302a1,
  };

  /**
   * 10 entries, positions 0 to 9. Its first four values also appear in ATTRS_i1, starting there at
   * position 1 instead of 0.
   */
  public static final int[] ATTRS_L1 = {
    0x010101b7,
    0x010101b8,
    0x010101b9,
    0x010101ba,
    0x7f030157,
    0x7f030160,
    0x7f030161,
    0x7f030168,
    0x7f030169,
    0x7f03016d,
  };

  public static final int[] ATTRS_W1 = {
    0x7f03006b,
    0x7f030290,
  };

  /**
   * Same two values in the same order as ATTRS_W1, but a separate array object. A reference
   * comparison such as ATTRS_W1 == ATTRS_Z1 is false, while Arrays.equals on them is true.
   */
  public static final int[] ATTRS_Z1 = {
    0x7f03006b,
    0x7f030290,
  };

  public static final int[] ATTRS_c2 = {
    0x7f0301f4,
    0x7f0301f7,
  };

  public static final int[] ATTRS_f2 = {
    0x0101057f,
    0x7f03018b,
  };

  /**
   * Equal to ATTRS_f2 with one value added in front, so each shared value sits one position later
   * here. The value at position 0 of ATTRS_f2 is at position 1 of ATTRS_i2, and an index chosen
   * for one of them reads a different entry in the other.
   */
  public static final int[] ATTRS_i2 = {
    0x01010034,
    0x0101057f,
    0x7f03018b,
  };

  public static final int[] ATTRS_m2 = {
    0x7f03004a,
  };

  /**
   * 10 entries, positions 0 to 9.
   */
  public static final int[] ATTRS_o2 = {
    0x7f0300c9,
    0x7f0300ca,
    0x7f0300cb,
    0x7f0300cc,
    0x7f0300cd,
    0x7f0300cf,
    0x7f0300d0,
    0x7f0300d1,
    0x7f0300d2,
    0x7f0300d3,
  };

  /**
   * 8 entries, positions 0 to 7.
   */
  public static final int[] ATTRS_z2 = {
    0x0101011f,
    0x7f030020,
    0x7f03002a,
    0x7f03003a,
    0x7f03003d,
    0x7f03003e,
    0x7f0300f7,
    0x7f0301b2,
  };

  /**
   * 25 entries, positions 0 to 24.
   */
  public static final int[] ATTRS_I2 = {
    0x7f03022b,
    0x7f03022c,
    0x7f03022d,
    0x7f03022e,
    0x7f03022f,
    0x7f030230,
    0x7f030231,
    0x7f030232,
    0x7f030233,
    0x7f030234,
    0x7f030235,
    0x7f030236,
    0x7f030237,
    0x7f030238,
    0x7f030239,
    0x7f03023a,
    0x7f03023b,
    0x7f03023c,
    0x7f03023d,
    0x7f03023e,
    0x7f03023f,
    0x7f030240,
    0x7f030242,
    0x7f030243,
    0x7f030244,
  };

  /**
   * 16 entries, positions 0 to 15.
   */
  public static final int[] ATTRS_i3 = {
    0x01010095,
    0x01010096,
    0x01010097,
    0x01010098,
    0x0101009a,
    0x0101009b,
    0x01010161,
    0x01010162,
    0x01010163,
    0x01010164,
    0x010103ac,
    0x01010585,
    0x7f030124,
    0x7f03012c,
    0x7f030245,
    0x7f030261,
  };

  public static final int[] ATTRS_w3 = {
    0x7f03025f,
  };

  /**
   * With 62 entries, positions 0 to 61, this is the longest array and the only one that accepts
   * positions above 40. Any index from 41 to 61 fits no other array here.
   */
  public static final int[] ATTRS_y3 = {
    0x0101000e,
    0x0101009a,
    0x01010150,
    0x7f030054,
    0x7f030055,
    0x7f030056,
    0x7f030057,
    0x7f030058,
    0x7f030059,
    0x7f03005a,
    0x7f03005b,
    0x7f03005c,
    0x7f03005d,
    0x7f03005e,
    0x7f0300d4,
    0x7f0300d5,
    0x7f0300d6,
    0x7f0300d7,
    0x7f0300d8,
    0x7f0300d9,
    0x7f0300fa,
    0x7f0300fb,
    0x7f0300fc,
    0x7f0300fd,
    0x7f0300fe,
    0x7f0300ff,
    0x7f030103,
    0x7f030104,
    0x7f030105,
    0x7f030106,
    0x7f030107,
    0x7f030108,
    0x7f030109,
    0x7f030136,
    0x7f030137,
    0x7f030138,
    0x7f030139,
    0x7f03013d,
    0x7f03013e,
    0x7f03013f,
    0x7f030140,
    0x7f0301cc,
    0x7f0301cd,
    0x7f0301ce,
    0x7f0301cf,
    0x7f0301d0,
    0x7f0301d1,
    0x7f0301d2,
    0x7f0301d3,
    0x7f0301d8,
    0x7f0301d9,
    0x7f0301da,
    0x7f0301f4,
    0x7f0301f7,
    0x7f03020d,
    0x7f03020e,
    0x7f03020f,
    0x7f030210,
    0x7f030211,
    0x7f030223,
    0x7f030224,
    0x7f030225,
  };

  /**
   * 3 entries, positions 0 to 2. Its first value also opens ATTRS_H and ATTRS_i2, so index 0 reads
   * that same value from all three arrays.
   */
  public static final int[] ATTRS_H4 = {
    0x01010034,
    0x7f030100,
    0x7f030101,
  };
}
