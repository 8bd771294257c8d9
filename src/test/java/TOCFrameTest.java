/*
 * Tests window mode, where the tree is shown in a separate frame with a menu bar instead of inside
 * the page. The first test checks the frame's title, bounds and menus. It also checks that menu
 * lines stay out of the tree's sibling chain and that choosing a menu entry prints a showDocument
 * request. The second test closes the window and checks that the frame is hidden and dropped, and
 * that the applet's run loop stops.
 */
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import org.junit.Test;

public class TOCFrameTest extends AppletTest {

  @Test
  public void windowModeWithMenus() throws Exception {
    load("window.html");
    TOCFrame frame = toc.frame;
    assertTrue(frame.isShowing());
    assertEquals("Contents", frame.getTitle());
    // The expected bounds are x 40, y 30, width 220 and height 260.
    assertEquals(new Rectangle(40, 30, 220, 260), frame.getBounds());
    assertSame(frame, toc.Scroller.getParent());
    // menu lines join no tree
    assertSame(item("Index"), item("Introduction").next);
    MenuBar bar = frame.getMenuBar();
    assertEquals(2, bar.getMenuCount());
    Menu help = bar.getMenu(0), more = bar.getMenu(1);
    assertEquals("Help", help.getLabel());
    assertEquals("Introduction", help.getItem(0).getLabel());
    // The second entry of Help is itself a submenu, whose first entry is Part A.
    assertEquals("Part A", ((Menu) help.getItem(1)).getItem(0).getLabel());
    assertEquals("More", more.getLabel());
    assertEquals(1, more.getItemCount());
    assertEquals("Index", more.getItem(0).getLabel());
    printed();
    MenuItem mi = help.getItem(0);
    EventQueue.invokeAndWait(() -> mi.dispatchEvent(
        new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getLabel())));
    // The trailing newline pins the target as the last word on the line, so "display" can't merely
    // be a prefix of a longer target.
    assertThat(printed(), containsString("showDocument " + TOCTest.BASE + "intro.htm#top display\n"));
  }

  @Test
  public void closingTheWindowStopsTheApplet() throws Exception {
    load("window.html");
    TOCFrame frame = toc.frame;
    // Dispatching WINDOW_CLOSING acts like the user closing the window; invokeAndWait lets the
    // checks below see the result.
    EventQueue.invokeAndWait(() -> frame.dispatchEvent(
        new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    assertFalse(frame.isShowing());
    assertNull(toc.frame);
    // the run loop no longer ticks
    toc.helpCounter = 0;
    Thread.sleep(600);
    assertEquals(0, toc.helpCounter);
  }
}
