/*
 * An immutable request that is put together through Builder and then read by FunHttpHelper.send.
 */
package com.`milavia`.sdk.base.http

class FunRequest private constructor(val method: String, val url: String, val timeout: Int) {

    class Builder {
        private var method = "GET"
        /**
         * If the URL is left empty it cannot be opened, and send then reports the failure to
         * onFailure.
         */
        private var url = ""
        /**
         * 10000 ms is used for both connect and read unless timeout is called.
         */
        private var timeout = 10000

        fun get() = apply { method = "GET" }

        fun url(url: String) = apply { this.url = url }

        /**
         * Connect and read timeout, in milliseconds.
         */
        fun timeout(timeout: Int) = apply { this.timeout = timeout }

        fun build() = FunRequest(method, url, timeout)
    }
}
