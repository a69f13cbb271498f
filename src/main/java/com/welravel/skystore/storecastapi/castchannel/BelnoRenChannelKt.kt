package com.welravel.skystore.storecastapi.castchannel

import strings.StringDecoder

// Cast channel namespace; its value is written by StringDecoder.loadFields below
@JvmField
val namespace: String = ""

// Fills the string fields of this file class once it is initialised
private val fieldsLoaded = StringDecoder.loadFields(object {}.javaClass.enclosingClass, 1058)
