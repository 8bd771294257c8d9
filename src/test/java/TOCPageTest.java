/*
 * Loads the page applet together with the tree, checks that it selects its own item and expands
 * that item's parent, and paints it into an image to check its colour.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class TOCPageTest extends AppletTest {

  @Test
  public void pageSelectsItsItemAndPaintsInItsColour() throws Exception {
    load("toc.html", "page.html");
    // url x/../body_part.htm against the code base
    assertTrue(item("Part A").isSelected);
    assertTrue(item("Chapter one").isExpanded);
    BufferedImage img = new BufferedImage(50, 20, BufferedImage.TYPE_INT_RGB);
    page.paint(img.getGraphics());
    // The pixel is masked to 24 bits because getRGB includes the alpha byte; 0xff0000 is pure red.
    assertEquals(0xff0000, img.getRGB(10, 10) & 0xffffff);
  }
}
