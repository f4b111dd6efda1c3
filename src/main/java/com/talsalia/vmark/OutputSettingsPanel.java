/*
 * Builds the output-settings tab of the watermarking UI and checks the chosen output folder.
 * createUI builds a settings card, whose controls are each loaded from manager.settings and write
 * their changes back, and a progress card, both switched by a CardAnimator. checkOutputFolder
 * returns a result code, and validateFolder maps it either to silently clearing the folder or to a
 * hint dialog. Task events from the manager flip between the cards and advance the progress bar.
 * Layout constraints, UI keys and some names come from a string table built once in the static
 * initializer.
 */
package com.talsalia.vmark;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.talsalia.vmark.controls.SlideTransition;
import com.talsalia.vmark.controls.UiConstants;
import com.talsalia.vmark.watermark.ItemsChangedEvent;
import com.talsalia.vmark.watermark.TaskEvent;
import com.talsalia.vmark.watermark.WatermarkManager;

import net.miginfocom.swing.MigLayout;

public class OutputSettingsPanel extends BaseSettingsPanel {
    /**
     * Holds the settings and progress cards; onShow and switchPanel pick the one that is showing.
     */
    private com.talsalia.vmark.controls.CardAnimator animator;
    private JPanel settingsPanel;
    private JPanel progressPanel;
    public final BlinkTarget blinkTarget;
    public JProgressBar progressBar;
    private JLabel folderLabel;
    public com.talsalia.vmark.controls.FolderChooser folderChooser;
    public com.talsalia.vmark.controls.FormatQualityComboBox formatCombo;
    public com.talsalia.vmark.controls.ResizeSettingsPanel resizeToggle;
    public com.talsalia.vmark.controls.OverlayGlassPane renameToggle;
    public com.talsalia.vmark.controls.AutoScaleCheckBox autoScaleCheck;
    public com.talsalia.vmark.controls.CopyrightField copyrightField;
    public JLabel keepStructureLabel;
    public JCheckBox keepStructureBox;
    public org.jdesktop.core.animation.timing.Animator blinkAnimator;
    /**
     * Read from UIManager in createUI and open to change through setPanelColor.
     */
    private Color panelColor;
    /**
     * Filled by the static initializer and read by index only; createUI reads entries up to index
     * 31.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        // Sized for 32 entries; count grows by one per chunk across both blocks.
        String[] decoded = new String[32];
        int count = 0;
        String data = "|y[\367`U\006HQ_\362fI\011tm_\365|F\"g,\005t~@\360m\032\\y[\367`U\031vx[\356{F9=dJ\346qH$tJ@\351a\025|y[\367`Uj`i[\363|O-`,L\357pB!\027`gF\3679\001-acX\3775\021f3bJ\360yH$v,\032\\y[\367`U\031vx[\356{F9=\177J\344aH%}J@\351a\020t~@\360m\015jtm_\365|F\"g,\010}iX\353|O/3%fbJ\377eD)giK\247zT>cy[\247sN&wi]\247vI/pg\017\365pR?\177x\002d,\006cy\\\357N|\006?,H\346e\001\013?,H\346eS#td[\247\037}iX\353|O/?,\\\354|Qf3k]\350bYj# \017\340tQ>||\017\004?,G\247\015Hk]\350b\015)vb[\342g|\016u`@\360l\015jzb\\\342aRj\007t~@\360m\001z\034}iX\353|O/?,G\356qD'|hJ\247&\015jtm_\363zQj\010tm_\353pG>3\035\\y[\367`U\031vx[\356{F9=dF\340}M#td[\304zM%a\012{eK\342xN.v,\034\016ueC\353m\015jzb\\\342aRj\022H~F\340}U\027Hk]\350b\015,z`C\332\033\\y[\367`U\031vx[\356{F9=dF\340}M#td[\306gB\021=zB\346gJgd~F\363p\014>v\177[\002ct\002HQ";
        int dataLength = data.length();
        int chunkLength = 6;
        // Starts at -1 because the loop increments first: the first chunk then starts at 0, and
        // each later chunk starts one past its length character.
        int position = -1;
        int key = 156;
        boolean secondBlock = false;
        while (true) {
            position++;
            // Trace of the first chunk: position goes from -1 to 0, characters 0 to 5 are taken,
            // position becomes 6, the character there sets the next length, and the next pass
            // starts at 7.
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by index within the chunk, so it restarts
                // for every chunk.
                switch (index % 7) {
                    case 0:
                        mask = 143;
                        break;
                    case 1:
                        mask = 144;
                        break;
                    case 2:
                        mask = 179;
                        break;
                    case 3:
                        mask = 27;
                        break;
                    case 4:
                        mask = 137;
                        break;
                    case 5:
                        mask = 189;
                        break;
                    default:
                        mask = 214;
                        break;
                }
                // Each character is XORed with key^mask; the same XOR applied again would restore
                // the input.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal decoded strings share one instance.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                // The character after a chunk is used as a number, the length of the next chunk.
                chunkLength = data.charAt(position);
                continue;
            }
            // The loop ends only after the second block's data runs out; the first block's end
            // switches to the second data string.
            if (secondBlock) {
                break;
            }
            // The second block starts with a chunk length of 7 and key 125, but reuses the same
            // seven masks.
            data = "\225\214\276\022\233\260\213\035\275\230\272\026\201\264\370\227\231\272\017\232\247\330\334\201\247\010\237\206\304\200\210\251\024\233\265\305\226";
            dataLength = data.length();
            chunkLength = 7;
            position = -1;
            key = 125;
            secondBlock = true;
        }
        strings = decoded;
    }

    /**
     * Returns 0 for no objection, 1 when a source image lies in the folder, 2 when a file in the
     * folder has a name the manager knows, 3 when the path is not a directory, and 4 when a probe
     * file can't be created and deleted there.
     */
    public static int checkOutputFolder(WatermarkManager manager, String folder) throws Exception {
        String[] options = Config.options();
        // A null folder counts as no objection.
        if (StringUtils.areEqual(folder, null)) {
            return 0;
        }
        Path path = Paths.get(folder);
        if (!Files.isDirectory(path)) {
            return 3;
        }
        // probe whether the folder is writable
        Path probe = Paths.get(path.toString(), strings[27]);
        try {
            // Files.createFile also fails if a file with the probe name already exists, which
            // yields 4 as well.
            Files.createFile(probe);
            Files.delete(probe);
        } catch (IOException e) {
            return 4;
        }
        // imagePaths holds the source paths as strings; each is tested against the folder by
        // prefix.
        Iterator it = manager.imagePaths.iterator();
        while (it.hasNext()) {
            String next = (String) it.next();
            // The match ignores case and needs a separator right after the prefix. With folder
            // "/a/b", "/a/b/x.jpg" matches, "/a/bc/x.jpg" does not (the next character is 'c'),
            // and "/a/b" alone is too short.
            boolean insideFolder = next.regionMatches(true, 0, folder, 0, folder.length()) && next.length() > folder.length() && (folder.endsWith(File.separator) || next.charAt(folder.length()) == File.separatorChar);
            // When Config.options() is null, the first image path alone settles the result.
            if (options == null) {
                return insideFolder ? 1 : 0;
            }
            // a source image lies directly in the chosen folder
            if (insideFolder && next.indexOf(File.separatorChar, folder.length() + 1) < 0) {
                return 1;
            }
        }
        // Only reached when no image lies directly in the folder; the folder's own entries are
        // then compared by file name.
        try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(path)) {
            Iterator<Path> files = directoryStream.iterator();
            do {
                if (!files.hasNext()) {
                    break;
                }
                int index = manager.indexOfFileName(files.next().getFileName().toString());
                // When Config.options() is null, the manager's index for the first entry is
                // returned as is.
                if (options == null) {
                    return index;
                }
                if (index >= 0) {
                    return 2;
                }
            } while (options != null);
        } catch (IOException e) {
            // A failed listing is logged and treated as no objection.
            ErrorLogger.log(e);
        }
        return 0;
    }

    public OutputSettingsPanel(WatermarkManager manager) {
        super(manager);
        // The blink target is the Action behind the show-folder button in createUI.
        this.blinkTarget = new BlinkTarget(this);
    }

    @Override
    public String getTitle() {
        return Messages.get(MessageKey.OUTPUT_SETTINGS_CONTROLLER_TITLE);
    }

    @Override
    public String getTabId() {
        return strings[0];
    }

    @Override
    protected Action getDefaultAction() {
        // Enter or the default button starts the host's watermark action.
        return this.host.getWatermarkAction();
    }

    @Override
    protected JComponent createUI() {
        // Read from UIManager and passed to HighlightPanel as its size.
        int highlightSize = UIManager.getInt(strings[26]);
        this.panelColor = UIManager.getColor(strings[22]);
        this.settingsPanel = new HighlightPanel(this, highlightSize);
        this.settingsPanel.setOpaque(false);
        // Layout constraints are joined from table strings and UiConstants gap and padding values.
        this.settingsPanel.setLayout(new MigLayout(strings[24] + UiConstants.gap + strings[13] + UiConstants.padding + " " + UiConstants.padding, strings[25]));
        // The indent is scaled to the display, so for a scale of 2 it becomes 90.
        int indent = UiScale.scale(45);
        this.folderLabel = new JLabel(Messages.get(MessageKey.OUTPUT_SETTINGS_CONTROLLER_OUTPUT_FOLDER));
        this.folderLabel.setFont(UIManager.getFont(strings[7]));
        this.settingsPanel.add(this.folderLabel, strings[21] + (UiConstants.smallGap + indent) + strings[14] + UiConstants.padding);
        this.folderChooser = new com.talsalia.vmark.controls.FolderChooser();
        this.folderChooser.setFolder(manager.settings.getOutputFolder());
        // FileRow hears folder changes from the chooser.
        this.folderChooser.addFolderListener(new FileRow(this));
        this.settingsPanel.add(this.folderChooser, strings[8] + indent);
        JLabel autoScaleLabel = new JLabel(Messages.get(MessageKey.OUTPUT_SETTINGS_CONTROLLER_AUTO_SCALE));
        String[] options = Config.options();
        this.settingsPanel.add(autoScaleLabel, strings[9] + (UiConstants.smallGap + indent));
        this.autoScaleCheck = new com.talsalia.vmark.controls.AutoScaleCheckBox();
        this.autoScaleCheck.setAutoScale(manager.settings.getAutoScale());
        // Each control below follows one pattern: it is seeded from manager.settings and its
        // listener writes the new value straight back.
        this.autoScaleCheck.addValueListener(event -> {
            manager.settings.setAutoScale(this.autoScaleCheck.getAutoScale());
        });
        this.settingsPanel.add(this.autoScaleCheck, strings[2] + indent);
        this.keepStructureLabel = new JLabel(Messages.get(MessageKey.OUTPUT_SETTINGS_CONTROLLER_KEEP_FOLDER_STRUCTURE));
        this.settingsPanel.add(this.keepStructureLabel, strings[20] + UiConstants.smallGap);
        this.keepStructureBox = new JCheckBox(Messages.get(MessageKey.ENABLED));
        this.keepStructureBox.setSelected(manager.settings.isKeepFolderStructure());
        this.keepStructureBox.addChangeListener(event -> {
            manager.settings.setKeepFolderStructure(this.keepStructureBox.isSelected());
        });
        this.settingsPanel.add(this.keepStructureBox, strings[23]);
        this.settingsPanel.add(new JLabel(Messages.get(MessageKey.OUTPUT_SETTINGS_CONTROLLER_IMAGE_FORMAT_QUALITY)), strings[9] + UiConstants.smallGap);
        this.formatCombo = new com.talsalia.vmark.controls.FormatQualityComboBox();
        this.formatCombo.setFocusable(false);
        this.formatCombo.setSelection(manager.settings.getImageFormat(), manager.settings.getImageQuality());
        // Quality is stored before format on every action event from the combo.
        this.formatCombo.addActionListener(event -> {
            manager.settings.setImageQuality(this.formatCombo.getQuality());
            manager.settings.setImageFormat(this.formatCombo.getFormat());
        });
        this.settingsPanel.add(this.formatCombo, strings[19]);
        this.settingsPanel.add(new JLabel(Messages.get(MessageKey.OUTPUT_SETTINGS_CONTROLLER_RESIZE_PHOTOS)), strings[9] + UiConstants.smallGap);
        this.resizeToggle = new com.talsalia.vmark.controls.ResizeSettingsPanel();
        this.resizeToggle.setResizeSettings(manager.settings.getResizeSettings());
        this.resizeToggle.listener = (source, value) -> {
            manager.settings.setResizeSettings(this.resizeToggle.getResizeSettings());
        };
        this.settingsPanel.add(this.resizeToggle, strings[3]);
        this.settingsPanel.add(new JLabel(Messages.get(MessageKey.OUTPUT_SETTINGS_CONTROLLER_RENAME_PHOTOS)), strings[9] + UiConstants.smallGap);
        this.renameToggle = new com.talsalia.vmark.controls.OverlayGlassPane();
        this.renameToggle.setRenameSettings(manager.settings.getRenameSettings());
        this.renameToggle.listener = (source, value) -> {
            manager.settings.setRenameSettings(this.renameToggle.getRenameSettings());
        };
        this.settingsPanel.add(this.renameToggle, strings[3]);
        this.settingsPanel.add(new JLabel(Messages.get(MessageKey.OUTPUT_SETTINGS_CONTROLLER_METADATA_COPYRIGHT)), strings[9] + UiConstants.smallGap);
        this.copyrightField = new com.talsalia.vmark.controls.CopyrightField();
        this.copyrightField.setCopyright(manager.settings.getCopyright());
        this.copyrightField.addValueListener(event -> {
            manager.settings.setCopyright(this.copyrightField.getCopyright());
        });
        this.settingsPanel.add(this.copyrightField, strings[3]);
        // OpenFolderAction gets the manager, and its button is placed two gaps below the previous
        // row.
        this.settingsPanel.add(new JButton(new OpenFolderAction(this.manager)), strings[6] + UiConstants.gap * 2 + strings[14] + UiConstants.smallGap);
        // The blink target is both the Action of this button and the panel's public blink field.
        JButton showFolderButton = new JButton(this.blinkTarget);
        showFolderButton.setUI(new TextButtonUI());
        this.settingsPanel.add(showFolderButton, strings[15] + UiConstants.gap * 2 + strings[28]);
        JLabel noticeLabel = new JLabel(Messages.get(MessageKey.OUTPUT_SETTINGS_CONTROLLER_ORIGINALS_NOTICE));
        noticeLabel.setFont(noticeLabel.getFont().deriveFont(Font.ITALIC));
        this.settingsPanel.add(noticeLabel, strings[15] + UiConstants.smallGap);
        this.progressPanel = new JPanel();
        this.progressPanel.setOpaque(false);
        // The progress card has its own layout: a heading label, the bar and a cancel button.
        this.progressPanel.setLayout(new MigLayout(strings[18] + UiConstants.gap, strings[17], strings[12] + UiConstants.padding + strings[29] + UiConstants.padding + strings[29] + UiConstants.padding + strings[1]));
        JLabel watermarkingLabel = new JLabel(Messages.get(MessageKey.OUTPUT_SETTINGS_CONTROLLER_WATERMARKING));
        watermarkingLabel.setFont(UIManager.getFont(strings[4]));
        this.progressPanel.add(watermarkingLabel, strings[19]);
        this.progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
        // The width is UiScale.scale(300) followed by "!" in the MigLayout spec.
        String progressSpec = strings[11] + UiScale.scale(300) + "!";
        // A scaled height of 30 is added only when both the setting and UI scaling are on.
        if (Settings.customProgressHeight && UiScale.enabled) {
            progressSpec = progressSpec + strings[16] + UiScale.scale(30);
        }
        this.progressPanel.add(this.progressBar, progressSpec);
        this.progressPanel.add(new JButton(new CancelWorkersAction(this, Messages.get(MessageKey.CANCEL))), strings[30] + UiConstants.padding + strings[28]);
        // The clickable upgrade label appears only in license mode 2; UpgradeClickListener handles
        // its clicks.
        if (FontLicense.getMode() == 2) {
            JLabel jLabel3 = new JLabel(Messages.get(MessageKey.UPGRADE_FOR_FASTER_WATERMARKING));
            jLabel3.setForeground(UIManager.getColor(strings[31]));
            jLabel3.addMouseListener(new UpgradeClickListener(this));
            jLabel3.setCursor(UiConstants.handCursor);
            this.progressPanel.add(jLabel3, strings[30] + UiConstants.padding);
        }
        this.animator = new com.talsalia.vmark.controls.CardAnimator(true);
        // The animator is returned without a card; onShow puts the settings card in place.
        if (options == null) {
            Notifier.show(strings[5]);
        }
        return this.animator;
    }

    @Override
    public Component[] getExtraComponents() {
        return new Component[0];
    }

    @Override
    public void onShow() {
        // Resets to the settings card with no transition, so a tab shown after a run never opens
        // on the progress card.
        super.onShow();
        if (this.animator != null) {
            this.animator.showCard(this.settingsPanel, null, 0);
        }
        // The keep-structure row is shown only when the manager reports a common parent for its
        // images.
        boolean visible = manager.hasCommonParent();
        this.keepStructureLabel.setVisible(visible);
        this.keepStructureBox.setVisible(visible);
        manager.startScan();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Validation without hints clears a rejected folder. Because it runs before
        // commitSettings, that cleared value is already in the settings when they are committed.
        validateFolder(false);
        this.autoScaleCheck.setHighlighted(false);
        manager.commitSettings();
    }

    @Override
    public void onItemsChanged(ItemsChangedEvent event) {
        // Only kind 11 events move the auto-scale highlight. The null check covers events that
        // arrive before createUI has built the check box.
        if (event.kind == 11 && this.autoScaleCheck != null) {
            this.autoScaleCheck.setHighlighted(event.enabled);
        }
    }

    /**
     * With showHint false the method never opens a dialog: it returns for results 0 and 2 and
     * clears the folder for the others. With showHint true it opens a dialog for any nonzero
     * result.
     */
    private void validateFolder(boolean showHint) {
        String[] options = Config.options();
        int result;
        try {
            // the folder picked: the settings only take a folder that exists
            result = checkOutputFolder(this.manager, this.folderChooser.getFolder());
        } catch (Exception e) {
            // sneakyThrow rethrows the checked exception as it is; the throw keyword only
            // satisfies definite assignment of result.
            throw sneakyThrow(e);
        }
        if (result == 0) {
            return;
        }
        // files named like the pictures (the outputs of an earlier run) leave the folder usable
        if (!showHint && result == 2) {
            return;
        }
        if (!showHint) {
            // Clears the chooser's marked folder and removes the folder from the settings.
            this.folderChooser.markFolder(null, true);
            manager.settings.setOutputFolder(null);
            return;
        }
        // The cast assumes the view sits in a JFrame.
        JFrame windowAncestor = (JFrame) SwingUtilities.getWindowAncestor(getView());
        if (result == 2) {
            Dialogs dialog = new Dialogs(windowAncestor, Messages.get(MessageKey.HINT_OUTPUT_FOLDER_FOLDER_CONTAINS_IMAGES_DISMISS), Messages.get(MessageKey.HINT_OUTPUT_FOLDER_FOLDER_CONTAINS_IMAGES_CHANGE));
            dialog.setTitleText(Messages.get(MessageKey.HINT_OUTPUT_FOLDER_INCORRECT_FOLDER_TITLE));
            dialog.setMessage(Messages.get(MessageKey.HINT_OUTPUT_FOLDER_FOLDER_CONTAINS_IMAGES_TEXT));
            // ImagesFolderCallback handles the two buttons of the contains-images dialog.
            dialog.setCallback(new ImagesFolderCallback(this, dialog));
            dialog.setVisible(true);
            if (options != null) {
                return;
            }
        }
        MessageKey messageKey;
        // Each nonzero result maps to its own message key when Config.options() is non-null. Any
        // other value reaches the default branch and throws.
        switch (result) {
            case 1:
                messageKey = MessageKey.HINT_OUTPUT_FOLDER_ORIGINAL_FOLDER_TEXT;
                if (options != null) {
                    break;
                }
            case 3:
                messageKey = MessageKey.HINT_OUTPUT_FOLDER_DOESNT_EXIST;
                if (options != null) {
                    break;
                }
            case 4:
                messageKey = MessageKey.HINT_OUTPUT_FOLDER_READ_ONLY;
                if (options != null) {
                    break;
                }
            default:
                throw new RuntimeException(strings[10]);
        }
        // The rejected folder is marked in the chooser before the dialog opens.
        this.folderChooser.markFolder(this.folderChooser.getFolder(), true);
        Dialogs folderDialog = new Dialogs(windowAncestor, Messages.get(MessageKey.HINT_OUTPUT_FOLDER_FOLDER_CONTAINS_IMAGES_DISMISS), Messages.get(MessageKey.HINT_OUTPUT_FOLDER_FOLDER_CONTAINS_IMAGES_CHANGE));
        folderDialog.setTitleText(Messages.get(MessageKey.HINT_OUTPUT_FOLDER_INCORRECT_FOLDER_TITLE));
        folderDialog.setMessage(Messages.get(messageKey));
        // IncorrectFolderCallback receives the dialog's button choice.
        folderDialog.setCallback(new IncorrectFolderCallback(this, folderDialog));
        folderDialog.setVisible(true);
    }

    @Override
    public void onTaskChanged(TaskEvent event) {
        String[] options = Config.options();
        // Event state 1 shows the progress card with a slide and sizes the bar to the image count.
        // With 40 images the maximum is 40, and each state 4 event adds one, so 20 such events
        // fill half the bar.
        if (event.state == 1) {
            switchPanel(true, true);
            this.progressBar.setMinimum(0);
            this.progressBar.setMaximum(this.manager.imagePaths.size());
            this.progressBar.setValue(0);
            if (options != null) {
                return;
            }
        }
        // State 2 returns to settings at once and then hands the result conditions to the host as
        // an ItemOwner; with no host the results are skipped.
        if (event.state == 2) {
            switchPanel(false, false);
            if (this.host == null) {
                return;
            }
            ItemOwner owner = new ItemOwner(this.manager, event.conditions);
            this.host.showResults(owner, true);
            if (options != null) {
                return;
            }
        }
        // State 3 returns to the settings card with the slide.
        if (event.state == 3) {
            switchPanel(false, true);
            if (options != null) {
                return;
            }
        }
        if (event.state == 4) {
            this.progressBar.setValue(this.progressBar.getValue() + 1);
            this.progressBar.repaint();
        }
    }

    /**
     * Switches the visible card and keeps the host's watermark action disabled while progress
     * shows.
     */
    private void switchPanel(boolean isProgressVisible, boolean animate) {
        String[] options = Config.options();
        JPanel panel = isProgressVisible ? this.progressPanel : this.settingsPanel;
        if (animate) {
            // The slide runs with a duration argument of 200.
            this.animator.showCard(panel, new SlideTransition(), 200);
            // When Config.options() is null, the card is shown again at once with no transition.
            if (options == null) {
                this.animator.showCard(panel, null, 0);
            }
        } else {
            this.animator.showCard(panel, null, 0);
        }
        if (this.host == null) {
            return;
        }
        this.host.getWatermarkAction().setEnabled(!isProgressVisible);
    }

    /**
     * These static accessors give other classes in this package access to private fields and to
     * validateFolder.
     */
    static Color getPanelColor(OutputSettingsPanel panel) {
        return panel.panelColor;
    }

    static JLabel getFolderLabel(OutputSettingsPanel panel) {
        return panel.folderLabel;
    }

    /**
     * Returns the color it stores, so a caller can assign and use it in one expression.
     */
    static Color setPanelColor(OutputSettingsPanel panel, Color color) {
        panel.panelColor = color;
        return color;
    }

    static JPanel getSettingsPanel(OutputSettingsPanel panel) {
        return panel.settingsPanel;
    }

    static void requestFolderValidation(OutputSettingsPanel panel, boolean showHint) {
        panel.validateFolder(showHint);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so a checked exception leaves a method that does
        // not declare it.
        throw (T) thrown;
    }
}
