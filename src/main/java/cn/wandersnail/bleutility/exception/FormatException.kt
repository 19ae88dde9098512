/*
 * Exception subclass offering the four usual Exception constructors and adding no fields or
 * behaviour.
 */
package cn.wandersnail.bleutility.exception

class FormatException : Exception {

    constructor() {}
    constructor(message: String?) : super(message) {}
    constructor(message: String?, cause: Throwable?) : super(message, cause) {}
    constructor(cause: Throwable?) : super(cause) {}
}
