package com.welravel.skystore.downloadsapi

/**
 * Represents the result of an operation.
 *
 * - [ErrorResult]: Operation failed, error message provided
 */
sealed class Result
