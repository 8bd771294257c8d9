/*
 * Renders the table-of-contents tree into an offscreen image and copies that image to the screen.
 * update resizes or recreates the buffer, sets fPaint and calls paint on the buffer's Graphics.
 * paint fills the background, tiles an optional background image, and then shows either a loading
 * message or the tree drawn by paintTree, followed by a help box for Applet.helpItem. paintTree
 * can also run with fCountItems true, which draws nothing and only computes node rectangles and
 * the xMax/yMax extent. The pen position (level, xOffset, y) lives in fields that the recursive
 * calls share, and fCalculating marks a walk in progress.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

public final class TOCCanvas extends Canvas {
   private TOC       Applet;
   /**
    * Its xScroll and yScroll are subtracted from every drawn position and added back when extents
    * are recorded.
    */
   public  TOCScroller Scroller;
   /**
    * Double-buffer image, sized wOld by hOld; update replaces it whenever the canvas size changes.
    */
   public  Image     offScrImg = null;
   /**
    * Graphics of offScrImg, disposed together with the old image before a replacement is created.
    */
   private Graphics  og;
   /**
    * Nesting depth during paintTree; at depth 0 the first connector line starts at the item itself
    * instead of at the parent's box.
    */
   private int       level;
   /**
    * Current pen position, shared across the recursive paintTree calls and reset when the walk
    * starts at Applet.TOCAnchor.
    */
   private int       xOffset, y;
   /**
    * w and h are the canvas size read in update, and h limits which rows are drawn; wBg and hBg
    * hold the background tile size, -1 until measured.
    */
   private int       w, h, wBg, hBg;
   /**
    * xMax and yMax are extents in unscrolled coordinates from a counting pass; wOld and hOld are
    * the current buffer size.
    */
   public  int       xMax, yMax, wOld, hOld;
   /**
    * Set when update finds a non-positive size, cleared after the buffer has been copied to the
    * screen.
    */
   public  boolean   fUpdate   = false;
   /**
    * When true, paint renders a fresh frame into the given Graphics; paint clears it again before
    * returning.
    */
   public  boolean   fPaint    = false;
   public  boolean   fCalculating = false;
   /**
    * Up to three wrapped lines of the help text, rebuilt on every paint.
    */
   private String[]  line      = new String[3];
   private Color     lightYellow = new Color(255, 255, 192);
   /**
    * Cached pixel width of the loading message, -1 until first measured.
    */
   private int       wString;
   
   public TOCCanvas(TOC Applet, TOCScroller Scroller) {
      this.Applet   = Applet;
      this.Scroller = Scroller;
      wOld          = 0;
      hOld          = 0;
      wBg           = -1;
      hBg           = -1;
      wString       = -1;
   }
   
   /*
    * Draw a dotted line from x1, y1 to x2, y2.
    */
   private final void drawDottedLine(Graphics g, int x1, int y1, int x2, int y2) {
      if (g == null) return;
      g.setColor(Applet.lineC);
      // A vertical line gets a one-pixel dash at every second y from y1 to y2; any other pair is
      // treated as horizontal, with dashes at every second x. If the start coordinate exceeds the
      // end, nothing is drawn.
      if (x1 == x2) {
         for (int i = y1; i <= y2; i+=2)
            g.drawLine(x1, i, x2, i);
      } else
         for (int i = x1; i <= x2; i+=2)
            g.drawLine(i, y1, i, y2);
   }
   
   public void paint(Graphics g) {
      // AWT-triggered paints arrive with fPaint false and only blit the existing buffer; a new
      // frame is rendered only when update sets the flag first.
      if (!fPaint) {
         Applet.TOCDrawImage(g, offScrImg, 0, 0, Applet);
         return;
      }
      g.setColor(Applet.bgC);
      g.fillRect(0, 0, wOld, hOld);
      // The background image is tiled over the background colour.
      if (Applet.imgBackground != null) {
         if (wBg == -1) {
            wBg = Applet.imgBackground.getWidth(Applet);
            hBg = Applet.imgBackground.getHeight(Applet);
         }
         // Tiles start at the origin and step by the image size, so the last row and column are
         // clipped at the buffer edge.
         for (int xBg = 0; xBg < wOld; xBg += wBg)
            for (int yBg = 0; yBg < hOld; yBg += hBg)
               Applet.TOCDrawImage(g, Applet.imgBackground, xBg, yBg, Applet);
      }
      if (Applet.fScriptToLoad && Applet.fShowLoading) {
         // The message is centred: with wOld 200 and wString 140 it starts at x 30, with its
         // baseline at half the height. The tree is not drawn in this state.
         if (wString == -1) wString = Applet.standardFM.stringWidth("Loading. Please wait ...");
         g.setFont(Applet.standardF);
         g.setColor(Applet.textC);
         g.drawString("Loading. Please wait ...", (wOld - wString) / 2, hOld / 2);
         fPaint = false;
         return;
      } else {
         while (fCalculating) Applet.wait(1);
         fCalculating = true;
         paintTree(g, Applet.TOCAnchor, 0, false);
         fCalculating = false;
         /*
          * Show the help window for the current help item.
          */
         if (Applet.helpItem != null && Applet.helpCounter > 2) {
            int cLines = 0, xMaxLine, xPos, xOld;
            String text, t, part;
            t = text = Applet.helpItem.helpText;
            int w, h, x, y;
            // Padded width is 1+4+3 = 8 pixels more than the text, so 120 pixels of text gives
            // 128.
            xMaxLine = 1 + 4 + Applet.helpFM.stringWidth(text) + 3;
            for (int i = 0; i < 3; i++) line[i] = null;
            if (xMaxLine > wOld) {
               /*
                * Divide into several lines if the text is too long.
                */
               xMaxLine = 0;
               // Each pass extends a prefix word by word until its padded width reaches wOld. The
               // longest prefix that fits goes into line[i], and xOld keeps the index of the space
               // after it.
               for (int i = 0; i < 3; i++) {
                  text = text.trim();
                  w = 0; xPos = -1; xOld = -1;
                  while (w < wOld) {
                     xPos = text.indexOf(" ", xPos + 1);
                     part = (xPos == -1) ? text : text.substring(0, xPos);
                     w = 1 + 4 + Applet.helpFM.stringWidth(part) + 3;
                     if (w < wOld) {
                        if (w > xMaxLine) xMaxLine = w;
                        line[i] = part;
                        xOld = xPos;
                     }
                     // Once the whole remaining text has been measured, the loop ends even if it
                     // fitted.
                     if (xPos == -1) w = wOld;
                  }
                  // On the third line, a break at a space means more words follow, so " ..." is
                  // appended, or "..." alone if no word fitted.
                  if (i == 2 && xOld != -1) {
                     if (line[i] != null)
                        line[i] += " ...";
                     else
                        line[i] = "...";
                  }
                  // The next line continues after the break space; with no break found, i = 3 ends
                  // the wrapping.
                  if (xOld != -1) text = text.substring(xOld + 1); else i = 3;
               }
            } else {
               line[0] = t;
            }
            // When no prefix fitted, the box becomes wOld+1 wide; the shift below then moves x to
            // the left edge.
            if (xMaxLine == 0) xMaxLine = wOld + 1;
            /*
             * Calculate box parameters.
             */
            for (int i = 0; i < 3; i++)
                if (line[i] != null && line[i].length() > 0) cLines = i + 1;
            // Falls back to the unwrapped text on one line if wrapping produced nothing.
            if (cLines == 0) {
               cLines  = 1;
               line[0] = t;
            }
            // Height is one font height per line plus 2, so two lines of 14 pixels give 30.
            h = cLines * Applet.helpFM.getHeight() + 2;
            int yOff = Applet.helpFM.getHeight();
            x = Applet.helpItem.Textx1 + 4;
            y = Applet.helpItem.Texty2 + 1;
            // The box sits just below the item's text and flips above it if it would pass the
            // bottom edge.
            if (y + h > hOld) y = Applet.helpItem.Texty1 - h - 1;
            // Shifts left so the right edge stays inside: with x 150, width 80 and wOld 200, x
            // becomes 150-31 = 119.
            if (x + xMaxLine > wOld) x -= (x + xMaxLine - wOld) + 1;
            if (x < 0) x = 0;
            // A box whose top would be at or above the canvas top is not drawn.
            if (y > 0) {
               /*
                * Draw the box.
                */
               g.setColor(lightYellow);
               g.fillRect(x, y, xMaxLine, h);
               g.setColor(Color.black);
               g.drawRect(x, y, xMaxLine, h);
               g.setFont(Applet.helpF);
               for (int i = 0; i < cLines; i++)
                   if (line[i] != null)
                      g.drawString(line[i], x + 4, y + i * yOff + Applet.helpFM.getAscent());
            }
         }
      }
      fPaint = false;
   }

   /*
    * Paint all TOC items of the tree, starting with the given TOC item (node).
    */
   public final void paintTree(Graphics g, TOCTreeItem node, int yLast, boolean fCountItems) {
      // A walk that starts at the root resets depth and pen position to the applet offsets minus
      // the scroll amounts; a counting walk also restarts the extents.
      if (node == Applet.TOCAnchor) {
         level   = 0;
         xOffset = Applet.xOff - Scroller.xScroll;
         y       = Applet.yOff - Scroller.yScroll;
         if (fCountItems) {
            xMax = 0;
            yMax = 0;
         }
      }
      boolean fFirstLine    = true;
      // xOfs is the indentation of this sibling list; y1 and y2 bound the vertical connector drawn
      // for it at the end.
      int     xOfs          = xOffset;
      int     y1            = y;
      int     y2            = y;
      int     imgH          = 8;
      int     ascent, ndH   = 0;
      int     half          = imgH / 2;
      int     xLine         = 0, yMiddle;
      Font    tFont;
      FontMetrics tFM;
      Color   tColor;

      while (node != null) {
         // When drawing, rows starting below height h are skipped without advancing y or visiting
         // children; a counting walk processes every row.
         if (y <= h || fCountItems) {
            /*
             * Determine the font to be used for the text of the current item.
             */
            if (node.textFont != null) {
               tFont = node.textFont;
               tFM   = getFontMetrics(tFont);
            } else {
               tFont = Applet.standardF;
               tFM   = Applet.standardFM;
            }
            if (node.textColor != null) {
               tColor = node.textColor;
            } else {
               tColor = Applet.textC;
            }
            /*
             * Calculate the height of the current line.
             */
            ascent  = tFM.getAscent();
            // Row height is the largest of the font ascent, the 8-pixel box and the node's icon
            // height, using the open icon for a selected node that has one.
            if (imgH > ascent) ascent = imgH;
            if (node.isSelected) {
               if (node.imageOpen != null) { 
                  ndH = node.imgOpenHeight;
                  if (ndH > ascent) ascent = ndH;
               } else if (node.image != null) {
                  ndH = node.imgHeight;
                  if (ndH > ascent) ascent = ndH;
               }
            } else if (node.image != null) {
               ndH = node.imgHeight;
               if (ndH > ascent) ascent = ndH;
            }
            // Centres text and box in the row: with y 10, row 16 and font ascent 12, the baseline
            // is 24 and yImg is 23.
            int yBaseln = y + ascent - (ascent - tFM.getAscent()) / 2;
            int yImg    = y + ascent - (ascent - imgH) / 2 + 1;
            int yNdImg  = y + (ascent - ndH) / 2 + 1;
            int yNext   = y + (ascent + tFM.getDescent() + tFM.getLeading() + 2);
            
            // Extents add the scroll offset back so they describe the whole tree, not the visible
            // part.
            if (yNext + Scroller.yScroll > yMax) yMax = yNext + Scroller.yScroll;
            // The first processed sibling fixes where the vertical connector begins: at yLast (the
            // parent's box middle) for nested lists, and at the item itself on the top level.
            if (fFirstLine) {
               if (level > 0)
                  y1 = yLast;
               else
                  if (node.child != null) y1 = yImg + 2; else y1 = yImg - half;
               fFirstLine = false;
            }
            // Rows scrolled above the top edge (yNext <= 0) still advance y but get no symbols or
            // icons.
            if (yNext > 0) {
               xLine = xOffset+half+1;
               if (node.child != null) {
                  // The symbol rectangle is recorded on the node; its x range is 4 pixels wider
                  // than the drawn 8-pixel square.
                  node.Symbolx1 = xOffset + 1;
                  node.Symboly1 = yImg - imgH;
                  node.Symbolx2 = node.Symbolx1 + imgH + 4;
                  node.Symboly2 = node.Symboly1 + imgH;
                  if (!fCountItems) {
                     g.setColor(Applet.lineC);
                     g.drawRect(node.Symbolx1, node.Symboly1, imgH, imgH);
                     g.setColor(Applet.plusC);
                     g.drawLine(xOffset+3, yImg-half, xOffset+(imgH-1), yImg-half);
                     // The vertical stroke turns the minus into a plus for a collapsed node.
                     if (!node.isExpanded) g.drawLine(xOffset + 1 + half, yImg - 2, xOffset + 1 + half, yImg - imgH + 2);
                  }
                  xOffset += imgH + 3;
                  // The connector segment for a parent ends just above its box; for a leaf it ends
                  // at the row middle.
                  y2 = yImg - imgH - 2;
               } else {
                  xOffset += half + 3;
                  y2 = yImg - half;
               }
               if (!fCountItems)
                  drawDottedLine(g, xOffset, yImg - half, xOfs + imgH + 16 + (Applet.xIndent - 13), yImg - half);
            }
            if (node.child != null) {
               if (!fCountItems)
                  drawDottedLine(g, xLine, y1, xLine, y2);
               // The connector restarts below the parent's box, so the dotted line does not cross
               // the box.
               y1 = yImg + 2;
            }
            // Text column: with xOfs 5 and xIndent 13, it is 5+8+20+0 = 33.
            xOffset = xOfs + imgH + 20 + (Applet.xIndent - 13);
            node.Textx1 = xOffset;
            // An icon, the open one when selected and available, shifts the text right by its
            // width plus 6.
            if (yNext > 0)
               if (node.isSelected) {
                  if (node.imageOpen != null) { 
                     if (!fCountItems)
                        Applet.TOCDrawImage(g, node.imageOpen, xOffset, yNdImg, Applet);
                     xOffset += node.imgOpenWidth + 6;
                  } else if (node.image != null) {
                     if (!fCountItems)
                        Applet.TOCDrawImage(g, node.image, xOffset, yNdImg, Applet);
                     xOffset += node.imgWidth + 6;
                  }
               } else if (node.image != null) {
                  if (!fCountItems)
                     Applet.TOCDrawImage(g, node.image, xOffset, yNdImg, Applet);
                  xOffset += node.imgWidth + 6;
               }
            // The text rectangle reaches one pixel above the ascent and one pixel below the
            // descent.
            node.Texty1 = yBaseln - tFM.getAscent() - 1;
            node.Textx2 = xOffset + tFM.stringWidth(node.text) + 2;
            node.Texty2 = yBaseln + tFM.getDescent() + 1;
            if (fCountItems && xOffset + tFM.stringWidth(node.text) + 2 + Scroller.xScroll > xMax)
               xMax = xOffset + tFM.stringWidth(node.text) + 2 + Scroller.xScroll;
            if (yNext > 0 && !fCountItems) {
               // Without a selection image, a selected item is shown as a box filled with its text
               // colour, with the text in reversC.
               if (node.isSelected && Applet.imgSelection == null) {
                  g.setColor(tColor);
                  g.fillRect(xOffset, node.Texty1, tFM.stringWidth(node.text) + 2, node.Texty2 - node.Texty1);
                  g.setColor(Applet.reversC);
               } else
                  g.setColor(tColor);
               /*
                * Try to draw the selection symbol if defined.
                */
               if (node.isSelected && Applet.imgSelection != null) {
                  // The selection image is centred vertically in the row and pushes the text right
                  // by its width plus 2.
                  yMiddle = y + (ascent - Applet.imgSelection.getHeight(Applet)) / 2 + 1;
                  Applet.TOCDrawImage(g, Applet.imgSelection, xOffset + 1, yMiddle, Applet);
                  xOffset += Applet.imgSelection.getWidth(Applet) + 2;
               }
               g.setFont(tFont);
               g.drawString(node.text, xOffset + 1, yBaseln);
            }
            y = yNext;
            /*
             * Proceed with the children of the current node recursively.
             */
            if (node.child != null && node.isExpanded) {
               // Children are indented xIndent+3 from this list and start their connector at the
               // middle of this node's box; the recursion advances the shared y.
               xOffset = xOfs + Applet.xIndent + 3;
               level++;
               paintTree(g, node.child, yImg - half, fCountItems);
               level--;
            }
            xOffset = xOfs;
            node    = node.next;
         } else {
            node = node.next;
         }
      }
      /*
       * Draw the connector line of the last child.
       */
      if (!fCountItems) drawDottedLine(g, xOffset + half + 1, y1, xOffset + half + 1, y2);
   }

   /*
    * Paint the next update area. Use the offscreen image for double buffering.
    */
   public void update(Graphics g) {
      w = size().width;
      h = size().height;
      // Without a usable size, nothing is painted and fUpdate stays set.
      if (w <= 0 || h <= 0) {
         fUpdate = true;
         return;
      }
      // The old Graphics and image are released before a buffer of the new size replaces them.
      if (offScrImg == null || w != wOld || h != hOld) {
         if (offScrImg != null) {
            og.dispose();
            offScrImg.flush();
         }
         offScrImg = Applet.TOCCreateImage(w, h);
         og        = offScrImg.getGraphics();
         wOld      = w;
         hOld      = h;
      }
      /*
       * Paint the next update area on the offscreen image.
       */
      int ci = 200;
      fPaint = true;
      paint(og);
      while (fPaint && --ci > 0) Applet.wait(1);
      fPaint = false;
      /*
       * Draw the offscreen image.
       */
      Applet.TOCDrawImage(g, offScrImg, 0, 0, Applet);
      fUpdate = false;
   }
}
