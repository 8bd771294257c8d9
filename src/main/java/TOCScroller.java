import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;

/**
 * TOCScroller holds the TOCCanvas together with its scrollbars.
 *
 */
public final class TOCScroller extends Panel
{
	/**
	 * The minimal (absolute) x- and y-offset into the document
	 */
	private int minScroll = 0;

	/**
	 * The TOCCanvas, attached to the scroller
	 */
	public TOCCanvas Canvas;

	private TOC Applet;
	private Scrollbar vs;
	private Scrollbar hs;
	public int xScroll, yScroll;
	private int fontWidth;
	private int fontHeight;
	private int hPageInc, hLineInc;
	private int vPageInc, vLineInc;
	private long tEvt;
	public long tAbsEvt;

	// Grenzen fuer Scroller
	public int hMax, wMax;

	/**
	 * Construct new TOCScroller and its TOCCanvas
	 * @param ltoc The corresponding TOC Applet
	 */
	public TOCScroller (TOC ltoc)
	{
		Applet = ltoc;

		// compute font dimensions
		fontHeight = Applet.standardFM.getHeight ()
				+ Applet.standardFM.getLeading () + 1;
		fontWidth = Applet.standardFM.getMaxAdvance () - 1;

		// init vars
		tEvt = 0;
		tAbsEvt = 0;
		// Bounds of 100 apply until checkScrollbars takes them from the canvas.
		wMax = 100;
		hMax = 100;
		xScroll = minScroll;
		yScroll = minScroll;

		// create scrollbars (hide scrollbars)
		if (Applet.fHorzScroll)
			hs = new Scrollbar (Scrollbar.HORIZONTAL);
		if (Applet.fVertScroll)
			vs = new Scrollbar (Scrollbar.VERTICAL);

		// layout
		setLayout (new BorderLayout ());

		// canvas
		Canvas = new TOCCanvas (ltoc, this);
		add ("Center", Canvas);

		// add scrollbars
		if (Applet.fHorzScroll)
		{
			add ("South", hs);
			hs.hide ();
		}
		if (Applet.fVertScroll)
		{
			add ("East", vs);
			vs.hide ();
		}

		// Check scrollbars
		if (Applet.fVertScroll || Applet.fHorzScroll)
		{
			checkScrollbars ();
		}
	}

	/**
	 * check for horizontal scrolling area, revalidate movable area (canvas) and
	 * determine scrolling area (scrollbar) empty areas matter
	 * 
	 * remark: check scrollbars before using this method
	 */
	private final void checkHorzScrollbar ()
	{
		if (Applet.fHorzScroll == false)
			return;
		// The content width includes the applet's x offset.
		int wTrue = (Canvas.xMax + Applet.xOff);
		int wCanv = (Canvas.size ().width);
		if (wTrue > wCanv && wCanv >= 0)
		{
			// Keep the view from running past the end: with wTrue 500, wCanv 300 and xScroll 250,
			// xScroll drops to 200.
			if (wTrue - xScroll < wCanv)
				xScroll = wTrue - wCanv;
			if (xScroll < minScroll)
				xScroll = minScroll;
			hs.show ();
			hPageInc = wCanv - 1;
			hLineInc = fontWidth;
		}
		else
		{
			// Content that fits is shown from the start and the bar is hidden.
			xScroll = minScroll;
			hs.hide ();
		}
	}

	/**
	 * calculate width and height of documents and adjust size of canvas and
	 * scrollable area accordingly
	 */
	public final void checkScrollbars ()
	{
		// Check limits of table
		int m = 200; // wait for at most 200 rounds
		// Polls at most 199 times while another pass is calculating. If it is still busy, the
		// measuring pass is skipped and the previous xMax and yMax are used.
		while (Canvas.fCalculating == true && --m > 0)
		{
			Applet.wait (1);
		}
		if (m > 0)
		{
			// Setting fCalculating around the pass makes concurrent callers wait in the loop
			// above.
			Canvas.fCalculating = true;
			Canvas.paintTree (null, Applet.TOCAnchor, 0, true);
			Canvas.fCalculating = false;
			Applet.fUpdateScrollbar = true;
		}

		// set new bounding box
		wMax = Canvas.xMax;
		hMax = Canvas.yMax;

		if (Applet.fVertScroll || Applet.fHorzScroll)
		{
			// 
			// check for horizontal scrolling area, revalidate movable area
			// (canvas) check for height of documents and adjust size of canvas
			// and scrollable area accordingly
			if (Applet.fHorzScroll == true)
			{
				checkHorzScrollbar ();
				validate ();
			}
			if (Applet.fVertScroll == true)
			{
				checkVertScrollbar ();
				validate ();
			}
			if (Applet.fHorzScroll == true)
			{
				// We need to redo testing for the horizontal scrollbar, because
				// the width of the canvas might be changed during the vertical
				// scrollbar test, with the consequence that we have to change the
				// visibility status of horizontal scrollbar again
				checkHorzScrollbar ();
			}
			setScrollbars ();
			validate ();
		}
		Applet.repaintTOC ();
	}

	/**
	 * check for vertical scrolling area, revalidate movable area (canvas) and
	 * determine scrolling area (scrollbar) empty areas matter
	 * 
	 * remark: check scrollbars before using this method
	 */
	private final void checkVertScrollbar ()
	{
		if (Applet.fVertScroll == false)
			return;
		int hTrue = (Canvas.yMax + Applet.yOff);
		int hCanv = (Canvas.size ().height);

		if (hTrue > hCanv && hCanv >= 0)
		{
			// Same clamping as the horizontal case, using the y offset and canvas height.
			if (hTrue - yScroll < hCanv)
				yScroll = hTrue - hCanv;
			if (yScroll < minScroll)
				yScroll = minScroll;
			vs.show ();
			vPageInc = hCanv - 1;
			vLineInc = fontHeight;
		}
		else
		{
			yScroll = minScroll;
			vs.hide ();
		}
	}

	/**
	 * @return The height of the canvas
	 */
	public final int getCanvasHeight ()
	{
		return (Canvas.size ().height);
	}

	/**
	 * @return The location of the canvas
	 */
	public final Point getCanvasLocation ()
	{
		return (Canvas.location ());
	}

	/**
	 * @return The width of the canvas
	 */
	public final int getCanvasWidth ()
	{
		return (Canvas.size ().width);
	}

	/**
	 * events handling
	 * @param evt The Event to process
	 * @return True if event has been processed, False if it was not processed
	 */
	public boolean handleEvent (Event evt)
	{
		try
		{
			switch (evt.id)
			{
				case Event.SCROLL_LINE_UP:
					scrollup (evt, hLineInc, vLineInc);
					return true;
				case Event.SCROLL_LINE_DOWN:
					scrolldown (evt, hLineInc, vLineInc);
					return true;
				case Event.SCROLL_PAGE_UP:
					scrollup (evt, hPageInc, vPageInc);
					return true;
				case Event.SCROLL_PAGE_DOWN:
					scrolldown (evt, hPageInc, vPageInc);
					return true;
				case Event.SCROLL_ABSOLUTE:
					tAbsEvt = System.currentTimeMillis ();
					// An absolute position arriving within 250 ms of a line or page step is
					// ignored, so the step's value stands.
					if (tAbsEvt - tEvt > 250)
					{
						if (Applet.fHorzScroll == true)
						{
							if (hs.isVisible ())
							{
								xScroll = hs.getValue ();
								if (xScroll < minScroll)
									xScroll = minScroll;
								// Highest offset, matching the scrollbar's highest value set in
								// setScrollbars: wMax 480, xOff 20 and width 300 give 201.
								int q = wMax + Applet.xOff
										- Canvas.size ().width + 1 - minScroll;
								if (xScroll > q)
									xScroll = q;
							}
							else
							{
								xScroll = minScroll;
							}
						}
						if (Applet.fVertScroll == true)
						{
							if (vs.isVisible ())
							{
								yScroll = vs.getValue ();
								if (yScroll < minScroll)
									yScroll = minScroll;
								int q = hMax + Applet.yOff
										- Canvas.size ().height + 1 - minScroll;
								if (yScroll > q)
									yScroll = q;
							}
							else
							{
								yScroll = minScroll;
							}
						}
					}
					return true;
			}
		}
		catch (Exception x)
		{
			// Any failure is printed and the event still counts as handled.
			x.printStackTrace ();
			return true;
		}
		return super.handleEvent (evt);
	}

	/**
	 * check for mouse clicks
	 * @param evt Event Object
	 * @param xp horizontal position
	 * @param yp vertical position
	 * @return True if event has been processed, False if it was not processed
	 */
	public boolean mouseDown (Event evt, int xp, int yp)
	{
		try
		{
			// determine location of canvas
			Point pCanvasLoc = getCanvasLocation ();
			int yMouse = yp - pCanvasLoc.y;
			int xMouse = xp - pCanvasLoc.x;

			// ignore clicks outside the canvas
			if (xMouse >= getCanvasWidth () || yMouse >= getCanvasHeight ())
				return false;

			// mouse controlled click events
			if (Applet.mouseClicked (xMouse, yMouse, Applet.TOCAnchor))
				checkScrollbars ();
		}
		catch (Exception x)
		{
			x.printStackTrace ();
		}
		return true;
	}

	/**
	 * handle the mouse leaving the scroller
	 * @param evt Event Object
	 * @param xp horizontal position
	 * @param yp vertical position
	 * @return True if event has been processed, False if it was not processed
	 */
	public boolean mouseExit (Event evt, int xp, int yp)
	{
		try
		{
			// mouse controlled movements ...
			// ... tooltip event
			if (Applet.helpItem != null)
			{
				Applet.helpItem = null;
				Applet.repaintTOC ();
			}
			Applet.soundItem = null;
			Applet.getAppletContext ().showStatus ("");
		}
		catch (Exception x)
		{
			x.printStackTrace ();
		}
		return true;
	}

	/**
	 * check for mouse movements
	 * @param evt Event Object
	 * @param xp horizontal position
	 * @param yp vertical position
	 * @return True if event has been processed, False if it was not processed
	 */
	public boolean mouseMove (Event evt, int xp, int yp)
	{
		try
		{
			// determine location of canvas
			Point pCanvasLoc = getCanvasLocation ();
			int yMouse = yp - pCanvasLoc.y;
			int xMouse = xp - pCanvasLoc.x;

			// ignore movements outside the canvas
			if (xMouse >= getCanvasWidth () || yMouse >= getCanvasHeight ())
				return false;

			// mouse controlled movements ...
			// ... tooltip event - check old point
			TOCTreeItem iOld = Applet.helpItem;
			TOCTreeItem iOldSound = Applet.soundItem;
			int iOldCounter = Applet.helpCounter;
			Applet.mouseMoved (xMouse, yMouse, Applet.TOCAnchor);
			// ... tooltip event - check new point
			if (Applet.helpItem != iOld)
			{
				Applet.helpCounter = 0;
				if (iOldCounter > 2)
					Applet.repaintTOC ();
			}
			// ... sound event - check new point
			if (Applet.soundItem != iOldSound)
			{
				Applet.soundCounter = 0;
				Applet.fSoundPlayed = false;
			}
		}
		catch (Exception x)
		{
			x.printStackTrace ();
		}
		return true;
	}

	/**
	 * Update TOC screen, if Event arrives.
	 *
	 * @param g The Graphics object
	 */
	public void paint (Graphics g)
	{
		try
		{
			Applet.repaintTOC ();
		}
		catch (Exception x)
		{
			x.printStackTrace ();
		}
	}

	/**
	 * Update positions of scrollbars and document
	 * @param evt Event Object
	 * @param hl horizontal increment
	 * @param vl vertical increment
	 */
	private final void scrolldown (Event evt, int hl, int vl)
	{
		// Recording the time makes absolute events in the next 250 ms be ignored.
		tEvt = System.currentTimeMillis ();
		tAbsEvt = tEvt;
		if (evt.target == vs)
		{
			yScroll = yScroll + vl;
			int q = hMax + Applet.yOff - Canvas.size ().height + 1 - minScroll;
			if (yScroll > q)
				yScroll = q;
		}
		else if (evt.target == hs)
		{
			xScroll = xScroll + hl;
			int q = wMax + Applet.xOff - Canvas.size ().width + 1 - minScroll;
			if (xScroll > q)
				xScroll = q;
		}
	}

	/**
	 * Update positions of scrollbars and document
	 * @param evt Event Object
	 * @param hl horizontal increment
	 * @param vl vertical increment
	 */
	private final void scrollup (Event evt, int hl, int vl)
	{
		tEvt = System.currentTimeMillis ();
		tAbsEvt = tEvt;
		if (evt.target == vs)
		{
			yScroll = yScroll - vl;
			if (yScroll < minScroll)
				yScroll = minScroll;
		}
		else if (evt.target == hs)
		{
			xScroll = xScroll - hl;
			if (xScroll < minScroll)
				xScroll = minScroll;
		}
	}

	/**
	 * Set positions of scrollbars
	 */
	public final void setScrollbars ()
	{
		if (Applet.fHorzScroll == true)
		{
			if (hs.isVisible ())
			{
				// The scroll range runs from 0 to iBlock, of which the canvas width is visible at a
				// time; content 500 wide plus 1 on a 300-pixel canvas gives a highest value of 201.
				int iBlock = Canvas.xMax + Applet.xOff;
				iBlock = iBlock + 1;
				int wCanv = (Canvas.size ().width);
				if (iBlock > wCanv)
				{
					hs.setValues (xScroll, wCanv, 0, iBlock);
				}
			}
		}
		if (Applet.fVertScroll == true)
		{
			if (vs.isVisible ())
			{
				int iBlock = Canvas.yMax + Applet.yOff;
				iBlock = iBlock + 1;
				int hCanv = Canvas.size ().height;
				if (iBlock > hCanv)
				{
					vs.setValues (yScroll, hCanv, 0, iBlock);
				}
			}
		}
	}

	/**
	 * This method is called upon a repaint request. It repaints the TOC
	 * and the scrollbars without clearing the background first.
	 * @param g The Graphics object
	 */
	public void update (Graphics g)
	{
		paint (g);
		// Each bar is repainted only when it exists.
		if (Applet.fHorzScroll == true)
			hs.repaint ();
		if (Applet.fVertScroll == true)
			vs.repaint ();
	}
}
