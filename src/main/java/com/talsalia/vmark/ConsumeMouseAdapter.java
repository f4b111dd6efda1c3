package com.talsalia.vmark;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Adapter that does nothing but consume mouse events.
 */
class ConsumeMouseAdapter extends MouseAdapter {

  /**
   * The panel this adapter belongs to.
   */
  final OverlayPanel target;

  /**
   * @param panel the owning panel
   */
  ConsumeMouseAdapter(OverlayPanel panel) {
    super();
    target = panel;
  }

  /**
   * Consumes the event.
   */
  @Override
  public void mouseClicked(MouseEvent e) {
    e.consume();
    super.mouseClicked(e);
  }

  /**
   * Consumes the event.
   */
  @Override
  public void mouseMoved(MouseEvent e) {
    e.consume();
    super.mouseMoved(e);
  }

  /**
   * Consumes the event.
   */
  @Override
  public void mousePressed(MouseEvent e) {
    e.consume();
    super.mousePressed(e);
  }
}
