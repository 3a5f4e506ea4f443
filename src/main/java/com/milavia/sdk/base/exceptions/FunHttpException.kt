/*
 * This is the failure type handed to FunCallback.onFailure, with the I/O error kept as its cause.
 */
package com.`milavia`.sdk.base.exceptions

class FunHttpException(message: String?, cause: Throwable? = null) : Exception(message, cause)
