package com.talsalia.vmark.controls

import java.awt.Container

/**
 * Closes a CollapsiblePanel: the children taken out when it opened go back into the container,
 * in their order and with their constraints.
 */
internal class ContainerRepopulator(private val panel: CollapsiblePanel, private val container: Container) : Runnable {
    override fun run() {
        panel.showPanel(false)
        val hidden = panel.hiddenComps
        if (hidden.isEmpty()) {
            return
        }
        container.removeAll()
        for (h in hidden) {
            container.add(h.component, h.constraints)
        }
        hidden.clear()
    }
}
