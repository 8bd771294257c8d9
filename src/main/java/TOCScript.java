import java.awt.Font;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Parse TOC parameter into applet
 *
 */
public final class TOCScript
{
	public TOCTreeItem item;
	public TOCTreeItem start;
	public int listlen;

	// Menu handling
	public TOCMenuItem menuPrev;
	public TOCMenuItem menuStart;
	public TOCMenuItem[] itemPrev;
	private int mLevel;
	
	public int ok;

	private String scrpt;
	private URL documentURL;

	private boolean fSelected;
	private int iMenuID;
	private TOC Applet;
	private String linkTargetFrame = "display";
	private String linkDocBaseName = "";
	private String linkDocExtension = "";

	/**
	 * A non-empty scrptName reads entries from that file, resolved against url; an empty one reads
	 * applet parameters te0, te1, and so on. ok becomes 1, or -1 when the file cannot be read.
	 */
	public TOCScript (URL url, String scrptName, TOC ltoc)
	{
		scrpt = scrptName;
		documentURL = url;
		Applet = ltoc;
		linkTargetFrame = Applet.linkTargetFrame;
		linkDocBaseName = Applet.linkBaseName;
		linkDocExtension = Applet.linkExtension;

		// create temp var. for keeping latest menu
		itemPrev = new TOCMenuItem[10];

		// menu id
		iMenuID = 1000;
		mLevel = 0;
		fSelected = false;

		// init script
		if (!scrpt.equals (""))
			ok = initScriptFromFile ();
		else
			ok = initScriptFromParams ();
	}

	/**
	 * Read toc entry, parse it and create a menu item
	 */
	private final TOCTreeItem getFunc (String mscrpt)
	{
		// An entry reads "[+]level link text". For example, "+2 intro#top Getting started" gives
		// an expanded level-2 item. Its link is linkBaseName + "intro" + "." + extension + "#top",
		// and its text is "Getting started". A link of "*" means no URL.
		boolean fExp = false;

		// trim leading and trailing spaces
		mscrpt = mscrpt.trim ();

		// A menu line, "menu <level> <link> <text>", joins the menu bar of window mode, not the tree.
		if (mscrpt.startsWith ("menu "))
		{
			addMenu (getFunc (mscrpt.substring (5)));
			return null;
		}

		// Check first token
		if (mscrpt.charAt (0) == '+')
		{
			fExp = true;
			mscrpt = mscrpt.substring (1);
		}

		// Get TOC entries: level, link and the remaining text.
		String OutputLevel = indexWord (mscrpt, 0);
		String OutputLink = indexWord (mscrpt, 1);

		// Optional name=value words between the link and the text, for example
		// "2 chap1 image=book.gif color=0,0,128 Chapter one".
		String sAttributes = "";
		int nText = 2;
		String sWord = indexWord (mscrpt, nText);
		while (sWord.startsWith ("image=") || sWord.startsWith ("imageopen=")
				|| sWord.startsWith ("sound=") || sWord.startsWith ("color=")
				|| sWord.startsWith ("font="))
		{
			sAttributes += " " + sWord;
			sWord = indexWord (mscrpt, ++nText);
		}
		String OutputText = indexSentence (mscrpt, nText);

		// new record
		TOCTreeItem rec = new TOCTreeItem ();

		// Initialize new TreeItem ...
		// ... with default data
		rec.id = Applet.iID;
		rec.level = -1;
		rec.target = "";

		rec.isSelected = false;
		rec.isExpanded = fExp;
		rec.text = "";
		rec.helpText = "";
		// Ids come from the applet's shared counter and advance by 2 per item.
		Applet.iID += 2;

		// ... with data from line
		rec.fct = 0;

		rec.text = OutputText;
		rec.helpText = rec.text;

		rec.imageName = getParam (sAttributes, "image=");
		rec.imageOpenName = getParam (sAttributes, "imageopen=");
		rec.sound = getParam (sAttributes, "sound=");
		String sValue = getParam (sAttributes, "color=");
		if (sValue != null)
			rec.textColor = Applet.ColorFromRGB (sValue);
		// "name,size" as the standardfont parameter
		sValue = getParam (sAttributes, "font=");
		if (sValue != null)
		{
			int nSize;
			try
			{
				nSize = Integer.parseInt (sValue.substring (sValue.indexOf (",") + 1));
			}
			catch (NumberFormatException e)
			{
				nSize = 14;
			}
			rec.textFont = new Font (sValue.substring (0, sValue.indexOf (",")),
					Font.PLAIN, nSize);
		}

		// Create Link
		//   - OutputLink is the document name, optionally with an anchor
		//   - "*" means no link
		String st = OutputLink;
		if (st != null)
		{
			rec.target = linkTargetFrame;
			String sT;

			if (!st.equals ("*"))
			{
				if (st.indexOf ('#') != -1)
					sT = linkDocBaseName
							+ st.substring (0, st.indexOf ('#'));
				else
					sT = linkDocBaseName + st;

				// Append extension
				if (!linkDocExtension.equals (""))
					sT += "." + linkDocExtension;

				// Append anchor
				if (st.indexOf ('#') != -1)
					sT += "#" + st.substring (st.indexOf ('#') + 1);
			}
			else
			{
				sT = null;
			}

			if (sT != null)
			{
				boolean fOk = true;
				// An absolute link is used as is; otherwise it is resolved against the document
				// URL, and url stays null if both fail.
				try
				{
					rec.url = new URL (sT);
				}
				catch (MalformedURLException e)
				{
					fOk = false;
				}
				if (fOk == false)
				{
					try
					{
						rec.url = new URL (documentURL, sT);
					}
					catch (MalformedURLException a)
					{
						rec.url = null;
					}
				}
			}
		}
		else
		{
			rec.url = null;
		}

		// set level
		st = OutputLevel;
		if (st != null)
			rec.level = Integer.parseInt (st);

		return rec;
	}

	/**
	 * Add a menu line's entry to the menu tree: level 1 is a menu on the bar, level 2 an item of
	 * the last level-1 menu, deeper levels items of submenus.
	 */
	private final void addMenu (TOCTreeItem rec)
	{
		TOCMenuItem menu = new TOCMenuItem ();
		menu.id = iMenuID++;
		menu.text = rec.text;
		menu.url = rec.url;
		menu.target = rec.target;

		// itemPrev[L - 1] holds the last item of level L
		mLevel = rec.level;
		if (itemPrev[mLevel - 1] != null)
			itemPrev[mLevel - 1].next = menu;
		else if (mLevel == 1)
			menuStart = menu;
		else
			itemPrev[mLevel - 2].subItem = menu;
		itemPrev[mLevel - 1] = menu;

		// the deeper levels start anew under this item
		for (int i = mLevel; i < itemPrev.length; i++)
			itemPrev[i] = null;
	}

	/**
	 * Return parameter value
	 */
	private final String getParam (String sLine, String sParam)
	{
		int nStart;
		int nOff1, nOff2;

		nOff1 = -1;
		nOff2 = -1;
		boolean ok = false;
		while (ok == false)
		{
			nOff1 = sLine.indexOf (sParam, nOff1 + 1);
			if (nOff1 == -1)
			{
				ok = true;
			}
			else
			{
				if (sLine.charAt (nOff1 - 1) == ' ')
					ok = true;
			}
		}
		ok = false;
		while (ok == false)
		{
			nOff2 = sLine.indexOf ("t", nOff2 + 1);
			if (nOff2 == -1)
			{
				ok = true;
			}
			else
			{
				if (sLine.charAt (nOff2 - 1) == ' ')
					ok = true;
			}
		}

		if (nOff2 != -1 && nOff1 > nOff2)
			return null;

		nStart = nOff1;
		if (nStart == -1)
			return null;

		// found beginning of parameter, seek for valid end
		String sOutput = sLine.substring (nStart);
		nOff2 = sOutput.indexOf ("=");
		nOff2 += 1;

		if (sParam.equals ("t") == true)
		{
			sOutput = sOutput.substring (nOff2);
		}
		else
		{
			sOutput = sOutput.substring (nOff2);
			if ((nOff2 = sOutput.indexOf (" ")) != -1)
				sOutput = sOutput.substring (0, nOff2);
		}
		sOutput = sOutput.trim ();
		return sOutput;
	}

	private int m_nParamEntry = 0;

	/**
	 * Return n'th toc Entry from parameter. If not found, it returns null
	 */
	private final String getScriptEntry ()
	{
		// Entries are read in order until the first missing teN, so a gap ends the list; the
		// counter then resets to 0 for the next pass.
		String sLine = Applet.getParameter ("te" + m_nParamEntry);
		if (sLine == null)
		{
			System.out.println ("TOC: Read " + m_nParamEntry + " entries");
			m_nParamEntry = 0;
			return null;
		}
		m_nParamEntry++;
		return sLine;
	}

	/**
	 * Find the (nPos+1)'th occurence of sKeyWord, searching from index 1.
	 * Result is the length of the string if not found,
	 * or number of character where the occurence is found.
	 */
	int indexOf (String sLine, String sKeyWord, int nPos)
	{
		// Searching starts at index 1, so a match at index 0 is never counted. For "2 a b c" and
		// nPos 1 the result is 3, the second space.
		int nOffset = 0;
		for (int i = 0; i < nPos + 1; i++)
		{
			nOffset = sLine.indexOf (sKeyWord, nOffset + 1);
			if (nOffset == -1)
				return sLine.length ();
		}
		return nOffset;
	}

	/**
	 * Get toc entry number nIndex string
	 */
	String indexSentence (String sLine, int nIndex)
	{
		return sLine.substring (indexOf (sLine, " ", nIndex - 1) + 1, sLine
				.length ());
	}

	/**
	 * Get toc entry number nIndex word
	 */
	String indexWord (String sLine, int nIndex)
	{
		// For "2 a b c", word 0 is "2" and word 1 is "a"; indexSentence with index 2 returns "b
		// c", the rest of the line.
		if (nIndex == 0)
			return sLine.substring (0, sLine.indexOf (" "));
		return sLine.substring (indexOf (sLine, " ", nIndex - 1) + 1,
				indexOf (sLine, " ", nIndex));
	}

	/**
	 * Init records from HTML input file
	 */
	private final int initScriptFromFile ()
	{
		TOCTreeItem prev = null;
		boolean nextIsChild = false;
		int i;

		try
		{
			// read URL
			String line;
			URL u = new URL (documentURL, scrpt);
			InputStream is = u.openStream ();
			DataInputStream dis = new DataInputStream (is);

			int nMaxLevel = 0;
			start = null;
			while ((line = dis.readLine ()) != null)
			{
				// remove comments from input
				if (line.startsWith ("//"))
					continue;

				// remove blank lines from input
				if (line.trim ().length () == 0)
					continue;

				// Get Menu Structure
				item = getFunc (line);
				if (item != null)
				{
					// add element
					listlen++;

					if (start == null)
						start = item;

					// next element
					if (prev != null)
						prev.nextLine = item;

					// Get last child in level
					if (item.fct == 0)
					{
						// Level L is cached at index L-1, so the array needs one slot per level up
						// to the deepest; levels 1, 2, 3 give nMaxLevel 2 and three slots.
						if (item.level > (nMaxLevel + 1))
							nMaxLevel = item.level - 1;
					}
					prev = item;
				}
			}

			// Create Menu Tree
			TOCTreeItem[] childCache = new TOCTreeItem[nMaxLevel + 1];
			item = start;

			int nLevel = 0;
			// The walk follows nextLine in input order, once per counted item.
			for (i = 0; i < listlen; i++)
			{
				if (item.fct == 0)
				{
					// select first item
					if (fSelected == false)
					{
						// Only the first item is marked selected.
						item.isSelected = true;
						fSelected = true;
					}

					// determine level
					if (item.level > 0)
					{
						// Levels of 0 and below keep the previous depth; a deeper level makes the
						// item the first child of the cached item one level up.
						if (item.level > (nLevel + 1))
							nextIsChild = true;
						nLevel = item.level - 1;
					}

					// item is first child of parent
					if (nextIsChild == true)
					{
						childCache[(nLevel - 1)].child = item;
						nextIsChild = false;
					}
					else
					{
						// item is next sibling within the same level
						if (childCache[nLevel] != null)
						{
							// After returning to a shallower level, the cached item there is the
							// last one at that depth, so next skips the deeper subtree between
							// them.
							childCache[nLevel].next = item;
						}
					}

					// add item to parent
					if (nLevel > 0)
						item.parent = childCache[(nLevel - 1)];

					// cache item as level(nLevel) child
					childCache[nLevel] = item;
				}
				item = item.nextLine;
			}

			// close
			is.close ();
			dis.close ();
		}
		catch (IOException e)
		{
			return - 1;
		}
		return 1;
	}

	/**
	 * Init records from HTML parameter
	 */
	private final int initScriptFromParams ()
	{
		TOCTreeItem prev = null;
		boolean nextIsChild = false;
		int i;

		// read parameters
		m_nParamEntry = 0;
		String line;
		int nMaxLevel = 0;
		start = null;
		// Unlike file lines, parameter entries are not filtered for comments or blank lines.
		while ((line = getScriptEntry ()) != null)
		{
			// Get Menu Structure
			item = getFunc (line);
			if (item != null)
			{
				// add element
				listlen++;

				if (start == null)
					start = item;

				// next element
				if (prev != null)
					prev.nextLine = item;

				// Get last child in level
				if (item.fct == 0)
				{
					if (item.level > (nMaxLevel + 1))
						nMaxLevel = item.level - 1;
				}
				prev = item;
			}
		}

		// Create Menu Tree
		TOCTreeItem[] childCache = new TOCTreeItem[nMaxLevel + 1];
		item = start;

		int nLevel = 0;
		// Same tree building as initScriptFromFile; the rules there apply.
		for (i = 0; i < listlen; i++)
		{
			if (item.fct == 0)
			{
				// select first item
				if (fSelected == false)
				{
					item.isSelected = true;
					fSelected = true;
				}

				// determine level
				if (item.level > 0)
				{
					if (item.level > (nLevel + 1))
						nextIsChild = true;
					nLevel = item.level - 1;
				}

				// item is first child of parent
				if (nextIsChild == true)
				{
					childCache[(nLevel - 1)].child = item;
					nextIsChild = false;
				}
				else
				{
					// item is next sibling within the same level
					if (childCache[nLevel] != null)
					{
						childCache[nLevel].next = item;
					}
				}

				// add item to parent
				if (nLevel > 0)
					item.parent = childCache[(nLevel - 1)];

				// cache item as level(nLevel) child
				childCache[nLevel] = item;
			}
			item = item.nextLine;
		}
		return 1;
	}
}
