package app.fragment

/** The name the violations of this package give their base class: androidx fragment's strict mode Violation. */
typealias FragmentViolation = androidx.fragment.app.strictmode.Violation
