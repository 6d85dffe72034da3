package com.lanrevan.myathath.helper.swipereveal

/**
 * Keeps each row's open / closed state by id across recycling; opening one row closes the others.
 */
class ViewBinderHelper {
    private val openStates = HashMap<String, Boolean>()
    private val layouts = HashMap<String, SwipeRevealLayout>()

    fun bind(swipeLayout: SwipeRevealLayout, id: String) {
        // A recycled layout drops the id it was bound to before.
        layouts.entries.removeAll { it.value === swipeLayout }
        layouts[id] = swipeLayout
        swipeLayout.onStateChanged = null
        if (openStates[id] == true) swipeLayout.open(false) else swipeLayout.close(false)
        swipeLayout.onStateChanged = { opened ->
            openStates[id] = opened
            if (opened) {
                for (entry in openStates.entries) if (entry.key != id) entry.setValue(false)
                for ((otherId, other) in layouts) if (otherId != id) other.close(true)
            }
        }
    }

    fun closeLayout(id: String) {
        openStates[id] = false
        layouts[id]?.close(true)
    }
}
