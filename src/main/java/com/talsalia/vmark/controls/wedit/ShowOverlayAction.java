/*
 * Opens an icon chooser over a frame. Each action builds a new OverlayPanel holding an
 * IconChooserPanel tied to the controller, installs it as the frame's glass pane in place of any
 * earlier one, and shows it with animation.
 */
package com.talsalia.vmark.controls.wedit;

import com.talsalia.vmark.OverlayPanel;
import com.talsalia.vmark.controls.IconChooserPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

@kotlin.Metadata(mv = {1, 1, 9}, bv = {1, 0, 2}, k = 3, d1 = "", d2 = {"<anonymous>", "", "it", "Ljava/awt/event/ActionEvent;", "kotlin.jvm.PlatformType", "actionPerformed"})
final class ShowOverlayAction implements ActionListener {
    final JFrame frame;
    final ChooserController panel;

    ShowOverlayAction(JFrame jFrame, ChooserController chooserController) {
        this.frame = jFrame;
        this.panel = chooserController;
    }

    @Override
    public final void actionPerformed(ActionEvent it) {
        OverlayPanel overlay = new OverlayPanel(this.frame, 230, true);
        // The fade durations are set before the animated show is started.
        overlay.fadeInDuration = 100;
        overlay.fadeOutDuration = 300;
        overlay.add(new IconChooserPanel(this.panel));
        this.frame.setGlassPane(overlay);
        overlay.setVisibleAnimated(true, true);
    }
}
