/*
 * A four-button toolbar applet that sends commands to a separate TOC applet on the same page. It
 * finds that applet through the applet context by its applet-info string and sends each command as
 * a getParameter call prefixed with "_communicate:", using the returned string as the reply. start
 * runs initializeToc, which waits for an active TOC applet, sets its JavaScript mode and reads its
 * background colour. Button presses arrive through action, and mouseMove draws a small help box
 * under the button beneath the pointer. A static reference to the running instance lets the static
 * selectItem forward selections; stop clears it.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

public class TOCControl extends Applet {
  /**
   * The TOCControl is a singleton class (single instance approach).
   */
  static TOCControl ms_aTOCControl = null;

  /**
   * Once set, later starts skip waiting for the TOC applet.
   */
  boolean m_bInitialized = false;

  AppletContext m_hAppletContext = null;

  /**
   * Set only by waitForTocInitialization, and only to a TOC applet that is already active.
   */
  protected Applet m_aToc = null;
  protected Button m_btnExpand = null;
  protected Button m_btnCollapse = null;
  protected Button m_btnFind = null;
  protected Button m_btnReload = null;
  protected Image m_imgBackground = null;
  protected Color m_clrBackground = null;
  /**
   * True when the initial wait found no TOC applet; selectItem then ignores requests.
   */
  protected boolean m_bError = false;

  /**
  *	Show a small help-box on a mouse-move action.
  */
  protected Rectangle m_rHelpBox = null;
  /**
   * Button whose help box is drawn now; together with m_rHelpBox it decides when the old box must
   * be erased.
   */
  protected Button m_btnHelpButton = null;

  public TOCControl() {
    super();
  }

  public boolean action(Event evt, Object arg) {
    // Each button first calls updateToc and then its own command; any other target returns false
    // so the event keeps propagating.
    if (evt.target == m_btnExpand)  { updateToc(); actionExpand();}
    else if (evt.target == m_btnCollapse) {updateToc(); actionCollapse();}
    else if (evt.target == m_btnFind) {updateToc(); actionFind();}
    else if (evt.target == m_btnReload) { updateToc(); actionReload();}
    else return false;
    return true;
  }

  private final void actionCollapse() {
    showStatus("Collapsing...");
    sendToToc("collapsall");
    showStatus("");
    return;
  }

  private final void actionExpand() {
    showStatus("Expanding...");
    sendToToc("expandall");
    updateToc();
    showStatus("");
    return;
  }

  private final void actionFind() {

    // Synchronizing collapses the whole tree and then calls updateToc.
    actionCollapse();
    updateToc();
    return;
  }
  private final void actionReload() {
    // stop clears the static instance before the page is reloaded in the same frame.
    stop();
    m_hAppletContext.showDocument(getDocumentBase(), "_self");
    return;
  }

  private final void alert(String alert) {
    showStatus("TOCControl Alert: " + alert);
    System.out.println("# @- TOCControl Alert: " + alert);
    return;
  }

  public void destroy() {
  }

  private final void displayHelp(Graphics g, Button aButton) {
    String text = "";
    int x = 0, y = 0, w = 0, h = 0;
    String fontName = "TimesRoman";
    FontMetrics fontMetrics =
      getFontMetrics(new Font(fontName, Font.PLAIN, 10));

    //Default: lightYellow
    Color backgroundC = new Color(255, 255, 192);

    // Moving to a different button, or off the buttons, repaints the applet to remove the previous
    // box.
    if (m_rHelpBox != null && m_btnHelpButton != aButton)
    {
      //Remove mouse-move help.
      repaint();
    }
    m_rHelpBox = null;
    m_btnHelpButton = null;

    //Return if entering mouse in no button region
    if (aButton == null)
    {
      return;
    }
    else
    {
      //Find the help to the given button.
      if (m_btnReload == aButton)
        text = "Reload Toc";
      else if ( m_btnCollapse == aButton)
        text = "Collapse all";
      else if (m_btnExpand == aButton)
        text = "Expand all";
      else if (m_btnFind == aButton)
        text = "Synchronize";
      else
        text = "";
    }

    // Centres the box under the button: with button x 40, width 30 and a 50-pixel text, x is
    // 40+15-29 = 26 and the width is 58.
    x =
    aButton.bounds().x
      + aButton.bounds().width / 2
      - (fontMetrics.stringWidth(text) + 8) / 2;
    // The box never starts left of x 1.
    x = (x > 1) ? x : 1;
    y = aButton.bounds().y + aButton.bounds().height;
    w = fontMetrics.stringWidth(text) + 8;
    h = fontMetrics.getAscent() + fontMetrics.getDescent();

    g.setColor(backgroundC);
    g.fillRect(x, y, w, h);

    g.setColor(Color.black);
    g.drawString(text, x, y + 1 + fontMetrics.getAscent());

    m_btnHelpButton = aButton;
    m_rHelpBox = new Rectangle(x, y, w, h);

    return;
  }

  /*
   * Returns information about this applet.
   */
  public String getAppletInfo() {
    return "TOCControl 1.0 by Sam Example (c) Example Corp 1997";
  }

  /*
   * Returns the TOC applet that is located on the same HTML page
   */
  private final Applet getTOCApplet() {
    // Polls about every 500 ms, up to 10 times, over all applets on the page and returns the first
    // one with the matching info string, active or not; null if none appears.
    int iDelay = 500;
    int iCount = 10;
    m_aToc = null;
    Applet aApplet;
    /*
     * Get the first TOC applet that is available on the same page as the TOCControl
     */

    repaint();

    while (m_aToc == null && iCount-- > 0) {
      Enumeration enumAllLoadedApplets =
        getAppletContext().getApplets();
      while (enumAllLoadedApplets.hasMoreElements()) {
        aApplet = (Applet) enumAllLoadedApplets.nextElement();
        if (aApplet != null
          && aApplet.getAppletInfo() != null
          && aApplet.getAppletInfo().equals(
            "TOC.java, 4.1, (c) by Alex Sample")) {
          return aApplet;
        }
      }
      wait(iDelay);
    }

    return null;
  }

  public void init() {
    setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));

    m_btnCollapse = new Button(" - ");
    m_btnExpand = new Button(" + ");
    m_btnFind = new Button(" = ");
    m_btnReload = new Button(" @ ");

    // The add order sets the left-to-right order: reload, collapse, expand, synchronize.
    add(m_btnReload);
    add(m_btnCollapse);
    add(m_btnExpand);
    add(m_btnFind);

    /*
     * Keep a static reference to this instance so that the static
     * selectItem(String) can reach it.
     */
    ms_aTOCControl = this;
    m_hAppletContext = getAppletContext();

    /*
     * Since Java 1.1 a Button posts no 1.0 mouse events: post its moves, so that
     * mouseMove sees the mouse over a button.
     */
    getToolkit().addAWTEventListener(new AWTEventListener() {
      public void eventDispatched(AWTEvent e) {
        // The cast relies on the motion mask delivering only mouse events. Through postEvent, an
        // unhandled event reaches this applet with its coordinates shifted by the button's
        // position.
        MouseEvent m = (MouseEvent) e;
        if (m.getID() == MouseEvent.MOUSE_MOVED && m.getComponent().getParent() == TOCControl.this)
          m.getComponent().postEvent(new Event(m.getComponent(), m.getWhen(),
            Event.MOUSE_MOVE, m.getX(), m.getY(), 0, 0));
      }
    }, AWTEvent.MOUSE_MOTION_EVENT_MASK);
  }
  private final void initializeToc() {

    if (!m_bInitialized) {
      // On failure the page reload has already been requested, and the colour is not read.
      if ((m_bError = !waitForTocInitialization()) == true) return;
    }

    String str = sendToToc("color");

    // The reply is parsed as a decimal integer, and Color(int) uses its low 24 bits as RGB, so
    // 16777215 gives white.
    int intColor = Integer.valueOf(str).intValue();

    m_clrBackground = new Color(intColor);

    //Do a first update to get the right selection.
    updateToc();
    repaint();

    m_bInitialized = true;

    return;
  }
  public boolean mouseMove(Event evt, int x, int y) {
    Button aButton = null;
    Graphics g = getGraphics();

    // Buttons are tested in this order, and the first whose bounds contain the point wins.
    if (m_btnReload.bounds().inside(x, y))
      aButton = m_btnReload;
    else if (m_btnCollapse.bounds().inside(x, y))
      aButton = m_btnCollapse;
    else if (m_btnExpand.bounds().inside(x, y))
      aButton = m_btnExpand;
    else if (m_btnFind.bounds().inside(x, y))
      aButton = m_btnFind;
    else
      aButton = null;

    displayHelp(g, aButton);
    // getGraphics returns a new context each time, so it is released after the help box is drawn.
    g.dispose();

    return true;
  }

  public void paint(Graphics g) {
    if (m_clrBackground == null)
      g.setColor(Color.white);
    else
      g.setColor(m_clrBackground);

    Dimension appSize = size();
    // Without a usable size, or below 15 pixels high, a fixed 2000 by 300 area is filled;
    // otherwise the size plus a 10-pixel margin.
    if (appSize == null || appSize.height < 15)
      g.fillRect(0, 0, 2000, 300);
    else
      g.fillRect(0, 0, appSize.width + 10, appSize.height + 10);
  }

  /*
   * Asks the TOC applet to select the given item.
   */
  public static void selectItem(String target) {
    TOCControl aControl = ms_aTOCControl;
    if (aControl == null)
    {
      return;
    }
    else if (aControl.m_bError)
    {
      return;
    }
    // Shows progress in the status bar while the TOC handles "selectItem:" followed by the target.
    aControl.showStatus("Open " + target + "...");
    aControl.sendToToc("selectItem:" + target);
    aControl.showStatus("");
    return;
  }

  private final String sendToToc(String commandAndData) {
    int iDelay = 500;
    int iCount = 10;

    // If the first search fails, it retries 10 more times at 500 ms, each retry with its own
    // search of up to 10 polls. It then alerts and returns null.
    if (getTOCApplet() != null)
      return getTOCApplet().getParameter(
        "_communicate:" + commandAndData);
    else
      while (true) {
        if (iCount-- <= 0) {
          alert("There is no TOC applet found on this page, so no commands!");
          return null;
        } else {
          wait(iDelay);
          if (getTOCApplet() != null)
            return getTOCApplet().getParameter(
              "_communicate:" + commandAndData);
        }
      }
  }
  public void start() {
    initializeToc();
    return;
  }
  public void stop() {
    ms_aTOCControl = null;
    return;
  }

  private final void updateToc() {
    TOCPage.selectItem();
    return;
  }

  private final void verbose(String message) {
    System.out.println("@- TOCControl: " + message);
    return;
  }

  /**
   * An interrupt only ends the sleep early and is otherwise ignored.
   */
  public static void wait(int iMilliseconds) {
    try {
      Thread.sleep(iMilliseconds);
    } catch (InterruptedException e) {
      // Ignore
    }
  }

  private final boolean waitForTocInitialization() {
    int iDelay = 500;
    int iCount = 10;
    m_aToc = null;
    Applet aApplet;
    /*
     * Get the first TOC applet that is available on the same page as the TOCControl
     */

    repaint();

    // The same search as getTOCApplet, but only an active applet is accepted. After a match, the
    // inner loop breaks and the outer loop ends after one more delay.
    while (m_aToc == null && iCount-- > 0) {
      Enumeration enumAllLoadedApplets =
        getAppletContext().getApplets();
      while (enumAllLoadedApplets.hasMoreElements()) {
        aApplet = (Applet) enumAllLoadedApplets.nextElement();
        if (aApplet != null
          && aApplet.getAppletInfo() != null
          && aApplet.getAppletInfo().equals(
            "TOC.java, 4.1, (c) by Alex Sample")) {
          if (aApplet.isActive())
          {
            //Use the TOC applet only once it has been started
            m_aToc = aApplet;
            break;
          }
        }
      }
      wait(iDelay);
    }

    // With no active TOC applet after about 5 seconds, the page is reloaded and initialization
    // reports failure.
    if (m_aToc == null) {
      actionReload();
      return false;
    }

    // Any value of the "usejs" parameter switches the TOC applet to JavaScript mode.
    if (getParameter("usejs") == null)
      sendToToc("js:false");
    else
      sendToToc("js:true");
    return true;
  }
}
