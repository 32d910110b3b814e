/*
 * Wraps the app's private preferences file with typed save, read and remove helpers. One editor
 * made at construction is reused by every write, and each write commits at once, so a later read
 * sees it. Missing keys read as null, false or 0.
 */
package com.cyvevio.absendriverastra

import android.content.Context
import android.content.SharedPreferences

class SharedPrefManager(var context: Context) {

    var sp: SharedPreferences? = null
    var spEditor: SharedPreferences.Editor? = null

    init {
        sp = context.getSharedPreferences("AbsenDriverAstra", Context.MODE_PRIVATE)
        spEditor = sp!!.edit()
    }

    fun saveSPString(keySP: String?, value: String?) {
        spEditor!!.putString(keySP, value)
        spEditor!!.commit()
    }

    fun saveSPInt(keySP: String?, value: Int) {
        spEditor!!.putInt(keySP, value)
        spEditor!!.commit()
    }

    fun saveSPBoolean(keySP: String?, value: Boolean) {
        spEditor!!.putBoolean(keySP, value)
        spEditor!!.commit()
    }

    fun getString(name: String): String? {
        return sp!!.getString(name, null)
    }

    /**
     * The false default makes a missing key read as "off", so a never-set ALARM flag still lets
     * the GPS alarm be armed.
     */
    fun getBoolean(name: String): Boolean {
        return sp!!.getBoolean(name, false)
    }

    fun getUserToken(): String? {
        return sp!!.getString("USER_TOKEN", null)
    }

    fun getSpInt(name: String): Int {
        return sp!!.getInt(name, 0)
    }

    fun getSPSudahLogin(): Boolean? {
        return sp!!.getBoolean(SP_SUDAH_LOGIN, false)
    }

    fun spRemove(keySP: String?) {
        spEditor!!.remove(keySP)
        spEditor!!.commit()
    }

    companion object {
        const val SP_SUDAH_LOGIN: String = "spSudahLogin"
    }

}
