package com.talsalia.vmark;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Track listener that updates the hover state of a {@link WatermarkSliderUI}.
 */
class SliderTrackListener extends BasicSliderUI.TrackListener {

  /**
   * The target slider.
   */
  final JSlider sliderRef;
  final WatermarkSliderUI owner;

  /**
   * Listener for {@code sliderUi}.
   *
   * @param sliderUi the slider UI whose hover state is updated
   * @param slider the target slider
   */
  SliderTrackListener(WatermarkSliderUI sliderUi, JSlider slider) {
    sliderUi.super();
    owner = sliderUi;
    sliderRef = slider;
  }

  Rectangle sliderBounds() {
    return new Rectangle(0, 0, sliderRef.getWidth(),
        sliderRef.getHeight());
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    super.mouseEntered(e);
    owner.updateHover(owner.getThumbRect().contains(e
        .getPoint()), true);
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    super.mouseMoved(e);
    owner.updateHover(owner.getThumbRect().contains(e
        .getPoint()), sliderBounds().contains(e.getPoint()));
  }

  @Override
  public void mouseExited(MouseEvent e) {
    super.mouseExited(e);
    owner.updateHover(owner.isDragging() || owner.getThumbRect().contains(e
        .getPoint()), false);
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    super.mouseReleased(e);
    owner.updateHover(owner.getThumbRect().contains(e
        .getPoint()), sliderBounds().contains(e.getPoint()));
  }
}
