package ads3

import android.view.View

/**
 * Represents a view together with the purpose it is registered for.
 *
 * @property view The view being registered
 * @property purposeType The purpose type for this view
 * @property detailedReason Optional detailed reason
 */
data class ViewPurpose @JvmOverloads constructor(
    val view: View,
    val purposeType: ObstructionReason,
    val detailedReason: String? = null
)
