/*
 * Wraps a platform AutofillId, created only through the static factory on API level O and above.
 * The id is kept in a field typed as Object, and getAutofillId casts it back to AutofillId.
 */
package autofill;

import android.os.Build;
import android.view.autofill.AutofillId;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

/**
 * Wrapper around an {@link android.view.autofill.AutofillId}.
 */
public final class AutofillIdCompat {

    private final Object autofillId;

    @RequiresApi(Build.VERSION_CODES.O)
    private AutofillIdCompat(@NonNull final AutofillId autofillId) {
        this.autofillId = autofillId;
    }

    @NonNull
    @RequiresApi(Build.VERSION_CODES.O)
    public static AutofillIdCompat of(@NonNull final AutofillId autofillId) {
        return new AutofillIdCompat(autofillId);
    }
    @NonNull
    @RequiresApi(Build.VERSION_CODES.O)
    public final AutofillId getAutofillId() {
        return (AutofillId)autofillId;
    }
}
