package com.lanrevan.myathath.address.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.maps.SupportMapFragment
import com.lanrevan.myathath.helper.TouchableWrapper

/**
 * The map fragment with its view wrapped in a TouchableWrapper, so the hosting activity hears when
 * a touch on the map starts and ends.
 */
class MySupportMapFragment : SupportMapFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val mapView = super.onCreateView(inflater, container, savedInstanceState)
        val touchableWrapper = TouchableWrapper(requireActivity())
        touchableWrapper.addView(mapView)
        return touchableWrapper
    }
}
