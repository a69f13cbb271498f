/*
 * Reports a fragment violation whose message interleaves decoded text with the fragment, the
 * expected parent fragment and the container id.
 */
package app.fragment

import androidx.fragment.app.Fragment
import strings.StringDecoder

internal class WrongNestedHierarchyViolation(
  fragment: Fragment,
  val expectedParentFragment: Fragment,
  val containerId: Int,
) : FragmentViolation(fragment, "${StringDecoder.decode(20978)}$fragment${StringDecoder.decode(20979)}" +
    "$expectedParentFragment${StringDecoder.decode(20980)}$containerId${StringDecoder.decode(20981)}")
