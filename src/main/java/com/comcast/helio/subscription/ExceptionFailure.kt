/*
 * PlayerErrorInfo built from an exception, with null as its second argument.
 */
package com.comcast.helio.subscription

class ExceptionFailure(exception: Exception) : PlayerErrorInfo(exception, null)
