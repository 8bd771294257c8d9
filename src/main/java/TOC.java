/*
 * An applet that shows a clickable table-of-contents tree read from a script file, either inside
 * the page or in a window of its own. init turns applet parameters into fonts, colors, offsets and
 * link settings, and hands the background and selection pictures to a MediaTracker. start builds
 * the scroller, and the window if requested, then starts a thread. That thread's run loop first
 * loads the script through getInfo, then every 250 ms collects arrived pictures, reacts to size
 * changes, help and sound timers and scroll events, and asks the scroller to recheck. Mouse
 * handlers walk the tree through next and child links, toggle nodes or select items and open their
 * URLs, while page script can drive the tree through getParameter with a "_communicate:" prefix.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ImageObserver;
import java.net.MalformedURLException;
import java.net.URL;

import netscape.javascript.JSObject;

public final class TOC extends Applet implements Runnable, ImageObserver {
   /**
    * Set only by the "_communicate:js:true" command; calljs routes links through JavaScript only
    * while this is non-null.
    */
   public JSObject webWindow = null;

   /**
    * Link defaults; getParameters always runs in init and sets base name and extension to "" when
    * their parameters are absent, so only the target frame default can survive.
    */
   public String linkTargetFrame = "display";
   public String linkBaseName = "body";
   public String linkExtension = "htm";

   public String scriptFile;
   /**
    * The script is parsed once from scriptFile; TOCAnchor is its first item and itemSelected the
    * single item marked selected.
    */
   public TOCScript script;
   public TOCTreeItem TOCAnchor;
   public TOCTreeItem itemSelected;

   public TOCTreeItem helpItem;
   /**
    * Set after the first script load and by stop; start then reloads the hosting page instead of
    * starting again.
    */
   public boolean m_bInitDone = false;
   public TOC ms_aThis = null;
   public TOCTreeItem soundItem;
   public boolean fSoundPlayed = false;
   /**
    * Raised by one per run-loop tick up to 4; helpCounter reaching 3 requests a repaint and
    * soundCounter reaching 3 plays the hovered item's sound once.
    */
   public int helpCounter = 0;
   public int soundCounter = 0;

   /**
    * Pixel margins and per-level indent; yOff is stored as the parameter plus 2.
    */
   public int xOff;
   public int yOff;
   public int xIndent;

   public String standardfont;
   public int standardfontsize;
   public Font standardF;
   public FontMetrics standardFM;

   public String helpfont;
   public int helpfontsize;
   public Font helpF;
   public FontMetrics helpFM;

   public Color bgC;
   public Color textC;
   public Color reversC;
   public Color lineC;
   public Color plusC;

   public Image imgBackground;
   public Image imgBackgroundLoad;
   public URL bgImage;

   public Image imgSelection;
   public Image imgSelectionLoad;
   public URL selImage;

   private Thread t;
   
   /**
    * fRepaint is a request consumed by the run loop; fRepainting keeps repaintTOC from running
    * twice at once; fAllLoaded is false while tracker pictures are still pending.
    */
   public boolean fRepaint = false;
   private boolean fRepainting = false;
   private boolean fAllLoaded = true;
   public MediaTracker tracker;

   public TOCScroller Scroller = null;
   public TOCFrame frame = null;

   public boolean fVertScroll;
   public boolean fHorzScroll;
   
   /**
    * True until getInfo has run; the run loop keeps calling getInfo while it is set.
    */
   public boolean fScriptToLoad = true;
   
   /**
    * Cleared when start sees an earlier document base, so getInfo restores the selection saved in
    * actSelDoc.
    */
   public boolean fShowLoading = true;

   private URL actDocument;
   private URL actSelDoc;
   
   // Preferences
   public boolean asWindow = false;
   private String  windowTitle = "Table of Contents";
   public int windowX;
   public int windowY;
   public int windowWidth;
   public int windowHeight;
   private boolean fCreateWindow = false;
   
   /**
    * Counts run-loop ticks; System.gc runs once it passes 300, roughly every 75 seconds of 250 ms
    * waits.
    */
   private int gcCount;

   public int iID = 10;

   /**
    * wOld and hOld hold the applet size last seen by the run loop, which revalidates when they
    * differ.
    */
   public boolean fUpdateScrollbar;
   public int wOld;
   public int hOld;

	/**
	 * Name of the page function taken from the "jsfunc" parameter; it is called only while bJsUse
	 * is set.
	 */
	private String sJsFunc = null;
	public boolean bJsUse = false;
 
   public TOC( )  {
  }

   /**
    * Parses "r,g,b" into a Color and clamps each part to 0..255. For example, "300,-5,128" gives
    * (255,0,128). A part that is not a plain integer, such as " 20" with a space, makes the whole
    * call return null, and so does a string without two commas.
    */
   public final Color ColorFromRGB( String s ) { try {
      Color c;
      int r, g, b;

      r = Integer.valueOf( s.substring( 0, s.indexOf( "," ) ) ).intValue( );
      if ( r < 0 )    r = 0;
      if ( r > 255 )  r = 255;
      s = s.substring( s.indexOf( "," ) + 1 );
      g = Integer.valueOf( s.substring( 0, s.indexOf( "," ) ) ).intValue( );
      if ( g < 0 )    g = 0;
      if ( g > 255 )  g = 255;
      b = Integer.valueOf( s.substring( s.indexOf( "," ) + 1 ) ).intValue( );
      if ( b < 0 )    b = 0;
      if ( b > 255 )  b = 255;

      c = new Color( r, g, b );
      return( c );
	}
	catch( NumberFormatException e )  {
		return( null );
   }
	catch( StringIndexOutOfBoundsException e )  {
		return( null );
   }
	}

   /**
    * The tracker's picture id once it has arrived, or null while it is loading or after an error.
    */
   private final Image arrived( int id, Image imgLoad ) {
      if ( tracker.checkID( id, true ) && !tracker.isErrorID( id ) )  {
         fRepaint = true;
         return( imgLoad ); }
      return( null );
	}

   /**
    * Creates an offscreen image and, if it is not ready at once, polls checkImage every
    * millisecond until all bits have arrived or an error or abort flag is set.
    */
   public final Image TOCCreateImage( int iWidth, int iHeight ) {
      Image imgTest = null;
      imgTest = this.createImage( iWidth, iHeight );
      if ( !prepareImage( imgTest, this ) )  {
         while ( ( checkImage( imgTest, this ) & ( ALLBITS | ERROR | ABORT ) ) == 0 ) {
            wait( 1 );
      }}
      return( imgTest );
	}

   public final void TOCDrawImage( Graphics gc, Image imgToDraw, int iX, int iY, ImageObserver ioWatch ) {
      if ( gc != null && imgToDraw != null ) {
         gc.drawImage( imgToDraw, iX, iY, ioWatch );
		}
	}
   
   private boolean calljs( URL u, String target )  {
		if ( sJsFunc != null && bJsUse )  {
			String[] args = new String[ 2 ];
			args[ 0 ] = u.toExternalForm( );
			args[ 1 ] = target;
			if ( webWindow != null )  {
				try {
					webWindow.call( sJsFunc, args ); }
				catch( Exception e ) {
               stop( );
               URL thisDoc = getDocumentBase( );
                  getAppletContext( ).showDocument( thisDoc, "_self" );
                  System.gc( );
					}
				return( true );
			}
		}
      return( false );
   }
   
   public void calljs( boolean bUse ) {
		this.bJsUse = bUse;
   }

   /**
    * Replaces any earlier scroller each time start runs and fills the applet with it.
    */
   public final void createControls( ) {
      Scroller = null;
      Scroller = new TOCScroller( this );
      setLayout( new BorderLayout( ) );
      add( "Center", Scroller );
   }

   private final void createWindow( ) {
	   frame = new TOCFrame( windowTitle, this );
      frame.show( );
      frame.move( windowX, windowY );
      frame.resize( windowWidth, windowHeight );
      // Lets the run loop recheck scrollbars for the new window size.
      fRepaint = true;
	}

   public String getAppletInfo( ) {
      return( "TOC.java, 4.1, (c) by Alex Sample" );
   }

   /**
    * Null when the parameter is missing or malformed, so callers fall back to their default color.
    */
   private final Color getColor( String s ) { 
      Color c = null;
      
      s = getParameter( s );
      if ( s != null )  c = ColorFromRGB( s.trim( ) );
      return( c );
	}

   /**
    * Parses the script only on the first call. It walks every line through nextLine and, for items
    * with fct 0, hands the closed and open pictures to the tracker under ids T.id and T.id + 1,
    * loads sounds, and picks the selected item; if several are marked, the last one wins.
    */
   public final void getInfo( ) {
		if ( script == null ) 	{
			script = new TOCScript( getDocumentBase( ), scriptFile, this );

         if ( script.ok == -1 ) 	{
				System.out.println( "Script file not found or error in script file." );
				stop( ); 
			}

			TOCAnchor = script.start;
			TOCTreeItem T = TOCAnchor;

         while ( T != null )  {
            if ( T.fct == 0 )  {
               if ( T.imageName != null )  {
                  T.imageLoad = getImage( getDocumentBase( ), T.imageName );
                  tracker.addImage( T.imageLoad, T.id );
					}
					
               if ( T.imageOpenName != null )  {
                  T.imageOpenLoad = getImage( getDocumentBase( ), T.imageOpenName );
                  tracker.addImage( T.imageOpenLoad, T.id + 1 );
					}
				
               if ( T.sound != null )  {
                  T.soundClip = getAudioClip( getDocumentBase( ), T.sound );
					}

					if ( T.isSelected )  {
						itemSelected = T;
					}
				}

			T = T.nextLine;
			}

         // The run loop takes the pictures handed to the tracker once they have arrived.
         fAllLoaded = false;
		}

      // The menu is built only in window mode, once the frame exists and the script defines one.
      if ( asWindow && frame != null && script.menuStart != null )  {	      	
			frame.createMenu( );
	      fRepaint = true;
		}

      // After a restart on a new page, the selection remembered by stop is selected again.
      if ( !fShowLoading )  {
         if ( actSelDoc != null ) {
            selectItem( actSelDoc.toExternalForm( ) );
         }
      }
		
		fScriptToLoad = false;
	}

   /**
    * Missing or non-integer parameters give the default; for example " 12 " gives 12 after
    * trimming, while "12px" gives the default.
    */
   private final int getInt( String s, int iDefault ) {
      int i = iDefault;
      s = getParameter( s );

      if ( s != null ) 	{
         s = s.trim( );
         try {
            i = Integer.valueOf( s ).intValue( ); }
         catch( NumberFormatException e ) {
            i = iDefault; }
		}

      return( i );
	}

   /**
    * Overrides the applet parameter lookup so page script can send commands as
    * "_communicate:<cmd>". Commands return "" except "color", which returns the background RGB as
    * a signed decimal, e.g. 192,192,192 gives "-4144960". Other names go to the normal lookup.
    */
   public final String getParameter( String pName )  {
      String sRet = "";
      if ( pName.startsWith( "_communicate:" ) )  {
         // for communication between script and applet
         String sCom = pName.substring( 13 );

         if ( sCom.startsWith( "collapsall" ) )  {
            // collapse all nodes in tree
            TOCTreeItem T = TOCAnchor;
            while ( T != null )  {
               if ( T.child != null && T.isExpanded )  {
                  T.isExpanded = false; 
					}
					
				T = T.nextLine; 
				}
				
            // After collapsing, the first top-level node whose subtree holds the selection becomes
            // selected itself, so the selection stays visible; only top-level siblings through
            // next are checked.
            T = TOCAnchor;
            while ( T != null )  {
               if ( T.child != null )  {
                  if ( subitemSelected( T.child ) )  {
                     selectItem( T );
                     break; 
						}
					}
					
				T = T.next; 
				}
            Scroller.checkScrollbars( );
         }
         else if ( sCom.startsWith( "expandall" ) )  {
            // expand all nodes in tree
            TOCTreeItem T = TOCAnchor;
            while ( T != null ) 	{
               if ( T.child != null && !T.isExpanded ) 	{
                  T.isExpanded = true;
					}
				
				T = T.nextLine; 
				}
				
         	Scroller.checkScrollbars( );
         }
         else if ( sCom.startsWith( "selectItem:" ) ) 
            selectItem( sCom.substring( 11 ) );
         else if ( sCom.startsWith( "js:" ) ) {
            // JavaScript routing is switched on only if the browser window object can be obtained.
            if ( sCom.endsWith( "true" ) )  {
               bJsUse = true;
               try {
                  webWindow = JSObject.getWindow( this ); }
               catch( Exception e ) {
                  bJsUse = false; }
            }
            else {
               bJsUse = false; } }
			else if ( sCom.startsWith( "color" ) ) {
				sRet = String.valueOf( bgC.getRGB( ) );
         }
			else {
            System.out.println( "@- TOC:cmd:unknown command: " + sCom ); 
			}
      }
      else 
         sRet = super.getParameter( pName );
      return( sRet );
   }

   /**
    * Fonts are given as "name,size"; a size that is not an integer falls back to 14 for the
    * standard font and 10 for the help font. Scrollbars stay on unless the parameter is "NO", and
    * window mode needs "YES".
    */
   private int getParameters( ) {
    String s;

    sJsFunc = getParameter( "jsfunc" );
    
    s = getParameter( "script" );
    if ( s != null )  scriptFile = s.trim( ); else scriptFile = "";
     
    s = getParameter( "standardfont" );
    if ( s != null )  {
	 	s = s.trim( );
	 	standardfont = s.substring( 0, s.indexOf( "," ) );
	 	s = s.substring( s.indexOf( "," ) + 1 );
	 	try  {
	 	   standardfontsize = ( new Integer( s ) ).intValue( ); }
	 	catch( NumberFormatException e ) {
	 	   standardfontsize = 14; }
	 	}
    else  {
	 	standardfont = "TimesRoman";
	 	standardfontsize = 14;
	 	}
	 	 
    s = getParameter( "helpfont" );
    if ( s != null )  {
	 	s = s.trim( );
	 	helpfont = s.substring( 0, s.indexOf( "," ) );
	 	s = s.substring( s.indexOf( "," ) + 1 );
	 	try  {
	 	   helpfontsize = ( new Integer( s ) ).intValue( ); }
	 	catch( NumberFormatException e ) {
	 	   helpfontsize = 10; }
	 	}
    else  {
	 	helpfont = "TimesRoman";
	 	helpfontsize = 10;
	 	}
	 	 
    xIndent = getInt( "xindent", 5 );
    xOff = getInt( "xoffset", 5 );
    yOff = getInt( "yoffset", 5 ) + 2; 

    fVertScroll = true;
    s = getParameter( "vscroll" );
    if ( s != null ) {
       if ( s.trim( ).equals( "NO" ) )
          fVertScroll = false; }

    fHorzScroll = true;
    s = getParameter( "hscroll" );
    if ( s != null )  {
       if ( s.trim( ).equals( "NO" ) )
          fHorzScroll = false; }

    // Window mode: the tree in a window of its own
    s = getParameter( "window" );
    if ( s != null )  {
       // asWindow marks window mode for the rest of the code; fCreateWindow makes start open the
       // window.
       if ( s.trim( ).equals( "YES" ) )
          asWindow = fCreateWindow = true; }

    s = getParameter( "windowtitle" );
    if ( s != null )  windowTitle = s.trim( );

    windowX = getInt( "windowx", 0 );
    windowY = getInt( "windowy", 0 );
    windowWidth = getInt( "windowwidth", 250 );
    windowHeight = getInt( "windowheight", 400 );

    textC = getColor( "textcolor" ); if ( textC == null )  textC = Color.black;
    reversC = getColor( "reverstextcolor" ); if ( reversC == null )  reversC = Color.white;

    lineC = getColor( "linecolor" ); if ( lineC == null )  lineC = Color.black;
    // The plus/minus symbols default to the line color, not to black.
    plusC = getColor( "pluscolor" ); if ( plusC == null )  plusC = lineC;
    bgC = getColor( "backgroundcolor" ); if ( bgC == null )  bgC = new Color( 192, 192, 192 );

    s = getParameter( "background" );
    if ( s != null )  bgImage = getURL( s );

    s = getParameter( "selectimage" );
    if ( s != null )  selImage = getURL( s );
	
    // TOCItem specifications
    s = getParameter( "doctargetframe" );
    if ( s != null )  {
       linkTargetFrame = s.trim( ); 
    }
	 	 
    s = getParameter( "docbasename" );
    if ( s != null )  {
       linkBaseName = s.trim( ); 
    }
    else
       linkBaseName = "";
	 	 
    s = getParameter( "docextension" );
    if ( s != null )  {
       linkExtension = s.trim( ); 
    }
    else
       linkExtension = "";
	 	 
    return( 0 );
 
	}

 public final URL getURL( String doc ) {
    URL u = null;
    boolean f;

    f = true;
    try {
       u = new URL( doc ); }
    catch( MalformedURLException e ) {
       f = false; }
    
    if ( !f ) {
       try {
          u = new URL( getDocumentBase( ), doc ); }
       catch( MalformedURLException e ) {
          u = null; }
    }
    
    return( u );

 }

 public void init( ) {
   super.init( );
   
   webWindow = null;
   ms_aThis = this;
   tracker = new MediaTracker( this );

   if ( getParameters( ) == -1 ) { stop( ); }

   // Tracker ids 0 and 1 are for the background and selection pictures, which the run loop checks
   // by these ids.
   if ( bgImage != null ) { imgBackgroundLoad = getImage( bgImage );
      tracker.addImage( imgBackgroundLoad, 0 ); }

   if ( selImage != null ) { imgSelectionLoad = getImage( selImage );
      tracker.addImage( imgSelectionLoad, 1 ); }

   standardF = new Font( standardfont, Font.PLAIN, standardfontsize );
   standardFM = getFontMetrics( standardF );

   helpF = new Font( helpfont, Font.PLAIN, helpfontsize );
   helpFM = getFontMetrics( helpF );

   gcCount = 0;
   
}

 /**
  * Hit-tests a click against the boxes stored by the last layout, walking siblings and recursing
  * only into expanded children, as drawn. A hit on a node's symbol toggles it, and if the
  * selection lies inside its subtree the node itself becomes selected. A hit on an item's text
  * selects it and opens its URL. Returns true once handled, so callers stop searching; clicks are
  * ignored while the tree is being laid out.
  */
 public final boolean mouseClicked( int x, int y, TOCTreeItem T ) {
    boolean f = false;
    
    /* ignore while calculating trees */
	 if ( Scroller.Canvas.fCalculating )  return( true );

    while ( T != null )  {
       if ( T.child != null &&
          y >= T.Symboly1 && y <= T.Symboly2 &&
          x >= T.Symbolx1 && x <= T.Symbolx2 )  {

          fUpdateScrollbar = true;

          if ( subitemSelected( T.child ) )  {
             selectItem( T );
             
             if ( T.url != null && !calljs( T.url, T.target ) )  {
                if ( f )  {
                   if ( T.target.length( ) > 0 )
                      getAppletContext( ).showDocument( T.url, T.target );
                   else
                      getAppletContext( ).showDocument( T.url );
             	}
         	}
         }

         // The toggle comes after the selection check, so the check still sees the subtree as it
         // was.
         T.isExpanded = !T.isExpanded;
         return( true );
      	}
 
		else if ( T.url != null &&
			y >= T.Texty1 && y <= T.Texty2 &&
         x >= T.Textx1 && x <= T.Textx2 )	{
			selectItem( T );
         // JavaScript routing is tried first; an empty target opens the URL with the context's
         // default.
         if ( !calljs( T.url, T.target ) && T.url != null ) {
            if ( T.target.length( ) > 0 )
               getAppletContext( ).showDocument( T.url, T.target );
            else
               getAppletContext( ).showDocument( T.url );
         }
			return( true );
      }

		else if ( T.child != null && T.isExpanded )  {
         f = mouseClicked( x, y, T.child );
         if ( f )  {
            return( true );
			}
		}

		T = T.next;
	}

   return( false );

}

 /**
  * Finds the item under the pointer, stores it as helpItem or soundItem when it has help text or a
  * sound, and shows its URL in the status line. Nested calls cover only one subtree, so only the
  * outermost call (T is TOCAnchor) clears both and the status line when nothing was hit.
  */
 public final boolean mouseMoved( int x, int y, TOCTreeItem T ) {
    boolean f = false;
    
    /* ignore while calculating trees */
	 if ( Scroller.Canvas.fCalculating )  return( true );
 
    TOCTreeItem TF = T;
	 while ( T != null )  {
       if ( y >= T.Texty1 && y <= T.Texty2 &&
          x >= T.Textx1 && x <= T.Textx2 )  {
          if ( T.helpText.length( ) > 0 )  helpItem = T; else helpItem = null; 
          if ( T.soundClip != null )  soundItem = T; else soundItem = null;
          if ( T.url != null ) getAppletContext( ).showStatus( T.url.toExternalForm( ) );
          f = true;
          break;
		}
 
		else if ( T.child != null && T.isExpanded )  {
         f = mouseMoved( x, y, T.child );
         if ( f )  {
            break;
			}
		}

		T = T.next;
	}

   if ( TF == TOCAnchor ) {
      if ( !f ) {
         helpItem = null; soundItem = null;
         getAppletContext( ).showStatus( "" );
      }
   }

   return( f );

}

  public void paint( Graphics g )  {
    try {
      repaintTOC( );
	}
    catch( Exception ex )  {
       ex.printStackTrace( );
	}
}

  /**
   * Draws the tree by calling the canvas's update with its own Graphics, then disposes it and
   * syncs the toolkit. The flag is set under the lock so a second caller returns at once.
   */
  public final void repaintTOC( ) {
   Graphics gc;
   
   if ( Scroller == null ) return;
   synchronized ( this ) {
      if ( fRepainting ) return;
      fRepainting = true; }

   // Scrollbars are rechecked only after the script has loaded, since the tree is empty before
   // that.
   if ( fUpdateScrollbar && !fScriptToLoad )  {
      Scroller.checkScrollbars( );
      fUpdateScrollbar = false; 
	}
   
   if ( Scroller.Canvas != null ) {
      gc = Scroller.Canvas.getGraphics( );
      Scroller.Canvas.update( gc );
      if ( gc != null ) gc.dispose( );
      getToolkit( ).sync( );
   }
   
   fRepainting = false;
   
}

 /**
  * Runs until stop clears t. The first pass loads the script and waits 500 ms; later passes do the
  * periodic work and wait 250 ms. Exceptions are printed and the loop carries on.
  */
 public void run( ) {
   boolean f;
   
   while ( t != null ) {
      try {
         
         if ( fScriptToLoad )  {
            repaintTOC( );
            getInfo( );

            m_bInitDone = true;
            
            wait( 500 ); }
         else {
         
            if ( !fAllLoaded ) {
               f = false;
               
               // The selection picture is taken only when it arrived without error; its load field
               // is cleared either way, and f stays true while it is pending.
               if ( imgSelectionLoad != null )  {
                  if ( tracker.checkID( 1, true ) )  {
                     if ( !tracker.isErrorID( 1 ) )  {
                        imgSelection = imgSelectionLoad;
                        fRepaint = true;
                     }
                     imgSelectionLoad = null; 
                     }
                  else  
                     f = true; 
					}
               
               if ( imgBackgroundLoad != null )  imgBackground = arrived( 0, imgBackgroundLoad );

               TOCTreeItem T = TOCAnchor;
               while ( T != null )  {
                  // The assignment leaves the picture null until it has arrived, and its size is
                  // stored only then.
                  if ( T.imageLoad != null && ( T.image = arrived( T.id, T.imageLoad ) ) != null )  {
                     T.imgWidth = T.image.getWidth( this );
                     T.imgHeight = T.image.getHeight( this ); }
                  if ( T.imageOpenLoad != null && ( T.imageOpen = arrived( T.id + 1, T.imageOpenLoad ) ) != null )  {
                     T.imgOpenWidth = T.imageOpen.getWidth( this );
                     T.imgOpenHeight = T.imageOpen.getHeight( this ); }
                  T = T.nextLine;
				   }

               // checkAll covers every tracker id, so loading ends only when nothing is pending.
               if ( !tracker.checkAll( true ) )  f = true;
               if ( !f ) fAllLoaded = true;
				}

            if ( wOld != size( ).width || hOld != size( ).height )  {
               this.validate( );
               wOld = size( ).width;
               hOld = size( ).height;
               fUpdateScrollbar = true;
               repaintTOC( ); 
			}
               
            if ( helpCounter == 3 )  {
               fRepaint = true; 
				}
               
            if ( helpCounter < 4 )  helpCounter++;
            if ( soundCounter < 4 )  soundCounter++;
            
            if ( soundItem != null && !fSoundPlayed && soundCounter == 3 )  {
               fSoundPlayed = true;
               if ( soundItem.soundClip != null ) soundItem.soundClip.play( );
				}
               
            // tAbsEvt marks the last scroll event; once more than 100 ms have passed without a
            // newer one, a single repaint is requested.
            if ( Scroller.tAbsEvt != 0 )  {
               if ( System.currentTimeMillis( ) - Scroller.tAbsEvt > 100 )  {
                  fRepaint = true;
                  Scroller.tAbsEvt = 0;
		}}
               
            if ( fRepaint )  {
               fRepaint = false;
               Scroller.checkScrollbars( );
			}
               
            wait( 250 );
            
            gcCount++;
            if ( gcCount > 300 )  {
               System.gc( );
               gcCount = 0;
				}
		}
		}
      catch( Exception e ) {
			e.printStackTrace( ); } }
}

 /**
  * Moves the one selection to T and expands all its ancestors. If T's last laid-out box lies above
  * the canvas or below its height, the tree is laid out again, after waiting up to about 200 ms
  * for a running layout; if that wait runs out, no layout is done. The scroll offset is then
  * adjusted so T is visible.
  */
 public final void selectItem( TOCTreeItem T )  {
  int _max, _y;
  
  if ( itemSelected != null )
     itemSelected.isSelected = false;

  T.isSelected = true;
  itemSelected = T;   

  TOCTreeItem TT = T.parent;
  while ( TT != null )  {
     TT.isExpanded = true;
     TT = TT.parent; }
     
  // ensure rebuilding of frame with new Item
  if ( Math.min( T.Texty1, T.Symboly1 ) < 0 || 
       Math.max( T.Texty2, T.Symboly2 ) > Scroller.Canvas.hOld )  {
       
       _max = 200;
       while( Scroller.Canvas.fCalculating && --_max > 0 ) {
          wait( 1 );
		}
             
       if ( _max > 0 )  {
          Scroller.Canvas.fCalculating = true;
          Scroller.Canvas.paintTree( null, TOCAnchor, 0, true );
          Scroller.Canvas.fCalculating = false;

          fUpdateScrollbar = true;
		}
		
      Scroller.hMax = Scroller.Canvas.yMax;
	}
      
   // update scroller if item out of drawing area
   _max = Scroller.hMax + yOff - Scroller.Canvas.size( ).height;
   _y = Math.max( T.Texty2, T.Symboly2 ) - Scroller.Canvas.hOld + yOff;

   // Above the top, the scroll moves up by the overlap plus the margin, e.g. yScroll 200 with top
   // -40 and yOff 7 gives 153, kept within 1.._max. Below the bottom, the overlap is added, e.g.
   // bottom 320, hOld 300 and yOff 7 add 27.
   if ( Math.min( T.Texty1, T.Symboly1 ) < 0 )  {
      Scroller.yScroll = Math.max( 1, Scroller.yScroll + Math.min( T.Texty1, T.Symboly1 ) - yOff );
      Scroller.yScroll = Math.max( 1, Math.min( Scroller.yScroll, _max ) );
      fRepaint = true;
	}
   else if ( _y > 0 )  {
      Scroller.yScroll += _y;
      Scroller.yScroll = Math.min( Scroller.yScroll, _max );
      fRepaint = true;
	}
	
}

   /**
    * Selects the first item in nextLine order whose normalized URL starts with sItem, expanding it
    * if it has children; backslashes count as slashes on both sides. Errors are printed, not
    * thrown.
    */
   public void selectItem( String sItem )  {
      try {
         TOCTreeItem item = TOCAnchor;
         while ( item != null )  {
            if ( item.fct == 0 )  {
               if ( item.url != null )  {
                  boolean fWork = true;
                  String sURL = item.url.toExternalForm( ); int j;

                  // strip "<dir>/.." parts from the URL
                  while ( fWork )  {
                     j = sURL.indexOf( ".." );
                     if ( j != -1 )  {
                        int iDots = j;
                        j -= 2;
                        if ( j >= 0 )  {
                           char c = sURL.charAt( j );
                           while ( c != '/' && c != '\\' && j > 0 ) {
                              j--;
                              c = sURL.charAt( j ); }
                           sURL = sURL.substring( 0, j ) + sURL.substring( iDots + 2 ); }
                        else
                           fWork = false; }
                     else fWork = false;
                  }
			
				sURL = sURL.replace( '\\', '/' );
				sItem = sItem.replace( '\\', '/' );
            if ( sURL.startsWith( sItem ) ) {
               if ( item.child != null ) item.isExpanded = true;
               if ( !item.isSelected ) selectItem( item );
               break;
               }
				}
				}
            item = item.nextLine;
			}
         fRepaint = true;
         
		} catch( Exception e ) {
         e.printStackTrace( );
		}
         
	}

  /**
   * Once the script has loaded or stop has run, a new start reloads the hosting page in the same
   * frame and returns; otherwise it resets hover state, builds the controls and starts the thread
   * if none is running.
   */
  public void start( ) {
      if (m_bInitDone)
      {
          ms_aThis = null;
          URL thisDoc = getDocumentBase();
          getAppletContext().showDocument( thisDoc, "_self" );
          return;
      }
      ms_aThis = this;
      helpItem = null;
      soundItem = null;
      fSoundPlayed = false;
      createControls( );
      if ( fCreateWindow )  createWindow( );
      if ( actDocument == null || getDocumentBase( ).toExternalForm( ) != actDocument.toExternalForm( ) )  {
         // Seeing a document base after an earlier one turns off loading mode, so getInfo restores
         // the saved selection.
         if ( actDocument != null ) fShowLoading = false; 
			actDocument = getDocumentBase( ); 
		}
         
      if ( t == null )  {
         t= new Thread( this );
         t.start( ); }
         
      fRepaint = true;
      
   }

  /**
   * Ends the run thread and remembers the selected item's URL so a later getInfo can select it
   * again.
   */
  public void stop( ) {
    m_bInitDone = true;
    ms_aThis = null;
    if ( t != null )  { t.stop( ); t = null; }
    if ( itemSelected != null ) actSelDoc = itemSelected.url; else actSelDoc = null;
	 }
   
   /**
    * Depth-first search of T, its following siblings and all their descendants, expanded or not,
    * for a selected item.
    */
   public final boolean subitemSelected( TOCTreeItem T )  {
      boolean f = false;
      while ( T != null )  {
         if ( T.isSelected )  {
            f = true; break; }

         if ( T.child != null ) f = subitemSelected( T.child );
         if ( f )  break;
         T = T.next;
		}
      return( f );
	}


   /**
    * Goes straight to paint, without the default clearing of the background.
    */
   public void update( Graphics g )  { 
      paint( g );
	}

   /**
    * Sleeps for the given milliseconds and ignores interrupts; this overload has nothing to do
    * with Object.wait.
    */
   public final void wait( int milli ) { try {
         Thread.sleep( milli ); }
      catch ( InterruptedException e ) { } }

}
