/*
 * Modifier constants named by the modifier element of ModifierSet and ModifierSpec.
 */
package app.annotations;

public enum AccessModifier {
  PUBLIC(),
  PROTECTED(),
  PRIVATE(),
  ABSTRACT(),
  DEFAULT(),
  STATIC(),
  FINAL(),
  TRANSIENT(),
  VOLATILE(),
  SYNCHRONIZED(),
  NATIVE(),
  STRICTFP();
}
