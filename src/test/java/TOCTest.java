import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Scrollbar;
import java.awt.event.MouseEvent;
import java.io.File;

import org.junit.Test;

public class TOCTest extends AppletTest {
  /**
   * File.toURI ends an existing directory's URI with a slash, so page and file names can be
   * appended directly, as in BASE + "toc.html".
   */
  static final String BASE = new File("src/test/resources").getAbsoluteFile().toURI().toString();

  @Test
  public void treeFromParameters() throws Exception {
    load("toc.html");
    TOCTreeItem intro = item("Introduction"), chapters = item("Chapters"), one = item("Chapter one");
    // next links siblings at one level, child points to the first item one level down and parent
    // points back up.
    assertSame(chapters, intro.next);
    assertSame(item("Index"), chapters.next);
    assertSame(one, chapters.child);
    assertSame(chapters, one.parent);
    assertSame(item("Part A"), one.child);
    assertSame(item("Chapter two"), one.next);
    assertTrue(chapters.isExpanded);
    assertFalse(one.isExpanded);
    assertTrue(intro.isSelected);
    assertFalse(one.isSelected);
    // The item's link is resolved against the code base and keeps its #top anchor; the target is
    // stored separately.
    assertEquals(BASE + "body_intro.htm#top", intro.url.toString());
    assertEquals("display", intro.target);
    assertNull(chapters.url);
    assertEquals(new Font("Dialog", Font.PLAIN, 12), toc.standardF);
    // drawn in the page's colours: the background, and the selected item's box in the text colour
    assertEquals(0xc8dcf0, pixel(1, 1));
    assertEquals(0x000080, pixel(intro.Textx1, intro.Texty1));
  }

  @Test
  public void treeFromScriptFile() throws Exception {
    load("script.html");
    // the comment and the blank line are skipped
    assertEquals("First", toc.TOCAnchor.text);
    assertSame(item("Second"), item("First").next);
    assertSame(item("Second child"), item("Second").child);
    assertSame(item("Third"), item("Second child").next);
    // nextLine chains the items in display order across all levels, so a null here means Third is
    // the last line.
    assertNull(item("Third").nextLine);
  }

  @Test
  public void selectionAndBackgroundImages() throws Exception {
    load("script.html");
    TOCTreeItem first = item("First");
    // waitFor polls because images load in the background. Red must show only in the selected
    // first row, and a pixel 2 px inside the bottom-right corner shows the background image's
    // colour.
    waitFor(() -> drawn(0xff0000, first));
    assertFalse(drawn(0xff0000, item("Third")));
    TOCCanvas canvas = toc.Scroller.Canvas;
    assertEquals(0xe0ffe0, pixel(canvas.wOld - 2, canvas.hOld - 2));
  }

  @Test
  public void entryAttributesReachTheItem() throws Exception {
    load("script.html");
    TOCTreeItem T = item("Second child");
    // An entry's own attributes give it a 16-point font and draw green and magenta in its row.
    assertEquals(new Font("Dialog", Font.PLAIN, 16), T.textFont);
    waitFor(() -> drawn(0x00ff00, T));
    assertTrue(drawn(0xff00ff, T));
    // selected, it shows its open image
    toc.getParameter("_communicate:selectItem:" + BASE + "second");
    waitFor(() -> drawn(0x0000ff, T));
    printed();
    mouse(toc.Scroller.Canvas, MouseEvent.MOUSE_MOVED, T.Textx1 + 2, (T.Texty1 + T.Texty2) / 2);
    Thread.sleep(1200);
    assertThat(printed(), containsString("play " + BASE + "ding.au"));
  }

  @Test
  public void symbolClickTogglesNode() throws Exception {
    load("toc.html");
    // A click on the symbol of collapsed Chapter one expands it and leaves the selection on
    // Introduction.
    clickSymbol("Chapter one");
    assertTrue(item("Chapter one").isExpanded);
    assertTrue(item("Introduction").isSelected);
    clickText("Part A");
    // the collapsed node's subtree held the selection: the node takes it
    clickSymbol("Chapters");
    assertFalse(item("Chapters").isExpanded);
    assertTrue(item("Chapters").isSelected);
    assertFalse(item("Part A").isSelected);
  }

  @Test
  public void textClickSelectsAndShowsDocument() throws Exception {
    load("toc.html");
    printed();
    clickText("Chapter one");
    assertTrue(item("Chapter one").isSelected);
    assertFalse(item("Introduction").isSelected);
    // A text click both selects the item and prints a showDocument request for its URL with target
    // "display".
    assertThat(printed(), containsString("showDocument " + BASE + "body_chap1.htm display\n"));
    // "*": no link, nothing happens
    clickText("Chapters");
    assertTrue(item("Chapter one").isSelected);
    assertFalse(printed().contains("showDocument"));
  }

  @Test
  public void hoverShowsStatusAndHelpBox() throws Exception {
    load("toc.html");
    TOCTreeItem intro = item("Introduction");
    printed();
    mouse(toc.Scroller.Canvas, MouseEvent.MOUSE_MOVED, intro.Textx1 + 2, intro.Texty1 + 2);
    assertThat(printed(), containsString("showStatus " + BASE + "body_intro.htm#top\n"));
    assertSame(intro, toc.helpItem);
    Thread.sleep(1200);
    // After 1200 ms the help box is drawn just below the item in colour 0xffffc0.
    assertEquals(0xffffc0, pixel(intro.Textx1 + 5, intro.Texty2 + 2));
    // A point 5 px right of the text's end is outside the item, so hovering there clears helpItem
    // and the status line.
    mouse(toc.Scroller.Canvas, MouseEvent.MOUSE_MOVED, intro.Textx2 + 5, intro.Texty1 + 2);
    assertNull(toc.helpItem);
    assertThat(printed(), containsString("showStatus \n"));
  }

  @Test
  public void helpBoxWrapsWordTooWideForALine() throws Exception {
    load("help.html");
    TOCTreeItem T = toc.TOCAnchor;
    mouse(toc.Scroller.Canvas, MouseEvent.MOUSE_MOVED, T.Textx1 + 2, T.Texty1 + 2);
    Thread.sleep(1200);
    // The help box must still be drawn when a single word is wider than a line of the box.
    assertEquals(0xffffc0, pixel(T.Textx1 + 5, T.Texty2 + 2));
  }

  /**
   * Returns the scroller's child scrollbar with the given orientation, or null if none was added.
   */
  private Scrollbar scrollbar(int orientation) {
    Component[] c = toc.Scroller.getComponents();
    for (int i = 0; i < c.length; i++)
      if (c[i] instanceof Scrollbar && ((Scrollbar) c[i]).getOrientation() == orientation)
        return (Scrollbar) c[i];
    return null;
  }

  @Test
  public void scrollbarWhileTreeOutgrowsArea() throws Exception {
    load("toc.html");
    assertTrue(scrollbar(Scrollbar.VERTICAL).isVisible());
    // hscroll NO: no bar, though Chapter two is wider than the area
    assertNull(scrollbar(Scrollbar.HORIZONTAL));
    // selecting an item below the area scrolls to it
    toc.getParameter("_communicate:selectItem:" + BASE + "body_index.htm");
    // The index item lies below the visible area, so selecting it must scroll down: yScroll > 0.
    assertTrue(toc.Scroller.yScroll > 0);
    toc.getParameter("_communicate:collapsall");
    assertFalse(scrollbar(Scrollbar.VERTICAL).isVisible());
    // Once everything is collapsed the tree fits, so the bar hides and the scroll offset goes back
    // to 0.
    assertEquals(0, toc.Scroller.yScroll);
  }

  @Test
  public void pageCommands() throws Exception {
    load("toc.html");
    // Selecting by URL also expands the collapsed ancestors, so Part A's parent Chapter one opens.
    toc.getParameter("_communicate:selectItem:" + BASE + "body_part.htm");
    assertTrue(item("Part A").isSelected);
    assertTrue(item("Chapter one").isExpanded);
    // collapsing hands the selection to the top node that holds it
    toc.getParameter("_communicate:collapsall");
    assertFalse(item("Chapters").isExpanded);
    assertFalse(item("Chapter one").isExpanded);
    assertTrue(item("Chapters").isSelected);
    toc.getParameter("_communicate:expandall");
    assertTrue(item("Chapters").isExpanded);
    assertTrue(item("Chapter one").isExpanded);
    // The color command answers with getRGB as a decimal string; with the alpha byte that is
    // 0xffc8dcf0, so the text is "-3613456".
    assertEquals(String.valueOf(new Color(200, 220, 240).getRGB()),
                 toc.getParameter("_communicate:color"));
    printed();
    toc.getParameter("_communicate:fold");
    // An unrecognised command is reported on standard output rather than thrown.
    assertThat(printed(), containsString("unknown command: fold"));
  }

  @Test
  public void jsCommandCallsPageFunction() throws Exception {
    load("toc.html");
    // js:true switches clicks from showDocument to a tocOpen call with URL and target; js:false
    // switches back.
    toc.getParameter("_communicate:js:true");
    printed();
    clickText("Chapter one");
    String s = printed();
    assertThat(s, containsString("call tocOpen(" + BASE + "body_chap1.htm, display)"));
    assertFalse(s.contains("showDocument"));
    toc.getParameter("_communicate:js:false");
    clickText("Introduction");
    assertThat(printed(), containsString("showDocument " + BASE + "body_intro.htm#top display"));
  }

  @Test
  public void startAfterStopReloadsPage() throws Exception {
    load("toc.html");
    toc.stop();
    printed();
    toc.start();
    // A start after a stop makes the applet reload its own page into _self.
    assertThat(printed(), containsString("showDocument " + BASE + "toc.html _self"));
  }
}
