/*
 * Static helpers that create a PathBuilder or append a fixed short sequence of its methods with
 * the given floats. Three of them end with c and then return the List that f gives back; the
 * others leave the builder open for further calls.
 */
package app.vector;

import androidx.compose.ui.graphics.R0_2;
import androidx.compose.ui.graphics.S0_2;

import java.util.List;

/**
 * Shared path-building helpers.
 */
public abstract class VectorPathUtils {
    public static int resolveDefault(R0_2.a_2 defaultCenter, S0_2.a_2 defaultCenter2) {
        // getClass is called only for the NullPointerException it throws on a null argument; the
        // result comes from R0_2.a() alone.
        defaultCenter.getClass();
        int b = R0_2.a();
        defaultCenter2.getClass();
        return b;
    }

    public static androidx.compose.ui.graphics.vector.PathBuilder createPathBuilder(float startX, float startY, float startX2, float startY2) {
        androidx.compose.ui.graphics.vector.PathBuilder gVar = new androidx.compose.ui.graphics.vector.PathBuilder();
        gVar.k(startX, startY);
        gVar.i(startX2, startY2);
        return gVar;
    }

    /**
     * Calls i for (x1, y1) and again for (x2, y2), then c, then returns f's list; for example, (0,
     * 0) and (10, 5) make two i calls.
     */
    public static List appendCurveAndFinish(androidx.compose.ui.graphics.vector.PathBuilder pathBuilder, float x1, float y1, float x2, float y2) {
        pathBuilder.i(x1, y1);
        pathBuilder.i(x2, y2);
        pathBuilder.c();
        return pathBuilder.f();
    }

    public static void appendLineAndClose(androidx.compose.ui.graphics.vector.PathBuilder pathBuilder, float x, float y, float toX) {
        pathBuilder.i(x, y);
        pathBuilder.t(toX);
        pathBuilder.c();
    }

    /**
     * Calls k at (startX, startY), then passes cx to h and cy to t, with no closing c, so the
     * caller keeps building.
     */
    public static void appendCorner(androidx.compose.ui.graphics.vector.PathBuilder pathBuilder, float startX, float startY, float cx, float cy) {
        pathBuilder.k(startX, startY);
        pathBuilder.h(cx);
        pathBuilder.t(cy);
    }

    public static List appendCurveTo(androidx.compose.ui.graphics.vector.PathBuilder pathBuilder, float c1, float c2, float c3, float c4) {
        pathBuilder.j(c1, c2);
        pathBuilder.j(c3, c4);
        pathBuilder.c();
        return pathBuilder.f();
    }

    /**
     * All four floats go to a single p call, followed by c and f.
     */
    public static List appendQuadraticFinish(androidx.compose.ui.graphics.vector.PathBuilder pathBuilder, float c1, float c2, float c3, float c4) {
        pathBuilder.p(c1, c2, c3, c4);
        pathBuilder.c();
        return pathBuilder.f();
    }
}
