/*
 * A stateless Function1 that routes its argument by the id t to one of twenty-four handlers,
 * casting it to the type each one expects. Ids 0 and 1 take a kotlin.coroutines.h_2.b_2 element.
 * Id 2 ignores the argument and returns true. Ids 3 and 4 take a descriptors a_2, ids 5 to 20 each
 * take an HttpRequestBuilder, 21 and 22 take a URLBuilder, and every other id takes a
 * kotlin.text.r_2. A mismatched id and argument fails with ClassCastException at the cast.
 */
package kotlinx.coroutines;

import functions.Function1;
import io.ktor.client.request.BuildersJvmKt;
import io.ktor.client.request.HttpRequestBuilder;
import io.ktor.client.request.HttpRequestKt;
import io.ktor.http.URLBuilder;
import io.ktor.http.auth.HttpAuthHeaderKt;

public final class J_2 implements Function1 {

    public final int t;

    public J_2(int i) {
        this.t = i;
    }

    @Override
    public final Object invoke(Object object) {
        switch (t) {
            case 0:
                return K_2.a_2.c((kotlin.coroutines.h_2.b_2) object);
            case 1:
                return v0_2.a_2.c((kotlin.coroutines.h_2.b_2) object);
            case 2:
                // Returns true for any argument, null included, since the argument is never
                // inspected.
                return true;
            case 3:
                return kotlinx.serialization.descriptors.h_2.a((kotlinx.serialization.descriptors.a_2) object);
            case 4:
                return kotlinx.serialization.descriptors.h_2.b((kotlinx.serialization.descriptors.a_2) object);
            // Each id from 5 through 20 maps to a different BuildersJvmKt method in no
            // alphabetical order, so renumbering an id changes which builder call a caller gets.
            case 5:
                return BuildersJvmKt.n((HttpRequestBuilder) object);
            case 6:
                return BuildersJvmKt.m((HttpRequestBuilder) object);
            case 7:
                return BuildersJvmKt.d((HttpRequestBuilder) object);
            case 8:
                return BuildersJvmKt.a((HttpRequestBuilder) object);
            case 9:
                return BuildersJvmKt.p((HttpRequestBuilder) object);
            case 10:
                return BuildersJvmKt.g((HttpRequestBuilder) object);
            case 11:
                return BuildersJvmKt.i((HttpRequestBuilder) object);
            case 12:
                return BuildersJvmKt.o((HttpRequestBuilder) object);
            case 13:
                return BuildersJvmKt.l((HttpRequestBuilder) object);
            case 14:
                return BuildersJvmKt.h((HttpRequestBuilder) object);
            case 15:
                return BuildersJvmKt.f((HttpRequestBuilder) object);
            case 16:
                return BuildersJvmKt.k((HttpRequestBuilder) object);
            case 17:
                return BuildersJvmKt.c((HttpRequestBuilder) object);
            case 18:
                return BuildersJvmKt.e((HttpRequestBuilder) object);
            case 19:
                return BuildersJvmKt.j((HttpRequestBuilder) object);
            case 20:
                return BuildersJvmKt.b((HttpRequestBuilder) object);
            case 21:
                return HttpRequestKt.b((URLBuilder) object);
            case 22:
                return HttpRequestKt.a((URLBuilder) object);
            // The default covers id 23 and any other value, including negative ones.
            default:
                return HttpAuthHeaderKt.a((kotlin.text.r_2) object);
        }
    }
}
