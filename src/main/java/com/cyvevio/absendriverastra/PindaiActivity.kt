package com.cyvevio.absendriverastra

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.zxing.Result

import me.dm7.barcodescanner.zxing.ZXingScannerView

public class PindaiActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {
    private var zxingScannerView: ZXingScannerView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        zxingScannerView = ZXingScannerView(this)
        setContentView(zxingScannerView)
    }

    /**
     * The camera runs only while the screen is in the foreground and is released in onPause. The
     * handler is re-registered on every resume.
     */
    override fun onResume() {
        super.onResume()
        zxingScannerView?.setResultHandler(this)
        zxingScannerView?.startCamera()
    }

    override fun onPause() {
        super.onPause()
        zxingScannerView?.stopCamera()
    }

    /**
     * A successful scan hands its text back to the caller as the result "hasil", then closes the
     * screen the same way pressing back does.
     */
    override fun handleResult(rawResult: Result?) {
        setResult(RESULT_OK, Intent().putExtra("hasil", rawResult?.text))
        onBackPressed()
    }
}
