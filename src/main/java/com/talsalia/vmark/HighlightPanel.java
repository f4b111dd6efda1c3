/*
 * Fills a rounded rectangle in the owner's panel colour behind the folder label and chooser,
 * padded by the UI gap, and widens it so its left and right margins usually match.
 */
package com.talsalia.vmark;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

import com.talsalia.vmark.controls.UiConstants;

/**
 * A panel that paints a rounded highlight behind the folder chooser.
 */
class HighlightPanel extends JPanel {

  final int radius;
  final OutputSettingsPanel owner;

  HighlightPanel(OutputSettingsPanel outputSettings, int radius){
    owner = outputSettings;
    this.radius = radius;
  }

  @Override
  protected void paintComponent(Graphics graphics) {
    String[] options = Config.options();
    super.paintComponent(graphics);
    // With no panel colour, nothing is painted beyond the default background.
    if (OutputSettingsPanel.getPanelColor(owner) == null) {
      return;
    }

    final Graphics2D graphics2D = (Graphics2D)graphics;

    graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    graphics2D.setColor(OutputSettingsPanel.getPanelColor(owner));

    // Figure out where the rounded rectangle panel should go 
    final int padding = UiConstants.gap;
    int x1 = OutputSettingsPanel.getFolderLabel(owner).getX() - 2 * 2 * padding;
    final int y1 = owner.folderChooser.getY() - padding;
    int x2 = owner.folderChooser.getX() + owner.folderChooser.getWidth() + 2 * padding;
    final int y2 = owner.folderChooser.getY() + owner.folderChooser.getHeight() + padding;
    // The margin to the right of the padded chooser, less one pixel.
    final int x3 = this.getWidth() - x2 - 1;

    // Moves the left edge in to x3 when it lies further right, and otherwise mirrors the left
    // margin onto the right. Example: width 400, x1 30, x2 360 gives x3 39, so x2 becomes 370.
    if (x1 > x3) {
      x1 = x3;
      if (options == null) {
        x2 = this.getWidth() - x1;
      }
    } else {
      x2 = this.getWidth() - x1;
    }
    int newWidth = x2 - x1;
    int newHeight = y2 - y1;

    graphics2D.fillRoundRect(x1, y1, newWidth, newHeight, radius, radius);
  }
}
