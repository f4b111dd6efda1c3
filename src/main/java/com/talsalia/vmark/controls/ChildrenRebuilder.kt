package com.talsalia.vmark.controls

import net.miginfocom.swing.MigLayout
import java.awt.Container
import javax.swing.JLabel

/**
 * Opens a CollapsiblePanel: the container keeps only the panel's row (from its label at index
 * from to the panel at index to); the other children are taken out until it closes.
 */
internal class ChildrenRebuilder(
    private val panel: CollapsiblePanel,
    private val container: Container,
    private val from: Int,
    private val to: Int,
    private val label: JLabel,
    private val x: Int
) : Runnable {
    override fun run() {
        val layout = container.layout as? MigLayout
        val hidden = panel.hiddenComps
        hidden.clear()
        for (i in 0..<container.componentCount) {
            val c = container.getComponent(i)
            hidden.add(HiddenComponent(c, layout?.getComponentConstraints(c), i in from..to))
        }
        for (h in hidden) {
            if (!h.kept) {
                container.remove(h.component)
            }
        }
        panel.showPanel(true)
    }
}
