/*
 * Places a PreviewPanel's header at the top, its footer at the bottom and its body in between,
 * with a badge near the bottom-right corner, skipping any part that is null.
 */
package com.talsalia.vmark;

import java.awt.Dimension;

import javax.swing.JLayeredPane;

/**
 * Layered pane that lays out the header, footer, body and badge of a PreviewPanel.
 */
class LayersPane extends JLayeredPane {

  final PreviewPanel host;

  LayersPane(PreviewPanel host){
    this.host = host;
  }

  @Override
  @Deprecated
  public void layout() {
    super.layout();

    int height = getHeight();
    int locationY = 0;

    if (PreviewPanel.getHeader(host) != null) {
      Dimension headerSize = PreviewPanel.getHeader(host).getPreferredSize();
      PreviewPanel.getHeader(host).setBounds(0, 0, getWidth(), headerSize.height);

      height -= headerSize.height;
      locationY += headerSize.height;
    }

    if (PreviewPanel.getFooter(host) != null) {
      Dimension footerSize = PreviewPanel.getFooter(host).getPreferredSize();
      PreviewPanel.getFooter(host).setBounds(0, getHeight() - footerSize.height, getWidth(), footerSize.height);

      height -= footerSize.height;
    }

    if (PreviewPanel.getBody(host) != null) {
      // The body gets the height left after the header and footer; a height of 600 with a 40
      // header and a 50 footer gives y 40 and height 510.
      PreviewPanel.getBody(host).setBounds(0, locationY, getWidth(), height);
    }

    if (PreviewPanel.getBadge(host) != null) {
      Dimension badgeSize = PreviewPanel.getBadge(host).getPreferredSize();
      // The badge sits 30 pixels from the right edge with its top two-thirds of its height above
      // the bottom, so its lower third falls outside the pane.
      PreviewPanel.getBadge(host).setBounds(getWidth() - 30 - badgeSize.width, getHeight() - badgeSize.height * 2 / 3,
              badgeSize.width, badgeSize.height);
    }
  }
}
