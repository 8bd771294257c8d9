import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class TOCControlTest extends AppletTest {

  /**
   * invokeAndWait returns only after the button's action handler has run, so assertions right
   * after a press see its effects; the command string is the button's label.
   */
  private void press(Button b) throws Exception {
    EventQueue.invokeAndWait(() -> b.dispatchEvent(
        new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
  }

  @Test
  public void reloadButton() throws Exception {
    load("toc.html");
    printed();
    press(control.m_btnReload);
    // BASE is the resources folder's file URI, so this expects a line like "showDocument
    // file:/.../src/test/resources/toc.html _self": the reload asks for the tree page itself.
    assertThat(printed(), containsString("showDocument " + TOCTest.BASE + "toc.html _self"));
  }

  @Test
  public void collapseAndExpandButtons() throws Exception {
    load("toc.html");
    press(control.m_btnCollapse);
    assertFalse(item("Chapters").isExpanded);
    press(control.m_btnExpand);
    assertTrue(item("Chapters").isExpanded);
    // Expanding after a collapse opens the nested Chapter one too, so expand reaches every level
    // and not just the top one.
    assertTrue(item("Chapter one").isExpanded);
  }

  @Test
  public void synchronizeButtonSelectsCurrentPage() throws Exception {
    load("toc.html", "page.html");
    clickText("Introduction");
    // page.html's applet has made Part A current; clicking Introduction moved the selection away,
    // and the synchronize button must bring it back to the page's item.
    press(control.m_btnFind);
    assertTrue(item("Part A").isSelected);
    assertFalse(item("Introduction").isSelected);
  }

  @Test
  public void barTakesTocColourAndShowsHelp() throws Exception {
    load("toc.html");
    assertEquals(toc.bgC, control.m_clrBackground);
    Button b = control.m_btnCollapse;
    // Hovering over a button makes it the help button, and its help box must start exactly at the
    // button's bottom edge.
    mouse(b, MouseEvent.MOUSE_MOVED, 2, 2);
    assertSame(b, control.m_btnHelpButton);
    assertEquals(b.bounds().y + b.bounds().height, control.m_rHelpBox.y);
  }

  @Test
  public void usejsTurnsOnCallbacks() throws Exception {
    // This page turns script callbacks on through its parameters, so a click calls tocOpen with
    // the item's URL and target instead of asking the browser to show the document.
    load("usejs.html");
    printed();
    clickText("Introduction");
    String s = printed();
    assertThat(s, containsString("call tocOpen(" + TOCTest.BASE + "intro, display)"));
    assertFalse(s.contains("showDocument"));
  }
}
