/*
 * Tests the menu cards and StatusActivity's delivery history. It covers listing, searching through
 * the adapter's filter, refreshing from the stub, tapping a row to navigate to its dealer, and the
 * error alerts.
 */
package com.cyvevio.absendriverastra

import android.content.Intent
import android.view.View
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatusActivityTest : StubTest() {

    @Test
    fun menuCardsOpenAbsenStatusAndTheMap() {
        val main = loggedInMain("budi@astra.co.id", "rahasia123")
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.menu, 0)
        waitFor("menu fragment") { main.findViewById<View>(R.id.menu_absen) != null }

        main.findViewById<View>(R.id.menu_absen).performClick()
        // Each card's Intent is taken in turn from the activity's list of started activities.
        assertEquals(MenuAbsenActivity::class.java.name, startedActivity(main)!!.component!!.className)
        main.findViewById<View>(R.id.menu_status).performClick()
        assertEquals(StatusActivity::class.java.name, startedActivity(main)!!.component!!.className)
        main.findViewById<View>(R.id.menu_peta).performClick()
        val map = startedActivity(main)!!
        assertEquals(Intent.ACTION_VIEW, map.action)
        // The map card opens a fixed maps search URL with ACTION_VIEW rather than one of the app's
        // activities.
        assertEquals("http://maps.google.com/maps?q=astra+motor", map.dataString)
    }

    private fun rows(rv: RecyclerView): List<String> {
        // A RecyclerView creates its rows only when laid out, so it is measured and laid out at a
        // size tall enough for every row before its children are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        // Each row becomes its three text views joined by "|", so each row can be compared as one
        // string.
        return (0 until rv.childCount).map { i ->
            listOf(R.id.text1, R.id.text2, R.id.text3).joinToString("|") { rv.getChildAt(i).findViewById<TextView>(it).text }
        }
    }

    @Test
    fun historyListsSearchesRefreshesAndNavigatesToTheDealer() {
        loggedInMain("budi@astra.co.id", "rahasia123")
        val status = Robolectric.buildActivity(StatusActivity::class.java).setup().get()
        val rv = status.findViewById<RecyclerView>(R.id.rv)
        // The history loads asynchronously, and the stub holds two deliveries for this driver.
        waitFor("history") { rv.adapter?.itemCount == 2 }
        assertEquals(
            "TRX-1001 / 2026-12-14\nStatus : Menunggu|Dealer : Astra Motor Depok / Penerima :Andi|Jl. Margonda Raya 12, Depok",
            rows(rv)[0]
        )

        val search = status.findViewById<SearchView>(R.id.data_search)
        // The filter matches against Transaksi.toString, which includes the dealer's address, so
        // text from an address can select a delivery.
        search.setQuery("bogor", false)
        waitFor("filtered history") { rv.adapter!!.itemCount == 1 }
        assertTrue(rows(rv).single().startsWith("TRX-1002"))
        // An empty query restores the whole list.
        search.setQuery("", false)
        waitFor("whole history") { rv.adapter!!.itemCount == 2 }

        // Changing the stub record and pulling refresh must replace the rows rather than add to
        // them, which the count check below confirms.
        stub.driver("budi@astra.co.id").deliveries[0].status = "Terkirim"
        pull(status.findViewById<SwipeRefreshLayout>(R.id.refresh))
        waitFor("refreshed history") { rows(rv)[0].contains("Status : Terkirim") }
        assertEquals(2, rv.adapter!!.itemCount)

        rv.getChildAt(0).findViewById<View>(R.id.card).performClick()
        // Tapping a row starts a navigation Intent whose query is that delivery's dealer address.
        assertEquals("google.navigation:q=Jl. Margonda Raya 12, Depok", startedActivity(status)!!.dataString)
    }

    @Test
    fun historyErrorsShowTheDialog() {
        // Set before the activity is built, so its first history request is refused.
        MainActivity.user_token = "ditolak"
        Robolectric.buildActivity(StatusActivity::class.java).setup()
        assertTrue(awaitAlert(null).contains("Unauthorized"))
        stub.stop()
        val refused = latestAlert()
        val status = Robolectric.buildActivity(StatusActivity::class.java).setup().get()
        assertTrue(awaitAlert(refused).contains("Failed to connect"))
        // After a failed load, no adapter is attached.
        assertTrue(status.findViewById<RecyclerView>(R.id.rv).adapter == null)
    }
}
