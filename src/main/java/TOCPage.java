import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;

/**
 * TOCPage changes the TableOfContent (TOC) Menu pointer,
 * based on the program location.
 *
 */
public final class TOCPage extends Applet
{
	public String getAppletInfo ()
	{
		return "TOCPage, 5.2, (c) by Erik Lindqvist";
	}

	String m_sId;

	/**
	 * Let the currently active page update the TOC selection
	 */
	static public boolean selectItem ()
	{
		// Before any page has started there is nothing to select, so the caller gets false.
		if (ms_aTOCPage == null)
			return false;
		ms_aTOCPage.updateTOC ();
		return true;
	}

	Color col;

	/**
	 * Shared by every instance: the page started last, and the only one that drives the TOC
	 * selection.
	 */
	private static TOCPage ms_aTOCPage = null;

	/**
	 * Expects "r,g,b" as decimal integers, e.g. "0,128,255" gives Color(0,128,255); a non-number,
	 * including a space beside a comma, or fewer than two commas yields null.
	 */
	private final Color getColor (String szParam)
	{
		Color a = null;
		String szColor;
		if ((szColor = getParameter (szParam)) != null)
		{
			szColor = szColor.trim ();
			try
			{
				int r = Integer
						.valueOf (szColor.substring (0, szColor.indexOf (",")))
						.intValue ();
				szColor = szColor.substring (szColor.indexOf (",") + 1);
				int g = Integer
						.valueOf (szColor.substring (0, szColor.indexOf (",")))
						.intValue ();
				szColor = szColor.substring (szColor.indexOf (",") + 1);
				int b = Integer.valueOf (szColor).intValue ();
				a = new Color (r, g, b);
			}
			catch (NumberFormatException x)
			{
				a = null;
			}
			catch (StringIndexOutOfBoundsException x)
			{
				a = null;
			}
		}
		return a;
	}

	/**
	 * Paint screen
	 */
	public void paint (Graphics g)
	{
		g.setColor (col);
		g.fillRect (0, 0, size ().width, size ().height);
	}

	/**
	 * Start applet
	 */
	public void start ()
	{
		int nFind;
		String sURL = getCodeBase ().toExternalForm ();

		col = getColor ("color");
		if (col == null)
			col = Color.white;

		String sPath;
		if ((sPath = getParameter ("url")) != null)
		{
			// A url value already found in the code base cuts the code base there; otherwise the
			// value is appended.
			if ((nFind = sURL.indexOf (sPath)) == -1)
				sURL += sPath;
			else
				sURL = sURL.substring (0, nFind) + sPath;

			// remove directory token (..) ...
			boolean fok = true;
			while (fok == true)
			{
				if ((nFind = sURL.indexOf ("..")) != -1)
				{
					// ... from beginning to last sub directory ...
					int i = nFind - 2;
					// For "/a/b/../c.html" this walks back from 'b' to the slash before it and
					// joins "/a" with "/c.html", giving "/a/c.html". A ".." at index 0 or 1 ends
					// the loop.
					if (i >= 0)
					{
						char c = sURL.charAt (i);
						while (c != '/' && c != '\\' && i > 0)
						{
							i--;
							c = sURL.charAt (i);
						}
						sURL = sURL.substring (0, i) + sURL.substring (nFind + 2);
					}
					else
					{
						fok = false;
					}
				}
				else
					fok = false;
			}
		}
		m_sId = sURL;

		// replace the previously active page
		if (ms_aTOCPage != null)
		{
			// Stop the previous page first so only one instance stays registered.
			ms_aTOCPage.stop ();
			ms_aTOCPage = null;
		}
		ms_aTOCPage = this;
		updateTOC ();
	}

	/**
	 * update screen
	 */
	public void update (Graphics g)
	{
		paint (g);
	}

	/**
	 * Update table of contents menu
	 */
	protected final void updateTOC ()
	{
		TOCControl.selectItem (m_sId);
	}
}
