package com.talsalia.vmark;

import java.awt.Component;

import com.talsalia.vmark.controls.UiConstants;

/**
 * Section panel whose header is laid out over the left edge of its content.
 */
@SuppressWarnings({"WeakerAccess", "unused", "serial"})
class AlignedSectionPanel extends SectionPanel {
    final OverlayHost layoutOwner;

    AlignedSectionPanel(OverlayHost owner) {
        super(owner);
        layoutOwner = owner;
    }

    @Override
    public void doLayout() {
        if (collapsed) return;
        super.doLayout();
        // keep the header aligned with the content
        final Component content = getComponent(1);
        headerLabel.setBounds(content.getX(), UiConstants.gap, getWidth() - content.getX(), headerLabel.getPreferredSize().height);
    }

}
