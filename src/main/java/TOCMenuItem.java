/*
 * A menu entry node: subItem starts its child list, next links siblings.
 */
import java.awt.MenuItem;
import java.net.URL;

public final class TOCMenuItem {
  public int        id;
  public String     text;
  public URL        url;
  public String     target;
  public MenuItem   menuItem;
  public TOCMenuItem subItem;
  public TOCMenuItem next;
}
