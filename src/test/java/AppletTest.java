import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import org.junit.After;

/**
 * Loads test pages from src/test/resources into the stand-in browser, drives the applets with
 * mouse events and reads what the browser printed.
 */
public abstract class AppletTest {
  protected Browser browser;
  protected TOC toc;
  protected TOCControl control;
  protected TOCPage page;
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private final PrintStream stdout = System.out;

  protected void load(String... pages) throws Exception {
    System.setOut(new PrintStream(out, true));
    for (int i = 0; i < pages.length; i++)
      pages[i] = "src/test/resources/" + pages[i];
    browser = new Browser(pages);
    for (Enumeration e = browser.getApplets(); e.hasMoreElements();) {
      Object applet = e.nextElement();
      if (applet instanceof TOC) toc = (TOC) applet;
      if (applet instanceof TOCControl) control = (TOCControl) applet;
      if (applet instanceof TOCPage) page = (TOCPage) applet;
    }
    waitFor(() -> toc.m_bInitDone && toc.TOCAnchor != null && toc.TOCAnchor.Textx2 > 0
            && toc.Scroller.Canvas.hOld > 0
            && (control == null || control.m_bInitialized));
    Thread.sleep(300);
  }

  @After
  public void close() {
    for (Enumeration e = browser.getApplets(); e.hasMoreElements();)
      ((Applet) e.nextElement()).stop();
    browser.dispose();
    System.setOut(stdout);
  }

  protected void waitFor(Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 100 && !condition.call(); i++)
      Thread.sleep(100);
    assertTrue("waited 10 s", condition.call());
  }

  /** What the applets and the browser printed since the last call. */
  protected String printed() {
    String s = out.toString();
    out.reset();
    return s;
  }

  protected TOCTreeItem item(String text) {
    for (TOCTreeItem T = toc.TOCAnchor; T != null; T = T.nextLine)
      if (T.text.startsWith(text)) return T;
    throw new AssertionError("no item " + text);
  }

  /** Sends a mouse event to the component on the event thread, as a user's mouse would. */
  protected void mouse(Component c, int id, int x, int y) throws Exception {
    EventQueue.invokeAndWait(() -> c.dispatchEvent(
        new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false)));
  }

  protected void clickText(String text) throws Exception {
    TOCTreeItem T = item(text);
    mouse(toc.Scroller.Canvas, MouseEvent.MOUSE_PRESSED, T.Textx1 + 2, (T.Texty1 + T.Texty2) / 2);
  }

  protected void clickSymbol(String text) throws Exception {
    TOCTreeItem T = item(text);
    mouse(toc.Scroller.Canvas, MouseEvent.MOUSE_PRESSED, T.Symbolx1 + 2, T.Symboly1 + 2);
  }

  /** Whether the tree as last drawn has the colour rgb in the row of item T. */
  protected boolean drawn(int rgb, TOCTreeItem T) {
    for (int y = Math.max(T.Texty1, 0); y <= T.Texty2 && y < toc.Scroller.Canvas.hOld; y++)
      for (int x = 0; x < toc.Scroller.Canvas.wOld; x++)
        if (pixel(x, y) == rgb) return true;
    return false;
  }

  /** A pixel of the tree as last drawn. */
  protected int pixel(int x, int y) {
    return ((BufferedImage) toc.Scroller.Canvas.offScrImg).getRGB(x, y) & 0xffffff;
  }
}
