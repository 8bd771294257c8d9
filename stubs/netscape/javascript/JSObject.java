/*
 * Stand-in for the browser's JavaScript bridge (the Java plug-in's netscape.javascript.JSObject).
 * There is no browser and no page script here: call prints the page function's name and
 * arguments on standard output. Only the members that TOC calls are here.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

  /*
   * Returns the window of the page that holds the applet.
   */
  public static JSObject getWindow(Applet applet) {
    return new JSObject();
  }

  public Object call(String methodName, Object[] args) {
    StringBuffer sb = new StringBuffer("call " + methodName + "(");
    for (int i = 0; args != null && i < args.length; i++)
      sb.append((i > 0 ? ", " : "") + args[i]);
    System.out.println(sb + ")");
    return null;
  }
}
