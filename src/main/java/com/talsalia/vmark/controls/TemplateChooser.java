package com.talsalia.vmark.controls;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

import com.talsalia.vmark.CloseButtonUI;
import com.talsalia.vmark.UiScale;
import com.talsalia.vmark.watermark.WatermarkTemplate;

/**
 * The built-in templates, each drawn on a darkened thumbnail of the current picture and marked with
 * its edition; a click applies one (through the listener), the close button closes the chooser.
 */
public class TemplateChooser extends JComponent {
    private final TemplateChooserListener listener;
    private final VirtualScrollPanel<WatermarkTemplate> list;
    private WatermarkTemplate selection;

    /**
     * @param listener     told of the template chosen, or that the chooser closes
     * @param picturePath  the picture the templates are shown on
     * @param pictureCount number of pictures (for the numbering tags)
     */
    public TemplateChooser(final TemplateChooserListener listener, final String picturePath, final int pictureCount) {
        this.listener = listener;
        final ThumbnailLoader loader = new ThumbnailLoader();
        loader.setPath(picturePath);
        list = new VirtualScrollPanel<>(loader);
        loader.setFilter(list);
        list.sizeModel.setValue(pictureCount);
        list.setScrollUI(new LabelCircleListUI());
        list.items.setCellWidth(UiScale.scale(150));
        list.setClickEnabled(true);
        list.addListener(new TemplateSelectionListener(this));
        for (final WatermarkTemplate template : WatermarkTemplate.getBuiltInTemplates())
            list.insertItem(list.items.size(), template);

        setOpaque(false);
        setLayout(new MigLayout("fill, insets " + UiConstants.paddingSpec));
        add(list, "grow");
        final JButton close = new JButton(new CallbackAction(() -> {
            listener.closeTemplateChooser();
            return kotlin.Unit.INSTANCE;
        }));
        close.setUI(new CloseButtonUI());
        add(close, "pos container.x2-" + UiConstants.rowHeight + " 0, w " + UiConstants.rowHeight + "!, h " + UiConstants.rowHeight + "!");
        setComponentZOrder(close, 0);
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ENTER"), "apply");
        getActionMap().put("apply", new ApplyTemplateAction(this));
    }

    /** Makes the template the selection and applies it. */
    public void select(final WatermarkTemplate template) {
        selection = template;
        list.items.setSelectedItem(template);
        apply();
    }

    /** Applies the selected template: the listener takes it. */
    public void apply() {
        if (selection != null)
            listener.templateChosen(selection);
    }
}
