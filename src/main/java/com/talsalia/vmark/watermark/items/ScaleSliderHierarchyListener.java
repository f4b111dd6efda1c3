/*
 * Ties a scale slider's subscription to its item to the slider's visibility. The slider is
 * registered as a listener while it is displayable and removed once it is not, on every hierarchy
 * change.
 */
package com.talsalia.vmark.watermark.items;


import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

@kotlin.Metadata(
   k = 3,
   mv = {1, 1, 9},
   bv = {1, 0, 2},
   d1 = "",
   d2 = {"<anonymous>", "", "it", "Ljava/awt/event/HierarchyEvent;", "kotlin.jvm.PlatformType", "hierarchyChanged"}
)
final class ScaleSliderHierarchyListener implements HierarchyListener {
	final ScaleSlider slider;

	@Override
	public final void hierarchyChanged(HierarchyEvent it) {
		if (slider.isDisplayable()) {
			slider.getItem().addListener(slider);
		}
		else if (!slider.isDisplayable()) {
			slider.getItem().removeListener(slider);
		}
	}

	ScaleSliderHierarchyListener(ScaleSlider slider) {
		this.slider = slider;
	}
}
