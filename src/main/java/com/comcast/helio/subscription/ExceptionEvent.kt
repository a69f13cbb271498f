package com.comcast.helio.subscription

/**
 * POJO representing a caught [Exception]
 *
 * @param exception The caught exception itself
 * */
class ExceptionEvent(exception: Exception) : PlayerErrorInfo(exception)
