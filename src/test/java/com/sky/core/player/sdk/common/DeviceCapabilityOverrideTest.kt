/*
 * Exercises isDeviceAllowed of AbstractDeviceCapabilityOverrideChecker against one fixed stub
 * device. The tests show that matching ignores case and that an empty or null field matches any
 * value. An ALLOW list admits only listed devices and a DENY list refuses them. ALLOW_ALL and
 * DENY_ALL decide without regard to their entries, and a null capability refuses the device.
 */
package com.sky.core.player.sdk.common

import com.sky.core.player.sdk.util.BuildPropProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The allow and deny lists of a remote device capability override, matched against a device. */
class DeviceCapabilityOverrideTest {

    /**
     * The entries below set only manufacturer and model, so Google and Pixel 4a decide every
     * match.
     */
    private val device = object : BuildPropProvider {
        override fun getCodename() = "REL"
        override fun getDevice() = "sunfish"
        override fun getModel() = "Pixel 4a"
        override fun getManufacturer() = "Google"
        override fun getProduct() = "sunfish"
        override fun getFingerprint() = "google/sunfish/sunfish:13"
        override fun getId() = "TQ3A"
        override fun getVersion() = "13"
    }

    /**
     * isCapabilitySupported is stubbed to false, so these tests reach only the shared
     * isDeviceAllowed logic.
     */
    private val checker = object : AbstractDeviceCapabilityOverrideChecker() {
        override fun isCapabilitySupported(capabilityType: DeviceCapabilityType, buildPropProvider: BuildPropProvider) = false
    }

    /**
     * Fields left null still match, as the deny test with only a manufacturer shows.
     */
    private fun entry(manufacturer: String? = null, model: String? = null) =
        DeviceInfo(description = null, manufacturer = manufacturer, model = model, device = null, product = null)

    @Test
    fun `an allow list admits only matching devices, empty fields matching any value and case ignored`() {
        // google / PIXEL 4A matches Google / Pixel 4a despite the case difference.
        assertTrue(checker.isDeviceAllowed(DeviceCapability(DeviceCapabilityListType.ALLOW, listOf(entry("google", "PIXEL 4A"))), device))
        assertTrue(checker.isDeviceAllowed(DeviceCapability(DeviceCapabilityListType.ALLOW, listOf(entry(manufacturer = "Google", model = ""))), device))
        assertFalse(checker.isDeviceAllowed(DeviceCapability(DeviceCapabilityListType.ALLOW, listOf(entry("Google", "Pixel 5"))), device))
        // An empty allow list admits no device.
        assertFalse(checker.isDeviceAllowed(DeviceCapability(DeviceCapabilityListType.ALLOW, emptyList()), device))
    }

    @Test
    fun `a deny list refuses matching devices, the all-lists and a missing entry ignore the device`() {
        assertFalse(checker.isDeviceAllowed(DeviceCapability(DeviceCapabilityListType.DENY, listOf(entry("Google"))), device))
        assertTrue(checker.isDeviceAllowed(DeviceCapability(DeviceCapabilityListType.DENY, listOf(entry("Samsung"))), device))
        // ALLOW_ALL admits the device with no entries, and DENY_ALL refuses it even though its
        // only entry matches.
        assertTrue(checker.isDeviceAllowed(DeviceCapability(DeviceCapabilityListType.ALLOW_ALL, emptyList()), device))
        assertFalse(checker.isDeviceAllowed(DeviceCapability(DeviceCapabilityListType.DENY_ALL, listOf(entry("Google"))), device))
        assertFalse(checker.isDeviceAllowed(null, device))
    }
}
