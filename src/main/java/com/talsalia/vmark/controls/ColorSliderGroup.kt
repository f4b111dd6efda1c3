/*
 * Binds JSlider controls to a fixed set of range models, one per color component, and derives a
 * Color from the subclass's rgb value. Each model gets a listener built with the group and its
 * index. A slider joins by taking the shared model directly and recording its owner and index as
 * client properties. Color updates are written onto every attached slider, while registered
 * callbacks run on state changes.
 */
package com.talsalia.vmark.controls

import java.awt.Color
import java.io.Serializable
import java.util.LinkedList
import java.util.Vector
import javax.swing.DefaultBoundedRangeModel
import javax.swing.JSlider

/**
 * The same model objects are handed to sliders, so moving a slider changes this group's component
 * value directly.
 */
abstract class ColorSliderGroup(val components: Array<DefaultBoundedRangeModel>) : Serializable {
  private val sliders = LinkedList<JSlider>()
  private val listeners = Vector<Function0<Unit>>()

  init {
    for (componentIndex in components.indices) {
      // Each listener carries its component index so a change can be attributed to one model.
      components[componentIndex].addChangeListener(ColorSliderListener(this, componentIndex))
    }
  }

  abstract var rgb: Int

  fun getColor(): Color {
    return Color(rgb)
  }

  fun addColorSlider(componentIndex: Int, slider: JSlider) {
    // A slider belongs to one group at a time; detach it from its previous owner first
    val oldOwner = slider.getClientProperty(keys[2])
    // The cast relies on only groups storing values under this key.
    if (oldOwner != null) (oldOwner as ColorSliderGroup).removeColorSlider(slider)
    // The slider shares the group's model rather than a copy, so both always read the same value.
    slider.model = getBoundedRangeModel(componentIndex)
    slider.putClientProperty(keys[2], this)
    slider.putClientProperty(keys[0], componentIndex)
    configureColorSlider(slider)
  }

  private fun removeColorSlider(slider: JSlider) {
    // Identity check means only the current owner can detach a slider; one owned by another group
    // is left unchanged.
    if (slider.getClientProperty(keys[2]) === this) {
      // A fresh default model cuts the link, so later slider moves no longer alter this group.
      slider.model = DefaultBoundedRangeModel()
      slider.putClientProperty(keys[2], null)
      slider.putClientProperty(keys[0], null)
      unconfigureColorSlider(slider)
    }
  }

  private fun getBoundedRangeModel(componentIndex: Int): DefaultBoundedRangeModel {
    return components[componentIndex]
  }

  fun getValue(componentIndex: Int): Int {
    return components[componentIndex].value
  }

  fun setValue(componentIndex: Int, value: Int) {
    components[componentIndex].value = value
  }

  private fun configureColorSlider(slider: JSlider) {
    sliders.add(slider)
  }

  private fun unconfigureColorSlider(slider: JSlider) {
    sliders.remove(slider)
  }

  fun addChangeListener(listener: Function0<Unit>) {
    // Adding the same function object twice keeps one entry, so it runs once per change.
    if (listeners.indexOf(listener) < 0) listeners.add(listener)
  }

  fun removeChangeListener(listener: Function0<Unit>) {
    listeners.remove(listener)
  }

  /**
   * Each attached slider gets the changed index and the current color as client properties, for
   * example index 1 and Color(rgb); no callbacks run here.
   */
  private fun fireColorChanged(componentIndex: Int) {
    val color = getColor()
    for (slider in sliders) {
      slider.putClientProperty(keys[1], componentIndex)
      slider.putClientProperty(keys[4], color)
    }
  }

  private fun fireStateChanged() {
    // Callbacks run in insertion order on the calling thread.
    for (listener in listeners) {
      listener.invoke()
    }
  }

  companion object {
    // Client property keys and other strings used by this group
    private val keys = arrayOf<String>("colorComponent", "changedComponent", "\ufffe", "\ufffe", "color", "\u0000", "\u0003")

    // Entry points for the model change listener
    internal fun fireColorChanged(colorSliderGroup: ColorSliderGroup, componentIndex: Int) {
      colorSliderGroup.fireColorChanged(componentIndex)
    }

    internal fun fireStateChanged(colorSliderGroup: ColorSliderGroup) {
      colorSliderGroup.fireStateChanged()
    }
  }
}
