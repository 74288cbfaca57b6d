/*
 * Carries an error code, a message and an optional payload as an exception, and its message is the
 * stored text, or empty when none is set.
 */
package com.velnelia.cgnetwork.core.exception

/**
 *  Desc:API返回异常
 */
class ApiException : Exception {
    /**
     * 错误编码
     */
    private var mCode = 0

    /**
     * 错误提示
     */
    private var mMsg: String? = null
    private var mData: Any? = null
    fun code(): Int {
        return mCode
    }

    fun data(): Any? {
        return mData
    }

    override val message: String
        get() = toString()

    fun setCode(mCode: Int) {
        this.mCode = mCode
    }

    fun setMsg(mMsg: String?) {
        // A null or empty value keeps the previous message, whereas the constructors store
        // whatever they are given.
        if (mMsg != null && mMsg.isNotEmpty()) {
            this.mMsg = mMsg
        }
    }

    override fun toString(): String {
        return if (mMsg != null) mMsg.toString() else ""
    }

    constructor(mCode: Int, mMsg: String?, mData: Any?) : this() {
        this.mCode = mCode
        this.mMsg = mMsg
        this.mData = mData
    }

    constructor(mCode: Int, mMsg: String?) : this() {
        this.mCode = mCode
        this.mMsg = mMsg
    }

    constructor(mMsg: String?) : this() {
        this.mMsg = mMsg

    }

    /**
     * Because this is private, every instance is built through one of the three public
     * constructors.
     */
    private constructor()

}
