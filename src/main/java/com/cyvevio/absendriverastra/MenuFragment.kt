/*
 * Builds the menu grid. Two cards start MenuAbsenActivity and StatusActivity, and a third opens a
 * map search in whatever app handles web map links.
 */
package com.cyvevio.absendriverastra

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

class MenuFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_menu,container,false)

        v.findViewById<CardView>(R.id.menu_absen).setOnClickListener {
            val i = Intent(requireContext(), MenuAbsenActivity::class.java)
            startActivity(i)
        }

        v.findViewById<CardView>(R.id.menu_status).setOnClickListener {
            val i = Intent(requireContext(), StatusActivity::class.java)
            startActivity(i)
        }

        v.findViewById<CardView>(R.id.menu_peta).setOnClickListener {
            // The '+' encodes the space in the search query, so the map shows results for "astra
            // motor".
            val gmmIntentUri =Uri.parse("http://maps.google.com/maps?q=astra+motor")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            startActivity(mapIntent)
        }


        return v
    }

}
