/*
 * Holds groups of public static int fields and, in StyleableIds, int arrays, all reached by
 * class-qualified names such as ResourceIds.IdGroupA.lowerA. Each nested holder class runs one
 * static block the first time that class is initialized. That block calls StringDecoder.init with
 * the class's own Class object and an int literal. StyleableIds then fills its 51 array fields in
 * the same block. No code in this file assigns any int field, so each starts at Java's default of
 * 0 and keeps whatever value other code gives it later.
 */
package app.constants3;

import app.support.StringDecoder;

/**
 * Outer holder with no fields of its own. Initializing it does not initialize any nested class.
 * Each nested class runs its own static block only when that nested class is first used, so
 * touching IdGroupA leaves IdGroupB uninitialized and its StringDecoder.init call not yet made.
 */
public final class ResourceIds {
    /**
     * Private and empty, so no instance can be created outside this class. The class is also
     * final, so no subclass can add a constructor.
     */
    private ResourceIds() {
    }

    /**
     * Twelve int fields, lowerA through lowerL, with no digit suffixes. Their names recur in other
     * groups, but each nested class is its own namespace, so IdGroupA.lowerA and IdGroupB.lowerA
     * are separate storage locations with separate values.
     */
    public static final class IdGroupA {
        static {
            // Runs once, during class initialization. The JVM triggers this on the first read or
            // write of any static field here, and that access waits until this call returns. If
            // StringDecoder.init throws, initialization fails with ExceptionInInitializerError,
            // and every later use of IdGroupA in the same class loader gets NoClassDefFoundError
            // instead of a field value.
            StringDecoder.init(IdGroupA.class, 222);
        }

        /**
         * Public static but neither final nor initialized, so the value is 0 unless code elsewhere
         * assigns it. The field is not a constant variable, so javac does not copy its value into
         * callers. Each read goes through the field and triggers the static block above on first
         * use. Declaring it static final with a constant initializer would let callers read a
         * copied value without ever running that block.
         */
        public static int lowerA;
        public static int lowerB;
        public static int lowerC;
        public static int lowerD;
        public static int lowerE;
        public static int lowerF;
        public static int lowerG;
        public static int lowerH;
        public static int lowerI;
        public static int lowerJ;
        public static int lowerK;
        /**
         * Last of the twelve. There is no lowerM in this group, although the lowercase names in
         * IdGroupB run all the way to lowerZ.
         */
        public static int lowerL;

        /**
         * Private and never called here, so IdGroupA is never instantiated and only its static
         * fields are reachable.
         */
        private IdGroupA() {
        }
    }

    /**
     * Uppercase names upperA to upperD each come as a bare name plus suffixes 0 to 4. From upperE
     * to upperZ the suffixes stop at 3. Every lowercase letter from lowerA to lowerZ has a bare
     * name plus suffixes 0 to 4. That gives 24 + 110 + 156 = 290 fields. The runs are not uniform,
     * so a name like upperE4 does not exist here and would not compile.
     */
    public static final class IdGroupB {
        static {
            // JVM class initialization is synchronized per class. If two threads touch IdGroupB at
            // once, one runs this call and the other blocks until it finishes, so the call happens
            // once per class loader even under concurrent first access.
            StringDecoder.init(IdGroupB.class, 13);
        }

        /**
         * Start of the six-name runs: upperA, then upperA0 to upperA4. The bare name and the
         * suffixed names are independent fields, so writing upperA does not change upperA0.
         */
        public static int upperA;
        public static int upperA0;
        public static int upperA1;
        public static int upperA2;
        public static int upperA3;
        public static int upperA4;
        public static int upperB;
        public static int upperB0;
        public static int upperB1;
        public static int upperB2;
        public static int upperB3;
        public static int upperB4;
        public static int upperC;
        public static int upperC0;
        public static int upperC1;
        public static int upperC2;
        public static int upperC3;
        public static int upperC4;
        public static int upperD;
        public static int upperD0;
        public static int upperD1;
        public static int upperD2;
        public static int upperD3;
        public static int upperD4;
        /**
         * From upperE on, each letter has only five names: the bare one and suffixes 0 to 3. This
         * holds through upperZ3.
         */
        public static int upperE;
        public static int upperE0;
        public static int upperE1;
        public static int upperE2;
        public static int upperE3;
        public static int upperF;
        public static int upperF0;
        public static int upperF1;
        public static int upperF2;
        public static int upperF3;
        public static int upperG;
        public static int upperG0;
        public static int upperG1;
        public static int upperG2;
        public static int upperG3;
        public static int upperH;
        public static int upperH0;
        public static int upperH1;
        public static int upperH2;
        public static int upperH3;
        public static int upperI;
        public static int upperI0;
        public static int upperI1;
        public static int upperI2;
        public static int upperI3;
        public static int upperJ;
        public static int upperJ0;
        public static int upperJ1;
        public static int upperJ2;
        public static int upperJ3;
        public static int upperK;
        public static int upperK0;
        public static int upperK1;
        public static int upperK2;
        public static int upperK3;
        public static int upperL;
        public static int upperL0;
        public static int upperL1;
        public static int upperL2;
        public static int upperL3;
        public static int upperM;
        public static int upperM0;
        public static int upperM1;
        public static int upperM2;
        public static int upperM3;
        public static int upperN;
        public static int upperN0;
        public static int upperN1;
        public static int upperN2;
        public static int upperN3;
        public static int upperO;
        public static int upperO0;
        public static int upperO1;
        public static int upperO2;
        public static int upperO3;
        public static int upperP;
        public static int upperP0;
        public static int upperP1;
        public static int upperP2;
        public static int upperP3;
        public static int upperQ;
        public static int upperQ0;
        public static int upperQ1;
        public static int upperQ2;
        public static int upperQ3;
        public static int upperR;
        public static int upperR0;
        public static int upperR1;
        public static int upperR2;
        public static int upperR3;
        public static int upperS;
        public static int upperS0;
        public static int upperS1;
        public static int upperS2;
        public static int upperS3;
        public static int upperT;
        public static int upperT0;
        public static int upperT1;
        public static int upperT2;
        public static int upperT3;
        public static int upperU;
        public static int upperU0;
        public static int upperU1;
        public static int upperU2;
        public static int upperU3;
        public static int upperV;
        public static int upperV0;
        public static int upperV1;
        public static int upperV2;
        public static int upperV3;
        public static int upperW;
        public static int upperW0;
        public static int upperW1;
        public static int upperW2;
        public static int upperW3;
        public static int upperX;
        public static int upperX0;
        public static int upperX1;
        public static int upperX2;
        public static int upperX3;
        public static int upperY;
        public static int upperY0;
        public static int upperY1;
        public static int upperY2;
        public static int upperY3;
        public static int upperZ;
        public static int upperZ0;
        public static int upperZ1;
        public static int upperZ2;
        public static int upperZ3;
        /**
         * Lowercase half of the group. lowerA to lowerL repeat the names of IdGroupA's twelve
         * fields, but these are distinct fields of IdGroupB. Reading one initializes IdGroupB, not
         * IdGroupA.
         */
        public static int lowerA;
        public static int lowerA0;
        public static int lowerA1;
        public static int lowerA2;
        public static int lowerA3;
        public static int lowerA4;
        public static int lowerB;
        public static int lowerB0;
        public static int lowerB1;
        public static int lowerB2;
        public static int lowerB3;
        public static int lowerB4;
        public static int lowerC;
        public static int lowerC0;
        public static int lowerC1;
        public static int lowerC2;
        public static int lowerC3;
        public static int lowerC4;
        public static int lowerD;
        public static int lowerD0;
        public static int lowerD1;
        public static int lowerD2;
        public static int lowerD3;
        public static int lowerD4;
        public static int lowerE;
        public static int lowerE0;
        public static int lowerE1;
        public static int lowerE2;
        public static int lowerE3;
        public static int lowerE4;
        public static int lowerF;
        public static int lowerF0;
        public static int lowerF1;
        public static int lowerF2;
        public static int lowerF3;
        public static int lowerF4;
        public static int lowerG;
        public static int lowerG0;
        public static int lowerG1;
        public static int lowerG2;
        public static int lowerG3;
        public static int lowerG4;
        public static int lowerH;
        public static int lowerH0;
        public static int lowerH1;
        public static int lowerH2;
        public static int lowerH3;
        public static int lowerH4;
        public static int lowerI;
        public static int lowerI0;
        public static int lowerI1;
        public static int lowerI2;
        public static int lowerI3;
        public static int lowerI4;
        public static int lowerJ;
        public static int lowerJ0;
        public static int lowerJ1;
        public static int lowerJ2;
        public static int lowerJ3;
        public static int lowerJ4;
        public static int lowerK;
        public static int lowerK0;
        public static int lowerK1;
        public static int lowerK2;
        public static int lowerK3;
        public static int lowerK4;
        public static int lowerL;
        public static int lowerL0;
        public static int lowerL1;
        public static int lowerL2;
        public static int lowerL3;
        public static int lowerL4;
        public static int lowerM;
        public static int lowerM0;
        public static int lowerM1;
        public static int lowerM2;
        public static int lowerM3;
        public static int lowerM4;
        public static int lowerN;
        public static int lowerN0;
        public static int lowerN1;
        public static int lowerN2;
        public static int lowerN3;
        public static int lowerN4;
        public static int lowerO;
        public static int lowerO0;
        public static int lowerO1;
        public static int lowerO2;
        public static int lowerO3;
        public static int lowerO4;
        public static int lowerP;
        public static int lowerP0;
        public static int lowerP1;
        public static int lowerP2;
        public static int lowerP3;
        public static int lowerP4;
        public static int lowerQ;
        public static int lowerQ0;
        public static int lowerQ1;
        public static int lowerQ2;
        public static int lowerQ3;
        public static int lowerQ4;
        public static int lowerR;
        public static int lowerR0;
        public static int lowerR1;
        public static int lowerR2;
        public static int lowerR3;
        public static int lowerR4;
        public static int lowerS;
        public static int lowerS0;
        public static int lowerS1;
        public static int lowerS2;
        public static int lowerS3;
        public static int lowerS4;
        public static int lowerT;
        public static int lowerT0;
        public static int lowerT1;
        public static int lowerT2;
        public static int lowerT3;
        public static int lowerT4;
        public static int lowerU;
        public static int lowerU0;
        public static int lowerU1;
        public static int lowerU2;
        public static int lowerU3;
        public static int lowerU4;
        public static int lowerV;
        public static int lowerV0;
        public static int lowerV1;
        public static int lowerV2;
        public static int lowerV3;
        public static int lowerV4;
        public static int lowerW;
        public static int lowerW0;
        public static int lowerW1;
        public static int lowerW2;
        public static int lowerW3;
        public static int lowerW4;
        public static int lowerX;
        public static int lowerX0;
        public static int lowerX1;
        public static int lowerX2;
        public static int lowerX3;
        public static int lowerX4;
        public static int lowerY;
        public static int lowerY0;
        public static int lowerY1;
        public static int lowerY2;
        public static int lowerY3;
        public static int lowerY4;
        public static int lowerZ;
        public static int lowerZ0;
        public static int lowerZ1;
        public static int lowerZ2;
        public static int lowerZ3;
        /**
         * Last field of the group. lowerZ4 closes the lowercase run at suffix 4, matching lowerA4
         * at its start.
         */
        public static int lowerZ4;

        /**
         * Private and never called here, so only the static fields of IdGroupB are reachable.
         */
        private IdGroupB() {
        }
    }

    /**
     * Two fields only, lowerA and lowerB, set up through the same once-only StringDecoder.init
     * call, here with 1059.
     */
    public static final class IdGroupC {
        static {
            // If StringDecoder.init reads lowerA or lowerB on this same thread while the block is
            // still running, the JVM lets it through without waiting. It then sees the current
            // value, 0 unless something already wrote it, because initialization of IdGroupC is
            // still in progress.
            StringDecoder.init(IdGroupC.class, 1059);
        }

        public static int lowerA;
        public static int lowerB;

        private IdGroupC() {
        }
    }

    /**
     * Uppercase letters upperA to upperI have a bare name and a 0 suffix. upperJ to upperZ have
     * only the bare name. All 26 lowercase letters have both. That gives 18 + 17 + 52 = 87 fields.
     */
    public static final class IdGroupD {
        static {
            StringDecoder.init(IdGroupD.class, 79);
        }

        /**
         * upperA and upperA0 are two separate fields. An assignment to IdGroupD.upperA leaves
         * IdGroupD.upperA0 and IdGroupE.upperA unchanged.
         */
        public static int upperA;
        public static int upperA0;
        public static int upperB;
        public static int upperB0;
        public static int upperC;
        public static int upperC0;
        public static int upperD;
        public static int upperD0;
        public static int upperE;
        public static int upperE0;
        public static int upperF;
        public static int upperF0;
        public static int upperG;
        public static int upperG0;
        public static int upperH;
        public static int upperH0;
        public static int upperI;
        public static int upperI0;
        /**
         * The 0 suffix stops here. upperJ through upperZ exist only as bare names, so upperJ0 is
         * not declared in this group, although IdGroupE declares one.
         */
        public static int upperJ;
        public static int upperK;
        public static int upperL;
        public static int upperM;
        public static int upperN;
        public static int upperO;
        public static int upperP;
        public static int upperQ;
        public static int upperR;
        public static int upperS;
        public static int upperT;
        public static int upperU;
        public static int upperV;
        public static int upperW;
        public static int upperX;
        public static int upperY;
        public static int upperZ;
        /**
         * Lowercase pairs, lowerA with lowerA0 through lowerZ with lowerZ0, with no break in the
         * pattern.
         */
        public static int lowerA;
        public static int lowerA0;
        public static int lowerB;
        public static int lowerB0;
        public static int lowerC;
        public static int lowerC0;
        public static int lowerD;
        public static int lowerD0;
        public static int lowerE;
        public static int lowerE0;
        public static int lowerF;
        public static int lowerF0;
        public static int lowerG;
        public static int lowerG0;
        public static int lowerH;
        public static int lowerH0;
        public static int lowerI;
        public static int lowerI0;
        public static int lowerJ;
        public static int lowerJ0;
        public static int lowerK;
        public static int lowerK0;
        public static int lowerL;
        public static int lowerL0;
        public static int lowerM;
        public static int lowerM0;
        public static int lowerN;
        public static int lowerN0;
        public static int lowerO;
        public static int lowerO0;
        public static int lowerP;
        public static int lowerP0;
        public static int lowerQ;
        public static int lowerQ0;
        public static int lowerR;
        public static int lowerR0;
        public static int lowerS;
        public static int lowerS0;
        public static int lowerT;
        public static int lowerT0;
        public static int lowerU;
        public static int lowerU0;
        public static int lowerV;
        public static int lowerV0;
        public static int lowerW;
        public static int lowerW0;
        public static int lowerX;
        public static int lowerX0;
        public static int lowerY;
        public static int lowerY0;
        public static int lowerZ;
        public static int lowerZ0;

        /**
         * Private and never called here, so IdGroupD is never instantiated.
         */
        private IdGroupD() {
        }
    }

    /**
     * Every uppercase letter has a bare name and a 0 suffix. lowerA to lowerJ add a 1 suffix as
     * well, and lowerK to lowerZ return to the pair form. That gives 52 + 30 + 32 = 114 fields.
     */
    public static final class IdGroupE {
        static {
            StringDecoder.init(IdGroupE.class, 37);
        }

        /**
         * Uppercase pairs run unbroken here from upperA to upperZ0, unlike IdGroupD, where they
         * stop after upperI0.
         */
        public static int upperA;
        public static int upperA0;
        public static int upperB;
        public static int upperB0;
        public static int upperC;
        public static int upperC0;
        public static int upperD;
        public static int upperD0;
        public static int upperE;
        public static int upperE0;
        public static int upperF;
        public static int upperF0;
        public static int upperG;
        public static int upperG0;
        public static int upperH;
        public static int upperH0;
        public static int upperI;
        public static int upperI0;
        public static int upperJ;
        public static int upperJ0;
        public static int upperK;
        public static int upperK0;
        public static int upperL;
        public static int upperL0;
        public static int upperM;
        public static int upperM0;
        public static int upperN;
        public static int upperN0;
        public static int upperO;
        public static int upperO0;
        public static int upperP;
        public static int upperP0;
        public static int upperQ;
        public static int upperQ0;
        public static int upperR;
        public static int upperR0;
        public static int upperS;
        public static int upperS0;
        public static int upperT;
        public static int upperT0;
        public static int upperU;
        public static int upperU0;
        public static int upperV;
        public static int upperV0;
        public static int upperW;
        public static int upperW0;
        public static int upperX;
        public static int upperX0;
        public static int upperY;
        public static int upperY0;
        public static int upperZ;
        public static int upperZ0;
        /**
         * Three-name runs begin: lowerA, lowerA0 and lowerA1, continuing through lowerJ1.
         */
        public static int lowerA;
        public static int lowerA0;
        public static int lowerA1;
        public static int lowerB;
        public static int lowerB0;
        public static int lowerB1;
        public static int lowerC;
        public static int lowerC0;
        public static int lowerC1;
        public static int lowerD;
        public static int lowerD0;
        public static int lowerD1;
        public static int lowerE;
        public static int lowerE0;
        public static int lowerE1;
        public static int lowerF;
        public static int lowerF0;
        public static int lowerF1;
        public static int lowerG;
        public static int lowerG0;
        public static int lowerG1;
        public static int lowerH;
        public static int lowerH0;
        public static int lowerH1;
        public static int lowerI;
        public static int lowerI0;
        public static int lowerI1;
        public static int lowerJ;
        public static int lowerJ0;
        public static int lowerJ1;
        /**
         * From lowerK the 1 suffix is gone, so lowerK1 is not declared here even though lowerJ1
         * is.
         */
        public static int lowerK;
        public static int lowerK0;
        public static int lowerL;
        public static int lowerL0;
        public static int lowerM;
        public static int lowerM0;
        public static int lowerN;
        public static int lowerN0;
        public static int lowerO;
        public static int lowerO0;
        public static int lowerP;
        public static int lowerP0;
        public static int lowerQ;
        public static int lowerQ0;
        public static int lowerR;
        public static int lowerR0;
        public static int lowerS;
        public static int lowerS0;
        public static int lowerT;
        public static int lowerT0;
        public static int lowerU;
        public static int lowerU0;
        public static int lowerV;
        public static int lowerV0;
        public static int lowerW;
        public static int lowerW0;
        public static int lowerX;
        public static int lowerX0;
        public static int lowerY;
        public static int lowerY0;
        public static int lowerZ;
        public static int lowerZ0;

        private IdGroupE() {
        }
    }

    /**
     * Same shape as IdGroupD, but the uppercase pairs reach further. upperA to upperO have a 0
     * suffix, upperP to upperZ are bare, and every lowercase letter has a pair. That gives 30 + 11
     * + 52 = 93 fields.
     */
    public static final class IdGroupF {
        static {
            StringDecoder.init(IdGroupF.class, 44);
        }

        /**
         * First uppercase pair. Like every field in this group, it holds 0 until code outside this
         * file writes it.
         */
        public static int upperA;
        public static int upperA0;
        public static int upperB;
        public static int upperB0;
        public static int upperC;
        public static int upperC0;
        public static int upperD;
        public static int upperD0;
        public static int upperE;
        public static int upperE0;
        public static int upperF;
        public static int upperF0;
        public static int upperG;
        public static int upperG0;
        public static int upperH;
        public static int upperH0;
        public static int upperI;
        public static int upperI0;
        public static int upperJ;
        public static int upperJ0;
        public static int upperK;
        public static int upperK0;
        public static int upperL;
        public static int upperL0;
        public static int upperM;
        public static int upperM0;
        public static int upperN;
        public static int upperN0;
        public static int upperO;
        public static int upperO0;
        /**
         * upperP is the first uppercase name here without a 0 partner. upperP0 exists in IdGroupE
         * and IdGroupG but not in this class.
         */
        public static int upperP;
        public static int upperQ;
        public static int upperR;
        public static int upperS;
        public static int upperT;
        public static int upperU;
        public static int upperV;
        public static int upperW;
        public static int upperX;
        public static int upperY;
        public static int upperZ;
        /**
         * Lowercase pairs run unbroken from lowerA to lowerZ0.
         */
        public static int lowerA;
        public static int lowerA0;
        public static int lowerB;
        public static int lowerB0;
        public static int lowerC;
        public static int lowerC0;
        public static int lowerD;
        public static int lowerD0;
        public static int lowerE;
        public static int lowerE0;
        public static int lowerF;
        public static int lowerF0;
        public static int lowerG;
        public static int lowerG0;
        public static int lowerH;
        public static int lowerH0;
        public static int lowerI;
        public static int lowerI0;
        public static int lowerJ;
        public static int lowerJ0;
        public static int lowerK;
        public static int lowerK0;
        public static int lowerL;
        public static int lowerL0;
        public static int lowerM;
        public static int lowerM0;
        public static int lowerN;
        public static int lowerN0;
        public static int lowerO;
        public static int lowerO0;
        public static int lowerP;
        public static int lowerP0;
        public static int lowerQ;
        public static int lowerQ0;
        public static int lowerR;
        public static int lowerR0;
        public static int lowerS;
        public static int lowerS0;
        public static int lowerT;
        public static int lowerT0;
        public static int lowerU;
        public static int lowerU0;
        public static int lowerV;
        public static int lowerV0;
        public static int lowerW;
        public static int lowerW0;
        public static int lowerX;
        public static int lowerX0;
        public static int lowerY;
        public static int lowerY0;
        public static int lowerZ;
        public static int lowerZ0;

        private IdGroupF() {
        }
    }

    /**
     * Each uppercase letter has three names: bare, 0 and 1. lowerA and lowerB have four: bare, 0,
     * 1 and 2. lowerC to lowerZ have three. That gives 78 + 8 + 72 = 158 fields.
     */
    public static final class IdGroupG {
        static {
            StringDecoder.init(IdGroupG.class, 25);
        }

        /**
         * Three-name uppercase runs start here and keep the same shape for every letter through
         * upperZ1.
         */
        public static int upperA;
        public static int upperA0;
        public static int upperA1;
        public static int upperB;
        public static int upperB0;
        public static int upperB1;
        public static int upperC;
        public static int upperC0;
        public static int upperC1;
        public static int upperD;
        public static int upperD0;
        public static int upperD1;
        public static int upperE;
        public static int upperE0;
        public static int upperE1;
        public static int upperF;
        public static int upperF0;
        public static int upperF1;
        public static int upperG;
        public static int upperG0;
        public static int upperG1;
        public static int upperH;
        public static int upperH0;
        public static int upperH1;
        public static int upperI;
        public static int upperI0;
        public static int upperI1;
        public static int upperJ;
        public static int upperJ0;
        public static int upperJ1;
        public static int upperK;
        public static int upperK0;
        public static int upperK1;
        public static int upperL;
        public static int upperL0;
        public static int upperL1;
        public static int upperM;
        public static int upperM0;
        public static int upperM1;
        public static int upperN;
        public static int upperN0;
        public static int upperN1;
        public static int upperO;
        public static int upperO0;
        public static int upperO1;
        public static int upperP;
        public static int upperP0;
        public static int upperP1;
        public static int upperQ;
        public static int upperQ0;
        public static int upperQ1;
        public static int upperR;
        public static int upperR0;
        public static int upperR1;
        public static int upperS;
        public static int upperS0;
        public static int upperS1;
        public static int upperT;
        public static int upperT0;
        public static int upperT1;
        public static int upperU;
        public static int upperU0;
        public static int upperU1;
        public static int upperV;
        public static int upperV0;
        public static int upperV1;
        public static int upperW;
        public static int upperW0;
        public static int upperW1;
        public static int upperX;
        public static int upperX0;
        public static int upperX1;
        public static int upperY;
        public static int upperY0;
        public static int upperY1;
        public static int upperZ;
        public static int upperZ0;
        public static int upperZ1;
        /**
         * Only lowerA and lowerB reach suffix 2 in this group.
         */
        public static int lowerA;
        public static int lowerA0;
        public static int lowerA1;
        public static int lowerA2;
        public static int lowerB;
        public static int lowerB0;
        public static int lowerB1;
        public static int lowerB2;
        /**
         * From lowerC the run is back to bare, 0 and 1, up to lowerZ1.
         */
        public static int lowerC;
        public static int lowerC0;
        public static int lowerC1;
        public static int lowerD;
        public static int lowerD0;
        public static int lowerD1;
        public static int lowerE;
        public static int lowerE0;
        public static int lowerE1;
        public static int lowerF;
        public static int lowerF0;
        public static int lowerF1;
        public static int lowerG;
        public static int lowerG0;
        public static int lowerG1;
        public static int lowerH;
        public static int lowerH0;
        public static int lowerH1;
        public static int lowerI;
        public static int lowerI0;
        public static int lowerI1;
        public static int lowerJ;
        public static int lowerJ0;
        public static int lowerJ1;
        public static int lowerK;
        public static int lowerK0;
        public static int lowerK1;
        public static int lowerL;
        public static int lowerL0;
        public static int lowerL1;
        public static int lowerM;
        public static int lowerM0;
        public static int lowerM1;
        public static int lowerN;
        public static int lowerN0;
        public static int lowerN1;
        public static int lowerO;
        public static int lowerO0;
        public static int lowerO1;
        public static int lowerP;
        public static int lowerP0;
        public static int lowerP1;
        public static int lowerQ;
        public static int lowerQ0;
        public static int lowerQ1;
        public static int lowerR;
        public static int lowerR0;
        public static int lowerR1;
        public static int lowerS;
        public static int lowerS0;
        public static int lowerS1;
        public static int lowerT;
        public static int lowerT0;
        public static int lowerT1;
        public static int lowerU;
        public static int lowerU0;
        public static int lowerU1;
        public static int lowerV;
        public static int lowerV0;
        public static int lowerV1;
        public static int lowerW;
        public static int lowerW0;
        public static int lowerW1;
        public static int lowerX;
        public static int lowerX0;
        public static int lowerX1;
        public static int lowerY;
        public static int lowerY0;
        public static int lowerY1;
        public static int lowerZ;
        public static int lowerZ0;
        public static int lowerZ1;

        private IdGroupG() {
        }
    }

    /**
     * Five bare fields, lowerA to lowerE, set up through StringDecoder.init with 675.
     */
    public static final class IdGroupH {
        static {
            StringDecoder.init(IdGroupH.class, 675);
        }

        /**
         * These five share their names with the first five fields of IdGroupA and IdGroupC, but
         * they are separate static fields of IdGroupH.
         */
        public static int lowerA;
        public static int lowerB;
        public static int lowerC;
        public static int lowerD;
        public static int lowerE;

        private IdGroupH() {
        }
    }

    /**
     * No suffixed names at all: upperA to upperM and lowerA to lowerZ, so 13 + 26 = 39 fields.
     */
    public static final class IdGroupI {
        static {
            StringDecoder.init(IdGroupI.class, 54);
        }

        /**
         * Bare uppercase names start here. There is no upperA0 in this group.
         */
        public static int upperA;
        public static int upperB;
        public static int upperC;
        public static int upperD;
        public static int upperE;
        public static int upperF;
        public static int upperG;
        public static int upperH;
        public static int upperI;
        public static int upperJ;
        public static int upperK;
        public static int upperL;
        public static int upperM;
        /**
         * Lowercase names cover the whole alphabet, while the uppercase ones above end at upperM.
         * upperN does not exist in this group.
         */
        public static int lowerA;
        public static int lowerB;
        public static int lowerC;
        public static int lowerD;
        public static int lowerE;
        public static int lowerF;
        public static int lowerG;
        public static int lowerH;
        public static int lowerI;
        public static int lowerJ;
        public static int lowerK;
        public static int lowerL;
        public static int lowerM;
        public static int lowerN;
        public static int lowerO;
        public static int lowerP;
        public static int lowerQ;
        public static int lowerR;
        public static int lowerS;
        public static int lowerT;
        public static int lowerU;
        public static int lowerV;
        public static int lowerW;
        public static int lowerX;
        public static int lowerY;
        public static int lowerZ;

        private IdGroupI() {
        }
    }

    /**
     * Like IdGroupD, but with the uppercase pairs extended to upperK. upperA to upperK have a 0
     * suffix, upperL to upperZ are bare, and every lowercase letter has a pair. That gives 22 + 15
     * + 52 = 89 fields.
     */
    public static final class IdGroupJ {
        static {
            StringDecoder.init(IdGroupJ.class, 57);
        }

        /**
         * First uppercase pair. IdGroupJ.upperA is a different field from the upperA declared in
         * every other group except IdGroupA and IdGroupC, which declare none.
         */
        public static int upperA;
        public static int upperA0;
        public static int upperB;
        public static int upperB0;
        public static int upperC;
        public static int upperC0;
        public static int upperD;
        public static int upperD0;
        public static int upperE;
        public static int upperE0;
        public static int upperF;
        public static int upperF0;
        public static int upperG;
        public static int upperG0;
        public static int upperH;
        public static int upperH0;
        public static int upperI;
        public static int upperI0;
        public static int upperJ;
        public static int upperJ0;
        public static int upperK;
        public static int upperK0;
        /**
         * upperL begins the bare uppercase names, so upperL0 is not declared here.
         */
        public static int upperL;
        public static int upperM;
        public static int upperN;
        public static int upperO;
        public static int upperP;
        public static int upperQ;
        public static int upperR;
        public static int upperS;
        public static int upperT;
        public static int upperU;
        public static int upperV;
        public static int upperW;
        public static int upperX;
        public static int upperY;
        public static int upperZ;
        /**
         * Lowercase pairs run from lowerA to lowerZ0 without a gap.
         */
        public static int lowerA;
        public static int lowerA0;
        public static int lowerB;
        public static int lowerB0;
        public static int lowerC;
        public static int lowerC0;
        public static int lowerD;
        public static int lowerD0;
        public static int lowerE;
        public static int lowerE0;
        public static int lowerF;
        public static int lowerF0;
        public static int lowerG;
        public static int lowerG0;
        public static int lowerH;
        public static int lowerH0;
        public static int lowerI;
        public static int lowerI0;
        public static int lowerJ;
        public static int lowerJ0;
        public static int lowerK;
        public static int lowerK0;
        public static int lowerL;
        public static int lowerL0;
        public static int lowerM;
        public static int lowerM0;
        public static int lowerN;
        public static int lowerN0;
        public static int lowerO;
        public static int lowerO0;
        public static int lowerP;
        public static int lowerP0;
        public static int lowerQ;
        public static int lowerQ0;
        public static int lowerR;
        public static int lowerR0;
        public static int lowerS;
        public static int lowerS0;
        public static int lowerT;
        public static int lowerT0;
        public static int lowerU;
        public static int lowerU0;
        public static int lowerV;
        public static int lowerV0;
        public static int lowerW;
        public static int lowerW0;
        public static int lowerX;
        public static int lowerX0;
        public static int lowerY;
        public static int lowerY0;
        public static int lowerZ;
        public static int lowerZ0;

        private IdGroupJ() {
        }
    }

    /**
     * Longest runs of the groups. upperA to upperK and every lowercase letter have a bare name
     * plus suffixes 0 to 5. upperL to upperZ stop at 4. That gives 77 + 90 + 182 = 349 fields, the
     * most of any IdGroup class.
     */
    public static final class IdGroupK {
        static {
            StringDecoder.init(IdGroupK.class, 46);
        }

        /**
         * Seven-name run: upperA, then upperA0 to upperA5. Each is its own static int starting at
         * 0.
         */
        public static int upperA;
        public static int upperA0;
        public static int upperA1;
        public static int upperA2;
        public static int upperA3;
        public static int upperA4;
        public static int upperA5;
        public static int upperB;
        public static int upperB0;
        public static int upperB1;
        public static int upperB2;
        public static int upperB3;
        public static int upperB4;
        public static int upperB5;
        public static int upperC;
        public static int upperC0;
        public static int upperC1;
        public static int upperC2;
        public static int upperC3;
        public static int upperC4;
        public static int upperC5;
        public static int upperD;
        public static int upperD0;
        public static int upperD1;
        public static int upperD2;
        public static int upperD3;
        public static int upperD4;
        public static int upperD5;
        public static int upperE;
        public static int upperE0;
        public static int upperE1;
        public static int upperE2;
        public static int upperE3;
        public static int upperE4;
        public static int upperE5;
        public static int upperF;
        public static int upperF0;
        public static int upperF1;
        public static int upperF2;
        public static int upperF3;
        public static int upperF4;
        public static int upperF5;
        public static int upperG;
        public static int upperG0;
        public static int upperG1;
        public static int upperG2;
        public static int upperG3;
        public static int upperG4;
        public static int upperG5;
        public static int upperH;
        public static int upperH0;
        public static int upperH1;
        public static int upperH2;
        public static int upperH3;
        public static int upperH4;
        public static int upperH5;
        public static int upperI;
        public static int upperI0;
        public static int upperI1;
        public static int upperI2;
        public static int upperI3;
        public static int upperI4;
        public static int upperI5;
        public static int upperJ;
        public static int upperJ0;
        public static int upperJ1;
        public static int upperJ2;
        public static int upperJ3;
        public static int upperJ4;
        public static int upperJ5;
        public static int upperK;
        public static int upperK0;
        public static int upperK1;
        public static int upperK2;
        public static int upperK3;
        public static int upperK4;
        public static int upperK5;
        /**
         * From upperL the 5 suffix drops out. upperL5 is not declared here, though lowerL5 is.
         */
        public static int upperL;
        public static int upperL0;
        public static int upperL1;
        public static int upperL2;
        public static int upperL3;
        public static int upperL4;
        public static int upperM;
        public static int upperM0;
        public static int upperM1;
        public static int upperM2;
        public static int upperM3;
        public static int upperM4;
        public static int upperN;
        public static int upperN0;
        public static int upperN1;
        public static int upperN2;
        public static int upperN3;
        public static int upperN4;
        public static int upperO;
        public static int upperO0;
        public static int upperO1;
        public static int upperO2;
        public static int upperO3;
        public static int upperO4;
        public static int upperP;
        public static int upperP0;
        public static int upperP1;
        public static int upperP2;
        public static int upperP3;
        public static int upperP4;
        public static int upperQ;
        public static int upperQ0;
        public static int upperQ1;
        public static int upperQ2;
        public static int upperQ3;
        public static int upperQ4;
        public static int upperR;
        public static int upperR0;
        public static int upperR1;
        public static int upperR2;
        public static int upperR3;
        public static int upperR4;
        public static int upperS;
        public static int upperS0;
        public static int upperS1;
        public static int upperS2;
        public static int upperS3;
        public static int upperS4;
        public static int upperT;
        public static int upperT0;
        public static int upperT1;
        public static int upperT2;
        public static int upperT3;
        public static int upperT4;
        public static int upperU;
        public static int upperU0;
        public static int upperU1;
        public static int upperU2;
        public static int upperU3;
        public static int upperU4;
        public static int upperV;
        public static int upperV0;
        public static int upperV1;
        public static int upperV2;
        public static int upperV3;
        public static int upperV4;
        public static int upperW;
        public static int upperW0;
        public static int upperW1;
        public static int upperW2;
        public static int upperW3;
        public static int upperW4;
        public static int upperX;
        public static int upperX0;
        public static int upperX1;
        public static int upperX2;
        public static int upperX3;
        public static int upperX4;
        public static int upperY;
        public static int upperY0;
        public static int upperY1;
        public static int upperY2;
        public static int upperY3;
        public static int upperY4;
        public static int upperZ;
        public static int upperZ0;
        public static int upperZ1;
        public static int upperZ2;
        public static int upperZ3;
        public static int upperZ4;
        /**
         * All 26 lowercase letters carry the full seven names, bare plus 0 to 5, through lowerZ5.
         */
        public static int lowerA;
        public static int lowerA0;
        public static int lowerA1;
        public static int lowerA2;
        public static int lowerA3;
        public static int lowerA4;
        public static int lowerA5;
        public static int lowerB;
        public static int lowerB0;
        public static int lowerB1;
        public static int lowerB2;
        public static int lowerB3;
        public static int lowerB4;
        public static int lowerB5;
        public static int lowerC;
        public static int lowerC0;
        public static int lowerC1;
        public static int lowerC2;
        public static int lowerC3;
        public static int lowerC4;
        public static int lowerC5;
        public static int lowerD;
        public static int lowerD0;
        public static int lowerD1;
        public static int lowerD2;
        public static int lowerD3;
        public static int lowerD4;
        public static int lowerD5;
        public static int lowerE;
        public static int lowerE0;
        public static int lowerE1;
        public static int lowerE2;
        public static int lowerE3;
        public static int lowerE4;
        public static int lowerE5;
        public static int lowerF;
        public static int lowerF0;
        public static int lowerF1;
        public static int lowerF2;
        public static int lowerF3;
        public static int lowerF4;
        public static int lowerF5;
        public static int lowerG;
        public static int lowerG0;
        public static int lowerG1;
        public static int lowerG2;
        public static int lowerG3;
        public static int lowerG4;
        public static int lowerG5;
        public static int lowerH;
        public static int lowerH0;
        public static int lowerH1;
        public static int lowerH2;
        public static int lowerH3;
        public static int lowerH4;
        public static int lowerH5;
        public static int lowerI;
        public static int lowerI0;
        public static int lowerI1;
        public static int lowerI2;
        public static int lowerI3;
        public static int lowerI4;
        public static int lowerI5;
        public static int lowerJ;
        public static int lowerJ0;
        public static int lowerJ1;
        public static int lowerJ2;
        public static int lowerJ3;
        public static int lowerJ4;
        public static int lowerJ5;
        public static int lowerK;
        public static int lowerK0;
        public static int lowerK1;
        public static int lowerK2;
        public static int lowerK3;
        public static int lowerK4;
        public static int lowerK5;
        public static int lowerL;
        public static int lowerL0;
        public static int lowerL1;
        public static int lowerL2;
        public static int lowerL3;
        public static int lowerL4;
        public static int lowerL5;
        public static int lowerM;
        public static int lowerM0;
        public static int lowerM1;
        public static int lowerM2;
        public static int lowerM3;
        public static int lowerM4;
        public static int lowerM5;
        public static int lowerN;
        public static int lowerN0;
        public static int lowerN1;
        public static int lowerN2;
        public static int lowerN3;
        public static int lowerN4;
        public static int lowerN5;
        public static int lowerO;
        public static int lowerO0;
        public static int lowerO1;
        public static int lowerO2;
        public static int lowerO3;
        public static int lowerO4;
        public static int lowerO5;
        public static int lowerP;
        public static int lowerP0;
        public static int lowerP1;
        public static int lowerP2;
        public static int lowerP3;
        public static int lowerP4;
        public static int lowerP5;
        public static int lowerQ;
        public static int lowerQ0;
        public static int lowerQ1;
        public static int lowerQ2;
        public static int lowerQ3;
        public static int lowerQ4;
        public static int lowerQ5;
        public static int lowerR;
        public static int lowerR0;
        public static int lowerR1;
        public static int lowerR2;
        public static int lowerR3;
        public static int lowerR4;
        public static int lowerR5;
        public static int lowerS;
        public static int lowerS0;
        public static int lowerS1;
        public static int lowerS2;
        public static int lowerS3;
        public static int lowerS4;
        public static int lowerS5;
        public static int lowerT;
        public static int lowerT0;
        public static int lowerT1;
        public static int lowerT2;
        public static int lowerT3;
        public static int lowerT4;
        public static int lowerT5;
        public static int lowerU;
        public static int lowerU0;
        public static int lowerU1;
        public static int lowerU2;
        public static int lowerU3;
        public static int lowerU4;
        public static int lowerU5;
        public static int lowerV;
        public static int lowerV0;
        public static int lowerV1;
        public static int lowerV2;
        public static int lowerV3;
        public static int lowerV4;
        public static int lowerV5;
        public static int lowerW;
        public static int lowerW0;
        public static int lowerW1;
        public static int lowerW2;
        public static int lowerW3;
        public static int lowerW4;
        public static int lowerW5;
        public static int lowerX;
        public static int lowerX0;
        public static int lowerX1;
        public static int lowerX2;
        public static int lowerX3;
        public static int lowerX4;
        public static int lowerX5;
        public static int lowerY;
        public static int lowerY0;
        public static int lowerY1;
        public static int lowerY2;
        public static int lowerY3;
        public static int lowerY4;
        public static int lowerY5;
        public static int lowerZ;
        public static int lowerZ0;
        public static int lowerZ1;
        public static int lowerZ2;
        public static int lowerZ3;
        public static int lowerZ4;
        public static int lowerZ5;

        /**
         * Private and never called here, so IdGroupK is never instantiated.
         */
        private IdGroupK() {
        }
    }

    /**
     * Unlike the IdGroup classes, this holder also owns 51 int array fields. Each is given a new
     * array in its static block right after StringDecoder.init runs with 0. Its int fields follow
     * a letter-and-digit naming scheme with gaps. Nothing in this file links an int field to an
     * array field, and nothing here assigns the int fields.
     */
    public static final class StyleableIds {
        static {
            // Called before any array assignment below, so while this call runs every attrArray
            // field still holds null. Any read of them from inside this call would see null, not
            // the arrays.
            StringDecoder.init(StyleableIds.class, 0);
            // 29 values in strictly ascending order, as in every non-empty array in this block.
            // Keep that order when adding values. The arrays are mutable and shared: every reader
            // gets the same object, so a write to attrArrayA[0] is seen by all code that reads the
            // field afterwards.
            attrArrayA = new int[]{2130968642, 2130968643, 2130968644, 2130968737, 2130968738, 2130968739, 2130968740,
                    2130968741, 2130968742, 2130968745, 2130968762, 2130968763, 2130968784, 2130968820, 2130968821,
                    2130968824, 2130968825, 2130968826, 2130968834, 2130968839, 2130968863, 2130968893, 2130968919,
                    2130968934, 2130968935, 2130969004, 2130969007, 2130969046, 2130969055};
            // One-element array. The same value, 16842931, is also the first element of
            // attrArrayC5.
            attrArrayE = new int[]{16842931};
            // One-element array. 16843071 appears in no other array in this block.
            attrArrayG = new int[]{16843071};
            // Empty but not null. Its length is 0, so a loop over it runs no iterations, while
            // indexing element 0 throws ArrayIndexOutOfBoundsException.
            attrArrayI = new int[0];
            // Six values. Five of them (2130968642, 2130968643, 2130968820, 2130969007,
            // 2130969055) also appear in attrArrayA. This is a separate array, so changing one
            // leaves the other as it was.
            attrArrayJ = new int[]{2130968642, 2130968643, 2130968720, 2130968820, 2130969007, 2130969055};
            attrArrayQ = new int[]{2130968792, 2130968835};
            // Five values. The smaller value 16842755 sits first, which keeps the array ascending.
            // attrArrayL6 also starts with 16842755.
            attrArrayT = new int[]{16842755, 2130968576, 2130968746, 2130968747, 2130969022};
            // Eight values. Its first element, 16842994, also appears in attrArrayQ8.
            attrArrayZ = new int[]{16842994, 2130968659, 2130968660, 2130968852, 2130968853, 2130968889, 2130968972,
                    2130968983};
            // Same six values in the same order as attrArrayM7, but each is created by its own new
            // int[]. So attrArrayI0 == attrArrayM7 is false while Arrays.equals on them returns
            // true, and a write to one does not show in the other.
            attrArrayI0 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
            // 16843161 here is also the first element of attrArrayS0 and the only element of
            // attrArrayT7.
            attrArrayP0 = new int[]{16842960, 16843161};
            attrArrayS0 = new int[]{16843161, 16843849, 16843850, 16843851};
            attrArrayX0 = new int[]{16843033, 2130968997, 2130969044, 2130969045};
            attrArrayC0 = new int[]{16843074, 2130969040, 2130969041, 2130969042};
            // Seven values. 16842804 also opens attrArrayP0B.
            attrArrayH0 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
            // 22 values. attrArrayP0B is a separate field from attrArrayP0, with different
            // contents. It shares 2130968805, 2130968814, 2130969023 and 2130969034 with
            // attrArrayK7.
            attrArrayP0B = new int[]{16842804, 2130968636, 2130968637, 2130968638, 2130968639, 2130968640, 2130968767,
                    2130968768, 2130968769, 2130968770, 2130968772, 2130968773, 2130968774, 2130968775, 2130968785,
                    2130968803, 2130968805, 2130968814, 2130968843, 2130968847, 2130969023, 2130969034};
            // The longest array, with 127 values. Ascending does not mean contiguous. The run goes
            // from 2130968589 straight to 2130968591, and the skipped 2130968590 is found in
            // attrArrayR5 instead.
            attrArrayM1 = new int[]{16842839, 16842926, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584,
                    2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595,
                    2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605,
                    2130968606, 2130968607, 2130968608, 2130968609, 2130968613, 2130968618, 2130968619, 2130968620, 2130968621, 2130968635,
                    2130968650, 2130968652, 2130968653, 2130968654, 2130968655, 2130968656, 2130968662, 2130968663, 2130968715, 2130968716,
                    2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968734,
                    2130968743, 2130968753, 2130968758, 2130968759, 2130968764, 2130968766, 2130968777, 2130968778, 2130968780, 2130968781,
                    2130968783, 2130968824, 2130968833, 2130968848, 2130968849, 2130968850, 2130968851, 2130968854, 2130968855, 2130968856,
                    2130968857, 2130968858, 2130968859, 2130968860, 2130968861, 2130968862, 2130968905, 2130968906, 2130968907, 2130968918,
                    2130968920, 2130968939, 2130968940, 2130968941, 2130968942, 2130968957, 2130968962, 2130968964, 2130968965, 2130968987,
                    2130968988, 2130969017, 2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030, 2130969031,
                    2130969032, 2130969033, 2130969056, 2130969057, 2130969058, 2130969059, 2130969073, 2130969076, 2130969077, 2130969078,
                    2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085};
            attrArrayK3 = new int[]{2130968625};
            attrArrayM3 = new int[]{2130968938, 2130968966};
            // Five values. Its first, 16843173, is also the first element of attrArrayP4.
            attrArrayP3 = new int[]{16843173, 16843551, 16844359, 2130968626, 2130968842};
            attrArrayV3 = new int[]{16843015, 2130968657, 2130968664, 2130968665};
            // Eight values, all from the 2130968... range, with no smaller value at the front.
            attrArrayA4 = new int[]{2130968632, 2130968633, 2130968647, 2130968723, 2130968771, 2130968817, 2130968986,
                    2130969036};
            // Seven consecutive values, 2130968806 to 2130968812, with no gaps.
            attrArrayJ4 = new int[]{2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812};
            // Ten values: five smaller ones, then five larger. 2130968814 is shared with
            // attrArrayP0B and attrArrayK7.
            attrArrayR4 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968804, 2130968813,
                    2130968814, 2130968815, 2130969065};
            // Twelve values, all below the 2130968... range.
            attrArrayC4 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
                    16844048, 16844049, 16844050, 16844051};
            attrArrayP4 = new int[]{16843173, 16844052};
            // Nine values. 16842927 also starts attrArrayB8.
            attrArrayS4 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968763, 2130968765,
                    2130968868, 2130968969};
            // Four values, all in the smaller range. Its first value is the one held by
            // attrArrayE.
            attrArrayC5 = new int[]{16842931, 16842996, 16842997, 16843137};
            attrArrayH5 = new int[]{16843436, 16843437};
            // Six values, five of which recur in attrArrayR5. Index positions are per array:
            // 16843156 is element 2 here, element 4 in attrArrayR5 and element 1 in attrArrayI0.
            // An index taken from one array cannot be used on another.
            attrArrayK5 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
            // 23 values: thirteen smaller ones, then ten larger. It holds 2130968590, the value
            // attrArrayM1 skips.
            attrArrayR5 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
                    16843234, 16843235, 16843236, 16843237, 16843375, 2130968590, 2130968610, 2130968611, 2130968627,
                    2130968736, 2130968828, 2130968829, 2130968897, 2130968968, 2130969060};
            // Nine values. 16842926 also appears in attrArrayM1 as its second element.
            attrArrayP5 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130968932,
                    2130969002};
            // Eleven values, including the unbroken run 2130968913 to 2130968917.
            attrArrayZ5 = new int[]{16842960, 2130968752, 2130968788, 2130968791, 2130968844, 2130968913, 2130968914,
                    2130968915, 2130968916, 2130968917, 2130968946};
            // Four values. attrArrayL6B below is a different field that holds two other values.
            attrArrayL6 = new int[]{16842755, 16843245, 2130968631, 2130968896};
            // Four values. 2130968576 here also appears in attrArrayT as its second element.
            attrArrayQ6 = new int[]{16844014, 2130968576, 2130968887, 2130969068};
            // This and the next two fields each hold a single value.
            attrArrayV6 = new int[]{2130968999};
            attrArrayX6 = new int[]{2130968890};
            attrArrayZ6 = new int[]{2130968819};
            // Three values. 16842960 also appears in attrArrayP0, attrArrayK5, attrArrayR5,
            // attrArrayZ5 and attrArrayQ8.
            attrArrayB6 = new int[]{16842753, 16842960, 2130968948};
            // Three values. 16843126 is also in attrArrayG7.
            attrArrayF6 = new int[]{16843126, 16843465, 2130968900};
            attrArrayJ6 = new int[]{2130969000};
            attrArrayL6B = new int[]{2130968901, 2130968904};
            // 17 values. 16842970 also appears in attrArrayG8 as its second element.
            attrArrayO6 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968719, 2130968735, 2130968748,
                    2130968818, 2130968830, 2130968845, 2130968936, 2130968937, 2130968955, 2130968956, 2130969003,
                    2130969008, 2130969074};
            // Five values. 2130968919 also appears in attrArrayA and attrArrayB8.
            attrArrayG7 = new int[]{16842930, 16843126, 16843131, 16843362, 2130968919};
            // Equal in content to attrArrayI0 but a different array object, so the two fields can
            // diverge if either is written.
            attrArrayM7 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
            // One-element array holding 16843161, the value shared with attrArrayP0 and
            // attrArrayS0.
            attrArrayT7 = new int[]{16843161};
            // 14 values. 16843074 is also the first element of attrArrayC0.
            attrArrayV7 = new int[]{16843044, 16843045, 16843074, 2130968971, 2130968996, 2130969013, 2130969014,
                    2130969018, 2130969037, 2130969038, 2130969039, 2130969062, 2130969063, 2130969064};
            // 16 values: twelve smaller ones, then four larger. The small run skips 16842905,
            // going from 16842904 to 16842906.
            attrArrayK7 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
                    16843107, 16843108, 16843692, 16844165, 2130968805, 2130968814, 2130969023, 2130969034};
            // 30 values. It repeats the run 2130968737 to 2130968742 that attrArrayA also holds.
            attrArrayB8 = new int[]{16842927, 16843072, 2130968658, 2130968721, 2130968722, 2130968737, 2130968738,
                    2130968739, 2130968740, 2130968741, 2130968742, 2130968863, 2130968864, 2130968865, 2130968886,
                    2130968891, 2130968892, 2130968919, 2130969004, 2130969005, 2130969006, 2130969046, 2130969047,
                    2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054};
            attrArrayG8 = new int[]{16842752, 16842970, 2130968902, 2130968903, 2130969035};
            attrArrayM8 = new int[]{16842964, 2130968645, 2130968646};
            // Three values, the last array assigned. 16842994 also appears in attrArrayZ.
            attrArrayQ8 = new int[]{16842960, 16842994, 16842995};
        }

        /**
         * Placed after the static block, but a constructor's position has no effect on
         * initialization order. It is private and never called here, so no instance exists.
         */
        private StyleableIds() {
        }

        /**
         * The int fields of this class skip some letter-and-digit pairs. upperB jumps from upperB5
         * to upperB7, and there is no upperC0, bare upperE or bare upperG. Check that a name
         * exists before relying on it. Like the IdGroup fields, none is assigned in this file and
         * each starts at 0.
         */
        public static int upperA;
        public static int upperA0;
        public static int upperA1;
        public static int upperA2;
        public static int upperA3;
        public static int upperA4;
        public static int upperA5;
        public static int upperA6;
        public static int upperA7;
        public static int upperA8;
        public static int upperB;
        public static int upperB0;
        public static int upperB1;
        public static int upperB2;
        public static int upperB3;
        public static int upperB4;
        public static int upperB5;
        /**
         * upperB6 is not declared. The B run goes 5, 7, 8.
         */
        public static int upperB7;
        public static int upperB8;
        public static int upperC;
        /**
         * The C run skips upperC0 and upperC4, going from the bare upperC to upperC1.
         */
        public static int upperC1;
        public static int upperC2;
        public static int upperC3;
        public static int upperC5;
        public static int upperC6;
        public static int upperC7;
        public static int upperC8;
        public static int upperD;
        public static int upperD0;
        public static int upperD1;
        public static int upperD2;
        public static int upperD3;
        public static int upperD4;
        public static int upperD5;
        public static int upperD6;
        public static int upperD7;
        public static int upperD8;
        /**
         * The E run has no bare upperE. It starts at upperE0.
         */
        public static int upperE0;
        public static int upperE1;
        public static int upperE2;
        public static int upperE3;
        public static int upperE4;
        public static int upperE5;
        public static int upperE6;
        public static int upperE7;
        public static int upperE8;
        public static int upperF;
        public static int upperF0;
        public static int upperF1;
        public static int upperF2;
        public static int upperF3;
        public static int upperF4;
        public static int upperF5;
        public static int upperF7;
        public static int upperF8;
        /**
         * There is no bare upperG and no upperG8. The G run is 0 to 7.
         */
        public static int upperG0;
        public static int upperG1;
        public static int upperG2;
        public static int upperG3;
        public static int upperG4;
        public static int upperG5;
        public static int upperG6;
        public static int upperG7;
        public static int upperH;
        public static int upperH1;
        public static int upperH2;
        public static int upperH3;
        public static int upperH4;
        public static int upperH5;
        public static int upperH6;
        public static int upperH7;
        public static int upperH8;
        public static int upperI0;
        public static int upperI1;
        public static int upperI2;
        public static int upperI3;
        public static int upperI4;
        public static int upperI5;
        public static int upperI6;
        public static int upperI7;
        public static int upperI8;
        public static int upperJ0;
        public static int upperJ1;
        public static int upperJ2;
        public static int upperJ3;
        public static int upperJ4;
        public static int upperJ5;
        public static int upperJ7;
        public static int upperJ8;
        public static int upperK;
        public static int upperK0;
        public static int upperK1;
        public static int upperK2;
        public static int upperK4;
        public static int upperK5;
        public static int upperK6;
        public static int upperK8;
        public static int upperL;
        public static int upperL0;
        public static int upperL1;
        public static int upperL2;
        public static int upperL3;
        public static int upperL4;
        public static int upperL5;
        public static int upperL7;
        public static int upperL8;
        public static int upperM;
        public static int upperM0;
        public static int upperM1;
        public static int upperM2;
        public static int upperM4;
        public static int upperM5;
        public static int upperM6;
        public static int upperM7;
        public static int upperN;
        public static int upperN0;
        public static int upperN1;
        public static int upperN2;
        public static int upperN3;
        public static int upperN4;
        public static int upperN5;
        public static int upperN6;
        public static int upperN7;
        public static int upperN8;
        public static int upperO;
        public static int upperO0;
        public static int upperO1;
        public static int upperO2;
        public static int upperO3;
        public static int upperO4;
        public static int upperO5;
        public static int upperO7;
        public static int upperO8;
        /**
         * The P run is short: upperP, then upperP1, upperP2, upperP6, upperP7 and upperP8, with no
         * upperP0 or upperP3 to upperP5.
         */
        public static int upperP;
        public static int upperP1;
        public static int upperP2;
        public static int upperP6;
        public static int upperP7;
        public static int upperP8;
        public static int upperQ0;
        public static int upperQ1;
        public static int upperQ2;
        public static int upperQ3;
        public static int upperQ4;
        public static int upperQ5;
        public static int upperQ6;
        public static int upperQ7;
        public static int upperR;
        public static int upperR0;
        public static int upperR1;
        public static int upperR2;
        public static int upperR3;
        public static int upperR4;
        public static int upperR5;
        public static int upperR6;
        public static int upperR7;
        public static int upperR8;
        public static int upperS;
        public static int upperS0;
        public static int upperS1;
        public static int upperS2;
        public static int upperS3;
        public static int upperS5;
        public static int upperS6;
        public static int upperS7;
        public static int upperS8;
        public static int upperT0;
        public static int upperT1;
        public static int upperT2;
        public static int upperT3;
        public static int upperT4;
        public static int upperT5;
        public static int upperT6;
        public static int upperT7;
        public static int upperT8;
        public static int upperU;
        public static int upperU0;
        public static int upperU1;
        public static int upperU2;
        public static int upperU3;
        public static int upperU4;
        public static int upperU5;
        public static int upperU6;
        public static int upperU7;
        public static int upperV;
        public static int upperV0;
        public static int upperV1;
        public static int upperV2;
        public static int upperV4;
        public static int upperV5;
        public static int upperV6;
        public static int upperV7;
        public static int upperW;
        public static int upperW0;
        public static int upperW1;
        public static int upperW2;
        public static int upperW3;
        public static int upperW4;
        public static int upperW5;
        public static int upperW6;
        public static int upperW7;
        public static int upperX;
        public static int upperX0;
        public static int upperX1;
        public static int upperX2;
        public static int upperX3;
        public static int upperX4;
        public static int upperX5;
        public static int upperX6;
        public static int upperX7;
        public static int upperY;
        public static int upperY0;
        public static int upperY1;
        public static int upperY2;
        public static int upperY3;
        public static int upperY4;
        public static int upperY5;
        public static int upperY6;
        public static int upperY7;
        /**
         * The Z run has no bare upperZ and skips upperZ5 and upperZ8.
         */
        public static int upperZ0;
        public static int upperZ1;
        public static int upperZ2;
        public static int upperZ3;
        public static int upperZ4;
        public static int upperZ6;
        public static int upperZ7;
        /**
         * Lowercase names begin at lowerA0. Bare lowerA and lowerA4 are absent here, though both
         * exist in IdGroupB.
         */
        public static int lowerA0;
        public static int lowerA1;
        public static int lowerA2;
        public static int lowerA3;
        public static int lowerA5;
        public static int lowerA6;
        public static int lowerA7;
        public static int lowerA8;
        public static int lowerB;
        public static int lowerB0;
        public static int lowerB1;
        public static int lowerB2;
        public static int lowerB3;
        public static int lowerB4;
        public static int lowerB5;
        public static int lowerB6;
        public static int lowerB7;
        public static int lowerC;
        public static int lowerC0;
        public static int lowerC1;
        public static int lowerC2;
        public static int lowerC3;
        public static int lowerC4;
        public static int lowerC6;
        public static int lowerC7;
        public static int lowerC8;
        public static int lowerD;
        public static int lowerD0;
        public static int lowerD1;
        public static int lowerD2;
        public static int lowerD3;
        public static int lowerD4;
        public static int lowerD5;
        public static int lowerD6;
        public static int lowerD7;
        public static int lowerD8;
        public static int lowerE;
        public static int lowerE0;
        public static int lowerE1;
        public static int lowerE2;
        public static int lowerE3;
        public static int lowerE4;
        public static int lowerE5;
        public static int lowerE6;
        public static int lowerE7;
        public static int lowerE8;
        public static int lowerF;
        public static int lowerF0;
        public static int lowerF1;
        public static int lowerF2;
        public static int lowerF3;
        public static int lowerF4;
        public static int lowerF5;
        public static int lowerF6;
        public static int lowerF7;
        public static int lowerF8;
        public static int lowerG;
        public static int lowerG0;
        public static int lowerG1;
        public static int lowerG2;
        public static int lowerG3;
        public static int lowerG4;
        public static int lowerG5;
        public static int lowerG6;
        public static int lowerG8;
        public static int lowerH;
        public static int lowerH0;
        public static int lowerH1;
        public static int lowerH2;
        public static int lowerH3;
        public static int lowerH4;
        public static int lowerH6;
        public static int lowerH7;
        public static int lowerH8;
        public static int lowerI;
        public static int lowerI1;
        public static int lowerI2;
        public static int lowerI3;
        public static int lowerI4;
        public static int lowerI5;
        public static int lowerI6;
        public static int lowerI7;
        public static int lowerI8;
        public static int lowerJ;
        public static int lowerJ0;
        public static int lowerJ1;
        public static int lowerJ2;
        public static int lowerJ3;
        public static int lowerJ5;
        public static int lowerJ6;
        public static int lowerJ7;
        public static int lowerJ8;
        public static int lowerK;
        public static int lowerK0;
        public static int lowerK1;
        public static int lowerK2;
        public static int lowerK3;
        public static int lowerK4;
        public static int lowerK6;
        public static int lowerK7;
        public static int lowerK8;
        public static int lowerL;
        public static int lowerL0;
        public static int lowerL1;
        public static int lowerL2;
        public static int lowerL3;
        public static int lowerL4;
        public static int lowerL5;
        public static int lowerL7;
        public static int lowerL8;
        /**
         * The M run skips lowerM1 and lowerM7.
         */
        public static int lowerM;
        public static int lowerM0;
        public static int lowerM2;
        public static int lowerM3;
        public static int lowerM4;
        public static int lowerM5;
        public static int lowerM6;
        public static int lowerM8;
        public static int lowerN;
        public static int lowerN0;
        public static int lowerN1;
        public static int lowerN2;
        public static int lowerN3;
        public static int lowerN4;
        public static int lowerN5;
        public static int lowerN6;
        public static int lowerN7;
        public static int lowerN8;
        public static int lowerO;
        public static int lowerO0;
        public static int lowerO1;
        public static int lowerO2;
        public static int lowerO3;
        public static int lowerO4;
        public static int lowerO5;
        public static int lowerO6;
        public static int lowerO7;
        public static int lowerO8;
        public static int lowerP;
        public static int lowerP1;
        public static int lowerP2;
        public static int lowerP3;
        public static int lowerP4;
        public static int lowerP5;
        public static int lowerP6;
        public static int lowerP7;
        public static int lowerP8;
        public static int lowerQ;
        public static int lowerQ0;
        public static int lowerQ1;
        public static int lowerQ2;
        public static int lowerQ3;
        public static int lowerQ4;
        public static int lowerQ5;
        public static int lowerQ7;
        public static int lowerQ8;
        /**
         * The R run skips lowerR4 and lowerR5.
         */
        public static int lowerR;
        public static int lowerR0;
        public static int lowerR1;
        public static int lowerR2;
        public static int lowerR3;
        public static int lowerR6;
        public static int lowerR7;
        public static int lowerR8;
        public static int lowerS;
        public static int lowerS1;
        public static int lowerS2;
        public static int lowerS3;
        public static int lowerS4;
        public static int lowerS5;
        public static int lowerS6;
        public static int lowerS7;
        public static int lowerS8;
        public static int lowerT;
        public static int lowerT0;
        public static int lowerT1;
        public static int lowerT2;
        public static int lowerT3;
        public static int lowerT4;
        public static int lowerT5;
        public static int lowerT6;
        public static int lowerT8;
        public static int lowerU;
        public static int lowerU0;
        public static int lowerU1;
        public static int lowerU2;
        public static int lowerU3;
        public static int lowerU4;
        public static int lowerU5;
        public static int lowerU6;
        public static int lowerU7;
        public static int lowerU8;
        public static int lowerV;
        public static int lowerV0;
        public static int lowerV1;
        public static int lowerV2;
        public static int lowerV3;
        public static int lowerV4;
        public static int lowerV5;
        public static int lowerV8;
        public static int lowerW;
        public static int lowerW0;
        public static int lowerW1;
        public static int lowerW2;
        public static int lowerW3;
        public static int lowerW4;
        public static int lowerW5;
        public static int lowerW6;
        public static int lowerW7;
        public static int lowerW8;
        public static int lowerX;
        public static int lowerX1;
        public static int lowerX2;
        public static int lowerX3;
        public static int lowerX4;
        public static int lowerX5;
        public static int lowerX7;
        public static int lowerX8;
        public static int lowerY;
        public static int lowerY0;
        public static int lowerY1;
        public static int lowerY2;
        public static int lowerY3;
        public static int lowerY4;
        public static int lowerY5;
        public static int lowerY6;
        public static int lowerY7;
        public static int lowerY8;
        public static int lowerZ;
        public static int lowerZ0;
        public static int lowerZ1;
        public static int lowerZ2;
        public static int lowerZ3;
        public static int lowerZ4;
        public static int lowerZ5;
        public static int lowerZ7;
        /**
         * Last int field. The array fields follow.
         */
        public static int lowerZ8;
        /**
         * Array fields are declared after the static block without initializers, which lets the
         * block's assignments stand. An initializer added here, even = null, would run after the
         * block in textual order and replace the array the block stored.
         */
        public static int[] attrArrayA;
        public static int[] attrArrayE;
        public static int[] attrArrayG;
        /**
         * Receives the empty array, so readers get length 0 rather than null once StyleableIds is
         * initialized.
         */
        public static int[] attrArrayI;
        public static int[] attrArrayJ;
        public static int[] attrArrayQ;
        public static int[] attrArrayT;
        public static int[] attrArrayZ;
        public static int[] attrArrayI0;
        public static int[] attrArrayP0;
        public static int[] attrArrayS0;
        public static int[] attrArrayX0;
        public static int[] attrArrayC0;
        public static int[] attrArrayH0;
        /**
         * Distinct from attrArrayP0 five lines up. The two fields hold different arrays.
         */
        public static int[] attrArrayP0B;
        public static int[] attrArrayM1;
        public static int[] attrArrayK3;
        public static int[] attrArrayM3;
        public static int[] attrArrayP3;
        public static int[] attrArrayV3;
        public static int[] attrArrayA4;
        public static int[] attrArrayJ4;
        public static int[] attrArrayR4;
        public static int[] attrArrayC4;
        public static int[] attrArrayP4;
        public static int[] attrArrayS4;
        public static int[] attrArrayC5;
        public static int[] attrArrayH5;
        public static int[] attrArrayK5;
        public static int[] attrArrayR5;
        public static int[] attrArrayP5;
        public static int[] attrArrayZ5;
        public static int[] attrArrayL6;
        public static int[] attrArrayQ6;
        public static int[] attrArrayV6;
        public static int[] attrArrayX6;
        public static int[] attrArrayZ6;
        public static int[] attrArrayB6;
        public static int[] attrArrayF6;
        public static int[] attrArrayJ6;
        /**
         * Distinct from attrArrayL6. The names differ only by the trailing B.
         */
        public static int[] attrArrayL6B;
        public static int[] attrArrayO6;
        public static int[] attrArrayG7;
        public static int[] attrArrayM7;
        public static int[] attrArrayT7;
        public static int[] attrArrayV7;
        public static int[] attrArrayK7;
        public static int[] attrArrayB8;
        public static int[] attrArrayG8;
        public static int[] attrArrayM8;
        /**
         * Last field of the file. Each of the 51 array fields declared here receives an array in
         * the static block, so none stays null once initialization of StyleableIds completes.
         */
        public static int[] attrArrayQ8;
    }
}
