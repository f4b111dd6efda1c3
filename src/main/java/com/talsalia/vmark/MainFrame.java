package com.talsalia.vmark;

import com.talsalia.vmark.imaging.ImageLoader;
import com.talsalia.vmark.util.IO;
import com.talsalia.vmark.watermark.WatermarkLoader;
import com.talsalia.vmark.watermark.WatermarkManager;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Timer;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class MainFrame extends JFrame {
  public JPanel contentPanel;
  
  public JButton buyButton;
  public JButton activateButton;
  public JButton upgradeButton;
  
  protected final WatermarkManager watermark;
    
  private PreviewPanel layers;
  private final Timer stateTimer = new Timer(true);

  public MainFrame(String title, WatermarkManager watermark) {
    super(title);
    boolean trial = Settings.isTrial();

    this.watermark = watermark;

    iconSetup:
    {
      if (Settings.iconsEnabled) {
        Vector<BufferedImage> icons = new Vector<>();
        for (int size : new int[] {16, 32, 64, 128}) {
          String iconPath = MainFrame.strings[9] + size + MainFrame.strings[11];
          BufferedImage image = ImageLoader.loadImageOrNull(iconPath);
          if (image != null) icons.add(image);
          // Without the flag the rest of the window setup is skipped
          if (!trial) {
            break iconSetup;
          }
          if (trial) {
            continue;
          }
          Notifier.show(MainFrame.strings[8]);
          break;
        }
        setIconImages(icons);
      }

      setMinimumSize(new Dimension(815, 650));

      addWindowStateListener(e -> stateTimer.schedule(new MouseJiggleTask(this), 2000));
    }
    
    if (!MainWindowBase.debug) {
      Preferences prefs = IO.getPreferences();
    	
      if (prefs.getBoolean(MainFrame.strings[2], false)) {
        prefs.putBoolean(MainFrame.strings[0], true);
        if (!trial) {
          prefs.putBoolean(MainFrame.strings[2], true);
        }
      }
      else {
        prefs.putBoolean(MainFrame.strings[2], true);
      }
    }

    initialize();
    
    FontLicense.getInstance().addListener((fontLicense, previousValue) -> {
      this.showView(FontLicense.getMode());
    });
    
    this.showView(FontLicense.getMode());

    this.getLayers().addListener((p, pageEvent) -> {
      boolean restricted = Settings.isRestricted();
      if (MainFrame.strings[6].equals(pageEvent) && p.getCurrent() instanceof ComponentOwner) {
        p.setFooter(null);
      }
      if (!MainFrame.strings[4].equals(pageEvent)) {
        return;
      }
      if (p.getCurrent() instanceof ComponentOwner && FontLicense.getMode() != 4) {
        p.setFooter(contentPanel);
        if (!restricted) {
          return;
        }
      }
      p.setFooter(null);
    });
  }
  
  public void showView(int newMode) {
    boolean restricted = Settings.isRestricted();
    this.updateTitle(newMode);

    this.contentPanel.removeAll();
    switch (newMode) {
      case 4:
        this.getLayers().setFooter(null);
        if (!restricted) {
          break;
        }
        // Fall through
      case 2:
      case 3:
        this.getLayers().setFooter(this.contentPanel);
        this.contentPanel.add(this.upgradeButton);
        if (!restricted) {
          break;
        }
        // Fall through
      case 1:
        this.getLayers().setFooter(this.contentPanel);
        this.contentPanel.add(this.buyButton);
        this.contentPanel.add(this.activateButton);
        if (!restricted) {
          break;
        }
        // Fall through
      default:
        throw new IllegalArgumentException(MainFrame.strings[3]);
    }
    this.invalidate();
    this.validate();
    this.repaint();
  }

  /**
   * Update the main window title for the given mode.
   * @param licenseStatus
   */
  private void updateTitle(int licenseStatus) {
    String description = FontLicense.describe(licenseStatus);
    setTitle(MainFrame.strings[7] + MainWindowBase.version + MainFrame.strings[5] + description );
  }

  private void initialize() {
    if (Settings.systemPropertyEnabled){
      System.setProperty(MainFrame.strings[1], MainFrame.strings[10]);
    }
    sizeWindow();
    layers = new PreviewPanel(getContentPane());
    layers.showPage(createContentView(), false);
    
    createButtons();
  }
    
  /**
   * Create the header panel and its buttons.
   */
  private void createButtons() {

    this.contentPanel = new HeaderPanel(this);
    this.contentPanel.setOpaque(true);
    this.getLayers().setFooter(this.contentPanel);

    this.buyButton = new JButton(new ResetAction(this, Messages.get(MessageKey.BUY)));
    this.buyButton.setFocusable(false);
    
    this.activateButton = new JButton(new OpenAboutDialogAction(this, Messages.get(MessageKey.ACTIVATE)));
    this.activateButton.setFocusable(false);

    this.upgradeButton = new JButton(new ResetWithModeAction(this, Messages.get(MessageKey.UPGRADE_BUTTON)));
    this.upgradeButton.setFocusable(false);
  }

  public PreviewPanel getLayers() {
    return layers;
  }

  @Override
  protected void processWindowEvent(WindowEvent windowEvent) {
    if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING) {
      exit();
    }

    super.processWindowEvent(windowEvent);
  }
  
  protected void exit() {
    saveWatermark();
    IO.getPreferences().remove(MainFrame.strings[2]);
    System.exit(0);
  }

  public void saveWatermark() {
    if (layers.getCurrent() instanceof EditorView){
      ((EditorView)layers.getCurrent()).editorState.getWorker().cancel();
    }
    WatermarkLoader.saveWatermarks(this.watermark, WatermarkLoader.getDefaultPath());
  }
  
  /**
   * @return The view shown on the preview panel at startup.
   */
  private Config createContentView() {
	  return new ComponentOwner(watermark);
  }
    
  private void sizeWindow() {
    GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
    Rectangle screenBounds = graphicsEnvironment.getMaximumWindowBounds();

    Dimension dimension = new Dimension(1000, 650);
    if (UiScale.enabled && Settings.iconsEnabled) {
      dimension.width = UiScale.scale(dimension.width);
      dimension.height = UiScale.scale(dimension.height);
    }

    dimension.width = Math.min(screenBounds.width * 8 / 10, dimension.width);
    dimension.height = Math.min(screenBounds.height * 8 / 10, dimension.height);
    getContentPane().setPreferredSize(dimension);

    pack();

    setBounds(Math.max(0, (screenBounds.width - getWidth()) / 2),
              Math.max(0, (screenBounds.height - getHeight()) / 3),
              getWidth(), getHeight());
  }
  
//////////////////////////////////////////////////////////////////////////
// STRINGS //

private static final String[] strings;
static 
{
  String[] decoded = new String[12];
  int count = 0;
  String data = "\335&\325#\322\374\266\365.\302\031\357\375\233\335(\3252\304\346\257\337\011\311%\355\350\264\335>\014\3020\3179\347\247\271\3203\303/\364\007\3032\3109\351\347\277\024\344)\3159\357\376\266\221+\3174\345\347\273\324g\3138\344\354\011\301&\3012\323\341\267\306)\003\221j\206\016\301&\3012\324\373\271\3374\317#\351\346\266\006\347\012\307%\353\251\014\330$\3119\240\344\261\3024\3179\347\014\330$\3119\363\246\256\334&\324<\255\004\3055\3232";
  int dataLength = data.length();
  char partLength = '\u001e';
  int position = -1;
  int key = 97;
  boolean lastBlock = false;
  // Entries are stored length-prefixed in two blocks; each character is
  // XORed with the block key and a rotating mask
  while (true) {
    char[] chars = data.substring(++position, position + partLength).toCharArray();
    int index = 0;
    do {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 208;
          break;
        case 1:
          mask = 38;
          break;
        case 2:
          mask = 199;
          break;
        case 3:
          mask = 54;
          break;
        case 4:
          mask = 225;
          break;
        case 5:
          mask = 232;
          break;
        default:
          mask = 185;
          break;
      }
      chars[index] = (char) (chars[index] ^ (key ^ mask));
      index++;
    } while (index < chars.length);
    decoded[count++] = new String(chars).intern();
    position += partLength;
    if (position < dataLength) {
      partLength = data.charAt(position);
      continue;
    }
    if (lastBlock) {
      break;
    }
    data = "\012\242]\245";
    dataLength = data.length();
    partLength = '\u0004';
    position = -1;
    key = 244;
    lastBlock = true;
  }
  strings = decoded;
}
} // public class MainFrame
