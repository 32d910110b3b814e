/*
 * Tests the scan-in and scan-out round trip through PindaiActivity. The stub server keeps the
 * driver's deliveries and work status.
 */
package com.cyvevio.absendriverastra

import android.view.View
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MenuAbsenActivityTest : StubTest() {

    /** Presses a scan card, lets PindaiActivity read code (or leaves it with Back when null) and hands its result back. */
    private fun scan(absen: MenuAbsenActivity, card: Int, code: String?) {
        absen.findViewById<View>(card).performClick()
        val request = shadowOf(absen).nextStartedActivityForResult
        val pindai = Robolectric.buildActivity(PindaiActivity::class.java, request.intent).setup().get()
        // A null code means leaving the scanner with Back, which yields a cancelled result.
        if (code == null) pindai.onBackPressed() else pindai.handleResult(Result(code, null, null, BarcodeFormat.QR_CODE))
        assertTrue(pindai.isFinishing)
        // Hands PindaiActivity's result code and Intent to MenuAbsenActivity's onActivityResult,
        // as the framework would.
        shadowOf(absen).receiveResult(request.intent, shadowOf(pindai).resultCode, shadowOf(pindai).resultIntent)
    }

    @Test
    fun scanInAndOutPostTheCodeAndShowTheDelivery() {
        loggedInMain("budi@astra.co.id", "rahasia123")
        val driver = stub.driver("budi@astra.co.id")
        val absen = Robolectric.buildActivity(MenuAbsenActivity::class.java).setup().get()
        val hasil = absen.findViewById<TextView>(R.id.hasil_scan)

        scan(absen, R.id.scan_in, "TRX-1001")
        waitFor("scan-in answer") { hasil.text.isNotEmpty() }
        assertEquals("TRX-1001\nStatus : Dalam Perjalanan", hasil.text.toString())
        // Scanning in also sets the driver's status_kerja to "yes" on the stub.
        assertEquals("yes", driver.status_kerja)

        scan(absen, R.id.scan_out, "TRX-1001")
        waitFor("scan-out answer") { hasil.text.endsWith("Terkirim") }
        // Scan-out sets the first delivery's status to "Terkirim" and sets status_kerja back to
        // "no".
        assertEquals("Terkirim", driver.deliveries[0].status)
        assertEquals("no", driver.status_kerja)

        scan(absen, R.id.scan_in, "TRX-9999")
        // An unknown code gets an error answer whose message names the code.
        assertTrue(awaitAlert(null).contains("TRX-9999 tidak ditemukan"))

        // Counting the shown dialogs checks that a cancelled scan opens neither a spinner nor an
        // alert.
        val shown = ShadowDialog.getShownDialogs().size
        scan(absen, R.id.scan_in, null)
        // Runs any queued work, so a stray request would already have shown its dialog before the
        // count.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertEquals("no", driver.status_kerja)
    }
}
