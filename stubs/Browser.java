/*
 * Stand-in for the applets' host, a web browser with a Java plug-in, which cannot be had here.
 * Given HTML files on the command line, it creates each <applet code=... width=... height=...>
 * with its <param name=... value=...> values and shows them in one window, a column for each
 * page. The applets of all the pages share one AppletContext, like the frames of one browser
 * window. There is no other window and no sound device: showDocument, showStatus and an audio
 * clip's play print what they were asked on standard output.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Browser extends Frame implements AppletContext {
  private static final Pattern APPLET = Pattern.compile("(?is)<applet\\b([^>]*)>(.*?)</applet>");
  private static final Pattern PARAM = Pattern.compile("(?is)<param\\b([^>]*)>");
  private static final Pattern ATTRIBUTE =
    Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

  private Vector applets = new Vector();
  private Vector stubs = new Vector();

  /*
   * Loads the pages, calls each applet's init, shows the window, then calls each applet's
   * start on a thread of its own.
   */
  public Browser(String[] files) throws Exception {
    super("Browser");
    setLayout(new FlowLayout(FlowLayout.LEFT, 4, 4));
    for (int i = 0; i < files.length; i++)
      add(loadPage(new File(files[i]).getAbsoluteFile().toURI().toURL()));
    pack();
    show();
    for (Enumeration e = stubs.elements(); e.hasMoreElements();) {
      final Stub stub = (Stub) e.nextElement();
      new Thread() {
        public void run() {
          stub.active = true;
          stub.applet.start();
        }
      }.start();
    }
  }

  public static void main(String[] args) throws Exception {
    new Browser(args);
  }

  /*
   * Lays the page's applets out one below the other and calls their init.
   */
  private Panel loadPage(URL page) throws Exception {
    InputStream in = page.openStream();
    String html = new String(in.readAllBytes(), "UTF-8");
    in.close();
    Panel panel = new Panel(null);
    int width = 0, y = 0;
    Matcher m = APPLET.matcher(html);
    while (m.find()) {
      Map attributes = attributes(m.group(1));
      Map params = new HashMap();
      for (Matcher p = PARAM.matcher(m.group(2)); p.find();) {
        Map param = attributes(p.group(1));
        params.put(((String) param.get("name")).toLowerCase(), param.get("value"));
      }
      String codeBase = (String) attributes.get("codebase");
      codeBase = codeBase == null ? "" : codeBase.endsWith("/") ? codeBase : codeBase + "/";
      String code = ((String) attributes.get("code")).replaceFirst("\\.class$", "");
      Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
      Stub stub = new Stub(page, new URL(page, codeBase), params);
      stub.applet = applet;
      applet.setStub(stub);
      int w = Integer.parseInt((String) attributes.get("width"));
      int h = Integer.parseInt((String) attributes.get("height"));
      applet.setBounds(0, y, w, h);
      panel.add(applet);
      applets.addElement(applet);
      stubs.addElement(stub);
      applet.init();
      applet.validate();
      width = Math.max(width, w);
      y += h;
    }
    panel.setPreferredSize(new Dimension(width, y));
    return panel;
  }

  /*
   * name=value pairs of a tag, names in lower case; values quoted with " or ', or bare.
   */
  private static Map attributes(String tag) {
    Map map = new HashMap();
    for (Matcher m = ATTRIBUTE.matcher(tag); m.find();)
      map.put(m.group(1).toLowerCase(),
              m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4));
    return map;
  }

  public boolean handleEvent(Event evt) {
    if (evt.id == Event.WINDOW_DESTROY) {
      for (Enumeration e = applets.elements(); e.hasMoreElements();)
        ((Applet) e.nextElement()).stop();
      System.exit(0);
    }
    return super.handleEvent(evt);
  }

  public Enumeration getApplets() {
    return applets.elements();
  }

  public Applet getApplet(String name) {
    return null;
  }

  public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  public AudioClip getAudioClip(final URL url) {
    return new AudioClip() {
      public void play() {
        System.out.println("play " + url);
      }
      public void loop() {
      }
      public void stop() {
      }
    };
  }

  public void showDocument(URL url) {
    System.out.println("showDocument " + url);
  }

  public void showDocument(URL url, String target) {
    System.out.println("showDocument " + url + " " + target);
  }

  public void showStatus(String status) {
    System.out.println("showStatus " + status);
  }

  public void setStream(String key, InputStream stream) {
  }

  public InputStream getStream(String key) {
    return null;
  }

  public Iterator getStreamKeys() {
    return null;
  }

  /*
   * What the browser holds for one applet: its page, code base and parameters.
   */
  private class Stub implements AppletStub {
    private URL documentBase, codeBase;
    private Map params;
    Applet applet;
    boolean active = false;

    Stub(URL documentBase, URL codeBase, Map params) {
      this.documentBase = documentBase;
      this.codeBase = codeBase;
      this.params = params;
    }

    public boolean isActive() {
      return active;
    }

    public URL getDocumentBase() {
      return documentBase;
    }

    public URL getCodeBase() {
      return codeBase;
    }

    public String getParameter(String name) {
      return (String) params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
      return Browser.this;
    }

    public void appletResize(int width, int height) {
    }
  }
}
