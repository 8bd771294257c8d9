/*
 * A top-level window that hosts the TOC scroller, with a menu bar built from the script's
 * TOCMenuItem lists when a script is present. Closing the window hides it, clears Applet.frame and
 * stops the applet. Choosing a leaf menu item opens its URL through the applet context. paint
 * forwards to repaintTOC and sets fRepaint whenever the frame size has changed.
 */
import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;

public final class TOCFrame extends Frame {
    private TOC Applet;
    /**
     * Size seen at the last paint; -1 makes the first paint request a full repaint.
     */
    public  int wFrame, hFrame;

    public TOCFrame(String title, TOC Applet) {
        super(title);
        this.Applet = Applet;
        setLayout(new BorderLayout());
        add("Center", Applet.Scroller);
        if (Applet.script != null) createMenu();
        validate();
        wFrame      = -1;
        hFrame      = -1;
    }

    public final void createMenu() {
        Menu menu;
        MenuBar menubar;
        TOCMenuItem m1;
        menubar = new MenuBar();
        // Each top-level entry becomes a menu, and its subItem chain is built recursively into
        // that menu.
        for (m1 = Applet.script.menuStart; m1 != null; m1 = m1.next) {
            menu = new Menu(m1.text);
            createSubMenu(menu, m1.subItem);
            menubar.add(menu);
        }
        setMenuBar(menubar);
    }

    private void createSubMenu(Menu parentMenu, TOCMenuItem m1) {
        Menu menu;
        for (; m1 != null; m1 = m1.next) {
            if (m1.subItem == null)
                m1.menuItem = parentMenu.add(new MenuItem(m1.text));
            else {
                menu = new Menu(m1.text);
                createSubMenu(menu, m1.subItem);
                parentMenu.add(menu);
            }
        }
    }

    public boolean handleEvent(Event evt) {
        TOCMenuItem m1, m2;

        try {
            switch (evt.id) {
                case Event.WINDOW_DESTROY:
                    hide();
                    Applet.frame = null;
                    Applet.stop();
                    return true;
                case Event.ACTION_EVENT:
                    // Matching covers each top-level entry's direct subItem chain.
                    m1 = Applet.script.menuStart;
                    while (m1 != null) {
                        m2 = m1.subItem;
                        while (m2 != null) {
                            if (evt.target == m2.menuItem) {
                                if (m2.url != null) {
                                    if (m2.target != null)
                                        Applet.getAppletContext().showDocument(m2.url, m2.target);
                                    else
                                        Applet.getAppletContext().showDocument(m2.url);
                                }
                                // A matched item without a URL is still reported as handled.
                                return true;
                            } else m2 = m2.next;
                        }
                        m1 = m1.next;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception is printed and the event counts as handled.
            return true;
        }
        return false;
    }

    public void paint(Graphics g) {
        try {
           int w = size().width;
           int h = size().height;
           if (w != wFrame || h != hFrame) {
              Applet.fRepaint = true;
              wFrame = w;
              hFrame = h;
           }
           Applet.repaintTOC();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void update(Graphics g) {
       // Calls paint directly, so the window is not cleared first.
       paint(g);
    }
}
