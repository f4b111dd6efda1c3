package com.talsalia.vmark.controls;

import java.awt.Color;
import java.awt.Frame;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.talsalia.vmark.MessageKey;
import com.talsalia.vmark.Messages;
import com.talsalia.vmark.Notifier;
import com.talsalia.vmark.Platform;
import com.talsalia.vmark.SystemPropertyFileDialog;
import com.talsalia.vmark.ValueListener;

import net.miginfocom.swing.MigLayout;

/**
 * Shows the output folder and lets the user pick another one; listeners get the picked folder.
 */
public class FolderChooser extends JPanel
{
    private static final Color invalidColor = new Color(0xCC3333);

    private final Notifier<FolderChooser> listeners = new Notifier<FolderChooser>();
    private final JLabel pathLabel = new JLabel(" ");
    private final Color validColor = pathLabel.getForeground();
    private String folder;

    public FolderChooser() {
        setOpaque(false);
        setLayout(new MigLayout("insets 0, fillx", "[grow,fill][]"));
        add(pathLabel, "wmin 0");
        add(new JButton(Messages.get(MessageKey.CHANGE)) {{ addActionListener(event -> choose()); }});
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        markFolder(folder, false);
    }

    /** Shows the folder, in the warning colour when it was found unusable; listeners are not told. */
    public void markFolder(String folder, boolean invalid) {
        this.folder = folder;
        pathLabel.setText(folder == null ? " " : folder);
        pathLabel.setToolTipText(folder);
        pathLabel.setForeground(invalid && folder != null ? invalidColor : validColor);
    }

    public void addFolderListener(ValueListener<FolderChooser> listener) {
        listeners.addListener(listener);
    }

    /** Opens the folder dialog; a picked folder is shown and handed to the listeners. */
    public void choose() {
        File picked;
        if (Platform.isMac) {
            // macOS: the system file dialog, switched to folders while it is shown
            SystemPropertyFileDialog dialog = new SystemPropertyFileDialog((Frame) SwingUtilities.getWindowAncestor(this));
            dialog.setDirectory(folder);
            dialog.setVisible(true);
            if (dialog.getFile() == null) {
                return;
            }
            picked = new File(dialog.getDirectory(), dialog.getFile());
        } else {
            JFileChooser chooser = new JFileChooser(folder);
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            picked = chooser.getSelectedFile();
        }
        setFolder(picked.getAbsolutePath());
        listeners.notifyListeners(this, folder);
    }
}
